/*
 * Walks to the first NPC by tapping it and keeps pressing FIRE until its dialog page opens (state
 * 21). A further FIRE picks an answer, and the server's notice must contain "hồi phục".
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldNpcTest extends WorldPlay {
	@Test
	public void talkingToTheNpcOpensItsDialogAndAnAnswerRunsIt() throws Exception {
		enter("world06", "Gia");
		// The first tap starts the walk. The second, after moving stops, selects the NPC.
		tapOn(GameMain.npcs[0]);
		until("the walk to it", () -> !PlayerRole.moving);
		tapOn(GameMain.npcs[0]);
		fireUntil("the dialog page", () -> GameMain.gameState == 21);
		d.shot("world-npc-dialog");
		d.key("FIRE");
		until("the heal notice", () -> message() != null && message().contains("hồi phục"));
	}
}
