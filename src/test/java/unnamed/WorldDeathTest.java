/*
 * Lets the second monster kill the player, then revives with FIRE. It then checks that full health
 * is restored and that the player stands on the tile it entered by.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldDeathTest extends WorldPlay {
	@Test
	public void killedByMonstersThePlayerDiesAndRevives() throws Exception {
		PlayerRole p = enter("world08", "Khoa");
		// The first tap walks to the monster. The second, once the walk is over, targets it, and
		// FIRE attacks.
		tapOn(Monster.monsters[1]);
		until("the walk to it", () -> !PlayerRole.moving);
		tapOn(Monster.monsters[1]);
		d.key("FIRE");
		until("the fight", () -> Monster.monsters[1].hurt);
		until("death by its blows", () -> p.isDead());
		d.shot("world-dead");
		d.key("FIRE");
		until("revival", () -> !p.isDead() && p.health == p.maxHealth);
		// Tile index = row*30 + column, with 16-pixel tiles. The entry tile (12,6) gives 192. posY
		// - 1 keeps a y on the tile's lower edge in the row: with posY 112, (112-1)/16 = 6.
		assertEquals("revived on the tile it entered by (12,6)", 6 * 30 + 12, (p.posY - 1) / 16 * 30 + p.posX / 16);
		d.shot("world-revived");
	}
}
