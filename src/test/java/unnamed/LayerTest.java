/*
 * Tests the platform layer beneath the game, one piece at a time and without its screens. The
 * pieces are forms whose items map to Android views, message dialogs, command listeners, record
 * stores, socket and HTTP connections from the factory, the game socket client's framing, text
 * drawing, animation masking, the region cache and tileset loading. Commands delivered to the
 * listener are collected in heard, so tests check which commands arrived and in what order. The
 * network tests answer from local server sockets bound to port 0 and served on their own threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import core.game.yn2.Device;
import core.game.yn2.MidletRunner;

@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time and keeps
	 * commands in arrival order.
	 */
	private final List<Command> heard = new ArrayList<>();
	private final CommandListener ear = (c, d) -> heard.add(c);

	private static Form show(Device d, Form f) {
		// After setCurrent, idle lets the device settle before a test reads or clicks the form's
		// Android views.
		DisplayRegistry.getDisplay(d.app).setCurrent(f);
		d.idle();
		return f;
	}

	@Test
	public void formReadsBackTextAndChoiceAndSendsTheClickedCommand() throws Exception {
		Device d = new Device();
		TextBox name = new TextBox("Name", "", 20, 0);
		ChoiceGroup hours = new ChoiceGroup("Hours", 3, new String[] {"1h", "2h", "4h"}, null);
		Command ok = new Command("OK", 4, 0), back = new Command("Back", 2, 1);
		Form f = new Form("Sell");
		f.append(name);
		f.append(hours);
		f.addCommand(ok);
		f.addCommand(back);
		f.setCommandListener(ear);
		show(d, f);
		assertTrue("an exclusive choice shows its first element selected", ((RadioButton) hours.radioButtons.get(0)).isChecked());
		d.text("hero 1");
		((RadioButton) hours.radioButtons.get(1)).performClick();
		((RadioButton) hours.radioButtons.get(2)).performClick();
		// Back must deliver only that command to the listener, while the typed text and the last
		// radio click stay readable from the items.
		d.button("Back");
		assertEquals("hero 1", name.getText());
		// In the exclusive group, clicking 2h and then 4h leaves only the last one, index 2,
		// selected.
		assertEquals(2, hours.getSelectedIndex());
		assertEquals("4h", hours.getValue());
		assertEquals(List.of(back), heard);
	}

	@Test
	public void shownFormTakesALaterCommandAndItemAndKeepsTheChoiceMade() throws Exception {
		Device d = new Device();
		ChoiceGroup hours = new ChoiceGroup("Hours", 3, new String[] {"1h", "2h", "4h"}, null);
		Form f = new Form("Sell");
		f.append(hours);
		f.setCommandListener(ear);
		show(d, f);
		((RadioButton) hours.radioButtons.get(2)).performClick();
		Command ok = new Command("OK", 4, 0);
		f.addCommand(ok);
		// The form is shown again so the command added later gets a button, and the earlier click
		// on 4h must still be the selection.
		show(d, f);
		assertEquals(2, hours.getSelectedIndex());
		d.button("OK");
		assertEquals(List.of(ok), heard);
		hours.append("8h", null);
		f.append("Fee 5%");
		// Items appended after the form was shown appear on the next show; the choice group now
		// has four radio buttons.
		show(d, f);
		assertEquals(4, hours.radioGroup.getChildCount());
	}

	@Test
	public void numericFieldTakesOnlyDigitsUpToItsSizeAndPasswordIsMasked() throws Exception {
		Device d = new Device();
		// With constraint 32 and size 4, the keys 1, A, 2, 3, 4, 5 must leave "1234" in the amount
		// box. With 64, the password keeps what was typed but is shown masked.
		TextBox amount = new TextBox("Amount", "", 4, 32), pass = new TextBox("Password", "", 16, 64);
		Form f = new Form("Bank");
		f.append(amount);
		f.append(pass);
		show(d, f);
		type(amount, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
				KeyEvent.KEYCODE_5);
		type(pass, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_7);
		assertEquals("1234", amount.getText());
		assertEquals("sec7", pass.getText());
		// The transformation gives the text the EditText displays, which must not contain the
		// typed letters.
		CharSequence shown = pass.editText.getTransformationMethod().getTransformation(pass.editText.getText(), pass.editText);
		assertFalse(shown.toString().contains("sec"));
	}

	private static void type(TextBox box, int... codes) {
		box.editText.requestFocus();
		for (int code : codes) {
			// A down and an up event go to the focused EditText for each code, so its filters
			// handle them as typed keys.
			box.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			box.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	@Test
	public void dialogButtonsReachTheListenerAndOkReturnsToThePreviousScreen() throws Exception {
		Device d = new Device();
		Display display = DisplayRegistry.getDisplay(d.app);
		Command yes = new Command("Yes", 4, 0), no = new Command("No", 3, 1);
		MessageDialog ask = new MessageDialog("Sell", "Sure?", null, Option.FIFTH);
		ask.addCommand(yes);
		ask.addCommand(no);
		ask.setCommandListener(ear);
		display.setCurrent(ask);
		d.idle();
		d.button("Yes");
		// The dialog is set current again after Yes so that No can be pressed as well.
		display.setCurrent(ask);
		d.idle();
		d.button("No");
		assertEquals(List.of(yes, no), heard);

		Form f = show(d, new Form("Shop"));
		// A dialog given no commands still offers OK. Pressing it hides the dialog and brings back
		// the earlier form, both as Display's current and as the content view's first child.
		display.setCurrent(new MessageDialog("Error", "Try later", null, Option.FIFTH));
		d.idle();
		d.button("OK");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(f, display.getCurrent());
		assertSame(f.getView(), ((ViewGroup) d.app.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void recordStoreKeepsRecordsAcrossReopenAndUnknownStoreFails() throws Exception {
		new Device();
		RecordStore a = RecordStore.openRecordStore("LAYERTEST", true);
		// write(data, offset, length) appends a record and returns its id, starting at 1; the
		// first call stores {1, 2} from offset 1. write(id, ...) then replaces record 1 with {7,
		// 7, 7}.
		assertEquals(1, a.write(new byte[] {9, 1, 2}, 1, 2));
		assertEquals(2, a.write(new byte[] {3}, 0, 1));
		a.write(1, new byte[] {7, 7, 7}, 0, 3);
		a.close();
		// The records must still be there after close and a reopen with create false.
		RecordStore b = RecordStore.openRecordStore("LAYERTEST", false);
		assertEquals(2, b.size());
		assertArrayEquals(new byte[] {7, 7, 7}, b.read(1));
		assertArrayEquals(new byte[] {3}, b.read(2));
		b.close();
		try {
			// A store that does not exist, opened with create false, throws IOException instead of
			// returning a store.
			RecordStore.openRecordStore("NOSUCHSTORE", false);
			fail("opened a store that does not exist");
		} catch (IOException expected) {
		}
	}

	@Test
	public void factoryOpensSocketAndHttpConnectionsTo127001() throws Exception {
		// Port 0 lets the system choose free ports, and each serve thread answers one connection
		// only.
		ServerSocket echo = new ServerSocket(0), web = new ServerSocket(0);
		serve(echo, false);
		serve(web, true);

		SocketConnection sc = (SocketConnection) ConnectionFactory.open("socket://127.0.0.1:" + echo.getLocalPort(), 3, true);
		sc.openOutputStream().writeInt(0x4C56);
		assertEquals(0x4C56, sc.openInputStream().readInt());
		sc.close();

		HttpConnection hc = (HttpConnection) ConnectionFactory.open("http://127.0.0.1:" + web.getLocalPort(), 3, true);
		hc.setMethod("POST");
		hc.setHeader("Content-Type", "application/octet-stream");
		OutputStream out = hc.openOutputStream();
		out.write("ping".getBytes("UTF-8"));
		out.close();
		assertEquals(200, hc.getResponseCode());
		assertEquals("text/plain", hc.getHeader("Content-Type"));
		DataInputStream in = hc.openDataInputStream();
		byte[] body = new byte[8];
		// The server answers "got ping", exactly 8 bytes, so readFully on an 8-byte buffer
		// consumes the whole body.
		in.readFully(body);
		assertEquals("got ping", new String(body, "UTF-8"));
		hc.close();
		echo.close();
		web.close();
		// The factory returns null for an https URL.
		assertNull(ConnectionFactory.open("https://127.0.0.1:" + web.getLocalPort(), 3, true));
	}

	@Test
	public void onlineHostIsSetOnAConnectionWithAPathOrWithoutPort() throws Exception {
		new Device();
		// The URLs cover a path with a port and a bare host without one. In both cases the header
		// must reach the underlying connection's request properties.
		for (String url : new String[] {"http://127.0.0.1:1/wap", "http://127.0.0.1"}) {
			HttpConnection hc = (HttpConnection) ConnectionFactory.open(url, 3, true);
			hc.setHeader("X-Online-Host", "127.0.0.1:2");
			assertEquals("127.0.0.1:2", hc.connection.getRequestProperty("X-Online-Host"));
		}
	}

	@Test
	public void replyWhoseHeaderComesInTwoPiecesIsReadWhole() throws Exception {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept()) {
				// With no delay on the socket, the first two bytes go out at once and the rest
				// follow 300 ms later. The client must therefore assemble the reply header from
				// two reads.
				s.setTcpNoDelay(true);
				s.getInputStream().readNBytes(4);
				s.getOutputStream().write(new byte[] {'S', 'D'});
				Thread.sleep(300);
				s.getOutputStream().write(new byte[] {'A', 'T', 1, 0, 0, 0, 2, 0, 0});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		GameSocketClient c = new MessageHandler("127.0.0.1:" + server.getLocalPort() + "~1", 0, 1);
		// The client must wait for the whole reply and return only its final two bytes.
		assertArrayEquals(new byte[] {0, 0}, c.sendSocket(new byte[] {1, 2, 3, 4}));
		c.stopThread();
		c.closeConnection();
		server.close();
	}

	@Test
	public void frameChecksumIsTheCrc32OfItsMessages() throws Exception {
		GameSocketClient c = new MessageHandler("127.0.0.1:1~1", 0, 1);
		// The client thread is stopped first, so the packet stays pending and encodePending
		// returns its frame.
		c.stopThread();
		c.flushPacket(c.beginPacket(4824));
		byte[] frame = c.encodePending();
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(frame, 18, frame.length - 18);
		// The checksum is the big-endian int at offset 10, a CRC32 over every byte from offset 18
		// to the end. A 30-byte frame, for example, is summed over its last 12 bytes, and the int
		// cast keeps the CRC's low 32 bits.
		assertEquals((int) crc.getValue(), java.nio.ByteBuffer.wrap(frame, 10, 4).getInt());
	}

	@Test
	public void serverSwitchToAnAddressWithoutServiceMarkerIsRefused() throws Exception {
		GameSocketClient c = new MessageHandler("127.0.0.1:1~1", 0, 1);
		c.handleGeneralRequest(c, "S:12100&127.0.0.1:2");
		// The refused switch must leave busy false.
		assertFalse(GameMain.busy);
	}

	@Test
	public void textIsPlacedAndMeasuredAtTheSetFontsSizeAndStaysFilledAfterARoundRect() throws Exception {
		Font big = Font.create(0, 0, 40);
		Image plain = Image.create(400, 60), after = Image.create(400, 60);
		plain.getGraphics().setFont(big);
		plain.getGraphics().drawString("WWW", 300, 0, 24);
		// The round rectangle lies at y 52, below the 50 rows compared, so any difference in those
		// rows comes from the text drawn after it.
		after.getGraphics().drawRoundRect(0, 52, 8, 6, 2, 2);
		after.getGraphics().setFont(big);
		after.getGraphics().drawString("WWW", 300, 0, 24);
		int[] px = new int[400 * 50], px2 = new int[400 * 50];
		plain.getRgb(px, 0, 400, 0, 0, 400, 50);
		after.getRgb(px2, 0, 400, 0, 0, 400, 50);
		int left = 400, right = -1;
		// Pixels with alpha above 128 count as text; because rows are 400 pixels wide, i % 400 is
		// a pixel's column.
		for (int i = 0; i < px.length; i++) {
			if (px[i] >>> 24 > 128) {
				left = Math.min(left, i % 400);
				right = Math.max(right, i % 400);
			}
		}
		// With anchor 24 the text is expected to end at x 300, so its rightmost column must lie
		// within 10 pixels left of that.
		assertTrue("the text ends at its right anchor: " + right, right <= 300 && right > 290);
		// The leftmost column must lie no more than 10 pixels right of where stringWidth says the
		// text starts.
		assertTrue("the text is as wide as the font measures it: " + left, left < 300 - big.stringWidth("WWW") + 10);
		assertArrayEquals("text after a round rectangle is drawn filled", px, px2);
	}

	@Test
	public void serverAnimationMasksEachImageInItsOwnSlotAtItsOpacity() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2); // images 9901 (red), 9902 (blue), then the mask 9903
		png(out, 9901, 0xFFCC0000, 0xFFCC0000);
		png(out, 9902, 0xFF0000CC, 0xFF0000CC);
		out.writeByte(1);
		png(out, 9903, 0xFF000080, 0xFF0000FF);
		out.writeShort(0);
		out.writeByte(2); // the header lists 9902, masked at opacity 128, before 9901
		out.write(new byte[] {0x26, (byte) 0xAE, 0x26, (byte) 0xAF, 0, (byte) 128, 0x26, (byte) 0xAD, -1, -1, 0, (byte) 255});
		out.writeShort(1);
		out.write(new byte[] {0, 0, 0, 2, 2, 0, 0, 1, 0, 1, 1, 0, 0, 1});
		// Parsing stores each cut piece in pieceCache, and the piece for image 9902 must join its
		// blue with the mask's values.
		assertNotNull(AnimationLoader.parseAnimation(bytes.toByteArray()));
		Bitmap piece = ((Image) AnimationLoader.pieceCache.get("9902,0,0,2,2")).getBitmap();
		assertEquals("its own blue, the mask's opaque pixel left opaque", 0xFF0000CC, piece.getPixel(1, 0));
		// The first pixel's alpha is expected at 64, with a tolerance of 1.
		assertEquals("the mask's half-opaque pixel at opacity 128", 64, piece.getPixel(0, 0) >>> 24, 1);
	}

	@Test
	public void aSmallWholeImageKeepsItsTransformThroughTheRegionCache() {
		Image src = Image.createRgb(new int[] {0xFFCC0000, 0xFF0000CC}, 2, 1, true), dst = Image.create(2, 1);
		// The region cache is a static flag, so it is reset in finally and later tests see it off
		// even if drawing throws.
		GameMain.regionCacheEnabled = true;
		try {
			// Transform 2 must mirror the 2x1 image, which puts the blue pixel first.
			ImageUtil.drawRegion(dst.getGraphics(), src, 0, 0, 2, 1, 2, 0, 0, 20);
		} finally {
			GameMain.regionCacheEnabled = false;
		}
		assertEquals("mirrored: blue first", 0xFF0000CC, dst.getBitmap().getPixel(0, 0));
		assertEquals(0xFFCC0000, dst.getBitmap().getPixel(1, 0));
	}

	/** Writes an id, a length and a 2x2 PNG whose first pixel has the first colour and the others the second. */
	private static void png(DataOutputStream out, int id, int first, int rest) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The bitmap holds four pixels row by row, so only the top-left pixel takes the first
		// colour.
		Bitmap.createBitmap(new int[] {first, rest, rest, rest}, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, data);
		out.writeShort(id);
		// The length before the PNG bytes lets a reader take exactly this image from the stream.
		out.writeShort(data.size());
		data.writeTo(out);
	}

	@Test
	public void tilesetLoadsAnAskedFrameThatFollowsASkippedOne() throws Exception {
		// no shared chunks, two frames; each a packed 1x1 grey image, no palette variants, no further frames
		byte[] frame = {0, (byte) 0x80, 0x40, 0x10, 0, 0x0A, 0x78, (byte) 0x9C, 0x63, 0x68, 0, 0, 0, (byte) 0x82, 0, (byte) 0x81,
				0x77, (byte) 0xCD, 0x72, (byte) 0xB6, 0, 0};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] {0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0});
		bytes.write(frame);
		bytes.write(frame);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ImageSet set = new ImageSet();
		// Only frame 2 is asked for, and it must appear at index 1 while index 0 stays null. The
		// skipped frame must still be read past, which leaves nothing in the stream.
		set.loadFiltered(in, new int[] {2});
		assertNull(set.getFrameAt(0, 0));
		assertEquals(1, set.getFrameAt(1, 0).getWidth());
		assertEquals(0, in.available());
	}

	/** Answers one connection: echoes its bytes, or reads one HTTP request and answers "got " + its body. */
	private static void serve(ServerSocket server, boolean http) {
		new Thread(() -> {
			try (Socket s = server.accept()) {
				if (!http) {
					s.getInputStream().transferTo(s.getOutputStream());
					return;
				}
				// ISO-8859-1 maps each byte to one char, so the char count read for the body
				// equals the byte length from Content-Length.
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO8859-1"));
				int length = 0;
				for (String line; !(line = r.readLine()).isEmpty();) {
					if (line.toLowerCase().startsWith("content-length:")) {
						// "content-length:" is 15 characters long, so the value starts at index
						// 15.
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				char[] body = new char[length];
				// read may return fewer chars than asked, so n adds up the counts until the body
				// is complete.
				for (int n = 0; n < length; n += r.read(body, n, length - n)) {
				}
				byte[] reply = ("got " + new String(body)).getBytes("ISO8859-1");
				s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + reply.length
						+ "\r\n\r\n").getBytes("ISO8859-1"));
				s.getOutputStream().write(reply);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}
}
