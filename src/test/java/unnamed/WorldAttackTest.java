package unnamed;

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
		tapOn(rabbit);
		fireUntil("a hit", () -> rabbit.hurt && rabbit.health < rabbit.maxHealth);
		d.shot("world-attack-hit");
		fireUntil("its death", () -> rabbit.isDead());
		until("the experience line", () -> chatShows("kinh nghiệm"));
		d.shot("world-attack-dead");
		until("its return", () -> !rabbit.isDead() && rabbit.health == rabbit.maxHealth);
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
