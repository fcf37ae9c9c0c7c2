/*
 * Divides by 1024 until the value is under 1024 or the unit is GB. For example, 5,000,000 bytes
 * gives about 4.77 with the unit MB.
 */
package unnamed;

/** A byte count as text: 512B, 20.5KB, 3.2MB, 1.1GB. */
public class FileSizeFormatter {
	public static CharSequence formatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return StringUtils.formatFloat((float) value) + units[unit];
	}
}
