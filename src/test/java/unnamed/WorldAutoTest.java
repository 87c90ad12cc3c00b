/*
 * Checks that the auto-play screen keeps its per-kind choices and that auto-play attacks only the
 * kinds left on. The test opens it through the menu grid, turns off the second monster kind,
 * saves, and then waits for the first monster to be hurt while the second stays untouched.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldAutoTest extends WorldPlay {
	@Test
	public void theAutoScreenSavesItsChoicesAndAttacksOnlyTheChosenKind() throws Exception {
		PlayerRole p = enter("world10", "Minh");
		Monster rabbit = Monster.monsters[0];
		Monster tiger = Monster.monsters[1];
		d.key("SOFT1");
		d.key("8");
		d.key("2");
		until("the auto screen", () -> GameMain.gameState == 320);
		// DOWN then RIGHT turns off the second kind, so itemEnabled[1] becomes false. SOFT1 saves
		// and returns to the world with flag 11 set.
		d.key("DOWN");
		d.key("RIGHT");
		assertFalse("the tiger is not hunted", GameMain.instance.autoSettings.itemEnabled[1]);
		d.shot("world-auto-screen");
		d.key("SOFT1");
		until("auto-play", () -> GameMain.gameState == 4 && p.hasFlag(11));
		until("the rabbit attacked", () -> rabbit.hurt && rabbit.health < rabbit.maxHealth);
		d.shot("world-auto-play");
		assertFalse("the tiger is left alone", tiger.hurt);
	}
}
