/*
 * Maps the Activity life cycle onto the abstract MIDP calls and routes key events to the current
 * GameScreen. onCreate has to run first: it makes the window full screen without a title and
 * registers the Activity and a Display, which the key handlers and the rest of the layer later
 * look up.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ContextHolder;
import unnamed.Display;
import unnamed.DisplayRegistry;
import unnamed.Displayable;
import unnamed.FileNames;
import unnamed.GameScreen;

// The MIDP application life cycle on top of an Activity.
public abstract class MIDlet extends Activity {
	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, and Display.setCurrent
		// sets one later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ContextHolder.setContext(this);
		DisplayRegistry.setDisplay(new Display(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one after onCreate included.
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	@Override
	protected void onDestroy() {
		// The MIDP cleanup runs while the Activity is still intact.
		destroyApp(true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Displayable current = DisplayRegistry.getDisplay(this).getCurrent();
		// Keys are consumed when a GameScreen is current; any other screen gets the default
		// handling.
		if (current instanceof GameScreen) {
			((GameScreen) current).onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Displayable current = DisplayRegistry.getDisplay(this).getCurrent();
		if (current instanceof GameScreen) {
			((GameScreen) current).onKeyUp(keyCode, event);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public InputStream openResource(String path) throws IOException {
		try {
			return getAssets().open(FileNames.resolvePath(path));
		} catch (IOException e) {
			// Any asset failure becomes FileNotFoundException naming the path as given, leading
			// slash included.
			throw new FileNotFoundException(path);
		}
	}

	public boolean execute(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public void notifyDestroyed() {
		finish();
	}
}
