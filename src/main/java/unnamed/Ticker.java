/*
 * Holds one string, set at construction, and returns it.
 */
package unnamed;

public class Ticker {
	private String text;

	public Ticker(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
