package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldAttackTest extends WorldPlay {
	@Test
	public void aTappedMonsterIsAttackedDiesGivesExperienceAndComesBack() throws Exception {
		enter("world04", "Dung");
		Monster rabbit = Monster.monsters[0];
		Monster tiger = Monster.monsters[1];
		int tigerHealth = tiger.health;
		Object hero = CharacterTest.field(CharacterTest.field(server, "accounts", Map.class).get("world04"), "heroes", List.class).get(0);
		CharacterTest.field(hero, "spirit", int[].class)[0] = -9;   // 1 to 4 a hit: the rabbit lives through several hits, not dying before a frame shows a number
		tapOn(rabbit);
		d.press("FIRE", () -> rabbit.hurt && rabbit.health < rabbit.maxHealth);   // one attack at a time: several at once can kill it before a frame shows a number
		until("its number", () -> numberPixels() > 0);
		d.shot("world-attack-hit");
		GameMain.player.cooldowns.put("2,1", "");   // the tiger as after it has hit the player: in the nearest-target range when the rabbit dies
		until("its death", () -> rabbit.isDead());   // the attack goes on by itself while its target lives
		d.waitMs(200);
		assertEquals("a number is drawn only while its unit asks for it", 0, numberPixels());
		d.waitMs(3000);
		assertTrue("the attack stops with its target: the next monster is left alone", GameMain.player.state != 2 && tiger.health == tigerHealth);
		until("the experience line", () -> chatShows("kinh nghiệm"));
		d.shot("world-attack-dead");
		until("its return", () -> !rabbit.isDead() && rabbit.health == rabbit.maxHealth);
	}

	/** The pixels of the monsters' floating numbers' colour on the screen, or of that colour smoothed over its dark outline (a thin "-1" has no pixel of the colour itself). */
	int numberPixels() {
		Bitmap screen = d.screen();
		int[] px = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(px, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		return (int) Arrays.stream(px).filter(p -> {
			int r = (p >> 16 & 255) - 0x20, g = (p >> 8 & 255) - 0x20, b = (p & 255) - 0x20;   // 0xF2D23A over 0x202020: r:g:b = 210:178:26
			return r > 100 && Math.abs(g * 210 - r * 178) < r * 15 && Math.abs(b * 210 - r * 26) < r * 15;
		}).count();
	}

	/** The chat log shows the text (wrapped lines joined; colour tags and spaces ignored). */
	static boolean chatShows(String text) {
		StringBuilder all = new StringBuilder();
		for (Vector tab : GameMain.instance.chatBox.messagesByType) {
			for (Object m : tab) {
				all.append(String.join("", ((ChatMessage) m).lines));
			}
		}
		return all.toString().replaceAll("\\|\\d\\d|\\s+", "").contains(text.replace(" ", ""));
	}
}
