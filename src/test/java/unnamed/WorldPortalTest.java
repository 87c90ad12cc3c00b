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
	public void thePortalAsksAboveTheLevelThenLoadsTheOtherMapAndTheFoundRouteLeadsBack() throws Exception {
		enter("world07", "Hoa");
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 5000, () -> message() != null);
		until("the level question", () -> message() != null);
		d.shot("world-portal-ask");
		d.key("FIRE");
		until("the forest", () -> GameMain.currentId == 2 && GameMain.gameState == 4 && !GameLoader.loading);
		d.waitMs(1000);
		d.shot("world-portal-forest");
		// the world map's "Tìm đường" to the town: to the forest's portal, then, once the town is loaded, on to its spawn (12,6)
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key("5");
		d.press("1", () -> GameMain.gameState == 49);
		d.key("LEFT");
		d.press("SOFT1", () -> GameMain.menuOpen);
		d.key("FIRE");
		until("the town", () -> GameMain.currentId == 1 && !GameLoader.ready);
		PlayerRole p = GameMain.player;
		until("the route's second leg", () -> p.posX / TileMap.tileSize == 12 && (p.posY - 1) / TileMap.tileSize == 6);
		until("the route's end (the keys walk again)", () -> !p.blocked);
		d.shot("world-portal-route");
	}
}
