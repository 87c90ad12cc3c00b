/*
 * Listens to the GameScreen surface lifecycle and only logs each change; drawing relies on
 * GameScreen.paint coping with a null canvas while no surface exists.
 */
package unnamed;

import android.util.Log;
import android.view.SurfaceHolder;

public class SurfaceCallback implements SurfaceHolder.Callback{
	final GameScreen owner;
	public SurfaceCallback(GameScreen owner){
		this.owner = owner;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("Surface:", "Change");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        Log.i("Surface:", "Created");        
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("Surface:", "Destroye");
	}

}
