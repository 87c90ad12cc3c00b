package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 4: accounts and characters, through the app against the stand-in server. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	private Device d;

	private void until(String what, BooleanSupplier cond) {
		assertTrue("timed out waiting for " + what + " (state " + GameMain.gameState + ", message " + d.message() + ")", d.until(cond, 20000));
	}

	/** The server's answer (a message box on the canvas), then OK. */
	private String answer() {
		until("a message", () -> d.message() != null);
		String text = d.message();
		d.press("FIRE", () -> d.message() == null);
		return text;
	}

	/** The form's own check: its error dialog, then OK. */
	private String formError() {
		until("an error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		d.button("OK");
		return text;
	}

	/** Starts the app as a device does (statics from the previous test's app reset), up to the music question. */
	private void launch() throws Exception {
		GameLoader.ready = false;
		GameMain.player = null;
		d = new Device();
		until("the music question", () -> GameMain.gameState == 13);
	}

	/** Starts the stand-in and the app; answers the first-run network question; declines music: the quick menu. */
	private void start(boolean networkTest) throws Exception {
		Device.startServer();
		launch();
		until("the first-run question", () -> d.message() != null);
		d.press(networkTest ? "FIRE" : "SOFT2", () -> d.message() == null || !d.message().startsWith("Xin"));
		if (!networkTest) {
			d.press("SOFT2", () -> GameMain.gameState == 1);
		}
	}

	private boolean formShown() {
		return d.current() instanceof Form && d.current().getView().isAttachedToWindow();
	}

	private void form(String... values) {
		until("a form", this::formShown);
		d.form(values);
	}

	/** Moves the cursor of the quick menu or the login screen to the item. */
	private void move(int item) {
		for (int i = 0; i < 9 && GameMain.instance.ui.menu.cursor != item; i++) {
			d.key("DOWN");
		}
	}

	/** Picks an item of the quick menu's first tab: 0 quick enter, 1 login, 2 register. */
	private void quickMenu(int item) {
		move(item);
		d.press("FIRE", () -> this.formShown() || GameMain.gameState != 1 || d.message() != null);
	}

	private void register(String account, String password) {
		quickMenu(2);
		form(account, password, password);
	}

	/** From the quick menu to the login screen (state 112, cursor on its login button). */
	private void loginScreen() throws Exception {
		quickMenu(1);
		until("the login screen", () -> GameMain.gameState == 112);
	}

	/** On the login screen: the login form; a good login ends in the character list (state 9). */
	private void login(String account, String password, boolean remember) {
		d.press("FIRE", this::formShown);
		if (remember) {
			d.button(UiStrings.loginLabels[4]);
		}
		form(account, password);
	}

	private CharacterMenu list() {
		until("the character list", () -> GameMain.gameState == 9);
		return GameMain.instance.ui.menu;
	}

	/** In the character list: moves to the named (or the first empty) slot. */
	private void select(String name) {
		CharacterMenu list = list();
		for (int i = 0; i < 6 && !list.names[list.cursor].equals(name); i++) {
			d.key("LEFT");
		}
		assertEquals(name, list.names[list.cursor]);
	}

	private void create(String name) {
		create(name, -1, -1);
	}

	/** Creates the character in the first empty slot; a faction and gender of 0 or more are chosen first in state 8. */
	private void create(String name, int faction, int sex) {
		select("");
		d.press("FIRE", () -> GameMain.gameState == 8);
		CharacterMenu m = GameMain.instance.ui.menu;
		if (faction >= 0) {
			d.press("LEFT", () -> m.cursor == faction);
			d.press("DOWN", () -> m.toggled);
			d.press("LEFT", () -> m.tab == sex);
		}
		d.press("SOFT1", () -> GameMain.gameState == 115);
		d.press("FIRE", this::formShown);
		form(name);
		until(name + " in the list", () -> GameMain.gameState == 9 && Arrays.asList(list().names).contains(name));
	}

	/** From the character list into the world with the named character. */
	private void enter(String name) {
		select(name);
		d.press("FIRE", () -> GameMain.gameState != 9);
		until("the world", () -> GameMain.gameState == 4 && GameLoader.progress >= 100);
	}

	@Test
	public void registerChecksTheFormAndTheServerRefusesATakenName() throws Exception {
		start(false);
		d.shot("account-quick-menu");
		register("hero01", "secret1");
		assertEquals("Đăng kí thành công tài khoản hero01.", answer());
		register("hero01", "secret2");
		assertEquals("Tài khoản hero01 đã có người dùng.", answer());
		quickMenu(2);
		d.shot("account-register-form");
		form("hero02", "secret1", "secret2");
		d.shot("account-register-mismatch");
		assertEquals(UiStrings.accountErrorMessages[4], formError());
		form("hero", "secret1", "secret1");
		assertEquals(UiStrings.accountErrorMessages[2], formError());
		form("hero&02", "secret1", "secret1");
		assertEquals(UiStrings.accountErrorMessages[1], formError());
	}

	@Test
	public void logInRefusesAWrongPasswordAndQuickEnterUsesTheRememberedLogin() throws Exception {
		start(false);
		register("hero01", "secret1");
		answer();
		loginScreen();
		d.shot("account-login-screen");
		login("hero01", "secret9", false);
		assertEquals("Mật khẩu không đúng.", answer());
		login("hero01", "secret1", true);
		list();
		d.shot("account-character-list-empty");
		launch();   // the app started again: quick enter logs in with the remembered account
		d.press("SOFT2", () -> GameMain.gameState == 1);
		quickMenu(0);
		list();
		d.waitMs(1000);
		assertEquals(9, GameMain.gameState);   // no character used yet: it stays on the list
		d.shot("account-quick-enter");
		create("Kiem");
		create("Dao");
		enter("Dao");
		launch();   // started again: quick enter goes on into the world with the last character used
		d.press("SOFT2", () -> GameMain.gameState == 1);
		quickMenu(0);
		until("the world", () -> GameMain.gameState == 4 && GameMain.connected && GameLoader.progress >= 100);
		assertEquals("Dao", SaveData.lastCharacterName);
		d.shot("account-quick-enter-world");
	}

	@Test
	public void changeThePasswordThenFindItWithTheRecoveryAnswers() throws Exception {
		start(false);
		register("hero01", "secret1");
		answer();
		loginScreen();
		move(6);
		d.press("FIRE", this::formShown);
		form("hero01", "secret1", "secret2", "secret2");
		assertEquals("Đổi mật khẩu thành công.", answer());
		move(3);
		login("hero01", "secret2", false);
		create("Kiem");
		enter("Kiem");
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key("9");   // the main menu's "Hệ thống"
		d.shot("account-system-menu");
		d.key("5");   // its "Câu hỏi bảo mật" (L:1021): the answers form
		form("Lan", "Hue", "0123456789");
		until("the answers' confirmation", () -> GameMain.gameState == 252);
		d.shot("account-answers-confirm");
		d.press("FIRE", () -> GameMain.gameState != 252);
		assertEquals("Đặt câu hỏi bảo vệ mật khẩu thành công.", answer());
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key("9");
		d.press("4", () -> GameMain.gameState == 112);   // log out, then the quick menu's second tab
		d.press("SOFT2", () -> GameMain.gameState == 1);
		d.press("SOFT2", () -> GameMain.instance.ui.menu.tab == 1);
		move(2);
		d.press("FIRE", this::formShown);
		form("hero01", "Lan", "Hue", "0123456789");
		assertEquals("Mật khẩu của tài khoản hero01 là: secret2", answer());
	}

	@Test
	public void createDeleteAndEnterTheWorldWithACharacter() throws Exception {
		start(false);
		register("hero01", "secret1");
		answer();
		loginScreen();
		login("hero01", "secret1", false);
		create("Kiem", 1, 1);   // Tiêu Dao, Nữ: kept through the nickname form to the request
		d.shot("account-character-created");
		assertEquals(1, list().kinds[Arrays.asList(list().names).indexOf("Kiem")]);
		create("Dao");
		select("Dao");
		d.key("SOFT1");
		d.key("DOWN");
		d.press("FIRE", () -> d.message() != null);
		d.press("SOFT2", () -> d.message() == null);   // "No"
		d.press("SOFT1", () -> list().editing);
		assertEquals(0, list().subIndex);   // reopened on "Vào game", the choice whose text it shows
		d.key("DOWN");
		d.press("FIRE", () -> d.message() != null);
		assertEquals(UiStrings.characterDeleteMessages[1], d.message());
		d.press("FIRE", () -> d.message() == null);
		CharacterMenu list = list();
		until("Dao pending deletion", () -> list.locked[Arrays.asList(list.names).indexOf("Dao")]);
		d.shot("account-character-deleted");
		enter("Kiem");
		assertEquals("Làng Tân Thủ", GameMain.mapData.name);
		assertEquals(1, GameMain.player.params[0]);   // faction and gender as the world has them
		assertEquals(1, GameMain.player.params[1]);
		d.waitMs(1000);
		d.shot("account-world");
	}

	@Test
	public void backFromTheCharacterListShowsTheServerListWhoseServerLeadsBackToTheList() throws Exception {
		start(false);
		register("hero01", "secret1");
		answer();
		loginScreen();
		login("hero01", "secret1", false);
		create("Kiem");
		d.press("SOFT2", () -> GameMain.gameState == 21);
		until("the server list", () -> !GameMain.instance.pageManager.pages.isEmpty() && !GameMain.busy);
		OptionMenu page = GameMain.instance.pageManager.currentPage();
		assertTrue(page.title, page.title.startsWith(UiStrings.serverLabels[0]));
		assertEquals(1, page.cells.size());
		d.shot("account-server-list");
		d.press("FIRE", () -> GameMain.gameState != 21);
		assertEquals("Máy chủ 1", SaveData.lastServerName);
		until("Kiem in the list", () -> Arrays.asList(list().names).contains("Kiem"));
		d.waitMs(500);
		d.shot("account-server-chosen");
	}

	@Test
	public void theNetworkTestReportsSuccessAndSavesItsMode() throws Exception {
		start(true);
		until("the test's result", () -> d.message() != null && d.message().startsWith(UiStrings.networkSuccessMessages[0]));
		d.shot("account-network-test");
		assertTrue(d.message().contains(UiStrings.connectionModes[1]));
		assertEquals(1, RecordStore.openRecordStore("CONFIG", false).read(1)[0]);
	}
}
