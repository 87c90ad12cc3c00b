/*
 * Mutable holder for message text; the text is null until setText is called.
 */
package unnamed;

public class TextMessage {
    private String text;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
