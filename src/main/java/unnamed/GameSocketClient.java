/*
 * Queues outgoing game messages and exchanges them with a server on a worker thread, over either a
 * raw socket or an HTTP POST depending on the connection state. Each send method starts a message
 * with beginPacket, which writes a two-byte id, then appends big-endian fields with writeByte,
 * writeShort, writeInt, writeLong or writeString, and passes it to flushPacket to be appended to
 * pendingMessages. On each pass, run calls encodePending to batch and frame every queued message,
 * sends the frame through sendSocket or postRequest, and stores any decoded reply in
 * receivedMessages. It then calls the subclass hook onPoll and waits out the rest of the state's
 * timeout. Much of the coordination goes through GameMain statics such as busy, connected and
 * sessionActive, and reset tears down the socket, empties both queues and starts a fresh worker.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Abstract client whose run method is the worker loop; subclasses supply onPoll, which run calls
 * once per pass after any reply has been stored.
 */
public abstract class GameSocketClient implements DefaultSpecs, Runnable
{
    /**
     * Marks the start of a payload in both directions: encodePending writes it in front of the
     * CRC, and hasMagic checks each reply's first four bytes against it.
     */
    private static final byte[] dataMagic = {(byte)'S', (byte)'D', (byte)'A', (byte)'T'};
    /**
     * Written only inside the prefix that encodePending adds in states 1 and 3, and in state 2
     * when secureChannel is false.
     */
    private static final byte[] sockMagic = {(byte)'S', (byte)'O', (byte)'C', (byte)'K'};
    /**
     * Shared by all instances; run sets it back to 0 at the end of each completed pass.
     */
    public static byte idleCounter = 0;
    /**
     * Set by stopThread and cleared by startConnection; while it is set, a pass of run only sleeps
     * for one second.
     */
    boolean stopRequested;
    /**
     * Opened lazily by ensureConnection; closeConnection always sets it back to null.
     */
    SocketConnection connection;
    /**
     * Length of one run pass in milliseconds, set by setState: 2000 in state 0 and 1000 in states
     * 1 to 3.
     */
    protected int timeout;
    protected int serverId;
    protected String host;
    /**
     * Filled by parseAddress from the comma list that follows '^' in the server address.
     */
    byte[] hostParams;
    /**
     * Stamped each time encodePending produces a frame; checkHeartbeat measures its 30-second idle
     * interval from it.
     */
    protected long lastActivityTime;
    /**
     * Lets postRequest make exactly one nested retry after an empty reply, and stops that retry
     * from retrying again.
     */
    boolean retryFlag;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private Thread workerThread;
    /**
     * Sent as the second prefix byte of a frame; parseAddress replaces it with the number after
     * '~'.
     */
    protected int serviceType=GameMain.DEFAULT_SERVICE;
    /**
     * Selects the transport in run. State 0 posts directly to host, state 2 posts through the
     * proxy while secureChannel is set and uses the socket otherwise, and states 1 and 3 use the
     * socket.
     */
    protected byte state = 1;
    /**
     * Byte arrays that each begin with a two-byte packet id. Game code appends them through
     * flushPacket, and the worker removes them in encodePending; Vector's synchronized methods
     * keep the two threads from corrupting it.
     */
    protected Vector pendingMessages=new Vector();
    /**
     * Replies that run appends after each successful exchange; reset empties it.
     */
    protected Vector receivedMessages=new Vector();
    /**
     * Sent with every frame through writeUTF; a non-empty value turns on the heartbeat messages in
     * checkHeartbeat.
     */
    protected String sessionName = "";
    /**
     * True from the moment a request is written until run or encodePending clears it after the
     * exchange.
     */
    boolean awaitingResponse = false;
    /**
     * getMode maps this value 3 to 1 and 5 to 2; modeToCode performs the reverse mapping.
     */
    byte mode = 1;
    /**
     * While true in state 2, frames carry no prefix and go through postRequest. sendLogin sets it,
     * and the 2100 case of handleGeneralRequest clears it.
     */
    boolean secureChannel = true;
    protected int clientType;
    protected GameMain game;
    
    /**
     * parseAddress may already start the worker when the address contains '~'. setState(1) then
     * gives the loop a 1000 ms timeout.
     */
    public GameSocketClient(String serverAddress, int serverId, int clientType) {
        this.serverId = serverId;
        this.parseAddress(serverAddress);
        this.setState(1);
        this.clientType = clientType;
        this.game = GameMain.instance;
    }
    
