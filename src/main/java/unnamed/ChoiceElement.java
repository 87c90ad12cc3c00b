/*
 * One list choice: its text, optional image and whether selected.
 */
package unnamed;

public class ChoiceElement {
	String text;
	Image image;
	boolean selected;

	public ChoiceElement(String text, Image image, boolean selected) {
		this.text = text;
		this.image = image;
		this.selected = selected;
	}
}
