/*
 * Keeps settings, account details and traffic totals in static fields and moves them between
 * memory, the server and three record stores. The settings travel as one long with a 2-bit field
 * per option: decodeSettings unpacks it into settingsBuffer, and applySettings packs it again
 * before sending. flags is a 16-bit short read and written through getFlag and setFlag.
 * saveConfig, savePlayer and saveTime each serialise their fields into one record, which
 * loadConfig, loadPlayer and loadTime read back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Persists user configuration, player and time records.
 */
public class SaveData implements DefaultSpecs, AudioConfig {
    public static short flags = 0;

    public static String playerName = "";

    public static String password = "";

    public static String guildName = "";

    public static String lastCharacterName = "";

    public static String lastServerName = "";

    public static boolean rememberPassword = false;

    public static byte accountType = 0;

    public static byte characterCount = 0;

    public static int lastServerId = 0;

    public static int playCount = 0;

    /** The network traffic: the totals kept in the TIME record, and this session's. */
    public static long bytesReceived = 0L;

    public static long bytesSent = 0L;

    public static int sessionBytesSent = 0;

    public static int sessionBytesReceived = 0;

    /** Buffer holding the current settings payload. */
    static byte[] settingsBuffer = new byte[UiStrings.settingsOptionLabels.length + 1];

    public SaveData() {
    }

    /**
     * Flags 0-2 and from 7 upward read one bit each. For flags 3-6 the value is bit flag plus
     * twice bit flag+1, so with bits 4 and 5 set, getFlag(4) is 1 + 2 = 3.
     */
    public static int getFlag(int flag) {
        return flag < 3 ? flags >> flag & 0x1 : (flag < 7 ? (flags >> flag & 0x1) + ((flags >> flag + 1 & 0x1) << 1) : flags >> flag & 0x1);
    }

    /**
     * Copies the current settings buffer into the save slot array.
     */
    public static void applySettingsBuffer() {
        System.arraycopy(settingsBuffer, 0, Paintable.saveSlots[3], 0, settingsBuffer.length);
    }

    /**
     * Clears the bit or bits getFlag reads, then adds value shifted by flag. The value is added,
     * not masked, so a value wider than the field carries into the next bits. For example,
     * setFlag(4, 2) clears bits 4 and 5 and then sets bit 5.
     */
    public static void setFlag(int flag, int value) {
        if (flag < 3 || flag >= 7) {
            flags = (short) (flags & 0xFFFF - (1 << flag));
        } else {
            flags = (short) (flags & 0xFFFF - (1 << flag) - (1 << flag + 1));
        }

        flags = (short) (flags + (value << flag));
    }

    /**
     * Pushes the buffer to live state first. Entry 3 is 0 when sound is on, entry 17 becomes flag
     * 1 and is saved, and entry 16 is the music volume. Only with apply is the buffer packed and
     * sent.
     */
    public static void applySettings(int mode, boolean apply) {
        int size = settingsBuffer.length;
        long sum = 0L;
        boolean soundEnabled = settingsBuffer[3] == 0;
        if (soundEnabled != GameMain.soundEnabled) {
            GameMain.soundEnabled = soundEnabled;
            GameMain.updateSound(false);
        }

        setFlag(1, settingsBuffer[17]);
        saveConfig(false);
        if (GameMain.musicPlayer != null) {
            GameMain.musicPlayer.setVolume(settingsBuffer[16]);
        }

        if (apply) {
            int arrayIndex = 0;

            // Each entry is shifted to bit n*2 while n skips 2, so the loop runs size times and
            // leaves bits 4-5 for the third bit of entry 1, which decodeSettings reads from bit 4.
            // Entry 0 lands at bits 0-1, entry 1 at 2-3 and entry 2 at 6-7.
            for (int n = 0; n < size + 1; ++n) {
                if (n == 2) {
                    ++n;
                }

                sum += (long) settingsBuffer[arrayIndex] << n * 2;
                ++arrayIndex;
            }

            // Entry 4 equal to 2 turns the minimap on. The image comes from the cache for the
            // current map, and a request goes to the server when none is cached.
            if (settingsBuffer[4] == 2) {
                GameMain.minimap = ImageUtil.loadImageCached(ResourcePaths.minimapPath + GameMain.mapName);
                if (GameMain.minimap == null) {
                    GameMain.session.handleGeneralRequest(GameMain.session, "S:14200");
                }
            } else {
                GameMain.minimap = null;
            }

            // Mode 0 and other modes send through different session calls; only the latter clears
            // GameMain.pending.
            if (mode == 0) {
                GameMain.session.sendSettings(sum);
            } else {
                GameMain.pending = false;
                GameMain.session.sendSettingsMode1(sum);
            }
        }
    }

