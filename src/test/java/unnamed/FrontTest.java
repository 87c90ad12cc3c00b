/*
 * Drives the app through its front screens with key presses and taps on a simulated Device, then
 * checks the game state, the menu's cursor and tab, the shown displayable and the bytes saved in
 * record stores. The navigation helpers build on one another. toMusicQuestion waits for the state
 * and the loader, toQuickMenu answers with SOFT2, and toLoginScreen moves the quick menu to row 1
 * and presses FIRE. Assertions read static fields of GameMain and SaveData, so each test sees the
 * app as the previous steps left it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** The front screens as a user goes through them: intro, music question, quick menu, login screen. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontTest {
	private Device d;
	/**
	 * Taken from the running game in startApp, so moveTo and the tests read its cursor and tab
	 * directly.
	 */
	private CharacterMenu menu;

	@Before
	public void startApp() {
		// the music track plays as on a device (Robolectric's player knows no media by itself)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		d = new Device();
		menu = GameMain.instance.ui.menu;
	}

	/**
	 * Device.until reports whether done turned true within 20000 ms, and a false result fails the
	 * test with the label.
	 */
	private void waitFor(String what, BooleanSupplier done) {
		assertTrue("timed out waiting for " + what, d.until(done, 20000));
	}

	/** Presses the key until the state is reached, then lets a frame or two of it be painted. */
	private void press(String key, int state) {
		d.press(key, () -> GameMain.gameState == state);
		d.waitMs(200);
	}

	/** Moves the cursor with the key until it is on row. */
	private void moveTo(String key, int row) {
		// from is captured on each step so the press waits for one move before row is compared
		// again. For example, going from 0 to row 2 with DOWN takes two rounds.
		while (menu.cursor != row) {
			int from = menu.cursor;
			d.press(key, () -> menu.cursor != from);
		}
	}

	private void toMusicQuestion() {
		waitFor("the music question", () -> GameMain.gameState == 13);
		// The state alone is not enough here: the loader must also report 100 before the first-run
		// message is checked.
		waitFor("the loader", () -> GameLoader.progress == 100);
		if (d.message() != null) {
			d.press("SOFT2", () -> d.message() == null); // the first-run question comes first
		}
		d.waitMs(200);
	}

	private void toQuickMenu() {
		toMusicQuestion();
		// Answering with SOFT2 leads to state 1 with confirmFlag false. The first test answers
		// with FIRE instead and sees it true.
		press("SOFT2", 1);
		assertFalse(GameMain.confirmFlag);
	}

	private void toLoginScreen() {
		toQuickMenu();
		moveTo("DOWN", 1);
		// Row 1 of the quick menu leads to state 112, the login screen that the later tests start
		// from.
		press("FIRE", 112);
	}

	private void openForm(String key, int id) {
		// The form is then identified by the menu's screenType, since every form passes the
		// instanceof check.
		d.press(key, () -> d.current() instanceof Form);
		assertEquals(id, GameMain.instance.menu.screenType);
	}

	private static DataInputStream record(String name) throws Exception {
		// Reads record 1 of a store that must already exist, because create is false, so fields
		// can be checked in the order they were written.
		return new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(name, false).read(1)));
	}

	@Test
	public void startPlaysIntroThenMusicQuestionThenQuickMenuWithTwoTabs() throws Exception {
		assertEquals(0, GameMain.gameState);
		// Waits for 30 intro frames, or for an earlier change of state, so the screenshot shows
		// the intro drawn. The result is not asserted.
		d.until(() -> GameMain.frameCounter >= 30 || GameMain.gameState != 0, 20000);
		d.shot("start-intro");
		toMusicQuestion();
		assertNull(d.message());
		d.shot("start-music");
		press("FIRE", 1);
		assertTrue(GameMain.confirmFlag);
		assertEquals(0, menu.tab);
		d.shot("start-quick-tab1");
		// On the quick menu, SOFT2 switches to the second tab instead of leaving.
		d.press("SOFT2", () -> menu.tab == 1);
		d.shot("start-quick-tab2");
	}

	@Test
	public void quickMenuMovesAndOpensLoginFormsHelpSettingsAndExit() throws Exception {
		toQuickMenu();
		moveTo("DOWN", 2);
		openForm("FIRE", 0);
		d.shot("quick-register");
		d.button("Back");
		assertSame(GameMain.instance, d.current());
		waitFor("the quick menu", () -> GameMain.gameState == 1);
		int row = GameMain.instance.ui.rowHeight();
		// The tap targets the centre of the third row, 2r + 28 + r/2 for row height r. With r = 20
		// that is 40 + 28 + 10 = 78.
		d.tap(40, row * 2 + 28 + row / 2); // the Login row
		waitFor("the login screen", () -> GameMain.gameState == 112);
		press("SOFT2", 1);
		d.press("SOFT2", () -> menu.tab == 1);
		moveTo("UP", 2);
		openForm("FIRE", 26);
		d.shot("quick-find-password");
		d.button("Back");
		assertSame(GameMain.instance, d.current());
		moveTo("DOWN", 3);
		press("FIRE", 5);
		d.shot("quick-help");
		press("SOFT2", 1);
		d.press("SOFT2", () -> menu.tab == 1);
		moveTo("UP", 4);
		press("FIRE", 3);
		d.shot("quick-settings");
		// Row 3 of the settings list is 12 px from the top, with rows fontHeight + 6 apart, plus
		// half a font height. With fontHeight 14 this gives 12 + 60 + 7 = 79.
		int touchRow = 12 + 3 * (GameMain.fontHeight + 6) + GameMain.fontHeight / 2;   // "Màn hình cảm ứng"
		assertEquals(0, SaveData.getFlag(2));
		d.tap(40, touchRow);
		waitFor("the touch screen off", () -> SaveData.getFlag(2) == 1);
		d.tap(40, touchRow);   // off: this tap is not acted on, the keys still are
		d.waitMs(500);
		assertEquals(1, SaveData.getFlag(2));
		// Keys still change the setting while touch is off, so FIRE turns the flag back to 0.
		d.press("FIRE", () -> SaveData.getFlag(2) == 0);
		press("SOFT2", 1);
		d.press("SOFT2", () -> menu.tab == 1);
		d.press("FIRE", () -> d.message() != null);
		assertEquals(UiStrings.exitMessages[1], d.message());
		d.shot("quick-exit-question");
		// SOFT2 dismisses the exit question and keeps the activity. FIRE on the same question
		// finishes it.
		d.press("SOFT2", () -> d.message() == null);
		assertFalse(d.app.isFinishing());
		d.press("FIRE", () -> d.message() != null);
		d.press("FIRE", () -> d.app.isFinishing());
	}

	@Test
	public void loginScreenMovesTogglesRememberChangesSettingsAndGoesBack() throws Exception {
		toLoginScreen();
		// The login screen opens with its cursor on row 3.
		assertEquals(3, menu.cursor);
		d.shot("login");
		moveTo("UP", 2);
		boolean remember = SaveData.rememberPassword;
		d.press("FIRE", () -> SaveData.rememberPassword != remember);
		// The PLAYER record holds two UTF strings and then the remember flag, which must already
		// be saved after the toggle.
		DataInputStream player = record("PLAYER");
		player.readUTF();
		player.readUTF();
		assertEquals(!remember, player.readBoolean());
		d.shot("login-remember");
		moveTo("DOWN", 7);
		press("FIRE", 11);
		int mode = GameMain.session.getState();
		// In state 11, each FIRE steps the session mode through four values, wrapping so that 3
		// becomes 0.
		d.press("FIRE", () -> GameMain.session.getState() != mode);
		assertEquals((mode + 1) % 4, GameMain.session.getState());
		d.shot("login-network");
		press("SOFT2", 112);
		// Leaving with SOFT2 saves the mode as the first byte of CONFIG.
		assertEquals((mode + 1) % 4, record("CONFIG").readByte());
		moveTo("UP", 8);
		press("FIRE", 12);
		int flag = SaveData.getFlag(0);
		d.press("FIRE", () -> SaveData.getFlag(0) != flag);
		d.shot("login-settings");
		press("SOFT2", 112);
		DataInputStream config = record("CONFIG");
		config.readShort();
		// The second short of CONFIG carries flag 0 in its lowest bit, so a flag of 1 before the
		// toggle must now read 0.
		assertEquals(1 - flag, config.readShort() & 1);
		press("SOFT2", 1);
	}

	@Test
	public void pauseAndResumeGoOnWhereTheAppWas() throws Exception {
		toLoginScreen();
		moveTo("DOWN", 5);
		d.controller.pause();
		int frame = GameMain.frameCounter;
		d.waitMs(500);
		// A difference of one frame is allowed; anything more means frames kept running during the
		// pause.
		assertTrue(GameMain.frameCounter - frame <= 1);
		d.controller.resume();
		waitFor("frames again", () -> GameMain.frameCounter > frame + 2);
		// After resume, the state, the cursor row and the current displayable must all be as they
		// were before the pause.
		assertEquals(112, GameMain.gameState);
		assertEquals(5, menu.cursor);
		assertSame(GameMain.instance, d.current());
		d.press("DOWN", () -> menu.cursor == 6);
		d.shot("resumed-login");
	}
}
