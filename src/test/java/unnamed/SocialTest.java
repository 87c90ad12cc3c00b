/*
 * Tests the greeting form, player and guild search, a bounty list longer than the screen, and a
 * team invite from the chat log, with a second client connected as a peer. Device and peer are
 * static and shared across the methods: world() builds them once on the first call, and every call
 * ends with ChatTest.home(). Since each test relies on what earlier ones left, NAME_ASCENDING
 * fixes the order. The ChatTest instance supplies the menu, page, notice and log helpers that
 * drive the same Device.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

/** Issue 7: the newbie greeting, find a player or a guild, and the team invite from the chat log, with Binh beside the app (ChatTest.Peer). */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
	/**
	 * Static so that one login serves all the tests. Only the first world() call assigns it.
	 */
	static Device d;
	static ChatTest.Peer binh;
	final ChatTest chat = new ChatTest();

	static void world() throws Exception {
		if (d == null) {
			Device.startServer();
			// ChatTest.d is set to this same Device so that ChatTest's helpers press keys in this
			// app.
			ChatTest.d = d = new Device();
			d.enterWorld("social0anh", "Anh");
			binh = new ChatTest.Peer("social0binh", "Binh");
			binh.send(3480, "Ho");
		}
		ChatTest.home();
	}

	@Test
	public void greetingFormSendsTheNewbieLineToTheWorld() throws Exception {
		world();
		chat.menu(8, 3);
		assertTrue(d.until(() -> d.current() instanceof Form, 5000));
		d.shot("social-greeting");
		d.button("G\u1eedi");
		assertTrue(binh.got(binh.chat, "[Anh]M\u1edbi ch\u01a1i game"));
	}

	@Test
	public void bountyListLongerThanTheScreenInspectsTheRowScrolledTo() throws Exception {
		world();
		// Eight identical bounty commands from the peer make the list longer than the screen. DOWN
		// then FIRE inspects the row scrolled to, whose notice holds name and level.
		for (int i = 0; i < 8; ++i) {
			binh.command("S:12709&0&1&Anh&1&0&1");
		}
		chat.menu(6, 1);
		chat.page("Danh s\u00e1ch truy n\u00e3");
		d.key("DOWN");
		d.key("FIRE");
		chat.notice("Anh, C\u1ea5p 1");
	}

	@Test
	public void findAPlayerAndFindAGuildAnswerWithWhatTheyFound() throws Exception {
		world();
		chat.menu(2, 6);
		d.form("Bin");
		chat.page("T\u00ecm ng\u01b0\u1eddi ch\u01a1i");
		assertTrue(((MenuItem)GameMain.instance.pageManager.currentPage().cells.elementAt(0)).label.startsWith("Binh - C\u1ea5p 1"));
		chat.menu(2, 9);
		d.form("Rong");
		chat.notice("Rong");
		chat.menu(2, 5);
		chat.page("Bang Rong");
		// FIRE is held until the guild page has visible rows. Four DOWNs then reach the fifth row
		// before its form.
		d.press("FIRE", () -> GameMain.instance.pageManager.currentPage().visibleItems.size() > 0);
		for (int i = 0; i < 4; ++i) {
			d.key("DOWN");
		}
		chat.form("FIRE");
		d.form("Ho");
		chat.notice("bang ch\u1ee7 Binh");
	}

	@Test
	public void teamInviteFromTheChatLogReachesThePlayerWhoJoins() throws Exception {
		world();
		binh.send(2601, (byte)1, "Anh", "Di san?");
		assertTrue(d.until(() -> chat.chat().messagesByType[3].size() > 0, 8000));
		chat.log(3);
		// FIRE on the log entry is held until the context menu opens. Four DOWNs pick its fifth
		// entry, the team invite.
		d.press("FIRE", () -> GameMain.contextMenuOpen);
		for (int i = 0; i < 4; ++i) {
			d.key("DOWN");
		}
		d.shot("social-team-invite");
		d.key("FIRE");
		chat.notice("Binh");
		assertTrue(binh.got(binh.pages, "M\u1eddi t\u1ed5 \u0111\u1ed9i"));
		String invite = binh.pages.get(binh.pages.size() - 1);
		// (?s) lets .* span line breaks, so the S:12903&1&<digits> command is cut out of the
		// peer's last page text wherever it sits. The peer sends that command back.
		binh.command(invite.replaceAll("(?s).*(S:12903&1&\\d+).*", "$1"));
		assertTrue(d.until(() -> chat.chat().messagesByType[4].size() > 0
				&& ((ChatMessage)chat.chat().messagesByType[4].elementAt(0)).lines[0].contains("Binh"), 8000));
	}
}
