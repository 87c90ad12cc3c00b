/*
 * Exercises the game's in-game menu grid, paged lists, bag actions, shop, trade password, rename,
 * support and gift-code forms and the market, all by pressing keys on a Device and waiting on
 * GameMain's static state. Before each test, start() starts a fresh server and Device and clears
 * GameMain.player. Each test then enters the world with its own account. A step usually opens the
 * grid with SOFT1 and presses digits (menu), waits for the page by title (page), and then reads
 * and dismisses either the server's message box (answer) or the form's own error dialog
 * (formError). Assertions read pageManager's current page, its cells, itemType and labels, and
 * screenshots are taken along the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 6: the in-game menu, server pages, bag, shop and the item forms, driven as a user against the stand-in. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {
	/**
	 * Rebuilt in start() before every test, so no key state or screen carries over from one test
	 * to the next.
	 */
	private Device d;

	@Before
	public void start() throws Exception {
		// The server is started before the Device is built, so the new app has a server to reach
		// from its first frame.
		Device.startServer();
		GameMain.player = null;   // statics outlive the previous test's app: let the loader build the world objects again
		d = new Device();
	}

	/** Left soft key in the world (the menu grid), then the keys. */
	private void menu(String... keys) {
		// SOFT1 is pressed until gameState is 24 (the menu grid). The keys are then sent one by
		// one with no wait between them, so each key is read by whatever the previous one opened.
		d.press("SOFT1", () -> GameMain.gameState == 24);
		for (String k : keys) {
			d.key(k);
		}
	}

	/** Waits for a page with this title (after the keys that ask for it). */
	private OptionMenu page(String title) throws Exception {
		// All four must hold together: state 21, a non-empty page stack, a current title that
		// starts with the given text (a longer title with a suffix still matches), and no pending
		// server request (busy). The wait is capped at 8 s, and the assert names the missing page.
		assertTrue("page " + title, d.until(() -> GameMain.gameState == 21 && !GameMain.instance.pageManager.pages.isEmpty()
				&& GameMain.instance.pageManager.currentPage().title.startsWith(title) && !GameMain.busy, 8000));
		d.waitMs(300);
		return GameMain.instance.pageManager.currentPage();
	}

	/** The server's answer (a message box), then OK. */
	private String answer() {
		// Waits up to 8 s for the box. FIRE is then held until the box is gone, so the next step
		// never lands on a stale message.
		assertTrue("an answer", d.until(() -> d.message() != null, 8000));
		String text = d.message();
		d.press("FIRE", () -> d.message() == null);
		return text;
	}

	/** The form's own check: its error dialog, then OK. */
	private String formError() {
		// Uses Robolectric's latest AlertDialog, which must both exist and be showing. A dialog
		// left from an earlier check that has since closed does not count.
		assertTrue(d.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Pressing OK returns to the form, so the next d.form call can type corrected entries.
		d.button("OK");
		return text;
	}

	private static MenuItem cell(OptionMenu page, int i) {
		// Casts the page's cell at i to MenuItem. A wrong index throws, which firstSlot relies on.
		return (MenuItem) page.cells.elementAt(i);
	}

	/** The bag's first slot once the page has come (null while the page is being read). */
	private static MenuItem firstSlot() {
		// Index 12 is the bag's first item slot, as the first test asserts. Any RuntimeException
		// (for example, cells not filled yet) gives null, so the d.until callers keep polling
		// instead of failing.
		try {
			return cell(GameMain.instance.pageManager.currentPage(), 12);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Test
	public void menuGridDigitsOpenACellAndItsCommandOpensAPage() throws Exception {
		d.enterWorld("menu01", "Menu");
		menu();
		d.waitMs(300);
		d.shot("pages-menu-grid");
		d.key("1");
		d.waitMs(300);
		d.shot("pages-menu-sub");
		d.key("1");
		// Digit 1 on the grid opens a sub-menu, and digit 1 again there asks for the bag page.
		OptionMenu bag = page("Hành trang");
		d.shot("pages-bag");
		// the first tool, "Sắp xếp", has no icon: its cell (under the title and the counter) shows its word in white
		android.graphics.Bitmap shown = d.screen();
		// The tool cell sits below two text rows of fontHeight + 4 each, plus 2. With fontHeight
		// 12, top = 2*16+2 = 34, and the scan covers x 6..57 and y 36..67 (52 x 32 = 1664 pixels).
		// More than 20 of them must be opaque white (0xFFFFFFFF).
		int top = 2 * (GameMain.fontHeight + 4) + 2, white = 0;
		for (int x = 6; x < 58; ++x) {
			for (int y = top + 2; y < top + 34; ++y) {
				white += shown.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
			}
		}
		assertTrue("white pixels in the tool cell: " + white, white > 20);
		// itemType 7 is the kind the bag page is built as. Cell 12 holds three of Bình Máu.
		assertEquals(7, bag.itemType);
		assertEquals("Bình Máu", cell(bag, 12).label);
		assertEquals(3, cell(bag, 12).quantity);
	}

	@Test
	public void bagUsesDiscardsWithAQuantityAndEquips() throws Exception {
		d.enterWorld("bag001", "Bag");
		menu("1", "2");
		String before = page("Trang bị").label;
		// SOFT2 leaves the page back to the world (state 4) before the next menu path.
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("1", "1");
		page("Hành trang");
		// FIRE on the first slot opens its action popup. FIRE again takes the first action, which
		// lowers the potions from 3 to 2.
		d.key("FIRE");
		d.waitMs(300);
		d.shot("pages-bag-actions");
		d.key("FIRE");
		assertTrue(d.until(() -> firstSlot() != null && firstSlot().quantity == 2, 5000));
		// Two DOWNs pick the third action, which asks for a quantity. Typing 2 there takes the two
		// remaining potions, so the slot's label becomes empty.
		d.key("FIRE");
		d.key("DOWN");
		d.key("DOWN");
		d.key("FIRE");
		d.key("2");
		d.waitMs(300);
		d.shot("pages-bag-discard-amount");
		d.key("FIRE");
		assertTrue(d.until(() -> firstSlot() != null && firstSlot().label.equals(""), 5000));
		// RIGHT moves to the next slot (the sword), and FIRE, FIRE takes its first action, which
		// equips it.
		d.key("RIGHT");
		d.key("FIRE");
		d.key("FIRE");
		assertEquals("Đã trang bị Kiếm Gỗ.", answer());
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("1", "2");
		OptionMenu worn = page("Trang bị");
		d.shot("pages-equipment");
		// Equipment cell 8 shows the sword once it is worn.
		assertTrue(cell(worn, 8).label, cell(worn, 8).label.endsWith("Kiếm Gỗ"));
		assertTrue(before + " -> " + worn.label, !worn.label.equals(before));
		// Digit 4 on the equipment page opens a grid with tabs (itemType 23).
		d.key("4");
		d.waitMs(300);
		d.shot("pages-tabbed-grid");
		assertEquals(23, GameMain.instance.pageManager.currentPage().itemType);
		// Two DOWNs, two RIGHTs and FIRE pick one cell of the tabbed grid. That leads to a fourth
		// page on the stack, of itemType 3, whose cell 8 reads "(trống)" once the server has
		// answered.
		d.key("DOWN");
		d.key("DOWN");
		d.key("RIGHT");
		d.key("RIGHT");
		d.key("FIRE");
		assertTrue(d.until(() -> GameMain.instance.pageManager.pages.size() == 4 && GameMain.instance.pageManager.currentPage().itemType == 3
				&& cell(GameMain.instance.pageManager.currentPage(), 8).label.endsWith("(trống)") && !GameMain.busy, 5000));
	}

	@Test
	public void shopSellsForGoldAndRefusesWithTooLittle() throws Exception {
		d.enterWorld("shop01", "Shop");
		// LEFT then FIRE on the grid, and FIRE once more, reach the shop page. It opens with 100
		// gold.
		menu("LEFT", "FIRE");
		d.key("FIRE");
		OptionMenu shop = page("Cửa hàng");
		d.shot("pages-shop");
		assertEquals("Ngân lượng: 100", shop.label);
		d.key("FIRE");
		d.key("FIRE");   // Mua, the first action of the row's popup
		// One potion costs 10, so 100 - 10 leaves 90. The page is read again to see the new gold
		// line.
		assertEquals("Đã mua Bình Máu, còn 90 lượng.", answer());
		assertEquals("Ngân lượng: 90", page("Cửa hàng").label);
		// DOWN picks the popup's second action. FIRE is held until amountInput turns on, so the
		// digit 2 goes into the number box rather than moving the page.
		d.key("FIRE");
		d.key("DOWN");
		d.press("FIRE", () -> GameMain.amountInput);   // Số lượng (L:70): the number box takes the page's digits
		d.key("2");
		// FIRE closes the number box (amountInput off), and FIRE, FIRE then buys two at 10 each:
		// 90 - 20 = 70.
		d.press("FIRE", () -> !GameMain.amountInput);
		d.key("FIRE");
		d.key("FIRE");
		assertEquals("Đã mua 2 Bình Máu, còn 70 lượng.", answer());
		page("Cửa hàng");
		// Four DOWNs reach the fifth row, which costs 300. With 70 gold the server refuses.
		for (int i = 0; i < 4; i++) {
			d.key("DOWN");
		}
		d.key("FIRE");
		d.key("FIRE");
		assertEquals("Ngân lượng không đủ: cần 300, bạn có 70.", answer());   // one: the amount typed served the purchase before
	}

	@Test
	public void tradePasswordIsCreatedAndUnlocksButAWrongOneIsRefused() throws Exception {
		d.enterWorld("trade1", "Trade");
		menu("4", "3");
		// itemType 8 is a popup list. Its first line opens a form with two fields, the password
		// and its repeat.
		assertEquals(8, page("Mật khẩu giao dịch").itemType);   // a popup list: the line picked opens form 22 + line
		d.shot("pages-popup-list");
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form("123456", "123456");
		assertEquals("Đã đặt mật khẩu giao dịch.", answer());
		menu("4", "3");
		page("Mật khẩu giao dịch");
		// Five DOWNs reach the sixth line, whose form takes a single password to unlock. A wrong
		// one gets the refusal, and the right one gets an answer containing "mở khóa".
		for (int i = 0; i < 5; i++) {
			d.key("DOWN");
		}
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form("654321");
		assertEquals("Mật khẩu giao dịch không đúng.", answer());
		menu("4", "3");
		page("Mật khẩu giao dịch");
		for (int i = 0; i < 5; i++) {
			d.key("DOWN");
		}
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form("123456");
		assertTrue(answer().contains("mở khóa"));
	}

	@Test
	public void renameChangesTheNameAndTheFormRefusesMismatchingEntries() throws Exception {
		d.enterWorld("rename", "Old");
		// Path 1, 6 opens the rename form directly, with no page in between. The two entries must
		// match, so the form rejects "New" against "Neu" itself with nickErrorMessages[3], before
		// anything is sent.
		menu("1", "6");
		d.form("New", "Neu");
		assertEquals(UiStrings.nickErrorMessages[3], formError());
		d.form("New", "New");
		assertEquals("Đã đổi tên nhân vật thành New.", answer());
		assertEquals("back in the world, not on the menu grid", 4, GameMain.gameState);
	}

	@Test
	public void supportTicketAndGiftCodeAreAnsweredAndAUsedCodeIsRefused() throws Exception {
		d.enterWorld("help01", "Help");
		// Path 7, 1 opens the support page. Its second line (DOWN) opens a two-field form for the
		// device and the text.
		menu("7", "1");
		page("Gửi hỗ trợ");
		d.key("DOWN");
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form("Nokia", "Không vào được bản đồ");
		assertEquals("Đã nhận yêu cầu hỗ trợ số 1.", answer());
		assertEquals("back in the world, not on the menu grid", 4, GameMain.gameState);
		// Path 7, 3 lists the kept tickets as an itemType 20 page. Each row ends with topic |
		// device | text.
		menu("7", "3");
		OptionMenu kept = page("Yêu cầu hỗ trợ");
		d.shot("pages-scroll-text");
		assertEquals(20, kept.itemType);
		assertTrue(cell(kept, 0).label, cell(kept, 0).label.endsWith("Nạp thẻ | Nokia | Không vào được bản đồ"));   // titled by the topic
		d.press("SOFT2", () -> GameMain.gameState == 4);
		// Path 7, 2 opens the gift-code form. The same code is entered twice: the first gets the
		// gift, and the second gets the refusal.
		menu("7", "2");
		d.form("TANTHU2026");
		assertEquals("Nhận quà thành công: 500 lượng, Bình Máu x5.", answer());
		menu("7", "2");
		d.form("TANTHU2026");
		assertEquals("Mã quà tặng này đã được sử dụng.", answer());
	}

	/** From the world: log out, log in again and enter with a new character of the same account. */
	private void enterAnotherCharacter(String account, String name) {
		// Path 9, 4 logs out to state 112. FIRE there opens the login form, and a login of the
		// same account leads to the character list (state 9).
		menu("9", "4");
		assertTrue(d.until(() -> GameMain.gameState == 112, 8000));
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form(account, "secret1");
		assertTrue(d.until(() -> GameMain.gameState == 9, 8000));
		CharacterMenu list = GameMain.instance.ui.menu;
		// LEFT moves the cursor until it rests on an empty slot. FIRE on that slot opens creation
		// (state 8), and SOFT1 opens the name form.
		d.press("LEFT", () -> list.names[list.cursor].equals(""));
		d.press("FIRE", () -> GameMain.gameState == 8);
		d.press("SOFT1", () -> d.current() instanceof Form);
		d.form(name);
		// After creation, the app either returns to the list with the new name under the cursor,
		// or shows the GameScreen with the name at index 1. Either case passes.
		assertTrue(d.until(() -> GameMain.gameState == 9 && name.equals(list.names[list.cursor]) || d.current() instanceof GameScreen && list.names.length > 1 && name.equals(list.names[1]), 8000));
		d.press("LEFT", () -> name.equals(list.names[list.cursor]));
		// LEFT brings the cursor to the new name, and FIRE enters the world with it. The wait of
		// up to 15 s ends when no message box is left and the player's label is that name.
		d.press("FIRE", () -> GameMain.gameState == 4 && GameMain.connected);
		assertTrue(d.until(() -> d.message() == null && GameMain.player.label.equals(name), 15000));
	}

	@Test
	public void marketSellsAConsignedItemFoundBySearchToAnotherCharacter() throws Exception {
		d.enterWorld("market", "Sell");
		menu("1", "1");
		page("Hành trang");
		d.key("FIRE");
		// Six DOWNs in the potion's popup pick the seventh action, which consigns the potions at
		// the price typed.
		for (int i = 0; i < 6; i++) {
			d.key("DOWN");
		}
		d.key("FIRE");   // Ký gửi chợ chung: the potions go to the public market
		d.form("20");
		assertEquals("Đã ký gửi Bình Máu giá 20 lượng.", answer());
		// For the sword, four DOWNs pick the fifth action. Its price form rejects an empty entry
		// (priceErrorMessages[2]) and a non-number such as "3x0" (priceErrorMessages[1]), both
		// before sending. It then accepts 30.
		d.key("RIGHT");
		d.key("FIRE");
		for (int i = 0; i < 4; i++) {
			d.key("DOWN");
		}
		d.key("FIRE");
		d.form("");
		assertEquals(UiStrings.priceErrorMessages[2], formError());
		d.form("3x0");
		assertEquals(UiStrings.priceErrorMessages[1], formError());
		d.form("30");
		assertEquals("Đã ký gửi Kiếm Gỗ giá 30 lượng.", answer());
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("4", "4");
		// Path 4, 4 lists the character's own consignments as an itemType 16 page. FIRE on a row
		// answers with the item's details.
		OptionMenu mine = page("Hàng ký gửi");
		d.shot("pages-trade-list");
		assertEquals(16, mine.itemType);
		d.key("DOWN");   // the potions (public market) first, then the sword
		d.key("FIRE");
		assertTrue(answer().startsWith("Kiếm Gỗ: Vũ khí"));
		d.press("SOFT2", () -> GameMain.gameState == 4);
		// The buyer is a second character of the same account, so the sword is not its own
		// listing.
		enterAnotherCharacter("market", "Buy");
		menu("4", "2");
		OptionMenu all = page("Chợ");
		assertEquals(1, all.cells.size());   // the sword only: each market has its own listings
		// FIRE opens the market row's popup, and its second action opens a search form. The search
		// replaces the page, so the wait is for the old page to leave the stack before the new one
		// is read.
		d.key("FIRE");
		d.key("DOWN");
		d.key("FIRE");
		d.form("Kiếm");
		assertTrue(d.until(() -> !GameMain.instance.pageManager.pages.contains(all), 8000));
		OptionMenu found = page("Chợ");
		d.shot("pages-market-found");
		assertEquals(1, found.cells.size());
		// A result label is name&price&seller. Buying at 30 from 100 leaves 70.
		assertTrue(cell(found, 0).label.startsWith("Kiếm Gỗ&30&Sell"));
		d.key("FIRE");
		d.key("FIRE");
		assertEquals("Đã mua Kiếm Gỗ, còn 70 lượng.", answer());
		d.press("SOFT2", () -> GameMain.gameState == 4);
		// Path 4, 5 opens the public market. It holds the three potions at 20 from the first
		// character.
		menu("4", "5");
		OptionMenu public_ = page("Chợ chung");
		assertEquals(1, public_.cells.size());
		assertTrue(cell(public_, 0).label.startsWith("Bình Máu x3&20&Sell"));
	}

	@Test
	public void pageTypesListGridStorageStateTabAndScrollListAreDrawnAndDriven() throws Exception {
		d.enterWorld("types1", "Types");
		menu("1", "1");
		page("Hành trang");
		d.key("FIRE");
		// Four DOWNs pick the bag popup's fifth action, which moves the potions out of the bag,
		// emptying slot 12. They show up in storage (itemType 17) as "Bình Máu&3".
		for (int i = 0; i < 4; i++) {
			d.key("DOWN");
		}
		d.key("FIRE");
		assertTrue(d.until(() -> firstSlot() != null && firstSlot().label.equals(""), 5000));
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("1", "3");
		OptionMenu storage = page("Kho đồ");
		d.shot("pages-storage");
		assertEquals(17, storage.itemType);
		assertTrue(cell(storage, 0).label.startsWith("Bình Máu&3"));
		// FIRE on the storage row takes it back, and the storage page's cells become empty.
		d.key("FIRE");
		assertTrue(d.until(() -> GameMain.instance.pageManager.currentPage().cells.isEmpty(), 5000));
		d.press("SOFT2", () -> GameMain.gameState == 4);
		menu("1", "2");
		OptionMenu equipment = page("Trang bị");
		d.shot("pages-equipment-tabs");
		assertEquals(3, equipment.itemType);
		// POUND on the equipment page (itemType 3) switches to state 30. Two SOFT2s come back
		// through the page to the world.
		d.press("POUND", () -> GameMain.gameState == 30);
		d.shot("pages-state-tab");
		d.press("SOFT2", () -> GameMain.gameState != 30);
		d.press("SOFT2", () -> GameMain.gameState == 4);
		// Path 6, 1 is the bounty list (itemType 19). DOWN moves through it before leaving.
		menu("6", "1");
		OptionMenu bounties = page("Danh sách truy nã");
		d.shot("pages-scroll-list");
		assertEquals(19, bounties.itemType);
		d.key("DOWN");
		d.press("SOFT2", () -> GameMain.gameState == 4);
	}
}
