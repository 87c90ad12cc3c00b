/*
 * Receives resource packets from the stream, hands each payload to the map or animation loaders,
 * and throttles outgoing resource requests. The cooldowns array keeps one counter per packet type.
 * A request method sends only when its counter is zero or below, then sets it to 120.
 * tickCooldowns lowers every positive counter by one per call. An arriving packet of that type
 * resets its counter to zero, so the next request can go out at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {
    private static short[] cooldowns = new short[7];
    public static final short[][][] layouts = new short[][][]{{{7001, 7101, 1101}, {7001, 7101, 1201}}, {{7002, 7102, 1101}, {7002, 7102, 1201}}, {{7003, 7103, 1103}, {7003, 7103, 1203}}, {{7004, 7104, 1104}, {7004, 7104, 1204}}, {{7005, 7105, 1105}, {7006, 7105, 1205}}, {{7007, 7105, 1106}, {7008, 7105, 1206}}, {{7010, 7106, 1107}, {7010, 7106, 1207}}, {{7009, 7107, 1108}, {7009, 7107, 1208}}, {{7011, 7108, 1109}, {7011, 7108, 1109}}, {{7012, 7105, 1101}, {7012, 7105, 1201}}, {{7014, 7109, 1101}, {7014, 7109, 1201}}};
    public static final short[][][] layoutTable = new short[][][]{{{2, 0, 19, 12}, {0, 12, 21, 13}, {0, 25, 22, 19}, {24, 0, 19, 12}, {23, 12, 21, 13}, {23, 25, 23, 19}, {5, 44, 11, 8}}, {{8, 0, 9, 11}, {17, 0, 8, 11}, {0, 0, 7, 11}, {25, 0, 8, 8}}, {{0, 0, 30, 33}, {30, 0, 30, 33}, {60, 0, 30, 33}}};

    public static void tickCooldowns() {
        for (int idx = 0; idx < cooldowns.length; idx++) {
            if (cooldowns[idx] > 0) {
                cooldowns[idx]--;
            }
        }
    }

    public static void requestAnimation(int value) {
        if (cooldowns[3] <= 0) {
            GameMain.session.requestResource(3, value);
            cooldowns[3] = 120;
        }
    }

    /**
     * Reads a type byte, an int id and an unsigned-short length, then exactly that many payload
     * bytes, so a payload holds at most 65535 bytes. Types outside the switch are read and
     * dropped.
     */
    public static void readResource(DataInputStream stream) throws IOException {
        byte packetType = stream.readByte();
        int packetId = stream.readInt();
        byte[] payload = new byte[stream.readUnsignedShort()];
        stream.readFully(payload);
        switch (packetType) {
            case 1 -> {
                GameMain.mapData.loadTileset("" + packetId, payload);
                GameMain.mapData.flush();
            }
            case 2 -> {
                GameMain.mapData.loadData(payload, ResourcePaths.tilesetPath);
                GameMain.session.sendStatus((byte) 0);
            }
            case 3 -> {
                // Ids in the 10000 range are weapon bitmaps keyed by the remainder, so 10025 is
                // stored under "25". All other ids key animations by the full number.
                if (packetId / 10000 == 1) {
                    WeaponLoader weaponLoader = new WeaponLoader(payload);
                    if (weaponLoader != null) {
                        AnimationLoader.bitmapCache.put("" + packetId % 10000, weaponLoader);
                    }
                } else {
                    AnimationSet animSet = AnimationLoader.parseAnimation(payload);
                    if (animSet != null) {
                        GameMain.cachedAnimations.put("" + packetId, animSet);
                    }
                }
            }
            case 5 -> AnimationLoader.loadTileTable(payload);
            case 6 -> AnimationLoader.cutPieces(packetId, payload);
        }
        // The type comes from the stream, so the range check keeps a negative or large value from
        // indexing past the seven counters.
        if (packetType >= 0 && packetType < cooldowns.length) {
            cooldowns[packetType] = 0;
        }
    }

    public static void requestTileTable() {
        if (cooldowns[5] <= 0) {
            GameMain.session.requestResource(5, 0);
            cooldowns[5] = 120;
        }
    }

    public static void requestPieces(int value) {
        if (cooldowns[6] <= 0) {
            GameMain.session.requestResource(6, value);
            cooldowns[6] = 120;
        }
    }
}
