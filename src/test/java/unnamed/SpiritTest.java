/*
 * Drives a character's spirit through the aptitude screen (state 62), the growth screen (state 63)
 * and the rename form, all reached from the spirit page (itemType 1) on path 1, 7 of the menu
 * grid. Each step presses keys and then waits up to 15 s on GameMain's state, the page label,
 * attributes or skillNames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 8: spirit aptitude (62), growth (63) and rename (form 17), reached from the spirit page; a class of its own (statics). */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiritTest {
	private Device d;

	/**
	 * Like d.until, but with a 15 s cap and a failure message naming what was awaited.
	 */
	private void until(String what, BooleanSupplier condition) {
		assertTrue("waiting for " + what, d.until(condition, 15000));
	}

	@Test
	public void spiritAptitudeGrowthAndRename() throws Exception {
		Device.startServer();
		d = new Device();
		d.enterWorld("spirit02", "Tinh");
		GameMain g = GameMain.instance;
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key("1");
		d.key("7");
		until("the spirit page", () -> GameMain.gameState == 21 && g.pageManager.currentPage().itemType == 1);
		d.press("FIRE", () -> GameMain.gameState == 62);
		// The first action turns on autoMode and adds one aptitude, so the label begins "Tư chất 1
		// " and attributes[1] is 1.
		d.key("FIRE");
		until("the auto-added aptitude on the spirit page", () -> g.autoMode && GameMain.gameState == 21 && g.pageManager.currentPage().label.startsWith("Tư chất 1 "));
		d.press("FIRE", () -> GameMain.gameState == 62);
		assertEquals(1, g.attributes[1]);
		// The second action adds one more by hand, making the label "Tư chất 2 ".
		d.key("DOWN");
		d.key("FIRE");
		until("the added aptitude on the spirit page", () -> GameMain.gameState == 21 && g.pageManager.currentPage().label.startsWith("Tư chất 2 "));
		d.waitMs(300);
		d.shot("spirit-aptitude");
		d.key("DOWN");
		d.press("FIRE", () -> GameMain.gameState == 63);
		d.key("DOWN");
		// On the growth screen, DOWN and SOFT1 must leave attributes[2] at 1 and attributes[5] at
		// 5.
		d.key("SOFT1");
		until("the growth", () -> g.attributes[2] == 1 && g.attributes[5] == 5);
		d.waitMs(300);
		d.shot("spirit-growth");
		d.press("SOFT2", () -> GameMain.gameState == 21);
		d.key("DOWN");
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form("Tieu");
		// The new name is stored with a trailing space, so "Tieu " is compared, not "Tieu".
		until("the new name", () -> "Tieu ".equals(g.skillNames[0]));
		until("the rename notice", () -> d.message() != null);
		assertEquals("Linh khí đổi tên thành Tieu.", d.message());
	}
}
