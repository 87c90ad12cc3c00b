/*
 * Taps a tile beyond a wall and checks that the player stands only on free tiles and gets there by
 * going round an end of the wall.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTapTest extends WorldPlay {
	@Test
	public void aTapWalksAlongAPathRoundTheWall() throws Exception {
		PlayerRole p = enter("world03", "Chi");
		d.tap(17 * 16 + 8 - TileMap.viewX, 6 * 16 + 8 - TileMap.viewY);
		int[] rows = {p.posY / 16, p.posY / 16};
		until("the tapped tile", () -> {
			assertTrue(onFreeTile(p));
			rows[0] = Math.min(rows[0], (p.posY - 1) / 16);
			rows[1] = Math.max(rows[1], (p.posY - 1) / 16);
			return p.posX / 16 == 17 && (p.posY - 1) / 16 == 6 && !PlayerRole.moving;
		});
		d.shot("world-tap-path");
		// Being seen at row 2 or above, or at row 15 or below, at any moment shows that the path
		// went round an end of the wall rather than through it.
		assertTrue("round the wall (rows 3-14)", rows[0] <= 2 || rows[1] >= 15);
	}
}
