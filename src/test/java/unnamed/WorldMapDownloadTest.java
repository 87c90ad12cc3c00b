/*
 * Walks from the town through two portals into a map the client's assets do not contain, and
 * checks that it arrives from the server whole. It must be 24 columns by 20 rows, with its monster
 * and the player in the entity list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5: a map the client does not ship (the stand-in's cave, 24x20, behind the forest portal at 3,14) comes from the server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapDownloadTest extends WorldPlay {
	@Test
	public void aMapMissingFromTheAssetsIsAskedForAndLoadedFromTheServer() throws Exception {
		enter("world11", "Quan");
		// No asset exists for map 3, so whatever is loaded later can only come from the server.
		assertNull(GeneralUtil.loadResourceBytes("/map/3.bin"));
		// Holding DOWN walks into the town's portal until a message box asks about the level. FIRE
		// accepts, which loads the forest (id 2).
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 5000, () -> message() != null);
		until("the level question", () -> message() != null);
		d.key("FIRE");
		until("the forest", () -> GameMain.currentId == 2 && GameMain.gameState == 4 && !GameLoader.loading);
		d.waitMs(1000);
		// In the forest, DOWN is held again until the current map turns to 3.
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 5000, () -> GameMain.currentId == 3);
		until("the cave", () -> GameMain.currentId == 3 && GameMain.gameState == 4 && !GameLoader.loading
				&& GameMain.entities.contains(Monster.monsters[0]));
		d.waitMs(1000);
		d.shot("world-map-download");
		assertEquals(24, GameMain.mapData.mapColumns);
		assertEquals(20, GameMain.mapData.mapRows);
		assertTrue(GameMain.entities.contains(GameMain.player));
	}
}
