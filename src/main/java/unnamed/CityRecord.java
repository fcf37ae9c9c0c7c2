/*
 * Mutable holder for one city's name and code, with plain getters and setters.
 */
package unnamed;

public class CityRecord {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
