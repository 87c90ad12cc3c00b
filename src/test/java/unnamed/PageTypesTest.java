/*
 * Plays in a live world against a local test server and checks the page types reached from the
 * quick menu and from game messages. Each page is identified by its title and itemType. start
 * launches the server and clears the static player before creating the Device. page waits until a
 * matching page is current and the game is not busy. Invites come from a second player driven by
 * ChatTest.Peer, whose commands open the dialogs on this client.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 6: the quick menu and the page types PagesTest does not reach (grid 21, scroll list 26, dialogs 18 and 22). */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTypesTest {
	private Device d;

	@Before
	public void start() throws Exception {
		Device.startServer();
		// The static player is cleared so a player left by an earlier test is not reused.
		GameMain.player = null;
		d = new Device();
	}

	private void menu(String... keys) {
		// SOFT1 must reach state 24 first, and then each key is sent once to choose entries.
		d.press("SOFT1", () -> GameMain.gameState == 24);
		for (String k : keys) {
			d.key(k);
		}
	}

	private OptionMenu page(String title, int type) throws Exception {
		// Titles are matched by prefix, and the page must be current with busy false before it is
		// read.
		assertTrue("page " + title, d.until(() -> GameMain.gameState == 21 && !GameMain.instance.pageManager.pages.isEmpty()
				&& GameMain.instance.pageManager.currentPage().title.startsWith(title) && !GameMain.busy, 8000));
		d.waitMs(300);
		OptionMenu page = GameMain.instance.pageManager.currentPage();
		// The title serves as the assertion message, so a failure names the page.
		assertEquals(title, type, page.itemType);
		return page;
	}

	private String answer() {
		assertTrue("an answer", d.until(() -> d.message() != null, 8000));
		String text = d.message();
		// FIRE dismisses the message so the next step starts without it.
		d.press("FIRE", () -> d.message() == null);
		return text;
	}

	@Test
	public void quickMenuOnKey0AndTheStorageGridAndThePlayerSearchList() throws Exception {
		d.enterWorld("types2", "Tim");
		d.press("0", () -> GameMain.gameState == 24);
		assertFalse(GameMain.useSubmenu);
		d.shot("types-quick-menu");
		d.key("1");
		OptionMenu bag = page("Hành trang", 7);
		// Cell 12 holds the item that the grid step stores; once stored, the same cell reads
		// empty.
		assertEquals("Bình Máu", ((MenuItem)bag.cells.elementAt(12)).label);
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("1", "3");
		page("Kho đồ", 17);
		d.key("2");
		OptionMenu grid = page("Gửi vào kho", 21);
		d.shot("types-grid");
		// One FIRE opens the grid's popup and a second confirms it, which leads back to the Hành
		// trang page.
		d.press("FIRE", () -> grid.popupOpen);
		d.key("FIRE");
		page("Hành trang", 7);
		assertEquals("", ((MenuItem)GameMain.instance.pageManager.currentPage().cells.elementAt(12)).label);
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("2", "6");
		d.form("Ti");
		page("Tìm người chơi", 26);
		d.shot("types-scroll-list");
		d.key("FIRE");
		assertTrue(answer().startsWith("Tim, Cấp 1 - trực tuyến"));
	}

	@Test
	public void teamAndGuildInvitesOfAnotherPlayerAreAcceptedFromTheirDialogs() throws Exception {
		d.enterWorld("types3", "Moi");
		ChatTest.Peer other = new ChatTest.Peer("types3b", "Ban");
		// The peer sends a command carrying this player's itemId, which must open the type 18
		// dialog here.
		other.command("S:12903&0&" + GameMain.player.itemId);
		page("Mời tổ đội", 18);
		d.shot("types-dialog-18");
		d.key("FIRE");   // Đồng ý: the answer is a chat line, the dialog stays until Back
		d.waitMs(1000);
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("2", "4");
		// After accepting, the team page must show two cells.
		assertEquals(2, page("Tổ đội", 3).cells.size());
		d.press("SOFT2", () -> GameMain.gameState == 4);
		other.send(3480, "Hoa");
		// The peer first sends under 3480 and then sends the command that must open the type 22
		// dialog here.
		other.command("S:13470&3&Moi");
		page("Mời vào bang", 22);
		d.shot("types-dialog-22");
		d.key("FIRE");
		d.waitMs(1000);
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("2", "5");
		assertEquals(2, page("Bang Hoa", 3).cells.size());
	}
}
