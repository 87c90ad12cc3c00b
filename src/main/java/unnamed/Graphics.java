/*
 * Draws onto a Bitmap through one Canvas and one shared Paint that carries the current color, font
 * and style, with positions resolved from anchor bits. The constructor clips to the whole bitmap
 * and saves that state, and setClip restores it whenever a new clip reaches outside the current
 * one, because canvas clips can only shrink. clipRect mirrors the canvas clip after each change.
 * Fill methods leave the paint in FILL style, while the outline methods and fillArc put back the
 * style they found.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {

	private Bitmap bitmap;
	private Paint paint;
	private Canvas canvas;
	private Rect clipRect;
	private int width;
	private int height;
	private Rect scratchRect;
	private Rect scratchRect2;
	/**
	 * Reused by each shape call instead of allocating a rectangle per draw.
	 */
	private RectF scratchRectF;
	private Matrix transform;
	final int zeroValue = 0;
	final int oneValue = 1;
	Font font = Font.getDefault();

	public Graphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		width = canvas.getWidth();
		height = canvas.getHeight();
		canvas.clipRect(0, 0, width, height);
		clipRect = canvas.getClipBounds();
		// This saved full-bitmap state is what setClip restores to.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		if (paint == null) {
			paint = new Paint();
			setColor(Color.BLACK);
			setFont(font);
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		if (scratchRect == null) {
			scratchRect = new Rect();
		}
		if (scratchRect2 == null) {
			scratchRect2 = new Rect();
		}
		if (scratchRectF == null) {
			scratchRectF = new RectF();
		}
		if (transform == null) {
			transform = new Matrix();
		}
	}
	public int getColor() {
		return paint.getColor();
	}
	public void drawChar(char ch, int x, int y, int anchor) {
		int currflags = paint.getFlags();
		// Text is drawn with only anti-aliasing set; the paint's earlier flags are put back
		// afterwards.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawText(String.valueOf(ch), x, y, paint);
		paint.setFlags(currflags);
	}

	public void setColor(int rgb) {
		paint.setColor(RgbaColor.packRgb(rgb));
	}

	public void setColorRgb(int red, int green, int blue) {
		// Alpha is forced opaque: 255, 128, 0 gives 0xFFFF8000. Components are added, not masked,
		// so each must be 0 to 255.
		paint.setColor((0xFF << 24) + (red << 16) + (green << 8) + blue);
	}

	public void setClip(int x, int y, int width, int height) {
		if ((x != clipRect.left) || (x + width != clipRect.right)
				|| (y != clipRect.top) || (y + height != clipRect.bottom)) {
			// A clip of 0,0 to 100,100 followed by setClip(50, 50, 100, 100) reaches right edge
			// 150, so the canvas is restored and saved again before clipping to 50..150.
			if ((x < clipRect.left) || (x + width > clipRect.right)
					|| (y < clipRect.top) || (y + height > clipRect.bottom)) {
				canvas.restore();
				canvas.save(Canvas.CLIP_SAVE_FLAG);
			}
			clipRect.left = x;
			clipRect.top = y;
			clipRect.right = x + width;
			clipRect.bottom = y + height;
			canvas.clipRect(clipRect);
			intersectClip(x, y, width, height);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Style.FILL);
		scratchRectF.set(x, y, x + width, y + height);
		canvas.drawRoundRect(scratchRectF, arcWidth, arcHeight, paint);
	}

	public void setFont(Font font) {

		// Only the typeface and size are copied onto this paint; the font's underline and slant
		// are not.
		paint.setTypeface(font.getPaint().getTypeface());
		paint.setTextSize(font.getSize());
		this.font = font;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			if (anchor == 0) {
				anchor = 20; // LEFT | TOP
			}
			if ((anchor & 8) != 0) { // RIGHT
				// For an image 40 wide at x 100, RIGHT gives x 60 and HCENTER 80.
				x -= img.getWidth();
			} else if ((anchor & 1) != 0) { // HCENTER
				x -= img.getWidth() / 2;
			}
			if ((anchor & 32) != 0) { // BOTTOM
				y -= img.getHeight();
			} else if ((anchor & 2) != 0) { // VCENTER
				y -= (img.getHeight() / 2);
			}
			canvas.drawBitmap(img.getBitmap(), x, y, paint);
		}
	}

	public void drawRegion(Image img, int x_src, int y_src, int width,
			int height, int transform_e, int x_dst, int y_dst, int anchor) {
		if (img != null) {
			boolean error = false;
			transform.reset();
			int translateX;
			int translateY;
			// Each case sets the matrix and a translation that brings the source region's corner
			// to the origin; the cases that turn by 90 or 270 degrees swap width and height so the
			// anchor and clip use the turned size.
			switch (transform_e) {
			case 1: { // TRANS_MIRROR_ROT180
				transform.preScale(-1.0f, 1.0f);
				transform.preRotate(-180);
				translateX = -x_src;
				translateY = height + y_src;
				break;
			}
				
			case 4: { // TRANS_MIRROR_ROT270
				transform.preScale(-1.0f, 1.0f);
				transform.preRotate(-270);
				translateX = -y_src;
				translateY = -x_src;
				int swap = width;
				width = height;
				height = swap;
				break;
			}
				
			case 2: { // TRANS_MIRROR
				transform.preScale(-1.0f, 1.0f);
				translateX = width + x_src;
				translateY = -y_src;
				break;
			}
				
			case 5: { // TRANS_ROT90
				transform.preRotate(90);
				translateX = height + y_src;
				translateY = -x_src;
				int swap = width;
				width = height;
				height = swap;
				break;
			}
				
			case 7: { // TRANS_MIRROR_ROT90
				transform.preScale(-1.0f, 1.0f);
				transform.preRotate(-90);
				translateX = height + y_src;
				translateY = width + x_src;
				int swap = width;
				width = height;
				height = swap;
				break;
			}
				
			case 0: { // TRANS_NONE
				// With no transform, a 16 by 16 region at 16, 0 drawn at 0, 0 is shifted by -16, 0
				// and clipped to 0..16.
				translateX = -x_src;
				translateY = -y_src;
				break;
				}
			case 3: { // TRANS_ROT180
				transform.preRotate(180);
				translateX = width + x_src;
				translateY = height + y_src;
				break;
			}
				
			case 6: { // TRANS_ROT270
				transform.preRotate(270);
				translateX = -y_src;
				translateY = width + x_src;
				int swap = width;
				width = height;
				height = swap;
				break;
			}
			
			default:
			throw new IllegalArgumentException("Bad transform");
			}
			if (anchor == 0) {
				anchor = 20; // LEFT | TOP
			}
			// Exactly one vertical and one horizontal anchor bit must be given, and BASELINE is
			// refused.
			if ((anchor & 64) != 0) { // BASELINE
				error = true;
			} else if ((anchor & 32) != 0) { // BOTTOM
				if ((anchor & (2 | 16)) != 0) { // VCENTER | TOP
					error = true;
				} else {
					// For height 10 and y_dst 50 this gives 41; VCENTER below gives 50 - (9 >>> 1)
					// = 46.
					y_dst -= height - oneValue;
				}
			} else if ((anchor & 2) != 0) { // VCENTER
				if ((anchor & 16) != 0) { // TOP
					error = true;
				} else {
					y_dst -= (height - oneValue) >>> oneValue;
				}
			} else if ((anchor & 16) != 0) { // TOP
			} else {
				error = true;
			}
			if ((anchor & 8) != 0) { // RIGHT
				if ((anchor & (1 | 4)) != 0) { // HCENTER | LEFT
					error = true;
				} else {
					x_dst -= width - oneValue;
				}
			} else if ((anchor & 1) != 0) { // HCENTER
				if ((anchor & 4) != 0) { // LEFT
					error = true;
				} else {
					x_dst -= (width - oneValue) >>> oneValue;
				}
			} else if ((anchor & 4) != 0) { // LEFT
			} else {
				error = true;
			}
			if (error) {
				throw new IllegalArgumentException("Bad Anchor");
			}
			// The save and restore keep the clip and translation from leaking into later draws.
			canvas.save();
			canvas.clipRect(x_dst, y_dst, x_dst + width, y_dst + height);
			canvas.translate(x_dst + translateX, y_dst + translateY);
			canvas.drawBitmap(img.getBitmap(), transform, paint);
			canvas.restore();
		}
	}

	public void drawString(String str, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = 20; // LEFT | TOP
		}
		
		if ((anchor & 16) != 0) { // TOP
			// Ascent is negative, so TOP moves the baseline down: ascent -15 and y 10 give
			// baseline 25. With neither TOP nor BOTTOM, y is the baseline.
			y -= font.getFontMetrics().ascent;
		} else if ((anchor & 32) != 0) { // BOTTOM
			y -= font.getFontMetrics().descent;
		}
		if ((anchor & 1) != 0) { // HCENTER
			// The compound assignment truncates: text 41 wide at x 100 gives 100 - 20.5 = 79.5,
			// stored as 79.
			x -= font.getPaint().measureText(str) / 2;
		} else if ((anchor & 8) != 0) { // RIGHT
			x -= font.getPaint().measureText(str);
		}
		int currentFlags = paint.getFlags();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawText(str, x, y, paint);
		paint.setFlags(currentFlags);
	}

	public void drawRgb(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height,
				processAlpha, paint);
	}

	public void intersectClip(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
		clipRect = canvas.getClipBounds();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		Style currentStyle = paint.getStyle();
		paint.setStyle(Style.FILL_AND_STROKE);
		scratchRectF.set(x, y, x + width, y + height);
		// Canvas angles run clockwise on screen, so the start is mirrored: start 0 and arc 90
		// become start 270 and sweep 90, the upper-right quarter, drawn as a wedge to the centre.
		canvas
				.drawArc(scratchRectF, 360 - (startAngle + arcAngle),
						arcAngle, true, paint);
		paint.setStyle(currentStyle);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// The end with the larger coordinate is pushed one pixel on each axis: (0, 0) to (10, 0)
		// is drawn as (0, 0) to (11, 1).
		if (x1 > x2) {
			x1++;
		} else {
			x2++;
		}
		if (y1 > y2) {
			y1++;
		} else {
			y2++;
		}
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		Style currentStyle = paint.getStyle();
		paint.setStyle(Style.STROKE);
		scratchRectF.set(x, y, x + width, y + height);
		canvas.drawRoundRect(scratchRectF, arcWidth, arcHeight, paint);
		paint.setStyle(currentStyle);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		Style currentStyle = paint.getStyle();
		paint.setStyle(Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(currentStyle);
	}
}
