/*
 * Turns a face and style bit set into an Android typeface and keeps a Paint set up with it, used
 * for text size and measurement; getDefault caches one font of face 0, style 0, size 16.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;

// Our portable font abstraction. Models a subset of MID's Font class.
public final class Font {
	private static Font defaultFont;
	private Paint paint;
	private int face;
	private int style;
	private Typeface typeface;
	private int size;

	// Prevent external instantiation
	private Font(int fontFace, int fontStyle) {
		face = fontFace;
		style = fontStyle;
		if (style == 0
				&& (face == 0 || face == 64)) {
			typeface = ContextHolder.getTypeface();
		} else {
			// Bit 1 means bold and bit 2 italic, mapped to Typeface styles: style 3 gives 3 (bold
			// italic), 1 gives bold, 2 gives italic.
			int typefaceStyle = (style & 1) == 1 ? ((style & 2) == 2 ? 3 : 1)
					: ((style & 2) == 2 ? 2 : 0);
			typeface = Typeface.create(Typeface.DEFAULT, typefaceStyle);
		}
	}

	private Font(int face, int style, int size) {
		this(face, style);
		this.size = size;
		setPaint(new Paint());
	}

	public static Font create(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefault() {
		// If creation fails the field stays null, null is returned and the next call tries again.
		if (defaultFont == null) {
			try {
				defaultFont = new Font(0, 0, 16);
			} catch (Exception e) {
				System.out.println("Unable to create a default font");
			}
		}
		return defaultFont;
	}
	public int charWidth(char ch) {
		return (int) paint.measureText("" + ch);
	}

	public int stringWidth(String str) {
		return (int) paint.measureText(str);
	}
	public Paint getPaint() {
		return paint;
	}
	public void setPaint(Paint paint) {
		this.paint = paint;
		this.paint.setTypeface(typeface);
		this.paint.setUnderlineText(isUnderlined());
		if (isItalic()) {
			// Italic is drawn as a slant by skewing the paint.
			this.paint.setTextSkewX(-0.25f);
		} else {
			this.paint.setTextSkewX(0);
		}
		this.paint.setTextSize(size);
	}
	public int getHeight() {
		FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative, so this is the full line height, rounded up: ascent -14.8 and
		// descent 3.9 give 19.
		return (int) Math.ceil(metrics.descent - metrics.ascent);
	}
	public int getSize() {
		return size;
	}

	public boolean isItalic() {
		return (style & Typeface.ITALIC) == Typeface.ITALIC;
	}

	public boolean isUnderlined() {
		return (style & 4) == 4;
	}
	public FontMetrics getFontMetrics() {
		return paint.getFontMetrics();
	}
}
