/*
 * Runs the app as Anh alongside other players, each a Peer that speaks the binary protocol over
 * its own socket to the server from Device.startServer. The tests cover chat, friends, guilds,
 * mail and a player leaving. The first world() call creates the device, server and peers in static
 * fields, and every test shares them. NAME_ASCENDING runs a1 to d1 in order, so what one test
 * leaves on the server is still there for the next. Each test begins at the map through home(),
 * then waits on GameMain's state, the chat box or the lines a peer has collected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 7: chat, friends, guild and mail between the app (player Anh) and players speaking the protocol themselves. */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	/**
	 * Null until the first world() call, which is how world() tells whether setup has already run.
	 */
	static Device d;
	static Peer binh, cuc;

	/** Another player: frames of protocol.md §1 on its own socket, one frame out and one back. */
	static class Peer {
		/**
		 * Filled only by send from the replies. Chat lines become type|name|number|text strings;
		 * notices and pages are stored as the raw UTF-8 of their message bodies.
		 */
		final List<String> chat = new ArrayList<>(), notices = new ArrayList<>(), pages = new ArrayList<>();
		final Socket socket;
		/**
		 * Empty until a reply carries message 2001. Its UTF string is then kept and written into
		 * the header of every later frame.
		 */
		String session = "";

		Peer(String account, String name) throws IOException {
			// The property is read as host:port, ignoring anything from a tilde on. A missing
			// property ends in a NullPointerException.
			String[] hostPort = System.getProperty("game.server").replaceAll("~.*", "").split(":");
			socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
			// Six frames in a fixed order. The third and fourth pass session, so they rely on an
			// earlier reply having set it.
			send(2004, account, "secret1", "secret1");
			send(2001, account, "secret1", (byte)0);
			send(2107, session, name, (byte)0, (byte)0, (byte)1);
			send(2104, session, name, (byte)1, (byte)0);
			send(2201, (byte)0);
			send(2201, (byte)1);
		}

		void send(int id, Object... fields) throws IOException {
			// body holds the message itself; frame holds the transport header followed by the
			// body.
			ByteArrayOutputStream body = new ByteArrayOutputStream(), frame = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(body), f = new DataOutputStream(frame);
			// Three shorts lead the body: 1, a length placeholder overwritten below, and the
			// message id.
			b.writeShort(1);
			b.writeShort(0);
			b.writeShort(id);
			for (Object o : fields) {
				// Strings go as a 2-byte byte count followed by their UTF-8 bytes. Shorts take 2
				// bytes; anything else is cast to Byte and written as one byte.
				if (o instanceof String) {
					byte[] s = ((String)o).getBytes(StandardCharsets.UTF_8);
					b.writeShort(s.length);
					b.write(s);
				} else if (o instanceof Short) {
					b.writeShort((Short)o);
				} else {
					b.writeByte((Byte)o);
				}
			}
			byte[] payload = body.toByteArray();
			// Patches the placeholder with the number of bytes after the 6-byte head. Example: for
			// send(2201, (byte)0) the body is 7 bytes, so the field becomes 1.
			payload[2] = (byte)((payload.length - 6) >> 8);
			payload[3] = (byte)(payload.length - 6);
			// Transport header: bytes 1 and 1, the ASCII tag, an int 0, the body length as a
			// short, then the session in modified UTF-8.
			f.write(new byte[] {1, 1});
			f.writeBytes("SOCKSDAT");
			f.writeInt(0);
			f.writeShort(payload.length);
			f.writeUTF(session);
			f.write(payload);
			socket.getOutputStream().write(frame.toByteArray());
			// Blocks for the reply: 5 bytes skipped, then an int length and that many bytes. Those
			// bytes hold a message count, then each message as a length, an id and its body.
			DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readFully(new byte[5]);
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));
			for (int n = r.readUnsignedShort(); n > 0; --n) {
				byte[] m = new byte[r.readUnsignedShort()];
				int mid = r.readUnsignedShort();
				r.readFully(m);
				DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(m));
				if (mid == 2001) {
					session = in2.readUTF();
				} else if (mid == 2601) {
					chat.add(in2.readByte() + "|" + in2.readUTF() + "|" + in2.readInt() + "|" + in2.readUTF());
				} else if (mid == 9500 || mid == 2206) {
					(mid == 9500 ? notices : pages).add(new String(m, StandardCharsets.UTF_8));
				}
			}
		}

		void command(String cmd) throws IOException {
			send(2206, cmd);
		}

		/** Polls (as the client does every second) until a line of its list contains the text. */
		boolean got(List<String> list, String text) throws IOException {
			// The list is checked before each poll, so a line already there returns at once. Fifty
			// polls with 200 ms pauses give up after about ten seconds of waiting.
			for (int i = 0; i < 50; ++i) {
				for (String s : list) {
					if (s.contains(text)) {
						return true;
					}
				}
				// A bodiless frame sent only so the reply brings back whatever is pending for this
				// player.
				send(9104);
				d.waitMs(200);
			}
			return false;
		}
	}

	/** The app in the world as Anh, and the players Binh and Cuc beside it; each test starts from the map. */
	static void world() throws Exception {
		// Only the first call in the run starts the server, enters Anh's world and logs in Binh
		// and Cuc; later calls only go home.
		if (d == null) {
			Device.startServer();
			d = new Device();
			d.enterWorld("chat0anh", "Anh");
			binh = new Peer("chat0binh", "Binh");
			cuc = new Peer("chat0cuc", "Cuc");
		}
		home();
	}

	/** Back on the map: dialogs and forms closed, messages answered, screens left with RSK. */
	static void home() {
		// At most six steps, each closing one layer: a Form is left with Back, another screen with
		// OK, a canvas message with FIRE and a canvas screen with SOFT2. The assert fails if the
		// map is still not reached.
		for (int i = 0; i < 6 && (GameMain.gameState != 4 || d.message() != null || !(d.current() instanceof GameMain)); ++i) {
			if (!(d.current() instanceof GameMain)) {
				d.button(d.current() instanceof Form ? "Back" : "OK");
			} else {
				d.key(d.message() != null ? "FIRE" : "SOFT2");
			}
		}
		assertEquals(4, GameMain.gameState);
	}

	ChatBox chat() {
		return GameMain.instance.chatBox;
	}

	/** The chat log (RSK on the map) on its tab: 0 all, 2 world, 3 private. */
	void log(int tab) {
		d.press("SOFT2", () -> GameMain.gameState == 23);
		// Each POUND moves one column. The loop value is copied to a final so the lambda can wait
		// for exactly that column.
		for (int i = 1; i <= tab; ++i) {
			final int col = i;
			d.press("POUND", () -> chat().selectedCol == col);
		}
	}

	/** From the log's tab, key 0 (answer) opens compose, FIRE its form. */
	void compose(int tab) {
		log(tab);
		// Key 0 on the log opens compose (state 114), and FIRE there opens its text form.
		d.press("0", () -> GameMain.gameState == 114);
		form("FIRE");
	}

	void form(String key) {
		d.press(key, () -> d.current() instanceof Form);
	}

	void notice(String text) {
		// Waits up to 8 seconds for a message containing the text, then dismisses it.
		assertTrue(d.until(() -> d.message() != null && d.message().contains(text), 8000));
		d.press("FIRE", () -> d.message() == null);
	}

	/** Main menu (LSK), cell n of the grid, then cell m of its submenu. */
	void menu(int n, int m) {
		home();
		d.press("SOFT1", () -> GameMain.gameState == 24);
		d.key("" + n);
		// A short pause so the submenu is up before its digit is pressed.
		d.waitMs(300);
		d.key("" + m);
	}

	void page(String title) {
		// Requires state 21 and a page title starting with the given text. The pause lets the page
		// draw before a screenshot.
		assertTrue(d.until(() -> GameMain.gameState == 21 && GameMain.instance.pageManager.currentPage().title.startsWith(title), 8000));
		d.waitMs(300);
	}

	@Test
	public void a1_worldMessageShowsInTheOtherPlayersChatAndEmptyIsRefused() throws Exception {
		world();
		compose(2);
		d.text("Chao ca nha");
		d.button("G\u1eedi");
		// Binh must receive a line of type 3 whose sender is Anh.
		assertTrue(binh.got(binh.chat, "3|Anh|"));
		binh.send(2601, (byte)3, "", "Chao Anh");
		// The floating box needs its background and exactly one page naming Binh. The list at
		// messagesByType[2] then holds two lines, Anh's and Binh's.
		assertTrue(d.until(() -> chat().backgroundImage != null && chat().messagePages.size() == 1 && ((String[])chat().messagePages.elementAt(0))[0].contains("Binh"), 8000));
		assertEquals(2, chat().messagesByType[2].size());
		d.waitMs(300);
		d.shot("chat-world-floating");
		log(2);
		d.waitMs(300);
		d.shot("chat-world-log");
		assertTrue(((ChatMessage)chat().messagesByType[2].elementAt(0)).lines[0].contains("Chao Anh"));
		d.press("0", () -> GameMain.gameState == 114);
		form("FIRE");
		// An empty text must be refused: compose stays open at 114 and no third line appears.
		d.text("");
		d.button("G\u1eedi");
		d.shot("chat-empty-refused");
		assertEquals(114, GameMain.gameState);
		assertEquals(2, chat().messagesByType[2].size());
	}

	@Test
	public void a2_privateMessageReachesOnlyItsTargetWhichBlinksAndAnswersFromTheLog() throws Exception {
		world();
		binh.send(2601, (byte)1, "Anh", "Bi mat");
		// A private line addressed to Anh must start the chat box's blink timer.
		assertTrue(d.until(() -> chat().blinkTimer > 0, 8000));
		d.waitMs(300);
		d.shot("chat-private-blink");
		compose(3);
		d.text("Da nhan");
		d.button("G\u1eedi");
		assertTrue(binh.got(binh.chat, "1|Anh|"));
		// One poll for Cuc, who must hold no line of type 1.
		cuc.send(9104);
		assertTrue(cuc.chat.stream().noneMatch(s -> s.startsWith("1|")));
	}

	@Test
	public void a3_emoticonAndColourPickedInComposeShowInTheSentLine() throws Exception {
		world();
		compose(2);
		d.text("Vui");
		d.button("Ch\u1ecdn m\u00e0u s\u1eafc");
		// In each picker RIGHT moves off the first cell before FIRE. FIRE returns to compose
		// (114), and FIRE again reopens its form.
		d.press("RIGHT", () -> GameMain.gameState == 61 && chat().selectedRow == 1);
		d.shot("chat-colour-picker");
		d.press("FIRE", () -> GameMain.gameState == 114);
		form("FIRE");
		d.button("Ch\u1ecdn bi\u1ec3u t\u01b0\u1ee3ng");
		d.press("RIGHT", () -> GameMain.gameState == 22 && chat().selectedCol == 1);
		d.shot("chat-emoticon-picker");
		d.press("FIRE", () -> GameMain.gameState == 114);
		form("FIRE");
		d.button("G\u1eedi");
		// Binh must receive the picks as this exact suffix after the typed word.
		assertTrue(binh.got(binh.chat, "Vui|03#301"));
		log(0);
		d.waitMs(300);
		d.shot("chat-emoticon-colour-line");
	}

	@Test
	public void a4_itemLinkFromTheBagShowsAndCanBeInspected() throws Exception {
		world();
		compose(2);
		d.text("Xem ");
		d.button("Ch\u1ecdn v\u1eadt ph\u1ea9m");
		page("H\u00e0nh trang");
		d.shot("chat-item-bag");
		form("FIRE");
		assertTrue(d.until(() -> chat().sendCooldown >= 60, 6000));
		d.button("G\u1eedi");
		// The item link reaches Binh as text containing {# after the typed word.
		assertTrue(binh.got(binh.chat, "Xem {#"));
		log(0);
		// FIRE on the newest log line opens the context menu. Its second entry closes that menu
		// and opens the link's menu, whose FIRE shows a notice with the item's name.
		d.press("FIRE", () -> GameMain.contextMenuOpen);
		d.key("DOWN");
		d.press("FIRE", () -> !GameMain.contextMenuOpen && GameMain.menuOpen);
		d.shot("chat-item-link");
		d.key("FIRE");
		notice("B\u00ecnh M\u00e1u");
	}

	/** The log's context menu on the newest line: "Kiểm tra thông tin" (3 down) shows its text, "Chat riêng" (2 down) names its sender. */
	@Test
	public void a5_aLinesInformationIsShownAndItsPrivateChatNamesTheSender() throws Exception {
		world();
		binh.send(2601, (byte)3, "", "Xem day");
		// The newest entry of messagesByType[0] must be Binh's before the log opens, so the
		// context menu acts on his line.
		assertTrue(d.until(() -> chat().messagesByType[0].size() > 0 && ((ChatMessage)chat().messagesByType[0].elementAt(0)).text.equals("Binh"), 8000));
		log(0);
		d.press("FIRE", () -> GameMain.contextMenuOpen);
		for (int i = 0; i < 3; ++i) {
			d.key("DOWN");
		}
		d.press("FIRE", () -> GameMain.instance.infoText != null);
		assertTrue(GameMain.instance.infoText.contains("Binh") && GameMain.instance.infoText.contains("Xem day"));
		d.shot("chat-line-information");
		d.press("SOFT2", () -> GameMain.instance.infoText == null);
		assertEquals(23, GameMain.gameState);
		d.press("FIRE", () -> GameMain.contextMenuOpen);
		d.key("DOWN");
		d.key("DOWN");
		d.press("FIRE", () -> GameMain.gameState == 114);
		assertEquals("Binh", chat().outgoingName());
		// The compose target is that line's id as text, while outgoingName gives the sender's
		// name.
		assertEquals("" + ((ChatMessage)chat().messagesByType[0].elementAt(0)).id, chat().outgoingTarget);
		d.shot("chat-private-named");
		form("FIRE");
		d.text("Rieng day");
		d.button("G\u1eedi");
		// Binh must get type 1 from Anh, with Anh's player itemId as the number field.
		assertTrue(binh.got(binh.chat, "|Rieng day") && binh.chat.contains("1|Anh|" + GameMain.player.itemId + "|Rieng day"));
	}

	@Test
	public void b1_addAFriendByNameTheFriendsPageListsThemAndBlacklistSomeone() throws Exception {
		world();
		// Cells 7 and 8 of the second submenu each open a one-field form taking a name. Each is
		// acknowledged by a notice naming the player.
		menu(2, 7);
		d.form("Binh");
		notice("Binh");
		menu(2, 8);
		d.form("Cuc");
		notice("Cuc");
		menu(2, 1);
		page("H\u1ea3o h\u1eefu");
		d.shot("social-friends");
		assertTrue(((MenuItem)GameMain.instance.pageManager.currentPage().cells.elementAt(0)).label.startsWith("Binh"));
		cuc.send(2601, (byte)1, "Anh", "Cuc o day");
		binh.send(2601, (byte)1, "Anh", "Binh o day");
		// Cuc's line is sent first, so once Binh's is the newest private entry, Cuc's would
		// already have arrived. None of the entries may be Cuc's.
		assertTrue(d.until(() -> ((ChatMessage)chat().messagesByType[3].elementAt(0)).text.equals("Binh"), 8000));
		assertTrue(chat().messagesByType[3].stream().noneMatch(m -> ((ChatMessage)m).text.equals("Cuc")));
	}

	@Test
	public void b2_createAGuildSetItsNoticeAndInviteAPlayerWhoSeesIt() throws Exception {
		world();
		menu(2, 9);
		d.form("Rong");
		notice("Rong");
		// Two rounds on the guild page's action list: 3 DOWNs reach the form whose text is Chao
		// mung, then 2 reach the one given Binh.
		for (int action = 3; action >= 2; --action) {
			menu(2, 5);
			page("Bang Rong");
			d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
			for (int i = 0; i < action; ++i) {
				d.key("DOWN");
			}
			d.shot("social-guild-" + action);
			form("FIRE");
			d.form(action == 3 ? "Chao mung" : "Binh");
		}
		// Binh must get a page naming the guild. After his command, the notice text must reach his
		// chat.
		assertTrue(binh.got(binh.pages, "Rong"));
		binh.command("S:13470&21&Rong");
		assertTrue(binh.got(binh.chat, "Chao mung"));
		menu(2, 5);
		page("Bang Rong");
		assertEquals(2, GameMain.instance.pageManager.currentPage().cells.size());
		d.shot("social-guild");
	}

	@Test
	public void c1_mailWithGoldArrivesOnceAndIsReadRepliedToAndDeleted() throws Exception {
		world();
		menu(3, 2);
		d.form("Qua", "Binh", "Tang ban");
		assertTrue(d.until(() -> GameMain.gameState == 36 && d.current() instanceof GameMain, 5000));
		// Three DOWNs reach the amount, typed as 5 and 0 and confirmed once mailAttachment.amount
		// is 50. The next row opens a list page (21), whose FIRE returns to the editor (36) with
		// the item picked.
		for (int i = 0; i < 3; ++i) {
			d.key("DOWN");
		}
		d.press("FIRE", () -> GameMain.amountInput);
		d.key("5");
		d.key("0");
		d.press("FIRE", () -> GameMain.instance.mailAttachment.amount == 50);
		d.key("DOWN");
		d.press("FIRE", () -> GameMain.gameState == 21);
		d.press("FIRE", () -> GameMain.gameState == 36);
		assertEquals("B\u00ecnh M\u00e1u", GameMain.instance.mailAttachment.label);
		d.waitMs(300);
		d.shot("mail-write");
		// SOFT1 sends the mail, and a notice naming Binh confirms it.
		d.key("SOFT1");
		notice("Binh");
		binh.command("S:12702&0");
		String inbox = binh.pages.get(binh.pages.size() - 1);
		// The mail id is the run of digits at the very end of Binh's latest page.
		String mail = inbox.replaceAll("(?s).*?(\\d+)$", "$1");
		// The same command is sent twice with that id, then a third once. Exactly three notices
		// may match the amount, the no-money text or the item name, so the repeat must add no
		// notice of its own.
		binh.command("S:12702&2&" + mail);
		binh.command("S:12702&2&" + mail);
		binh.command("S:12702&3&" + mail);
		assertEquals(3, binh.notices.stream().filter(s -> s.contains("50") || s.contains("kh\u00f4ng g\u1eedi ti\u1ec1n") || s.contains("B\u00ecnh M\u00e1u")).count());
		// Binh mails Anh, which gives the inbox a new row to highlight and read.
		binh.command("S:12701&Anh&Hoi&Cam on&0");
		menu(3, 1);
		page("H\u1ed9p th\u01b0");
		d.shot("mail-inbox");
		// "/n" in a row is a line break: the selected row "[M\u1edbi] Hoi/nBinh" is highlighted over two lines
		android.graphics.Bitmap shown = d.screen();
		// Counts the pixels in one column, 10 px from the right edge, that equal the opaque
		// selection colour. More than a line's height plus 6 means the highlight spans both lines.
		int high = 0;
		for (int y = 0; y < shown.getHeight(); ++y) {
			high += shown.getPixel(shown.getWidth() - 10, y) == (0xFF000000 | UiPainter.selectColor) ? 1 : 0;
		}
		assertTrue("highlighted " + high + " px", high > GameMain.fontHeight + 6);
		d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
		d.key("FIRE");
		page("Hoi");
		d.shot("mail-read");
		// In the read mail, FIRE opens its actions and one DOWN reaches the one whose form carries
		// the reply text.
		d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
		d.key("DOWN");
		form("FIRE");
		d.text("Khong co gi");
		d.button("X\u00e1c nh\u1eadn");
		d.key("SOFT1");
		notice("Binh");
		binh.command("S:12702&0");
		// Binh's latest inbox page must hold the reply, its title prefixed with Re:.
		assertTrue(binh.pages.get(binh.pages.size() - 1).contains("Re:Hoi"));
		menu(3, 1);
		page("H\u1ed9p th\u01b0");
		d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
		d.key("FIRE");
		page("Hoi");
		// Opening the mail again and pressing FIRE on its first action must bring the page label
		// down to one starting with 0.
		d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
		d.key("FIRE");
		assertTrue(d.until(() -> GameMain.instance.pageManager.currentPage().label.startsWith("0 "), 8000));
	}

	/** Issue 15: a closed client's character leaves the world; the nearby list drops it and a private line to it is refused. */
	@Test
	public void d1_aClosedClientsCharacterLeavesTheWorld() throws Exception {
		world();
		Peer dung = new Peer("chat0dung", "Dung");
		dung.send(2601, (byte)3, "", "Tam biet");
		assertTrue(d.until(() -> chat().messagesByType[0].size() > 0 && ((ChatMessage)chat().messagesByType[0].elementAt(0)).text.equals("Dung"), 8000));
		// Closing the socket is Dung's only way of leaving; no frame announces it.
		dung.socket.close();
		menu(2, 3);
		page("Ng\u01b0\u1eddi ch\u01a1i l\u00e2n c\u1eadn");
		assertTrue(GameMain.instance.pageManager.currentPage().cells.stream().noneMatch(m -> ((MenuItem)m).label.startsWith("Dung")));
		home();
		log(0);
		// The newest log line is Dung's, so its private-chat entry targets him. Sending must then
		// bring a notice that he is not online.
		d.press("FIRE", () -> GameMain.contextMenuOpen);
		d.key("DOWN");
		d.key("DOWN");
		d.press("FIRE", () -> GameMain.gameState == 114);
		form("FIRE");
		d.text("Con do khong");
		d.button("G\u1eedi");
		notice("kh\u00f4ng tr\u1ef1c tuy\u1ebfn");
	}
}
