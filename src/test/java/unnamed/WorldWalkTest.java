/*
 * Holds the right key and checks that the wall stops the player on a free tile and that the view
 * scrolls along with the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldWalkTest extends WorldPlay {
	@Test
	public void keysWalkThePlayerAndTheWallStopsIt() throws Exception {
		PlayerRole p = enter("world02", "Binh");
		int viewX = TileMap.viewX;
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1500, () -> !onFreeTile(p));
		assertTrue(onFreeTile(p));
		d.shot("world-walk-wall");
		// Column 14 is the last free column before the wall, so this is where the walk must end.
		assertEquals(14, p.posX / 16);
		assertTrue("the camera follows", TileMap.viewX > viewX);
	}
}
