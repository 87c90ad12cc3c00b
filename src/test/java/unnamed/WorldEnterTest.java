package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldEnterTest extends WorldPlay {
	@Test
	public void enteringShowsMapPlayerNpcMonstersAndHud() throws Exception {
		PlayerRole p = enter("world01", "Anh");
		d.shot("world-enter");
		assertEquals(1, GameMain.currentId);
		assertTrue(GameMain.entities.contains(p));
		assertTrue(GameMain.entities.contains(GameMain.effects[0]));
		assertTrue(GameMain.entities.contains(Monster.monsters[0]));
		assertEquals(2, p.skills.length);
		assertEquals(p.posX - GameMain.screenWidth / 2, TileMap.viewX, 16);
	}
}
