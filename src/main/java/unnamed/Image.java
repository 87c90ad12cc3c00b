/*
 * Wraps an Android Bitmap and builds it from a size, a region of another image, a stream, an
 * asset, bytes or an int array. getGraphics creates one Graphics per image on first use and
 * returns it again, so its clip, color and font carry over between callers. A Canvas needs a
 * mutable bitmap, which create provides; bitmaps decoded by BitmapFactory are immutable by
 * default.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	private Bitmap bitmap;
	private Graphics graphics = null;

	public Image(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}
	public static Image create(int width, int height) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		Bitmap srcBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		return new Image(srcBitmap);
	}
	public static Image createSubImage(Image src, int x, int y, int width,
			int height, int transformInt) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		if (transformInt != 0) { // the region turned as drawRegion turns it; transforms 4-7 swap width and height
			// The target gets the turned size, and drawRegion with anchor 20 (LEFT | TOP) at 0, 0
			// fills it from its corner.
			Image turned = create(ImageUtil.isFlipTransform(transformInt) ? height : width, ImageUtil.isFlipTransform(transformInt) ? width : height);
			turned.getGraphics().drawRegion(src, x, y, width, height, transformInt, 0, 0, 20);
			return turned;
		}
		// The region must lie inside the source bitmap or Bitmap.createBitmap throws.
		Bitmap srcBitmap = Bitmap.createBitmap(src.bitmap, x, y, width, height);
		return new Image(srcBitmap);
	}
	public static Image load(InputStream in) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		// Undecodable data gives null rather than an exception; the stream is left open for the
		// caller.
		Bitmap srcBitmap = BitmapFactory.decodeStream(in);
		return srcBitmap == null ? null : new Image(srcBitmap);
	}

	// Loads an image from the app's assets
	public static Image loadResource(String name) throws IOException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		AssetManager am = ContextHolder.getContext().getAssets();
		InputStream in = am.open(FileNames.resolvePath(name));
		Bitmap srcBitmap = BitmapFactory.decodeStream(in);
		in.close();
		return srcBitmap == null ? null : new Image(srcBitmap);
	}
	public static Image decode(byte[] data, int offset, int length) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (srcBitmap == null) {
			// Unlike load and loadResource, bad data throws here instead of yielding null.
			throw new IllegalArgumentException("image data not decoded");
		}
		return new Image(srcBitmap);
	}

	public static Image createRgb(int[] rgb, int width, int height,
			boolean processAlpha) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;
		// rgb must hold at least width times height colors, read row by row.
		return new Image(Bitmap.createBitmap(rgb, width, height,
				Config.ARGB_8888));
	}

	public Graphics getGraphics() {
		if (graphics == null) {
			graphics = new Graphics(bitmap);
		}
		return graphics;
	}

	public void getRgb(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height) {
		// With no bitmap the array is left untouched.
		if (this.bitmap != null) {
			this.bitmap.getPixels(rgbData, offset, scanlength, x, y, width,
					height);
		}
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getWidth(){
		return bitmap.getWidth();
	}
	
	public int getHeight(){
		return bitmap.getHeight();
	}
	
}