    /**
     * Unpacks the packed settings value into the settings buffer.
     */
    public static void decodeSettings(long settings) {
        // A fresh buffer is allocated on each call, one byte per option label plus one.
        int size = UiStrings.settingsOptionLabels.length + 1;
        settingsBuffer = new byte[size];
        int arrayIndex = 0;

        for (int n = 0; n < size + 1; ++n) {
            if (n == 2) {
                ++n;
            }

            // Entry 1 is three bits wide, read from bits 2, 3 and 4; every other entry takes two
            // bits.
            if (arrayIndex == 1) {
                settingsBuffer[arrayIndex] = (byte) ((int) (settings >> n * 2 & 1L));
                settingsBuffer[arrayIndex] = (byte) ((int) (settings >> (n) * 2 + 1 & 1L)) != 0 ? (byte) (settingsBuffer[arrayIndex] + 2) : settingsBuffer[arrayIndex];
                settingsBuffer[arrayIndex] = (byte) ((int) (settings >> (n) * 2 + 2 & 1L)) != 0 ? (byte) (settingsBuffer[arrayIndex] + 4) : settingsBuffer[n];
            } else {
                settingsBuffer[arrayIndex] = (byte) ((int) (settings >> n * 2 & 1L));
                settingsBuffer[arrayIndex] = (byte) ((int) (settings >> (n) * 2 + 1 & 1L)) != 0 ? (byte) (settingsBuffer[arrayIndex] + 2) : settingsBuffer[arrayIndex];
            }

            ++arrayIndex;
        }

        // Sound and flag 1 are kept locally, so these two entries come from current state, not
        // from the packed value. A packed value of 0 also sets defaults for entries 15, 4 and 9.
        settingsBuffer[3] = (byte) (GameMain.soundEnabled ? 0 : 1);
        settingsBuffer[17] = (byte) getFlag(1);
        if (settings == 0L) {
            settingsBuffer[15] = 2;
            settingsBuffer[4] = 2;
            settingsBuffer[9] = 0;
        }

    }

