/*
 * Drives the app through a Robolectric Device against a server started by Device.startServer,
 * checking character screens, settings, music, recharge, logout and exit. Most tests call enter,
 * which starts the server and a device already in the world. Others call start, which only brings
 * a new device to the quick menu; those that need the server start it themselves, as the
 * recharge-form test does. Keys are sent by name through Device, and each step waits on GameMain's
 * static state, the shown message or the current displayable. The server's own records are read by
 * reflection to check what reached it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import android.telephony.SmsManager;
import core.game.yn2.Device;
import core.game.yn2.MidletRunner;
import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the character's screens, settings, music, recharge and leaving, through the app against the stand-in. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterTest {
	/**
	 * Set only by enter and the recharge-form test. hero reads through it, so hero works only
	 * after one of these has run.
	 */
	private GameServer server;
	private Device d;
	/**
	 * GameMain.instance as captured after entering the world or logging in. A new device makes a
	 * new instance, which is why login captures it again.
	 */
	private GameMain g;

	/**
	 * The server starts before the device so the device can connect. The one-second wait after
	 * entering comes before the game instance is captured.
	 */
	private void enter(String account, String name) throws Exception {
		server = Device.startServer();
		d = new Device();
		d.enterWorld(account, name);
		d.waitMs(1000);
		g = GameMain.instance;
	}

	/**
	 * Device.until returns false on timeout instead of throwing, so every wait that must succeed
	 * goes through this assert.
	 */
	private void until(String what, BooleanSupplier condition) {
		assertTrue("waiting for " + what, d.until(condition, 15000));
	}

	/** The main menu (left soft key), then a cell of its grid and an entry of the cell's submenu, by digit. */
	private void menu(String cell, String entry) {
		// Waiting for state 24 makes sure the digit keys arrive only once the main menu's state is
		// set.
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key(cell);
		d.key(entry);
	}

	/** Answers the message box shown with FIRE and returns its text. */
	private String answer() {
		// FIRE is sent without waiting for the box to close. A caller that needs it gone must wait
		// itself, as rechargePack does.
		until("a message", () -> d.message() != null);
		String text = d.message();
		d.key("FIRE");
		return text;
	}

	/** A new start of the app up to the quick menu, answering no to the network test (when asked) and MUSIC to the music. */
	private void start(String music) {
		d = new Device();
		until("the music question", () -> GameMain.gameState == 13);
		if (d.until(() -> d.message() != null, 3000)) {   // a first run asks about the network test first; on a slow run it comes late
			d.key("SOFT2");
		}
		// FIRE or SOFT2, as passed, answers the music question: musicPlays uses FIRE to hear music
		// and SOFT2 to stay silent.
		d.key(music);
		until("the quick menu", () -> GameMain.gameState == 1);
	}

	/** From the login screen (112): logs in with the login form and enters the world with the first character. */
	private void login(String account) {
		// The password is fixed at secret1, so only accounts made with it can log in here.
		d.press("FIRE", () -> d.current() instanceof Form);
		d.form(account, "secret1");
		until("the character list", () -> GameMain.gameState == 9);
		d.press("FIRE", () -> GameMain.gameState != 9);
		// Also waits for the connection and for no message, so the caller starts from a quiet map.
		until("the world", () -> GameMain.gameState == 4 && GameMain.connected && d.message() == null);
		g = GameMain.instance;
	}

	/** The stand-in's record of the account's character: gold, or the settings it was sent. */
	private <T> T hero(String account, String name, Class<T> type) {
		// Reads the server's private accounts map, then the first entry of the account's heroes
		// list, then the named field. A missing account or any reflective failure ends in an
		// IllegalStateException.
		try {
			Object a = field(server, "accounts", Map.class).get(account);
			return field(field(a, "heroes", List.class).get(0), name, type);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The pixels shown around a unit: its body and the name above it. */
	private int[] around(Unit u) {
		// 40 × 56 ARGB pixels in row-major order, with a stride of 40.
		int[] px = new int[40 * 56];
		// The box is centred on the unit horizontally (posX − 20) and runs from 48 pixels above
		// posY to 8 below. The view origin is subtracted to give screen coordinates.
		// Bitmap.getPixels rejects a box that leaves the bitmap, so the unit must be well inside
		// the view.
		d.screen().getPixels(px, 0, 40, u.posX - TileMap.viewX - 20, u.posY - TileMap.viewY - 48, 40, 56);
		return px;
	}

	static <T> T field(Object o, String name, Class<T> type) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field inherited from
		// a superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(o));
	}

	@Test
	public void attributePointsAllocateTwoSaveAndReset() throws Exception {
		enter("points01", "Diem");
		CharacterMenu m = g.ui.menu;
		// The starting attack, compared against after saving and again after the reset.
		int attack = m.maxStats[0];
		menu("1", "4");
		until("the attribute screen", () -> GameMain.gameState == 30);
		d.key("FIRE");
		d.key("FIRE");
		assertTrue(m.pointMode);
		// Each RIGHT spends a point on the stat under the cursor. With three DOWNs in between, the
		// two points land on stats 0 and 3, as the later baseStats check shows.
		d.key("RIGHT");
		for (int i = 0; i < 3; i++) {
			d.key("DOWN");
		}
		d.key("RIGHT");
		d.shot("points-allocated");
		// The preview is each stat's maxStats plus its computeStat while the points are still
		// pending. After saving, maxStats must equal exactly these values.
		int[] preview = new int[5];
		for (int j = 0; j < 5; j++) {
			preview[j] = m.maxStats[j] + m.computeStat(j);
		}
		d.key("FIRE");
		assertEquals("Lưu điểm thuộc tính hay không?", answer());
		// Worked numbers: stats 0 and 3 rise from a base of 5 to 6, and the free points fall from
		// 5 to 3.
		until("the saved points", () -> m.baseStats[0] == 6 && m.baseStats[3] == 6 && m.points[4] == 3);
		assertTrue(m.maxStats[0] > attack);
		for (int j = 0; j < 5; j++) {
			assertEquals("the saved stat " + j + " is the one previewed", preview[j], m.maxStats[j]);
		}
		d.shot("points-saved");
		// FIRE, DOWN, FIRE picks the screen's reset. After it, base stat 0 must be 5 again, the
		// points 5, and the attack back at its starting value.
		d.key("FIRE");
		d.key("DOWN");
		d.key("FIRE");
		until("the reset points", () -> m.baseStats[0] == 5 && m.points[4] == 5 && m.maxStats[0] == attack);
		assertTrue(answer().startsWith("Đã tẩy tủy"));
	}

	@Test
	public void spiritAllocateSaveLearnASkillIntoAnOpenSlotAndInspectIt() throws Exception {
		enter("spirit01", "Linh");
		menu("1", "5");
		until("the spirit screen", () -> GameMain.gameState == 60);
		// Starting values the test relies on: 3 in playerStats[0] and skill 1 not yet learnt.
		assertEquals(3, g.playerStats[0]);
		assertEquals(0, g.skillLevels[1]);
		d.key("FIRE");
		d.key("DOWN");
		d.key("FIRE");
		d.key("RIGHT");
		d.key("FIRE");
		d.key("FIRE");
		until("the saved spirit points", () -> g.spiritGrowth[1] == 1 && g.skillLevels[7] == 2);
		// SOFT2 leaves the allocation. RIGHT and two FIREs then learn skill 1 into the open slot.
		d.key("SOFT2");
		d.key("RIGHT");
		d.key("FIRE");
		d.key("FIRE");
		until("the learnt skill", () -> g.skillLevels[1] == 1);
		assertEquals("Cuồng Nộ", g.skillNames[1]);
		d.waitMs(300);
		d.shot("spirit-learnt");
		// Closes the message about the learning. The next two FIREs open the skill's details,
		// whose text must start with its name and level 1.
		answer();
		d.key("FIRE");
		d.key("FIRE");
		assertTrue(answer().startsWith("Cuồng Nộ (cấp 1)"));
	}

	@Test
	public void worldMapChooseTheOtherMapAndMoveThere() throws Exception {
		enter("mapuser1", "Du");
		// The world is entered on map 1. Picking the map to the right and confirming through
		// SOFT1, DOWN, FIRE must load map 2 and reconnect.
		assertEquals(1, GameMain.currentId);
		menu("5", "1");
		until("the world map", () -> GameMain.gameState == 49);
		d.key("RIGHT");
		d.shot("map-other");
		d.key("SOFT1");
		d.key("DOWN");
		d.key("FIRE");
		until("the other map", () -> GameMain.currentId == 2 && GameMain.gameState == 4 && GameMain.connected);
		d.waitMs(1000);
		d.shot("map-moved");
	}

	@Test
	public void settingsPkModeAndHiddenPlayersTakeEffectAreSentAndSurviveARestart() throws Exception {
		enter("setting1", "Cai");
		ChatTest.Peer peer = new ChatTest.Peer("setting2", "Ban");
		// The peer stands at pixel (14·16+8, 10·16+16) = (232, 176).
		peer.send(2204, (short) (14 * 16 + 8), (short) (10 * 16 + 16), (byte) 2);
		until("the other player", () -> GameMain.entries.size() == 1);
		Unit other = (Unit) GameMain.entries.elements().nextElement();
		// The result is ignored: the pixel comparison only needs the unit within 8 pixels of that
		// spot on each axis.
		d.until(() -> Math.abs(other.posX - (14 * 16 + 8)) <= 8 && Math.abs(other.posY - (10 * 16 + 16)) <= 8, 5000);
		d.waitMs(500);
		d.shot("settings-other-shown");
		int[] shown = around(other);
		menu("9", "1");
		until("the settings", () -> GameMain.gameState == 25);
		// Two RIGHTs change the setting under the cursor, and two more after six DOWNs change
		// another. The asserts then find 2 in settingsBuffer entries 1 and 7.
		d.key("RIGHT");
		d.key("RIGHT");
		for (int i = 0; i < 6; i++) {
			d.key("DOWN");
		}
		d.key("RIGHT");
		d.key("RIGHT");
		d.shot("settings-changed");
		assertEquals(2, SaveData.settingsBuffer[1]);
		assertEquals(2, SaveData.settingsBuffer[7]);
		d.key("SOFT2");
		until("the world", () -> GameMain.gameState == 4);
		d.waitMs(500);
		d.shot("settings-other-hidden");
		int[] hidden = around(other);
		// Counts the pixels that differ between the two captures of the same box. More than 100 of
		// the 2240 must change while the unit stays in GameMain.entities.
		int changed = 0;
		for (int i = 0; i < shown.length; i++) {
			changed += shown[i] != hidden[i] ? 1 : 0;
		}
		assertTrue("the other player is kept but no longer drawn", GameMain.entities.contains(other) && changed > 100);
		// 3801 packs the PK mode in bits 2-4 and the players shown in bits 16-17
		until("the settings sent", () -> (hero("setting1", "settings", Long.class) >> 2 & 7) == 2
				&& (hero("setting1", "settings", Long.class) >> 16 & 3) == 2);
		// Destroys the activity, then decodes the in-memory settings from 0. The 2s checked after
		// the new start and login therefore cannot be left over from this run.
		d.controller.pause().stop().destroy();
		SaveData.decodeSettings(0);
		start("SOFT2");
		// DOWN and FIRE on the quick menu's first tab open the login screen.
		d.key("DOWN");
		d.key("FIRE");
		until("the login screen", () -> GameMain.gameState == 112);
		login("setting1");
		assertEquals(2, SaveData.settingsBuffer[1]);
		assertEquals(2, SaveData.settingsBuffer[7]);
	}

	@Test
	public void musicPlaysWithSoundOnAndIsSilentWithItOff() throws Exception {
		// Every media source is reported as 1000 ms long with no preparation delay, so the shadow
		// player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start("FIRE");
		assertTrue(d.until(() -> GameMain.musicPlayer.player != null && GameMain.musicPlayer.player.isPlaying(), 10000));
		assertTrue(GameMain.musicPlayer.player.isLooping());
		// Pausing the activity must pause the music, and resuming must restart it.
		d.controller.pause();
		assertFalse(GameMain.musicPlayer.player.isPlaying());
		d.controller.resume();
		assertTrue(GameMain.musicPlayer.player.isPlaying());
		d.controller.pause().stop().destroy();
		// A second start that answers SOFT2 to the music question must leave the player released.
		start("SOFT2");
		assertTrue(GameMain.musicPlayer.isReleased());
	}

	@Test
	public void rechargeByCardAndSmsThroughTheServerChoiceAnsweredUnpaidGoldUnchanged() throws Exception {
		enter("recharge", "Nap");
		// The gold the server holds before any attempt. Both payments are answered unpaid, so it
		// must be the same at the end.
		int gold = hero("recharge", "gold", Integer.class);
		menu("9", "4");
		until("the login screen", () -> GameMain.gameState == 112 && !GameMain.connected);
		d.press("SOFT2", () -> GameMain.gameState == 1);
		// SOFT2 moves to the quick menu's second tab and DOWN to the recharge item. The form that
		// opens is the server choice.
		d.key("SOFT2");
		d.key("DOWN");
		d.press("FIRE", () -> d.current() instanceof Form);
		d.waitMs(300);
		d.shot("recharge-server-choice");
		d.text("recharge");
		d.button("Tiếp tục");
		until("the ways to recharge", () -> GameMain.gameState == 21 && !GameMain.busy);
		d.key("FIRE");
		d.form("Nap");
		d.waitMs(300);
		// An empty second field must leave the form up with no message box.
		d.form("12345", "");
		d.shot("recharge-card-empty");
		assertTrue("an empty card code is refused", d.current() instanceof Form && d.message() == null);
		d.form("12345", "999888777");
		assertEquals("Giao dịch chưa được thanh toán.", answer());
		d.key("DOWN");
		d.key("FIRE");
		until("the SMS form", () -> d.current() instanceof Form);
		d.waitMs(300);
		d.shot("recharge-sms");
		d.form();
		until("the SMS confirmation", () -> GameMain.gameState == 161);
		d.key("FIRE");
		assertEquals("Giao dịch chưa được thanh toán.", answer());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The SMS goes out through Android's SmsManager, whose shadow records the last text
		// message and its destination.
		until("the SMS", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("8755", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(gold, (int) hero("recharge", "gold", Integer.class));
	}

	/** From the quick menu: Nạp thẻ, the server, then the row of the recharge page; its form confirmed with the first option. */
	private String rechargePack(int row, String shot) throws Exception {
		// The same path to the recharge choices as the card test, with pack as the server form's
		// text. row is the number of DOWNs from the first row.
		d.key("SOFT2");
		d.key("DOWN");
		d.press("FIRE", () -> d.current() instanceof Form);
		d.text("pack");
		d.button("Tiếp tục");
		until("the ways to recharge", () -> GameMain.gameState == 21 && !GameMain.busy);
		for (int i = 0; i < row; i++) {
			d.key("DOWN");
		}
		d.press("FIRE", () -> d.current() instanceof Form);
		d.waitMs(300);
		d.shot(shot);
		// Submits the form as shown. The wait below then keeps the next call from starting before
		// the quick menu is back with no message.
		d.form();
		String text = answer();
		until("the quick menu", () -> GameMain.gameState == 1 && d.message() == null);
		return text;
	}

	@Test
	public void rechargeFormsOfferThePacketsOptionsAndSendTheTextOrThePairedValueAnsweredUnpaid() throws Exception {
		// Starts only the server and a device at the quick menu, since recharge is reached without
		// logging in.
		server = Device.startServer();
		start("SOFT2");
		assertEquals("Giao dịch chưa được thanh toán (10.000 đ).", rechargePack(2, "recharge-form-40"));   // 40 (41, 44): the text chosen
		assertEquals("Giao dịch chưa được thanh toán (10000).", rechargePack(4, "recharge-form-42"));     // 42: the value paired with it
	}

	@Test
	public void logoutReturnsToTheLoginScreenAndLoggingInAgainWorks() throws Exception {
		enter("logout01", "Roi");
		menu("9", "4");
		// The connection must be down before login runs again with the same account.
		until("the login screen", () -> GameMain.gameState == 112 && !GameMain.connected);
		d.shot("logout-login");
		login("logout01");
		d.shot("logout-again");
	}

	@Test
	public void exitFromTheQuickMenuSavesTheTime() throws Exception {
		start("SOFT2");
		// SOFT2 moves to the quick menu's second tab, where FIRE on its first item asks to exit.
		d.key("SOFT2");
		d.key("FIRE");
		assertEquals(UiStrings.exitMessages[1], answer());
		assertTrue(d.app.isFinishing());
		// Set after the exit is confirmed but before destroy. Reading 4321 back therefore shows
		// the TIME record is written during destroy.
		SaveData.bytesReceived = 4321L;
		d.controller.pause().stop().destroy();
		byte[] time = RecordStore.openRecordStore("TIME", true).read(1);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(time));
		// Record 1 holds an int and then the long being checked; the int is skipped.
		in.readInt();
		assertEquals(4321L, in.readLong());
	}
}
