package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void introEndsInTheMusicQuestion() throws Exception {
		Device d = new Device();
		d.waitMs(12000);
		assertEquals(13, GameMain.gameState);
	}
}