    /**
     * With downloadSetting, entry 0 of the buffer either starts a network test when it is 0 or is
     * set as the session state. The stored record holds the session state byte, the mode byte and
     * the flags short.
     */
    public static void saveConfig(boolean downloadSetting) {
        if (downloadSetting) {
            if (settingsBuffer[0] == 0) {
                GameMain.session.sendNetworkTest();
            } else {
                GameMain.session.setState(settingsBuffer[0] > 0 ? settingsBuffer[0] : 0);
            }
        }

        if (settingsBuffer == null) {
            settingsBuffer = new byte[1];
            settingsBuffer[0] = GameMain.session.getState();
        }

        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore("CONFIG", true);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            java.io.DataOutputStream buffer = new java.io.DataOutputStream(byteBuffer);
            buffer.writeByte(GameMain.session.getState());
            buffer.writeByte(GameMain.session.getMode());
            buffer.writeShort(flags);
            buffer.close();
            byteBuffer.close();
            byte[] bytes = byteBuffer.toByteArray();
            // An empty store gets its first record through the plain write; otherwise the write
            // targets record 1, the one the loaders read.
            if (record.size() == 0) {
                record.write(bytes, 0, bytes.length);
            } else {
                record.write(1, bytes, 0, bytes.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (record != null) {
                record.close();
            }
        }

    }

    /**
     * A source byte of -1 leaves the current setting unchanged, so callers can update only some
     * entries.
     */
    public static void copySettingsBytes(byte[] source) {
        for (int n = 0; n < source.length; ++n) {
            if (source[n] != -1) {
                settingsBuffer[n] = source[n];
            }
        }

    }

    /**
     * Maps true to 0 and false to 1, the same sense as entry 3 of the buffer, where 0 means sound
     * on.
     */
    private static byte boolToByte(boolean b) {
        return (byte) (b ? 0 : 1);
    }

    /**
     * Restores persisted options and gameplay settings from storage.
     */
    public static void loadConfig() {
        // With no stored config, flags 0 to 2 are set to 0 and nothing else is read.
        DataInputStream buffer = ImageUtil.openDataStream("CONFIG", 1);
        if (buffer == null) {
            setFlag(0, boolToByte(true));
            setFlag(1, boolToByte(true));
            setFlag(2, boolToByte(true)); // touch screen on: an Android device has one, and it may have no keys
            return;
        }

        try {
            try {
                if (buffer != null) {
                    GameMain.session.setState(buffer.readByte());
                }

                // The stored mode byte is converted with modeToCode before it is kept.
                GameMain.session.mode = (byte) GameMain.session.modeToCode(buffer.readByte());
                flags = buffer.readShort();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

        } finally {
            try {
                buffer.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

    }

    /**
     * Returns false when reading fails or the stored name is empty. The remaining fields are read
     * only for a non-empty name.
     */
    public static boolean loadPlayer() {
        boolean loaded = true;
        RecordStore record = null;

        try {
            record = RecordStore.openRecordStore("PLAYER", true);
            byte[] bytes = record.read(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            java.io.DataInputStream buffer = new java.io.DataInputStream(byteStream);
            playerName = buffer.readUTF();
            if (!playerName.equals("") && playerName != null) {
                password = buffer.readUTF();
                rememberPassword = buffer.readBoolean();
                accountType = buffer.readByte();
                guildName = buffer.readUTF();
                characterCount = buffer.readByte();
                lastCharacterName = buffer.readUTF();
                // This byte is the session state written by savePlayer; it is read and discarded
                // here.
                buffer.readByte();
                lastServerId = buffer.readByte();
                buffer.close();
                byteStream.close();
            } else {
                loaded = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            loaded = false;
        } finally {
            if (record != null) {
                record.close();
            }
        }

        return loaded;
    }

    /**
     * On failure, counters read before the error keep their new values and the rest stay as they
     * were.
     */
    public static void loadTime() {
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore("TIME", true);
            byte[] bytes = record.read(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            java.io.DataInputStream buffer = new java.io.DataInputStream(byteStream);
            playCount = buffer.readInt();
            bytesReceived = buffer.readLong();
            bytesSent = buffer.readLong();
            buffer.close();
            byteStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (record != null) {
                record.close();
            }
        }

    }

    /**
     * The field order must match loadPlayer exactly.
     */
    public static void savePlayer() {
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore("PLAYER", true);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            java.io.DataOutputStream buffer = new java.io.DataOutputStream(byteBuffer);
            buffer.writeUTF(playerName);
            buffer.writeUTF(password);
            buffer.writeBoolean(rememberPassword);
            buffer.writeByte(accountType);
            buffer.writeUTF(guildName);
            buffer.writeByte(characterCount);
            buffer.writeUTF(lastCharacterName);
            buffer.writeByte(GameMain.session.getState());
            buffer.writeByte(lastServerId);
            buffer.close();
            byteBuffer.close();
            byte[] content = byteBuffer.toByteArray();
            if (record.size() == 0) {
                record.write(content, 0, content.length);
            } else {
                record.write(1, content, 0, content.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (record != null) {
                record.close();
            }
        }

    }

    public static void saveTime() {
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore("TIME", true);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            java.io.DataOutputStream buffer = new java.io.DataOutputStream(byteBuffer);
            buffer.writeInt(playCount);
            buffer.writeLong(bytesReceived);
            buffer.writeLong(bytesSent);
            buffer.close();
            byteBuffer.close();
            byte[] content = byteBuffer.toByteArray();
            if (record.size() == 0) {
                record.write(content, 0, content.length);
            } else {
                record.write(1, content, 0, content.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (record != null) {
                record.close();
            }
        }

    }
}
