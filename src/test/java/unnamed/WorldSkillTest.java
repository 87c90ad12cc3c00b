/*
 * Checks that a skill cast on a monster costs MP and starts a cooldown, that a recast during the
 * cooldown costs nothing, and that a dearer skill is refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldSkillTest extends WorldPlay {
	@Test
	public void aSkillCostsMpAndTooLittleMpRefusesIt() throws Exception {
		PlayerRole p = enter("world05", "Em");
		tapOn(Monster.monsters[0]);
		int mp = p.mp;
		d.key("1");
		assertTrue(p.isCasting());
		d.shot("world-skill-cast");
		until("the MP spent", () -> p.mp == mp - 10);
		assertTrue(p.skills[0].cooldownLeft > 0);
		d.key("1");
		assertEquals("cooling down", mp - 10, p.mp);
		until("the cast ends", () -> !p.isCasting());
		d.key("2");
		assertFalse("500 MP is too much", p.isCasting());
	}
}
