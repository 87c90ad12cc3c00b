/*
 * Hosts a game inside a SurfaceView. The constructor builds an off-screen image sized to the
 * screen and puts the surface into a layout that is registered as the root view, and paint renders
 * each frame. Each paint runs the subclass's onFrame on the buffer, hands the buffer to
 * FileNames.present and the Renderer, and then copies it to the locked surface canvas. Touch and
 * key events are forwarded to overridable hooks that do nothing by default.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

public abstract class GameScreen extends Screen{
	private SurfaceView surfaceView = null;
	private SurfaceHolder holder = null;
	private Canvas canvas = null;
	private Activity activity = null;
	/**
	 * Touch coordinates are divided by these; nothing here changes them from 1, so touch points
	 * pass through unscaled.
	 */
	private float scaleX = 1f, 
				  scaleY = 1f;
	private Image screenBuffer = null;
	private Renderer renderer = null;
	
	public GameScreen(){
		super();
		activity = ContextHolder.getContext();
		ContextHolder.setConfig(new Config());
		// The buffer takes the screen size reported by ContextHolder, and every frame is drawn
		// into it before it reaches the surface.
		screenBuffer = Image.create(ContextHolder.getScreenWidth(), ContextHolder.getScreenHeight());
		renderer = new Renderer();
		
		surfaceView = new SurfaceView(activity);
		holder = surfaceView.getHolder();
		holder.addCallback(new SurfaceCallback(this));
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setKeepScreenOn(true);
		
		LinearLayout mainView = new LinearLayout(activity);
		mainView.requestFocusFromTouch();
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mainView.setOrientation(LinearLayout.HORIZONTAL);
		mainView.removeAllViews();
		mainView.setBackgroundColor(ContextHolder.backgroundColor);
		mainView.addView(surfaceView);
		
		ContextHolder.setRootView(mainView);
		
		addView(mainView);		
	}

	@Override
	public View getView(){
		return this;
	}
	
	public void paint() {
		// Locking on the holder keeps two callers of paint from drawing into the shared buffer and
		// canvas at the same time.
		synchronized(holder){
			canvas = holder.lockCanvas();
			
			try{
				renderer.clear();
				this.onFrame(screenBuffer.getGraphics());
				FileNames.present(screenBuffer);
				
				renderer.render(screenBuffer.getGraphics());
				
				// lockCanvas gives null while no surface exists, so the frame is still drawn into
				// the buffer but is not shown.
				if(canvas != null){
					canvas.drawBitmap(screenBuffer.getBitmap(), 0, 0, null);
				}
			}catch(Exception e){
				// A failed frame is only logged, so the caller keeps running, and the finally
				// block still releases the canvas.
				Log.v(this.toString(), String.valueOf(e));
			}finally{
				if(canvas != null){
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void repaint() {
		this.paint();
	}
	
	public void onTick() {
		
	}
	
	protected abstract void onFrame(Graphics g);
	
	protected void keyPressed(int keyCode) {
		
	}

	protected void keyReleased(int keyCode) {
		
	}

	public void setActive(boolean active) {
		
	}
	
	protected void pointerPressed(int x, int y) {
		
	}

	protected void pointerDragged(int x, int y) {
		
	}

	protected void pointerReleased(int x, int y) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		keyPressed(keyCode);
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg){
		keyReleased(keyCode);
		return super.onKeyUp(keyCode, msg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int x = Math.round(event.getX() / scaleX);
		int y = Math.round(event.getY() / scaleY);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		}
		// Returning true consumes every touch event; actions other than down, up and move are
		// dropped without reaching a hook.
		return true;
	}
	
	/**
	 * Returns n unchanged; no scaling is applied.
	 */
	public int scaled(int n){
		return n;
	}
}
