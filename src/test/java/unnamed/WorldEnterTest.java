package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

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
		assertTrue(GameMain.entities.contains(GameMain.npcs[0]));
		assertTrue(GameMain.entities.contains(Monster.monsters[0]));
		assertEquals(2, p.skills.length);
		assertEquals(p.posX - GameMain.screenWidth / 2, TileMap.viewX, 16);
	}

	/** World data cut short (one monster type announced, none sent) is reported, not dropped. */
	@Test
	public void worldDataCutShortIsReported() throws Exception {
		d = new core.game.yn2.Device();
		until("the start", () -> GameMain.gameState == 13);
		GameLoader.handlePacket(true, (byte) 4, false, true, new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1})));
		assertEquals("Server đang bảo trì hoặc mạng bị ngắt", message());
	}

	/** Issue 13: the map's minimap, drawn under its title, goes with the setting "Bản đồ thu hút bạn" and comes back, by the map's name, on "Chi tiết". */
	@Test
	public void minimapShownAtEntryAndFollowsTheSetting() throws Exception {
		enter("minimap1", "Nho");
		int top = 4 + GameMain.mapData.tileImage.getHeight();
		until("the minimap drawn", () -> d.screen().getPixel(GameMain.screenWidth - 10, top + 30) == 0xFFB89A5C);
		for (int key : new int[] {65536, 32768}) {
			d.press("SOFT1", () -> GameMain.gameState == 24);
			d.key("9");
			d.key("1");
			until("the settings", () -> GameMain.gameState == 25);
			for (int i = 0; i < 3; i++) {
				d.key("DOWN");
			}
			d.key(key == 65536 ? "RIGHT" : "LEFT");
			d.key("SOFT2");
			until("the world", () -> GameMain.gameState == 4);
			if (key == 65536) {
				assertNull(GameMain.minimap);
			}
		}
		assertEquals(2, SaveData.settingsBuffer[4]);
		until("the minimap drawn again", () -> d.screen().getPixel(GameMain.screenWidth - 10, top + 30) == 0xFFB89A5C);
	}
}
