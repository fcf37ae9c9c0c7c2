/*
 * Holds one day of a timetable as sixteen string slots, each read through its own getter. The
 * class has no setters and no constructor arguments, so any values must be filled in by code
 * outside it. A slot that was never filled reads as null.
 */
package unnamed;

/** One day's sixteen periods, slot1 to slot16 in the order of TimeTable's period names. */
public class TimetableItem {
	/**
	 * The slots are independent of each other, and each getter returns its own slot unchanged.
	 */
	private String slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9, slot10, slot11, slot12, slot13, slot14, slot15, slot16;

	public String getSlot1() {
		return slot1;
	}

	public String getSlot2() {
		return slot2;
	}

	public String getSlot3() {
		return slot3;
	}

	public String getSlot4() {
		return slot4;
	}

	public String getSlot5() {
		return slot5;
	}

	public String getSlot6() {
		return slot6;
	}

	public String getSlot7() {
		return slot7;
	}

	public String getSlot8() {
		return slot8;
	}

	public String getSlot9() {
		return slot9;
	}

	public String getSlot10() {
		return slot10;
	}

	public String getSlot11() {
		return slot11;
	}

	public String getSlot12() {
		return slot12;
	}

	public String getSlot13() {
		return slot13;
	}

	public String getSlot14() {
		return slot14;
	}

	public String getSlot15() {
		return slot15;
	}

	public String getSlot16() {
		return slot16;
	}
}
