/*
 * Turns queued server frames into game state and builds a few outgoing requests. onPoll takes
 * frames off receivedMessages one at a time under that list's lock. Each frame holds a count
 * followed by length-prefixed messages, and each message body is handed with its id to dispatch.
 * dispatch reads every body in the server's field order and writes into shared GameMain state: the
 * player, the id map and entity vector, the menus and the map data. findUnit resolves the
 * role-and-id pairs that some messages carry. The send methods fill a packet from the parent's
 * beginPacket in the order the server reads it, then hand it to flushPacket.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MessageHandler extends GameSocketClient
{
    // reply ids: the id of the request that asks for the content, 9500 and up for what the server sends unasked
    public static final int CHARACTER_LIST = 2001;
    /**
     * Only CHANGE_PASSWORD and CREATE_CHARACTER go out as packet ids from the send methods below;
     * dispatch matches the others against incoming ids.
     */
    public static final int CHANGE_PASSWORD = 2003;
    public static final int MAP_HEADER = 2104;
    public static final int CREATE_CHARACTER = 2107;
    public static final int MOVE = 2204;
    public static final int PAGE = 2206;
    public static final int WORLD = 2201;
    public static final int ACTION = 2501;
    public static final int CHAT = 2601;
    public static final int POINTS = 2114;
    public static final int SPIRIT = 4506;
    public static final int RECHARGE = 14300;
    public static final int AUTO_SETTINGS = 2134;
    public static final int RESOURCE = 5000;
    public static final int NOTICE = 9500;
    public static final int INITIAL = 9501;
    public static final int STATS = 9502;
    public static final int SKILLS = 9503;
    public static final int OWN_ACTION = 9504;
    public static final int PATH_POINTS = 9505;
    public static final int MENU = 9506;
    public static final int QUICK_MENU = 9507;
    public static final int PLAYER = 9508;
    public static final int PLAYER_LEFT = 9509;
    public static final int MONSTER_STATE = 9510;
    public static final int MONSTER_MOVE = 9511;
    public static final int EFFECT = 9512;
    public static final int RESOURCES = 9513;
    public static final int AUTO_TARGET = 9514;
    public static final int PORTALS = 9515;
    
    public MessageHandler(String serverAddress, int serverId, int clientType) {
        super(serverAddress, serverId, clientType);
    }
    
    @Override
    public void onPoll() throws IOException {
        while (true) {
            byte[] frame;
            // The lock covers only the removal; parsing happens after it is released, so the list
            // is not held while messages are handled.
            synchronized (this.receivedMessages) {
                if (this.receivedMessages.isEmpty()) {
                    break;
                }
                frame = (byte[])this.receivedMessages.remove(0);
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
            
            try {
                // Frame layout: an unsigned 16-bit message count, then for each message an
                // unsigned 16-bit body length, an unsigned 16-bit id and the body. For example,
                // bytes 00 01 00 02 07 D1 xx yy are one message with id 2001 and a two-byte body.
                int count = in.readUnsignedShort();
                
                for (int i = 0; i < count; ++i) {
                    int length = in.readUnsignedShort();
                    int id = in.readUnsignedShort();
                    byte[] body = new byte[length];
                    // A length that runs past the end of the frame makes readFully throw
                    // EOFException, which leaves onPoll. The finally block still runs, and any
                    // frames still queued wait for the next poll.
                    in.readFully(body);
                    
                    try {
                        // Each body gets its own stream, so a handler that reads less than its
                        // body, or skips fields because its unit is missing, cannot shift the next
                        // message's header.
                        this.dispatch(id, body, new DataInputStream(new ByteArrayInputStream(body)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameMain.log("message " + id + ": " + e);
                    }
                }
            } finally {
                // Cleared after every frame, including one whose parsing threw.
                GameMain.busy = false;
                GameMain.waitingResponse = false;
            }
        }
    }
    
    /**
     * Ids not listed here are ignored; onPoll has already consumed their bodies.
     */
    private void dispatch(int id, byte[] body, DataInputStream dis) throws IOException {
        GameMain game = GameMain.instance;
        Unit unit;
        int n;
        
        switch (id) {
            case CHARACTER_LIST:
                this.sessionName = dis.readUTF();
                game.ui.menu.loadState(dis);
                break;
            case MAP_HEADER:
                GameLoader.pending = true;
                GameLoader.handlePacket(true, (byte)1, false, true, dis);
                break;
            case WORLD:
                GameLoader.handlePacket(true, (byte)4, false, true, dis);
                // body[0] is the first raw byte of the body, whatever handlePacket read. An empty
                // body throws here, and onPoll logs it.
                if (body[0] == 1) {
                    GameMain.connected = true;
                    game.changeState(4);
                }
                break;
            case RESOURCE:
                PacketReader.readResource(dis);
                break;
            case PAGE:
                game.pageManager.readPages(game, dis);
                game.changeState(21);
                break;
            case CHAT:
                game.chatBox.receiveMessage(dis);
                break;
            case MOVE:
                // GameMain.entries is keyed by the decimal string of an id, as in PLAYER and
                // PLAYER_LEFT.
                unit = (Unit)GameMain.entries.get("" + dis.readInt());
                if (unit != null) {
                    short x = dis.readShort();
                    short y = dis.readShort();
                    unit.moveTo(x, y, (byte)0);
                    unit.direction = dis.readByte();
                    unit.mode = 0;
                }
                break;
            case ACTION:
                // The role byte comes before the int id; findUnit decides how each role is
                // resolved.
                unit = this.findUnit(dis.readByte(), dis.readInt());
                if (unit != null) {
                    unit.readAction(dis);
                }
                break;
            case POINTS:
                game.ui.menu.loadPoints(dis);
                break;
            case SPIRIT:
                // i32 spirit id, i32 free points, 4 x i32 points, 6 x {i8 slot level (-1 closed), i32 skill, utf skill}, utf name, i32 growth cap, i32 aptitude
                game.playerStats[5] = game.spiritGrowth[0] = game.spiritSkills[0] = game.spiritAptitude[0] = dis.readInt();
                game.playerStats[0] = game.skillLevels[7] = dis.readInt();
                // Index 0 of spiritGrowth, spiritSkills and spiritAptitude holds the first int
                // read above. The four points therefore fill indices 1 to 4 and the six slots
                // indices 1 to 6, while playerStats 1 to 4 are reset to 0.
                for (int i = 1; i < 5; ++i) {
                    game.spiritGrowth[i] = dis.readInt();
                    game.playerStats[i] = 0;
                }
                // A fresh array is made for each message, so names from an earlier spirit do not
                // carry over; index 0 receives the name followed by a space.
                game.skillNames = new String[7];
                for (int i = 1; i < 7; ++i) {
                    game.skillLevels[i] = dis.readByte();
                    game.spiritSkills[i] = dis.readInt();
                    game.skillNames[i] = dis.readUTF();
                }
                game.skillNames[0] = dis.readUTF() + " ";
                game.spiritGrowth[5] = dis.readInt();
                game.spiritAptitude[1] = dis.readInt();
                break;
            case RECHARGE:
                // i8 form (13 card, 33 SMS, 35 server, 40-44), utf note, i8 n, n x {utf option, utf value}: the options of forms
                // 33/35/40-44, their values (phone numbers, server addresses; form 42 keeps label/value pairs) and, for form 14, item id, quantity, recipient
                byte form = dis.readByte();
                game.infoItem = new StringItem("", dis.readUTF());
                n = dis.readByte();
                // n is a signed byte, so a count above 127 arrives negative; the array allocation
                // then throws, and onPoll logs it.
                game.options = new String[n];
                game.fields = new String[n];
                GameMain.fieldValues.removeAllElements();
                for (int i = 0; i < n; ++i) {
                    game.options[i] = dis.readUTF();
                    game.fields[i] = dis.readUTF();
                    // For form 42, fieldValues receives each option followed by its value, for
                    // example [o0, v0, o1, v1]; other forms receive only the values.
                    if (form == 42) {
                        GameMain.fieldValues.addElement(game.options[i]);
                    }
                    GameMain.fieldValues.addElement(game.fields[i]);
                }
                // openForm runs only after options, fields and fieldValues are all filled.
                GameMain.openForm(form);
                break;
            case AUTO_SETTINGS:
                game.autoSettings.readSettings(dis);
                break;
            case NOTICE:
                byte style = dis.readByte();
                game.showMessage(dis.readUTF(), style);
                break;
            case INITIAL:
                GameMain.player.readInitial(dis);
                break;
            case STATS:
                GameMain.player.readStats(dis);
                break;
            case SKILLS:
                GameMain.player.readSkills(dis);
                break;
            case OWN_ACTION:
                GameMain.player.readAction(dis);
                break;
            case PATH_POINTS:
                GameMain.player.readPathPoints(dis);
                break;
            case MENU:
                game.menuPanel.loadMenuData(dis);
                break;
            case QUICK_MENU:
                game.menuPanel.loadQuickMenuData(dis);
                break;
            case PLAYER: {
                int playerId = dis.readInt();
                PlayerEntity other = (PlayerEntity)GameMain.entries.get("" + playerId);
                // An unknown id gets a new entity registered in both the id map and the entities
                // vector; PLAYER_LEFT later removes it from both.
                if (other == null) {
                    other = new PlayerEntity();
                    GameMain.entries.put("" + playerId, other);
                    GameMain.entities.addElement(other);
                }
                // Known and new entities alike get their id and mode set before the rest of the
                // body is read into them.
                other.itemId = playerId;
                other.mode = 0;
                other.read(dis);
                break;
            }
            case PLAYER_LEFT:
                // The map removal returns the object that the vector removal needs; an unknown id
                // removes nothing.
                unit = (Unit)GameMain.entries.remove("" + dis.readInt());
                if (unit != null) {
                    GameMain.entities.removeElement(unit);
                }
                break;
            case MONSTER_STATE:
                // Monster messages carry a one-byte index read as signed, so indices above 127
                // arrive negative and findUnit returns null for them.
                unit = this.findUnit((byte)2, dis.readByte());
                // Java evaluates arguments left to right, so these reads, like the two shorts in
                // MONSTER_MOVE, follow the wire order.
                if (unit != null) {
                    ((Monster)unit).setHateState(dis.readInt(), dis.readInt(), dis.readBoolean(), dis.readInt());
                }
                break;
            case MONSTER_MOVE:
                unit = this.findUnit((byte)2, dis.readByte());
                if (unit != null) {
                    unit.moveTo(dis.readShort(), dis.readShort(), (byte)0);
                }
                break;
            case EFFECT:
                unit = this.findUnit(dis.readByte(), dis.readInt());
                if (unit != null) {
                    unit.addEffect(dis.readByte(), dis.readShort());
                }
                break;
            case RESOURCES:
                n = dis.readByte();
                // Old objects are taken out of entities before sceneObjects is cleared, because
                // that list is what identifies them. A negative count from the signed byte leaves
                // the scene empty.
                GameMain.entities.removeAll(game.sceneObjects);
                game.sceneObjects.removeAllElements();
                for (int i = 0; i < n; ++i) {
                    MapResource res = new MapResource();
                    res.readData(dis);
                    game.sceneObjects.addElement(res);
                    GameMain.entities.addElement(res);
                }
                break;
            case AUTO_TARGET:
                game.autoSettings.readCommand(dis);
                break;
            case PORTALS:
                n = dis.readByte();
                // The four arrays are parallel: entry i of each comes from the i-th record's cell,
                // level, flag and label.
                GameMain.mapData.objectCount = (byte)n;
                GameMain.mapData.objectCells = new short[n];
                GameMain.mapData.objectLabels = new String[n];
                game.requiredLevels = new short[n];
                game.requiredFlags = new byte[n];
                for (int i = 0; i < n; ++i) {
                    GameMain.mapData.objectCells[i] = dis.readShort();
                    game.requiredLevels[i] = dis.readShort();
                    game.requiredFlags[i] = dis.readByte();
                    GameMain.mapData.objectLabels[i] = dis.readUTF();
                }
                break;
        }
    }
    
    /**
     * Role 0 always gives the local player and ignores id. Role 1 looks the id up in entries. Role
     * 2 indexes Monster.monsters after null and bounds checks. Any other role gives null.
     */
    private Unit findUnit(byte role, int id) {
        switch (role) {
            case 0:
                return GameMain.player;
            case 1:
                return (Unit)GameMain.entries.get("" + id);
            case 2:
                if (Monster.monsters != null && id >= 0 && id < Monster.monsters.length) {
                    return Monster.monsters[id];
                }
                break;
        }
        return null;
    }
    
    /**
     * The notify after sending wakes a thread waiting on this object's monitor, if there is one.
     * The synchronized block is needed because notify requires holding that monitor.
     */
    public void login() {
        this.sendLogin();
        synchronized (this) {
            this.notify();
        }
    }
    
    public void submitPasswordChange() {
        ByteArrayOutputStream out = this.beginPacket(CHANGE_PASSWORD);
        this.writeString(out, this.game.menu.primaryField.getText().trim());
        this.writeString(out, this.game.menu.secondaryField.getText().trim());
        this.writeString(out, this.game.menu.quaternaryField.getText().trim());
        this.flushPacket(out);
    }
    
    public void submitPendingName() {
        // sessionName is filled by the CHARACTER_LIST reply, so this request carries it only after
        // that reply has been handled.
        ByteArrayOutputStream out = this.beginPacket(CREATE_CHARACTER);
        this.writeString(out, this.sessionName);
        this.writeString(out, this.game.pendingName);
        this.writeByte(out, this.game.ui.menu.tab);
        this.writeByte(out, this.game.ui.menu.cursor);
        this.writeByte(out, this.serverId);
        this.flushPacket(out);
    }
    
    public void sendConfirmation() {
        ByteArrayOutputStream out = this.beginPacket(2106);
        // Unlike submitPasswordChange, the field text is sent as typed, without trim.
        this.writeString(out, this.game.menu.primaryField.getText());
        this.flushPacket(out);
    }
}
