package unnamed;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import core.game.yn2.Device;
import gameserver.GameServer;

/** Issue 5 tests: a new user entering the world through the app against the stand-in server, and the moves they make there (town: spawn 12,6, wall column 15, NPC 8,4, rabbit 10,8, tiger 7,6, portal 12,11). */
public class WorldPlay {
	Device d;
	GameServer server;

	void until(String what, BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); d.waitMs(100)) {
			assertTrue("timed out waiting for " + what + " (state " + GameMain.gameState + ", message " + message() + ")",
					System.currentTimeMillis() < end);
		}
	}

	String message() {
		return d.message();
	}

	/** A new user: register, log in, create the character and enter the world with it. */
	PlayerRole enter(String account, String name) throws Exception {
		server = Device.startServer();
		d = new Device();
		d.enterWorld(account, name);
		until("the world", () -> !GameLoader.loading);
		d.waitMs(1000);
		return GameMain.player;
	}

	/** Holds the key for ms, or until done holds. */
	void hold(int keyCode, long ms, BooleanSupplier done) {
		d.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.getAsBoolean(); d.waitMs(50)) {
		}
		d.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		d.waitMs(300);
	}

	void tapOn(MapEntity u) {
		d.tap(u.posX - TileMap.viewX, u.posY - TileMap.viewY - 6);
	}

	static boolean onFreeTile(Unit u) {
		return GameMain.isPassableAt(u.posX, u.posY, false);
	}

	/** Keeps pressing FIRE until the condition holds. */
	void fireUntil(String what, BooleanSupplier cond) {
		until(what, () -> {
			if (!cond.getAsBoolean()) {
				d.key("FIRE");
			}
			return cond.getAsBoolean();
		});
	}
}
