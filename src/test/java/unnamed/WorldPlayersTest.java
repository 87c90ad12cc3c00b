/*
 * Connects a second client as a peer and follows its player on this client's screen. It appears as
 * the single entry, walks to a sent position, stays drawn while it idles, and is removed from both
 * entries and entities once it leaves.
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
public class WorldPlayersTest extends WorldPlay {
	@Test
	public void aSecondPlayerAppearsMovesAndLeaves() throws Exception {
		enter("world09", "Linh");
		ChatTest.Peer peer = new ChatTest.Peer("peer01", "Peer");
		until("the second player", () -> GameMain.entries.size() == 1);
		PlayerEntity other = (PlayerEntity) GameMain.entries.elements().nextElement();
		// Sends the pixel position of tile (10,9): x = 10*16+8 = 168, y = 9*16+16 = 160. Arrival
		// is accepted within 8 pixels on each axis.
		peer.send(2204, (short) (10 * 16 + 8), (short) (9 * 16 + 16), (byte) 2);
		until("its walk", () -> Math.abs(other.posX - (10 * 16 + 8)) <= 8 && Math.abs(other.posY - (9 * 16 + 16)) <= 8);
		d.shot("world-other-player");
		// Command 2205 is sent every 500 ms until 80 frames have passed, and mode must stay
		// non-negative through that idle time.
		for (int frame = GameMain.frameCounter; GameMain.frameCounter < frame + 80; d.waitMs(500)) {
			peer.send(2205);
		}
		assertTrue("an idle player stays drawn", other.mode >= 0);
		peer.send(2115);
		until("it leaves", () -> GameMain.entries.isEmpty() && !GameMain.entities.contains(other));
	}
}
