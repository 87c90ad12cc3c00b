package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

// Holds the Activity and the display settings shared by the layer.
public class ContextHolder {
	public static int backgroundColor = 0xFF000000;
	public static int textColor = 0xFFFFFFFF;
	private static Activity context;
	private static Config config = new Config();
	private static View rootView;

	public static Activity getContext() {
		return context;
	}

	public static void setContext(Activity activity) {
		context = activity;
	}

	public static Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	public static void setConfig(Config c) {
		config = c;
	}

	public static int getScreenWidth() {
		return config.width;
	}

	public static int getScreenHeight() {
		return config.height;
	}

	// Stored only: GameScreen adds this view to itself
	public static void setRootView(View view) {
		rootView = view;
	}
}