    private boolean ensureConnection() {
        boolean success = false;
        
        try {
            if (this.connection == null && this.host != null) {
                if (!this.host.startsWith("socket://")) {
                    this.host = "socket://" + this.host;
                }
                
                this.connection = (SocketConnection)ConnectionFactory.open(this.host, 3, true);
                if (this.connection != null) {
                    // Applies five socket options before the streams are opened; the option codes
                    // and values are passed through as they stand.
                    this.connection.setOption((byte)2, 0);
                    this.connection.setOption((byte)0, 10);
                    this.connection.setOption((byte)1, 5);
                    this.connection.setOption((byte)3, 4064);
                    this.connection.setOption((byte)4, 4064);
                    
                    this.outputStream = this.connection.openOutputStream();
                    this.inputStream = this.connection.openInputStream();
                }
            }
            success = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        
        return success;
    }
    
    /**
     * Starts an OnlineFetchThread for the action and argument and returns without waiting for it.
     */
    public static void startBackground(String action, String arg) {
        new OnlineFetchThread(action, arg).start();
    }
    
    /**
     * A reply is four magic bytes, one flag byte where 0 means the body is compressed, a four-byte
     * big-endian length, and then the body. For example, "SDAT", flag 0 and length 120 read 120
     * bytes, add 120 to both received counters, and then decompress them. Any other header yields
     * null.
     */
    private byte[] readPacket(DataInputStream inputStream) throws IOException {
        boolean needsDecompress = false;
        byte[] data = null;
        byte[] hdr = new byte[4];
        
        // During a network test, a failed header read propagates so that sendSocket's catch can
        // fall back to another mode. Otherwise it is swallowed and null is returned.
        if (GameMain.sessionActive) {
            inputStream.readFully(hdr);
        } else {
            try {
                inputStream.readFully(hdr);
            } catch (Exception ex) {
                // In game state 112, when the server host begins with the session's host, the
                // login server is reconnected and the login is queued again before returning.
                if (GameMain.gameState == 112 && GameMain.serverHost.startsWith(GameMain.session.host)) {
                    GameMain.instance.reconnectLoginServer();
                    sendLogin();
                }
                GameMain.busy = false;
                ex.printStackTrace();
                return data;
            }
        }
        
        if (this.hasMagic(hdr)) {           
            if (this.hasMagic(hdr)) {
                // Any flag value other than 0, including -1 at end of stream, leaves the body as
                // received.
                needsDecompress = inputStream.read() == 0;
                int dataLen = inputStream.readInt();
                byte[] buffer = this.readBody(inputStream, dataLen);
                
                // The counters record the size on the wire, measured before decompression.
                SaveData.sessionBytesReceived += buffer.length;
                SaveData.bytesReceived += buffer.length;
                
                if (needsDecompress) {
                    buffer = Compression.decompress(buffer);
                }
                data = buffer;
            } else {
                data = null;
            }
        }
        
        return data;
    }
    
    /**
     * Loops because a single read may return fewer bytes than asked for. A length of 10000 is read
     * as chunks of at most 4096, such as 4096, 4096 and 1808. A negative length is rejected, and
     * an end of stream before the full length throws EOFException.
     */
    private byte[] readBody(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }
        // The initial capacity is capped at 4096, so a large declared length does not reserve
        // memory before any bytes arrive.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            body.write(chunk, 0, n);
            remaining -= n;
        }
        return body.toByteArray();
    }
    
    /**
     * Compares the first four bytes with dataMagic. It returns false for null or on the first
     * mismatch, and expects an array at least four bytes long.
     */
    private boolean hasMagic(byte[] h) {
        boolean hasIt = false;
        
        if (h != null) {
            int i = 0;
            while (i < dataMagic.length) {
                if (GameSocketClient.dataMagic[i] != h[i]) {
                    break;
                }
                ++i;
            }
            if (i == dataMagic.length) {
                hasIt = true;
            }
        }
        
        return hasIt;
    }
    
    /**
     * Clearing workerThread makes run's identity check fail, so the old thread leaves its loop
     * after the current pass. It does nothing when no worker has been created.
     */
    public void stopThread() {
        if (this.workerThread != null) {
            Thread.yield();
            this.stopRequested = true;
            this.workerThread = null;
        }
    }
    
    /**
     * Builds one frame from all queued messages. The frame is an optional prefix (clientType byte,
     * serviceType byte, "SOCK"), then "SDAT", the CRC32 of the payload as an int, the payload
     * length as a short, sessionName through writeUTF, and the payload. It returns null when the
     * queue is empty or encoding fails.
     */
    public byte[] encodePending() {
        int i = 0;
        byte[] encoded = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;
        
        try {
            this.awaitingResponse = false;
            // Runs before the emptiness check, so the heartbeat and position messages it queues
            // travel in this same frame.
            this.checkHeartbeat();
            
            if (!this.pendingMessages.isEmpty()) {
                out = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(out);
                
                switch (this.state) {
                    case 1:
                    case 3:
                        dataOut.writeByte(this.clientType);
                        dataOut.writeByte(this.serviceType);
                        dataOut.write(GameSocketClient.sockMagic);
                        break;
                    case 2:
                        if (!this.secureChannel) {
                            dataOut.writeByte(this.clientType);
                            dataOut.writeByte(this.serviceType);
                            dataOut.write(GameSocketClient.sockMagic);
                        }
                        break;
                }
                
                ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                byte[] payload = null;
                int count = this.pendingMessages.size(); // what the game thread queues meanwhile waits for the next frame
                
                try {
                    // The payload starts with the message count. Each message follows as a
                    // two-byte length and then its bytes. One message of a 2-byte id plus a 4-byte
                    // int gives 00 01, 00 04 and 6 bytes, a payload of 10.
                    this.writeShort(dataBuffer, count);
                    
                    for (i = 0; i < count; ++i) {
                        byte[] message = (byte[])this.pendingMessages.elementAt(i);
                        
                        // The length excludes the two-byte packet id that beginPacket put at the
                        // front of every message.
                        this.writeShort(dataBuffer, message.length - 2);
                        dataBuffer.write(message);
                    }
                    
                    payload = dataBuffer.toByteArray();
                    dataBuffer.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (dataBuffer != null) {
                        try {
                            dataBuffer.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                
                // Removes exactly the messages that were encoded, taken from the front, so
                // messages appended meanwhile stay queued.
                while (count-- > 0) {
                    this.pendingMessages.removeElementAt(0);
                }
                dataOut.write(GameSocketClient.dataMagic);
                dataOut.writeInt(GeneralUtil.crc32Int(payload, 0, payload.length));
                dataOut.writeShort(payload.length);
                dataOut.writeUTF(this.sessionName);
                dataOut.write(payload);
                dataOut.flush();
                
                out.flush();
                encoded = out.toByteArray();
                // Only a frame that was actually built resets the idle clock used by
                // checkHeartbeat.
                this.lastActivityTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            encoded = null;
        } finally {
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return encoded;
    }
    
    /**
     * Returns a buffer that already holds the id as a big-endian short, and records the id and a
     * running count in GameMain. Nothing is sent until the caller hands the buffer to flushPacket.
     */
    public ByteArrayOutputStream beginPacket(int packetId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        this.writeShort(out, packetId);
        GameMain.lastPacketType = packetId;
        ++GameMain.packetCounter;
        return out;
    }
    
    /**
     * Forces socket mode and queues a bare 4824 message. sessionActive makes the next sendSocket
     * or postRequest report the outcome, and a socket failure makes sendSocket retry the test in
     * state 0.
     */
    public void sendNetworkTest() {
        this.setState(1);
        this.flushPacket(this.beginPacket(4824));
        GameMain.sessionActive = true;
    }
    
    public void sendStatus(byte action) {
        // The layout is the action byte followed by the current id as an int.
        ByteArrayOutputStream out = this.beginPacket(2201);
        this.writeByte(out, action);
        this.writeInt(out, GameMain.currentId);
        this.flushPacket(out);
    }
    
    public void sendPortal(byte action, byte direction) {
        // The layout is the current id first and then the action byte, the reverse of sendStatus.
        // The player's actions and movement are cleared locally right after queueing.
        ByteArrayOutputStream out = this.beginPacket(2200);
        this.writeInt(out, GameMain.currentId);
        this.writeByte(out, action);
        this.flushPacket(out);
        GameMain.player.clearActions();
        GameMain.player.stopMovement();
    }
    
    /**
     * Acts only when skillCount for skillId is positive. Every skill with the same group and type
     * has its cooldown raised to skillId's maximum, never lowered. With a maximum of 30, a
     * cooldown of 10 becomes 30 and one of 40 stays.
     */
    void sendTargetAction(byte skillId, int targetX, int targetY) {
        if (this.game.skillCount[skillId] > 0) {
            for (int i = 0; i < this.game.skillCooldown.length; ++i) {
                if (this.game.skillGroup[i] == this.game.skillGroup[skillId]) {
                    if (this.game.skillType[i] == this.game.skillType[skillId]) {
                        if (this.game.skillCooldown[i] < this.game.skillMaxCooldown[skillId]) {
                            this.game.skillCooldown[i] = this.game.skillMaxCooldown[skillId];
                        }
                    }
                }
            }
            GameMain.log("第" + skillId + "个:冷却时间: " + this.game.skillCooldown[skillId] + ",范围: " + this.game.skillRange[skillId] + ",目标类型: " + this.game.skillTargetType[skillId]);
            
            ByteArrayOutputStream out = this.beginPacket(3453);
            this.writeByte(out, skillId);
            // targetX goes out as a single byte, while targetY is a full int.
            this.writeByte(out, (byte)targetX);
            this.writeInt(out, targetY);
            this.flushPacket(out);
        }
    }

    /** Asks for a resource the client lacks (5000): its type as PacketReader.readResource reads it, and its id. */
    void requestResource(int type, int id) {
        ByteArrayOutputStream out = this.beginPacket(5000);
        this.writeString(out, GameMain.deviceId);
        this.writeByte(out, type);
        this.writeInt(out, id);
        this.flushPacket(out);
    }
    
    public void sendAttackAction(int action, int x, int y) {
        // The layout is action as a byte, x as an int and y as a byte.
        ByteArrayOutputStream out = this.beginPacket(2501);
        this.writeByte(out, action);
        this.writeInt(out, x);
        this.writeByte(out, y);
        this.flushPacket(out);
        GameMain.log("攻击动作: ----------------------  " + action + ", " + x + "," + y);
    }

    /**
     * Always records the title, logs the message and stops loading, and shows the message only
     * when resetState is true. Progress ends at 100 in game state 1 and at 0 in any other state.
     */
    protected void showError(int errorCode, String msg, String title, boolean resetState) {
        if (resetState) {
            this.game.showMessage(msg, (byte)0);
        }
        
        this.game.errorTitle = title;
        GameMain.log(msg);
        GameLoader.loading = false;
        
        if (1 == GameMain.gameState) {
            GameLoader.progress = 100;
        } else {
            GameLoader.progress = 0;
        }
    }
    
    public void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Always marks the game busy and forwards the whole request as packet 2206 through target.
     * substring(3) removes the leading "S:1", so "S:12100&h~7" yields code 2100 with the argument
     * "h~7", while "S:12113&0&5" yields 2113 and is only forwarded.
     */
    public void handleGeneralRequest(GameSocketClient target, String request) {
        GameMain.busy = true;
        GameMain.log("通用request = " + request);
        
        if (request.indexOf("S:1") >= 0) {
            String[] parts = TextUtil.split(request.substring(3, request.length()), "&");
            
            if (parts != null) {
                switch (Integer.parseInt(parts[0])) {
                    case 2100:
                        if (parts.length >= 2) {
                            // Code 2100 moves this client off its socket and onto the address in
                            // the second field. The socket is closed, the worker is stopped, and
                            // target parses the new address, which restarts the connection if a
                            // '~' port is present.
                            this.secureChannel = false;
                            
                            try {
                                if (this.connection != null) {
                                    this.connection.close();
                                }
                                this.connection = null;
                                this.stopThread();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            boolean success = target.parseAddress(parts[1]);
                            // Without a '~' part, parseAddress starts nothing and returns false,
                            // so busy is released here.
                            if (!success) {
                                GameMain.busy = false;
                            }
                        }
                        break;
                }
            }
        }
        
        GameMain.log("通用上发：  " + request);
        ByteArrayOutputStream out = target.beginPacket(2206);
        target.writeString(out, request);
        target.flushPacket(out);
    }
    
    /**
     * Queues the finished bytes for the next frame and adds their unframed size to both sent
     * counters; a null buffer is ignored.
     */
    public void flushPacket(ByteArrayOutputStream out) {
        if (out != null) {
            try {
                out.flush();
                byte[] data = out.toByteArray();
                
                if (data != null) {
                    this.pendingMessages.addElement(data);
                    SaveData.sessionBytesSent += data.length;
                    SaveData.bytesSent += data.length;
                }
                
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only the low 8 bits are written, so 300 goes out as 0x2C.
     */
    public void writeByte(ByteArrayOutputStream out, int value) {
        int b = value & 0xFF;
        try {
            out.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes eight bytes, most significant first; for example 1 becomes seven zero bytes followed
     * by 01.
     */
    public void writeLong(ByteArrayOutputStream out, long value) {
        int i = 7;
        while (i >= 0) {
            int b = (int)(value >> i * 8) & 0xFF;
            try {
                out.write(b);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            --i;
        }
    }
    
    /**
     * Writes a two-byte byte count followed by the UTF-8 bytes. When the conversion yields null,
     * nothing is written at all, not even the length.
     */
    public void writeString(ByteArrayOutputStream out, String text) {
        try {
            byte[] utf8 = GeneralUtil.toUtf8Bytes(text);
            
            if (utf8 != null) {
                this.writeShort(out, utf8.length);
                out.write(utf8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void sendGuildCreate(String message) {
        ByteArrayOutputStream out = this.beginPacket(3480);
        this.writeString(out, message);
        this.flushPacket(out);
        this.game.refresh();
    }
    
    void sendName(String name, boolean partnerFlag) {
        // The layout is the session name, the new name, the server id byte and the partner flag
        // byte.
        ByteArrayOutputStream out = this.beginPacket(2104);
        this.writeString(out, this.getName());
        this.writeString(out, name);
        SaveData.lastCharacterName = name;
        SaveData.savePlayer(); // the last character used, for quick enter at the next start
        this.writeByte(out, this.serverId);
        this.writeByte(out, partnerFlag ? 1 : 0);
        GameMain.log("++++++++++>>>>" + this.getName() + ",  " + name + ", " + this.serverId);
        this.flushPacket(out);
    }
    
    public void sendTalk(Npc npc) {
        // Marks busy before queueing. The layout is the current id as an int, the NPC's item id as
        // a short and its layer as a byte.
        GameMain.busy = true;
        ByteArrayOutputStream out = this.beginPacket(2208);
        this.writeInt(out, GameMain.currentId);
        this.writeShort(out, npc.itemId);
        this.writeByte(out, npc.layer);
        this.flushPacket(out);
    }
    
    public void sendShort(short value) {
        ByteArrayOutputStream out = this.beginPacket(3512);
        this.writeShort(out, value);
        this.flushPacket(out);
    }

    /**
     * Always starts with the party name. When all is true, it writes statValues 0 and 2, then six
     * levels, each followed by its name only when the level is positive. Otherwise it writes a
     * single zero int and six zero levels, with no names.
     */
    void sendStats(boolean all) {
        ByteArrayOutputStream out = this.beginPacket(3102);
        this.writeString(out, this.game.partyName);
        
        if (all) {
            this.writeInt(out, this.game.statValues[0]);
            this.writeInt(out, this.game.statValues[2]);
            
            for (int i = 0; i < 6; ++i) {
                this.writeInt(out, this.game.statLevels[i]);
                
                if (this.game.statLevels[i] > 0) {
                    this.writeString(out, this.game.statNames[i]);
                }
            }
        } else {
            this.writeInt(out, 0);
            
            for (int i = 0; i < 6; ++i) {
                this.writeInt(out, 0);
            }
        }
        
        this.flushPacket(out);
    }
    
    /**
     * Posts the frame as the request body and decodes the reply with readPacket. It returns null
     * when no host is set or the exchange fails. In state 2 the request goes to the proxy, with
     * the real host in X-Online-Host.
     */
    public byte[] postRequest(byte[] data) {
        byte[] result = null;
        
        if (this.host == null) {
            return result;
        }
        
        HttpConnection conn = null;
        OutputStream out = null;
        DataInputStream in = null;
        boolean connectionFailed = false;
        
        try {
            // state 2 goes through the carrier's WAP proxy
            boolean useProxy = this.state == 2;
            String url = useProxy ? "http://" + System.getProperty("game.proxy", "10.0.0.172:80") : "http://" + this.host;
            
            conn = (HttpConnection)ConnectionFactory.open(url, 3, true);
            conn.setMethod("POST");
            
            String userAgent = System.getProperty("microedition.platform");
            conn.setHeader("User-Agent", userAgent);
            conn.setHeader("Connection", "close");
            conn.setHeader("Content-Type", "application/octet-stream");
            
            if (useProxy) {
                conn.setHeader("X-Online-Host", this.host);
            }
            
            out = conn.openOutputStream();
            out.write(data);
            out.flush();
            
            if (out != null) {
                out.close();
            }
            
            // The response code only forces the request to complete before the body is read; its
            // value is not checked.
            conn.getResponseCode();
            this.awaitingResponse = true;
            
            in = conn.openDataInputStream();
            result = this.readPacket(in);
            
            // An empty reply waits one second and retries through recursion once. The nested call
            // finds retryFlag set, so it does not recurse again and resets the flag instead.
            if (result == null) {
                Thread.sleep(1000L);
                
                if (!this.retryFlag) {
                    this.retryFlag = true;
                    result = this.postRequest(data);
                } else {
                    this.retryFlag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            connectionFailed = true;
            result = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            
            // Reports a network test, started by sendNetworkTest, once and then clears the flag.
            // On success it shows the mode name for the current state, moves state 0 to 2, saves
            // the configuration and restarts the worker through reset. On failure it shows a
            // type-7 message.
            if (GameMain.sessionActive) {
                GameMain.sessionActive = false;
                
                if (!connectionFailed) {
                    this.game.showMessage(
                        UiStrings.networkSuccessMessages[0] + 
                        UiStrings.connectionModes[this.getState()] + 
                        UiStrings.networkSuccessMessages[1], 
                        (byte)0
                    );
                    
                    if (this.getState() == 0) {
                        this.setState(2);
                    }
                    
                    SaveData.saveConfig(false);
                    this.reset();
                } else {
                    this.game.showMessage(
                        "Sever đang được bảo trì, hoặc bị lỗi, bạn có thể chọn hỗ trợ để kiểm tra nguyên nhân và giải quyết vấn đề lỗi mạng.",
                        (byte)7
                    );
                }
            }
        }
        
        return result;
    }
    
    /**
     * Closes output, then input, then the connection. The connection reference is cleared even if
     * a close throws.
     */
    public void closeConnection() {
        if (this.connection != null) {
            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }
                
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
                
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        this.connection = null;
    }

    void sendFlag(byte flagValue) {
        ByteArrayOutputStream out = this.beginPacket(3103);
        this.writeByte(out, flagValue);
        this.flushPacket(out);
    }

    void sendLevel(int levelId) {
        GameMain.busy = true;
        // Packs region and subregion into one byte as region * 8 + subregion; for example, region
        // 2 and subregion 3 give 19.
        byte mapPos = (byte)(this.game.mapRegion * 8 + this.game.mapSubRegion);
        ByteArrayOutputStream out = this.beginPacket(3452);
        this.writeByte(out, mapPos);
        this.writeByte(out, this.game.mapCell);
        this.writeInt(out, levelId);
        this.flushPacket(out);
    }
    
    /**
     * Acts only for positive ids. Each entry whose skillCount equals skillId and whose type is 4
     * has its cooldown reset to its own maximum, and then packet 3525 is queued.
     */
    void sendSlotAction(int skillId, int target, int x) {
        if (skillId > 0) {
            for (int i = 0; i < this.game.skillCooldown.length; ++i) {
                if (this.game.skillCount[i] == skillId && this.game.skillType[i] == 4) {
                    this.game.skillCooldown[i] = this.game.skillMaxCooldown[i];
                }
            }
            
            ByteArrayOutputStream out = this.beginPacket(3525);
            this.writeInt(out, skillId);
            this.writeByte(out, (byte)target);
            this.writeInt(out, x);
            this.flushPacket(out);
        }
    }
    
    /**
     * The mode byte 0 followed by the eight settings bytes; sendSettingsMode1 sends mode 1 and
     * leaves busy untouched.
     */
    public void sendSettings(long settings) {
        GameMain.busy = true;
        ByteArrayOutputStream out = this.beginPacket(3801);
        this.writeByte(out, 0);
        this.writeLong(out, settings);
        this.flushPacket(out);
    }
    
    /**
     * Writes four bytes, most significant first; for example 258 becomes 00 00 01 02.
     */
    public void writeInt(ByteArrayOutputStream out, int value) {
        int i = 3;
        while (i >= 0) {
            int b = value >> i * 8 & 0xFF;
            try {
                out.write(b);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            --i;
        }
    }
    
    public void sendGuildNotice(String data) {
        ByteArrayOutputStream out = this.beginPacket(3490);
        this.writeString(out, data);
        this.flushPacket(out);
        this.game.refresh();
    }
    
    void sendRoomRequest(String roomName, String roomId) {
        GameMain.busy = true;
        // Marks busy. Only the room name and the server id byte are written.
        ByteArrayOutputStream out = this.beginPacket(2102);
        this.writeString(out, roomName);
        this.writeByte(out, this.serverId);

        this.flushPacket(out);
    }

    /**
     * Writes the frame to the socket and then blocks until one reply has been read from the same
     * stream. It returns null after any failure.
     */
    public byte[] sendSocket(byte[] data) {
        byte[] result = null;
        boolean connectionFailed = false;
        
        try {
            this.ensureConnection();
            
            if (data != null && this.outputStream != null) {
                this.outputStream.write(data);
                this.awaitingResponse = true;
                this.outputStream.flush();
            }
            
            result = this.readPacket(this.inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // reset empties the queue before the fallback test is queued; done in the other order,
            // the 4824 message would be wiped.
            this.reset();
            connectionFailed = true;
            
            // A network test that fails over the socket switches to state 0, so the next pass
            // repeats the test as a direct HTTP post.
            if (GameMain.sessionActive && this.getState() == 1) {
                this.setState(0);
                this.flushPacket(this.beginPacket(4824));
            }
            
            return null;
        } finally {
            // Runs after the catch's early return too, but then connectionFailed is set and
            // nothing is reported. On success it matches postRequest's report, except that it does
            // not save the configuration.
            if (GameMain.sessionActive) {
                if (!connectionFailed) {
                    this.game.showMessage(
                        UiStrings.networkSuccessMessages[0] + 
                        UiStrings.connectionModes[this.getState()] + 
                        UiStrings.networkSuccessMessages[1], 
                        (byte)0
                    );
                    
                    if (this.getState() == 0) {
                        this.setState(2);
                    }
                    
                    GameMain.sessionActive = false;
                    this.reset();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Maps the stored mode 3 to 1 and 5 to 2; every other value gives 0.
     */
    public int getMode() {
        int modeValue = 0;
        
        switch (this.mode) {
            case 3:
                modeValue = 1;
                break;
            case 5:
                modeValue = 2;
                break;
        }
        
        return modeValue;
    }
    
    /**
     * Reverses getMode: 0, 1 and 2 become 1, 3 and 5, and any other value gives 0.
     */
    public int modeToCode(byte modeValue) {
        int code = 0;
        
        switch (modeValue) {
            case 0:
                code = 1;
                break;
            case 1:
                code = 3;
                break;
            case 2:
                code = 5;
                break;
        }
        
        return code;
    }

    void sendRequestInt(int value) {
        // Code 2113 is not 2100, so the request is only forwarded. The loader is then told whether
        // the value was zero.
        this.handleGeneralRequest(this, "S:12113&0&" + value);
        GameLoader.handlePacket(value == 0, GameLoader.loadState, true, true, null);
    }
    
    public void sendSettingsMode1(long settings) {
        ByteArrayOutputStream out = this.beginPacket(3801);
        this.writeByte(out, 1);
        this.writeLong(out, settings);
        this.flushPacket(out);
    }
    
    /**
     * Only the low 16 bits are kept, high byte first; for example 300 becomes 01 2C.
     */
    public void writeShort(ByteArrayOutputStream out, int value) {
        int i = 1;
        while (i >= 0) {
            int b = value >> i * 8 & 0xFF;
            try {
                out.write(b);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            --i;
        }
    }
    
    public void sendCommand(String command) {
        this.handleGeneralRequest(this, "S:13005&0&" + command);
    }

    public byte getState() {
        return this.state;
    }
    
    /**
     * States outside 0 to 3 are stored but keep whatever timeout was set before.
     */
    public void setState(int state) {
        this.state = (byte)state;
        
        switch (this.state) {
            case 0:
                this.timeout = 2000;
                break;
            case 1:
            case 2:
            case 3:
                this.timeout = 1000;
                break;
        }
    }
    
    public void sendSpecial(String data) {
        this.handleGeneralRequest(this, "S:13016&3&" + data);
    }

    public String getName() {
        return this.sessionName;
    }
    
    public void sendCmd(String cmd) {
        this.handleGeneralRequest(this, "S:13015&" + cmd);
    }

    /**
     * An exception thrown here makes run call reset and showError with the exception's message.
     */
    public abstract void onPoll() throws IOException;
    
    public void sendTradeUnlock(String text) {
        ByteArrayOutputStream out = this.beginPacket(4823);
        this.writeInt(out, 1);
        this.writeString(out, text);
        this.flushPacket(out);
    }
    
    /**
     * Runs on both the game and the worker thread. Because stopThread clears workerThread,
     * startConnection then creates and starts a new thread, and a worker that called reset exits
     * at its next loop check.
     */
    public void reset() {
        try {
            this.closeConnection();
            this.stopThread();
            GameMain.busy = false;
            this.pendingMessages.removeAllElements();
            this.receivedMessages.removeAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.startConnection();
    }
    
    void sendQuery(String query) {
        // Marks busy; the layout is the query followed by the server id byte.
        GameMain.busy = true;
        ByteArrayOutputStream out = this.beginPacket(2112);
        this.writeString(out, query);
        this.writeByte(out, this.serverId);
        this.flushPacket(out);
    }
    
    /**
     * With a non-empty session name and GameMain.connected set, it queues a position update (when
     * one is due) and a keepalive here, plus a 9104 message on GameMain.session, which may be
     * another instance.
     */
    public void checkHeartbeat() {
        if (this.game != null && this.sessionName != null && !this.sessionName.equals("") && GameMain.connected) {
            this.sendUpdate();
            this.sendKeepAlive();
            
            ByteArrayOutputStream out = GameMain.session.beginPacket(9104);
            GameMain.session.writeByte(out, 0);
            GameMain.session.flushPacket(out);
        }
        
        // Queues 9204 when nothing is pending, at least 30 s have passed since the last frame and
        // a session name is set. Because the block above always queues a keepalive when connected,
        // this happens only while GameMain.connected is false.
        if (this.pendingMessages.isEmpty() && this.lastActivityTime > 0L) {
            long currentTime = System.currentTimeMillis();
            
            if (this.sessionName != null && !this.sessionName.equals("") && currentTime - this.lastActivityTime >= 30000L) {
                this.flushPacket(this.beginPacket(9204));
            }
        }
    }
    
    /**
     * Parses "host^a,b,c~service". For "h:1^1,2,3~7", host is "h:1", hostParams holds 1, 2 and 3,
     * serviceType is 7, and the worker is started. A '^' list must hold at least three numbers,
     * and without '~' the method returns false and starts nothing.
     */
    public boolean parseAddress(String serverAddress) {
        boolean success = false;
        int paramIdx = serverAddress.indexOf("^");
        int portIdx = serverAddress.indexOf("~");
        int hostEnd = portIdx != -1 ? portIdx : serverAddress.length();
        
        if (paramIdx != -1) {
            String paramStr = serverAddress.substring(paramIdx + 1, hostEnd);
            String[] params = TextUtil.split(paramStr, ",");
            
            this.hostParams = new byte[params.length];
            this.hostParams[0] = Byte.parseByte(params[0]);
            this.hostParams[1] = Byte.parseByte(params[1]);
            this.hostParams[2] = Byte.parseByte(params[2]);
            
            this.host = serverAddress.substring(0, paramIdx);
        } else {
            this.host = serverAddress.substring(0, hostEnd);
        }
        
        if (portIdx != -1) {
            String portStr = serverAddress.substring(portIdx + 1, serverAddress.length());
            this.serviceType = Integer.parseInt(portStr);
            this.startConnection();
            success = true;
        }
        
        return success;
    }

    void sendStatsRequest() {
        GameMain.busy = true;
        ByteArrayOutputStream out = this.beginPacket(3200);
        // Sends the literal "0", the three info fields, and then three numbers written as decimal
        // strings rather than ints.
        this.writeString(out, "0");
        this.writeString(out, this.game.infoFields[0]);
        this.writeString(out, this.game.infoFields[1]);
        this.writeString(out, this.game.infoFields[2]);
        this.writeString(out, "" + this.game.statValues[0]);
        this.writeString(out, "" + this.game.statLevels[0]);
        this.writeString(out, "" + this.game.infoCounts[0]);
        this.flushPacket(out);
    }

    void sendSession() {
        ByteArrayOutputStream out = this.beginPacket(2101);
        this.writeString(out, this.sessionName);
        this.writeString(out, this.game.loginName);
        this.writeString(out, this.game.account.userId);
        this.writeString(out, this.game.account.userPassword);
        this.writeByte(out, 0);
        // Records the login name as the last character but, unlike sendName, does not save it.
        SaveData.lastCharacterName = this.game.loginName;
        this.writeByte(out, this.serverId);
        this.flushPacket(out);
    }
    
    public void sendVersion() {
        ByteArrayOutputStream out = this.beginPacket(2105);
        this.writeString(out, GameMain.deviceId);
        // Screen width and height go out as shorts after the device id.
        this.writeShort(out, GameMain.screenWidth);
        this.writeShort(out, GameMain.screenHeight);
        this.flushPacket(out);
    }

    public void sendProfile() {
        ByteArrayOutputStream out = this.beginPacket(2110);
        this.writeString(out, this.game.menu.choiceA.getValue());
        this.writeString(out, this.game.menu.primaryField.getText().trim());
        this.writeString(out, this.game.menu.choiceB.getValue());
        // secondaryField must hold an integer. Otherwise parseInt throws before flushPacket and
        // nothing is queued.
        this.writeInt(out, Integer.parseInt(this.game.menu.secondaryField.getText().trim()));
        this.writeString(out, this.game.menu.choiceC.getValue());
        this.writeString(out, this.game.menu.choiceD.getValue());
        this.writeString(out, this.game.menu.choiceE.getValue());
        this.writeString(out, this.game.menu.quinaryField.getText().trim());
        this.writeString(out, this.game.menu.quaternaryField.getText().trim());
        this.writeString(out, this.game.menu.tertiaryField.getText().trim());
        this.flushPacket(out);
    }
    
    public void sendLogout() {
        // Resets loader progress to 0 and sends only the session name.
        GameLoader.setProgress(0);
        ByteArrayOutputStream out = this.beginPacket(2115);
        this.writeString(out, this.sessionName);
        this.flushPacket(out);
    }
    
    public void sendPing() {
        ByteArrayOutputStream out = this.beginPacket(2209);
        this.writeByte(out, 0);
        this.flushPacket(out);
    }
    
    public void sendReady() {
        GameMain.busy = true;
        this.flushPacket(this.beginPacket(2213));
    }
    
    public void sendKeepAlive() {
        this.flushPacket(this.beginPacket(2205));
    }
    
    /**
     * Sends a position only when the loader is neither ready nor loading, the game is not busy, is
     * connected and is not in a menu, and the player has moved. Clearing moved afterward holds
     * back the next update until there is new movement.
     */
    public void sendUpdate() {
        if (!GameLoader.ready && !GameLoader.loading) {
            if (!GameMain.busy && GameMain.connected) {
                if (!GameMain.inMenu && GameMain.player.moved) {
                    ByteArrayOutputStream out = this.beginPacket(2204);
                    // Scales pixels to units of tileSize / 16; with a tileSize of 24, posX 48
                    // becomes 48 * 16 / 24 = 32.
                    int x = GameMain.player.posX * 16 / TileMap.tileSize;
                    int y = GameMain.player.posY * 16 / TileMap.tileSize;
                    this.writeShort(out, x);
                    this.writeShort(out, y);
                    this.writeByte(out, GameMain.player.direction);
                    this.writeByte(out, GameMain.player.blocked ? 1 : 0);
                    this.writeByte(out, GameMain.frameTime);
                    this.flushPacket(out);
                    GameMain.player.moved = false;
                }
            }
        }
    }
    
    void sendSpawn() {
        ByteArrayOutputStream out = this.beginPacket(2224);
        // Uses the same position scaling as sendUpdate, but is sent without any guard.
        int x = GameMain.player.posX * 16 / TileMap.tileSize;
        int y = GameMain.player.posY * 16 / TileMap.tileSize;
        this.writeShort(out, x);
        this.writeShort(out, y);
        this.flushPacket(out);
    }
    
    void sendSpiritPoints() {
        GameMain.busy = true;
        ByteArrayOutputStream out = this.beginPacket(4506);
        // Stat 5 goes first, followed by stats 1 through 4 in order.
        this.writeInt(out, this.game.playerStats[5]);
        
        for (int i = 1; i < 5; ++i) {
            this.writeInt(out, this.game.playerStats[i]);
        }
        
        this.flushPacket(out);
    }
    
    public void sendRegister() {
        // Sent through GameMain.session rather than this instance, so the 2206 message joins that
        // client's queue.
        this.handleGeneralRequest(GameMain.session, "S:14300&0&0&0&0&0&0&0& &" + GameMain.clientVersionCode + "&" + GameMain.accountName);
    }
    
    public void sendLoginInfo() {
        ByteArrayOutputStream out = this.beginPacket(1000);
        this.writeString(out, this.sessionName);
        this.writeString(out, "6.01");
        this.writeInt(out, GameMain.clientVersionCode);
        this.writeString(out, GameMain.deviceName);
        this.writeByte(out, this.state);
        // The saved guild, server and character follow only when pendingSave is set, and the flag
        // is cleared once they are queued.
        this.writeByte(out, GameMain.pendingSave ? 1 : 0);
        
        if (GameMain.pendingSave) {
            this.writeString(out, SaveData.guildName);
            this.writeInt(out, SaveData.lastServerId);
            this.writeString(out, SaveData.lastCharacterName);
        }
        
        this.flushPacket(out);
        GameMain.pendingSave = false;
    }
    
    void sendLogin() {
        // Setting secureChannel makes later state-2 frames go by POST without the socket prefix.
        this.secureChannel = true;
        ByteArrayOutputStream out = this.beginPacket(2001);
        this.writeString(out, SaveData.playerName);
        this.writeString(out, SaveData.password);
        // Falls back to 0 when there is no code table or the saved account type lies outside it.
        this.writeByte(out, GameMain.accountTypeCodes != null && SaveData.accountType < GameMain.accountTypeCodes.length ? GameMain.accountTypeCodes[SaveData.accountType] : 0);
        this.flushPacket(out);
    }
    
    public void sendAuth() {
        ByteArrayOutputStream out = this.beginPacket(2002);
        this.writeString(out, this.getName());
        this.flushPacket(out);
    }
    
    public void sendAccount() {
        ByteArrayOutputStream out = this.beginPacket(2004);
        this.writeString(out, this.game.menu.primaryField.getText().trim());
        this.writeString(out, this.game.menu.secondaryField.getText().trim());
        this.writeString(out, this.game.menu.tertiaryField.getText().trim());
        this.flushPacket(out);
    }
    
    public void sendSignIn() {
        ByteArrayOutputStream out = this.beginPacket(2000);
        this.writeString(out, this.game.menu.primaryField.getText().trim());
        this.writeString(out, this.game.menu.secondaryField.getText().trim());
        this.writeString(out, GameMain.deviceName);
        this.writeString(out, GameMain.accountName);
        this.writeString(out, "");
        this.flushPacket(out);
    }
    
    /**
     * Closes any open socket and clears stopRequested, creating the worker only when none exists
     * and starting it only if it is not already running.
     */
    public void startConnection() {
        try {
            this.closeConnection();
            this.stopRequested = false;
            
            if (this.workerThread == null) {
                this.workerThread = new Thread(this);
            }
            
            if (!this.workerThread.isAlive()) {
                this.workerThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void run() {
        // The loop runs only while the current thread is the designated worker, so stopThread or
        // reset ends it after the current pass.
        while (Thread.currentThread() == this.workerThread) {
            // Encoding happens before the stop check, so messages are taken from the queue even on
            // passes that only sleep.
            byte[] request = this.encodePending();
            byte[] response = null;
            long startTime = System.currentTimeMillis();
            
            if (this.stopRequested) {
                this.sleepQuietly(1000L);
            } else {
                try {
                    switch (this.state) {
                        case 0:
                            if (request != null) {
                                response = this.postRequest(request);
                            }
                            break;
                            
                        case 1:
                        case 2:
                        case 3:
                            if (request != null) {
                                // Secure state 2 uses the HTTP path; an insecure state 2 falls
                                // through to the socket like states 1 and 3.
                                if (this.secureChannel && this.state == 2) {
                                    response = this.postRequest(request);
                                } else {
                                    response = this.sendSocket(request);
                                }
                            }
                            break;
                    }
                    
                    if (response != null) {
                        this.awaitingResponse = false;
                        this.receivedMessages.addElement(response);
                    }
                    
                    try {
                        this.onPoll();
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.reset();
                        this.showError(200, e.getMessage(), "", false);
                    }
                    
                    synchronized (this) {
                        // Waits out the rest of the timeout: with 1000 ms and a pass that took 300
                        // ms, it waits 700 ms. A notify on this instance ends the wait early.
                        long elapsed = this.timeout - (System.currentTimeMillis() - startTime);
                        
                        if (elapsed > 0L) {
                            this.wait(elapsed);
                        } else {
                            Thread.yield();
                        }
                    }
                    
                    GameSocketClient.idleCounter = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.reset();
                } finally {
                    this.awaitingResponse = false;
                }
            }
        }
    }
}
