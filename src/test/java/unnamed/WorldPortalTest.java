package unnamed;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldPortalTest extends WorldPlay {
	@Test
	public void thePortalAsksAboveTheLevelThenLoadsTheOtherMap() throws Exception {
		enter("world07", "Hoa");
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 5000, () -> message() != null);
		until("the level question", () -> message() != null);
		d.shot("world-portal-ask");
		d.key("FIRE");
		until("the forest", () -> GameMain.currentId == 2 && GameMain.gameState == 4 && !GameLoader.loading);
		d.waitMs(1000);
		d.shot("world-portal-forest");
	}
}
