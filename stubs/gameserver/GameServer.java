/*
 * Stand-in for the game's server, which cannot be had. A plain TCP server on 127.0.0.1 that reads the
 * client's frames (GameSocketClient.encodePending: [clientType][serviceType]"SOCK" + "SDAT" frame; or the same
 * frame as an HTTP POST body) and answers every frame with exactly one "SDAT" frame (flag 1, raw body =
 * u16 n + n x {u16 len; u16 id; body}). It keeps accounts, characters and sessions in memory, keyed by the
 * session name in the frame header (not by connection), and computes each answer from that state.
 * Message ids are the ones of unnamed.MessageHandler / GameSocketClient (reply id = request id, 9500 and up for
 * what the server sends unasked). In-game lists and panels are server pages (2206, PageManager.readPages) built from
 * each character's bag, equipment, storage, gold, friends, team, guild, mail and the shared market; the billing
 * stand-in (S:14302 form 35, S:14300 the card and SMS recharges, S:14313/14315/14316 of forms 40-44) always answers unpaid
 * unless test code sets billingPaid (which forms 40-44 never pass).
 *
 * Start: java stubs/gameserver/GameServer.java <port>     (or GameServer.start(port) / stop() in-process)
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer implements Runnable
{
    // client -> server
    public static final int LOGIN_INFO = 1000;
    public static final int LOGIN = 2001;
    public static final int CHANGE_PASSWORD = 2003;
    public static final int REGISTER = 2004;
    public static final int ENTER = 2104;
    public static final int CONFIRM = 2106;
    public static final int CREATE = 2107;
    public static final int POINTS = 2114;
    public static final int LOGOUT = 2115;
    public static final int AUTO_SAVE = 2130;
    public static final int AUTO_SETTINGS = 2134;
    public static final int AUTO_START = 2135;
    public static final int PORTAL = 2200;
    public static final int WORLD = 2201;
    public static final int MOVE = 2204;
    public static final int KEEP_ALIVE = 2205;
    public static final int COMMAND = 2206;
    public static final int TALK = 2208;
    public static final int SPAWN = 2224;
    public static final int ATTACK = 2501;
    public static final int SKILL = 3525;
    public static final int CHAT = 2601;
    public static final int GUILD_CREATE = 3480;
    public static final int GUILD_NOTICE = 3490;
    public static final int SETTINGS = 3801;
    public static final int SPIRIT = 4506;
    public static final int TRADE_UNLOCK = 4823;
    public static final int MINIMAP = 4200;
    public static final int NETWORK_TEST = 4824;
    public static final int RESOURCE = 5000;
    public static final int POLL = 9104;
    public static final int IDLE = 9204;
    // server -> client (besides the request ids above, which name the same content)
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
    public static final int EFFECT = 9512;
    public static final int RESOURCES = 9513;
    public static final int AUTO_TARGET = 9514;
    public static final int PORTALS = 9515;
    // "S:1NNNN&..." commands (body of 2206)
    public static final int CMD_TRANSFER = 3005;
    public static final int CMD_GOTO = 3015;
    public static final int CMD_FIND_PATH = 3016;
    public static final int CMD_DELETE = 2105;
    public static final int CMD_RESTORE = 2106;
    public static final int CMD_UNSTUCK = 2107;
    public static final int CMD_SWITCH = 2100;
    public static final int CMD_MINIMAP = 4200;
    public static final int CMD_PAY = 4300;
    public static final int CMD_RECHARGE = 4302;
    public static final int CMD_PAY_CHOICE = 4313;      // forms 41 (&1&choice) and 42 (&0&slot&value)
    public static final int CMD_PAY_OTHER = 4315;       // form 40 (&choice)
    public static final int CMD_PAY_LAST = 4316;        // form 44 (&choice)
    public static final int CMD_SET_ANSWERS = 4821;
    public static final int CMD_FIND_PASSWORD = 4824;
    public static final int CMD_HEAL = 3901;
    public static final int CMD_LIST = 2202;            // &1 friends, &2 blacklist, &3 nearby, &4 team, &5 guild, &6 bounties, &7 shop, &8 market, &9 trade password, &10 tickets, &11 own consignments, &12 support topics, &13 public market
    public static final int CMD_RELATION = 2207;        // &0 friend, &1 blacklist, &2 unfriend, &3 unblock; then the hero id
    public static final int CMD_PANEL = 2210;           // &0 bag, &1 equipment, &2 storage
    public static final int CMD_SPIRIT_LEARN = 2214;
    public static final int CMD_INSPECT = 2215;
    public static final int CMD_ROW = 4100;             // &2&<list key>&<row value>: FIRE on a row of a type-26 list (the player found)
    public static final int CMD_MAIL_SEND = 2701;       // &to&subject&body[&gold[&item uid]]
    public static final int CMD_MAIL = 2702;            // &0 inbox, &1 read, &2 take gold, &3 take item, &4 delete; then the mail id
    public static final int CMD_BUY = 2706;
    public static final int CMD_BOUNTY = 2709;
    public static final int CMD_USE = 2801;
    public static final int CMD_EQUIP = 2802;
    public static final int CMD_MOVE = 2803;
    public static final int CMD_SORT = 2804;
    public static final int CMD_DISCARD = 2805;
    public static final int CMD_UNEQUIP = 2806;
    public static final int CMD_TAKE_OUT = 2807;
    public static final int CMD_STORE = 2808;
    public static final int CMD_RESET_POINTS = 2811;
    public static final int CMD_SPLIT = 2813;
    public static final int CMD_TEAM = 2903;            // &0 invite, &1 accept, &2 leave
    public static final int CMD_MARKET_SEARCH = 3350;
    public static final int CMD_MARKET_BUY = 3352;
    public static final int CMD_CONSIGN = 3355;
    public static final int CMD_PICK = 3460;
    public static final int CMD_COLLECT = 3461;
    public static final int CMD_SEARCH = 3470;          // form 8 types: 0/4 find, 1 friend, 2 blacklist, 3 guild invite, 20 find guild; 21 join, 22 leave guild
    public static final int CMD_SPIRIT_INFO = 3524;
    public static final int CMD_SPIRIT_NAME = 4502;
    public static final int CMD_SPIRIT_APTITUDE = 4403;  // &0&spirit id&1 auto-add on / &2 add&aptitude
    public static final int CMD_SPIRIT_GROWTH = 4404;    // &0&spirit id&1&stat (0-3)
    public static final int SPIRIT_CAP = 5;
    /** The client's CharacterMenu.statTable: [faction][point][stat] added per point, so that the saved stats are the ones previewed. */
    static final byte[][][] STAT_TABLE = {{{2, 0, 0, 0, 0, 0}, {1, 0, 20, 0, 3, 0}, {0, 1, 0, 30, 0, 12}, {0, 0, 0, 0, 15, 0}}, {{1, 1, 0, 0, 0, 4}, {0, 0, 30, 0, 0, 0}, {2, 0, 0, 20, 0, 12}, {0, 0, 0, 0, 15, 0}}, {{0, 1, 0, 0, 0, 0}, {2, 0, 10, 0, 0, 0}, {1, 0, 0, 50, 0, 12}, {0, 0, 0, 0, 15, 0}}};
    public static final int CMD_TRADE_PASSWORD = 4822;
    public static final int CMD_GIFT = 6012;
    public static final int CMD_SUPPORT = 9004;
    public static final int CMD_RENAME = 2103;
    static final long RESPAWN_MS = 10000;
    static final long PRESENCE_MS = 2000;
    /** Skills: id, MP cost, damage bonus. */
    static final int[][] SKILL_DEFS = {{101, 10, 15}, {102, 500, 60}};
    
    public static final String NOT_OPEN = "Chức năng này vẫn chưa mở";
    static final long DELETE_DAYS = 7;
    static final long DAY = 24L * 3600 * 1000;
    static final int MAX_CHARACTERS = 3;
    static final int BAG_SIZE = 30;
    static final int STORAGE_SIZE = 30;
    static final int POTION = 0;
    static final int STONE = 1;
    static final int GEAR = 2;
    static final ItemDef[] ITEMS = {
        null,
        new ItemDef(1, "Bình Máu", POTION, 0, 1, 1, 0, 50, 0, 10),
        new ItemDef(2, "Ngọc Khai Khiếu", STONE, 0, 1, 3, 0, 0, 0, 200),
        new ItemDef(3, "Kiếm Gỗ", GEAR, 9, 1, 1, 0, 5, 0, 50),
        new ItemDef(4, "Áo Vải", GEAR, 2, 1, 1, 0, 0, 3, 40),
        new ItemDef(5, "Mũ Sắt", GEAR, 1, 10, 2, 0, 0, 6, 300),
        new ItemDef(6, "Đao Thiên Vương", GEAR, 9, 10, 3, 1, 15, 0, 800),
        new ItemDef(7, "Thảo Dược", STONE, 0, 1, 1, 0, 0, 0, 5)
    };
    static final int[] SHOP = {1, 2, 3, 4, 5};
    static final String[] SPIRIT_SKILLS = {"", "Cuồng Nộ", "Hộ Thể", "Hồi Xuân", "Linh Giáp", "Tật Phong", "Ngưng Thần"};
    static final String[] EQUIP_SLOTS = {"", "Đầu khôi", "Y phục", "Hộ oản", "Quần", "Giày", "Dây chuyền", "Nhẫn", "Tay phụ", "Vũ khí"};
    static final String[][] GIFT_CODES = {{"TANTHU2026", "500", "1", "5"}, {"KHAIKHIEU01", "0", "2", "1"}};   // code, gold, item, count
    /** Billing stand-in: every recharge is answered unpaid; only test code may set this to true. */
    public boolean billingPaid;
    
    static class ItemDef {
        final int id;
        final String name;
        final int kind;
        final int slot;
        final int level;
        final int quality;
        final int job;
        final int attack;   // a potion's heal
        final int defense;
        final int price;
        
        ItemDef(int id, String name, int kind, int slot, int level, int quality, int job, int attack, int defense, int price) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.slot = slot;
            this.level = level;
            this.quality = quality;
            this.job = job;
            this.attack = attack;
            this.defense = defense;
            this.price = price;
        }
    }
    
    static class Item {
        int uid;
        ItemDef def;
        int count;
    }
    
    static class Mail {
        int id;
        Hero from;
        String subject;
        String body;
        int gold;
        Item item;
        boolean read;
    }
    
    static class Listing {
        int id;
        Hero seller;
        Item item;
        int price;
        long until;
        boolean pub;
    }
    
    static class Team {
        List<Hero> members = new ArrayList<>();
    }
    
    static class Guild {
        String name;
        String notice = "";
        List<Hero> members = new ArrayList<>();   // the first is the leader
    }
    
    static class Account {
        String name;
        String password;
        String[] answers;
        List<Hero> heroes = new ArrayList<>();
        byte lastJob;
        byte lastSex;
        List<String> tickets = new ArrayList<>();
    }
    
    static class Hero {
        int id;
        String name;
        byte sex;
        byte job;
        short level = 1;
        int mapId;
        short x;
        short y;
        byte dir = 2;
        long deletedAt;
        long settings;
        int exp;
        short[] autoSlots = new short[5];
        Map<Short, Boolean> autoKinds = new HashMap<>();
        byte[] autoOptions = new byte[10];
        boolean auto;
        int hp = 100;
        int mp = 50;
        int gold = 100;
        Item[] bag = new Item[BAG_SIZE];
        Item[] worn = new Item[EQUIP_SLOTS.length];
        Item[] storage = new Item[STORAGE_SIZE];
        int[] points = new int[4];
        int[] spirit = new int[4];
        int[] spiritSlots = {0, -1, -1, -1, -1, -1};   // -1 closed, 0 open, else the spirit skill learned
        String spiritName = "Linh khí";
        int aptitude;
        List<Integer> friends = new ArrayList<>();
        List<Integer> blacklist = new ArrayList<>();
        List<Mail> mails = new ArrayList<>();
        Team team;
        Guild guild;
        Hero teamInvite;
        Guild guildInvite;
        String tradePassword;
        
        int gear(boolean attack) {
            int sum = 0;
            for (Item it : this.worn) {
                sum += it == null ? 0 : attack ? it.def.attack : it.def.defense;
            }
            return sum;
        }
        
        int maxHp() { return 100 + 20 * (this.level - 1) + this.stat(3) + 5 * this.spirit[2]; }
        int maxMp() { return 50 + 10 * (this.level - 1) + this.stat(5) + 5 * this.spirit[3]; }
        int attack() { return 10 + 3 * (this.level - 1) + this.stat(0) + this.spirit[0] + this.gear(true); }
        int defense() { return 5 + this.level + this.stat(1) + this.spirit[1] + this.gear(false); }
        /** What the points add to stat j (attack, defence, dodge, life, critical, MP), by the client's table (CharacterMenu.computeStat). */
        int stat(int j) {
            int sum = 0;
            for (int i = 0; i < 4; ++i) {
                sum += STAT_TABLE[this.job % 3][i][j] * this.points[i];
            }
            return sum;
        }
        int freePoints(int[] spent, int perLevel) { return perLevel * this.level - spent[0] - spent[1] - spent[2] - spent[3]; }
    }
    
    static class MonsterType {
        short typeId;
        byte sprite;
        String name;
        short level;
        int maxHp;
        byte attack;
        byte defense;
        int exp;
        
        MonsterType(int typeId, int sprite, String name, int level, int maxHp, int attack, int exp) {
            this.typeId = (short)typeId;
            this.sprite = (byte)sprite;
            this.name = name;
            this.level = (short)level;
            this.maxHp = maxHp;
            this.attack = (byte)attack;
            this.exp = exp;
        }
    }
    
    static class Mob {
        MonsterType type;
        short x;
        short y;
        int hp;
        long respawnAt;
    }
    
    static class NpcDef {
        short id;
        String name;
        int tile;
        byte anim;
        String text;
    }
    
    /** A gatherable resource: gathered (respawnAt != 0) it is hidden until respawnAt. */
    static class ResourceDef {
        short id;
        String name;
        int tile;
        ItemDef item;
        long respawnAt;
    }
    
    static class Portal {
        int tile;
        int toMap;
        int toCol;
        int toRow;
        short minLevel;
        String label;
    }
    
    static class Session {
        String name;
        Account account;
        Hero hero;
        boolean inWorld;
        boolean tradeUnlocked;
        int picked;
        long presenceAt;
        long seenAt;
        Socket socket;   // the client's connection: when it closes, the character leaves the world
        List<byte[]> pushes = new ArrayList<>();
    }
    
    static class MapDef {
        int id;
        String name;
        int cols;
        int rows;
        int spawnCol;
        int spawnRow;
        int tileset = 1;
        boolean[][] blocked;
        List<MonsterType> types = new ArrayList<>();
        List<Mob> mobs = new ArrayList<>();
        List<NpcDef> npcs = new ArrayList<>();
        List<Portal> portals = new ArrayList<>();
        List<ResourceDef> resources = new ArrayList<>();
        
        MapDef(int id, String name, int cols, int rows, int spawnCol, int spawnRow) {
            this.id = id;
            this.name = name;
            this.cols = cols;
            this.rows = rows;
            this.spawnCol = spawnCol;
            this.spawnRow = spawnRow;
            this.blocked = new boolean[rows][cols];
        }
        
        void mob(MonsterType type, int col, int row) {
            if (!this.types.contains(type)) {
                this.types.add(type);
            }
            Mob m = new Mob();
            m.type = type;
            m.x = (short)(col * 16 + 8);
            m.y = (short)(row * 16 + 16);
            m.hp = type.maxHp;
            this.mobs.add(m);
        }
        
        void npc(int id, String name, int col, int row, String text) {
            NpcDef n = new NpcDef();
            n.id = (short)id;
            n.name = name;
            n.tile = row * this.cols + col;
            n.text = text;
            this.npcs.add(n);
        }
        
        void resource(int id, String name, int col, int row, ItemDef item) {
            ResourceDef r = new ResourceDef();
            r.id = (short)id;
            r.name = name;
            r.tile = row * this.cols + col;
            r.item = item;
            this.resources.add(r);
        }
        
        void portal(int col, int row, MapDef to, int toCol, int toRow, int minLevel) {
            Portal p = new Portal();
            p.tile = row * this.cols + col;
            p.toMap = to.id;
            p.toCol = toCol;
            p.toRow = toRow;
            p.minLevel = (short)minLevel;
            p.label = to.name;
            this.portals.add(p);
        }
        
        short spawnX() {
            return (short)(this.spawnCol * 16 + 8);
        }
        
        short spawnY() {
            return (short)(this.spawnRow * 16 + 16);
        }
        
        // TileMap.readMap: i8 nTilesets, ids; i8 nLists; i8 cols, i8 rows; rows x cols i32 (bit31 blocked, tileset<<21, frame<<13); i16 nObj
        byte[] toBinary() throws IOException {
            Message m = new Message(0);
            m.b(1).s(this.tileset).b(0).b(this.cols).b(this.rows);
            for (int r = 0; r < this.rows; ++r) {
                for (int c = 0; c < this.cols; ++c) {
                    m.i(this.tileset << 21 | (this.blocked[r][c] ? 0x80002000 : 0));
                }
            }
            m.s(0);
            return m.body();
        }
    }
    
    /** One message of a reply body: u16 id then its fields. */
    static class Message {
        final int id;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(this.bytes);
        
        Message(int id) {
            this.id = id;
        }
        
        Message b(int v) throws IOException { this.out.writeByte(v); return this; }
        Message s(int v) throws IOException { this.out.writeShort(v); return this; }
        Message i(int v) throws IOException { this.out.writeInt(v); return this; }
        Message l(long v) throws IOException { this.out.writeLong(v); return this; }
        Message z(boolean v) throws IOException { this.out.writeBoolean(v); return this; }
        Message u(String v) throws IOException { this.out.writeUTF(v); return this; }
        Message raw(byte[] v) throws IOException { this.out.write(v); return this; }
        
        byte[] body() {
            return this.bytes.toByteArray();
        }
        
        byte[] encoded() throws IOException {
            byte[] body = this.body();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(all);
            o.writeShort(body.length);
            o.writeShort(this.id);
            o.write(body);
            return all.toByteArray();
        }
    }
    
    /** Reader of the client's strings: u16 length + UTF-8 (GameSocketClient.writeString). */
    static String str(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
    
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, MapDef> maps = new HashMap<>();
    final Random random = new Random();
    int nextHeroId = 1;
    int nextId = 1;
    final Map<String, Guild> guilds = new HashMap<>();
    final List<Listing> market = new ArrayList<>();
    final List<String[]> bounties = new ArrayList<>();
    final Map<String, String> usedCodes = new HashMap<>();
    ServerSocket serverSocket;
    Thread acceptThread;
    final List<Socket> clients = new ArrayList<>();
    volatile boolean running;
    boolean verbose;
    
    public GameServer() {
        MapDef town = new MapDef(1, "Làng Tân Thủ", 30, 20, 12, 6);
        MapDef forest = new MapDef(2, "Rừng Trúc", 30, 20, 4, 10);
        for (int r = 3; r < 15; ++r) {
            town.blocked[r][15] = true;
        }
        for (int c = 10; c < 20; ++c) {
            forest.blocked[5][c] = true;
        }
        town.npc(1, "Trưởng Làng", 8, 4, "Chào (N), ta có thể hồi phục khí huyết cho ngươi.");
        town.resource(1, "Cây Thảo Dược", 13, 8, ITEMS[7]);
        town.portal(12, 11, forest, 3, 10, 3);
        forest.portal(1, 10, town, 10, 11, 1);
        // a map the client does not ship: it asks for it (5000 type 2) and gets toBinary()
        MapDef cave = new MapDef(3, "Hang Sói", 24, 20, 2, 6);
        forest.tileset = cave.tileset = 2;
        forest.portal(3, 14, cave, 2, 6, 1);
        cave.portal(1, 6, forest, 3, 12, 1);
        MonsterType rabbit = new MonsterType(1, 1, "Thỏ Rừng", 1, 30, 3, 20);
        MonsterType wolf = new MonsterType(2, 2, "Sói Xám", 3, 80, 8, 60);
        forest.mob(rabbit, 8, 12);
        forest.mob(rabbit, 12, 14);
        forest.mob(wolf, 20, 12);
        cave.mob(wolf, 10, 6);
        town.mob(rabbit, 10, 8);
        town.mob(new MonsterType(3, 3, "Hổ Dữ", 9, 5000, 120, 500), 7, 6);
        this.maps.put(town.id, town);
        this.maps.put(forest.id, forest);
        this.maps.put(cave.id, cave);
    }
    
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer();
        server.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.running = true;
        server.acceptThread = new Thread(server, "GameServer");
        server.acceptThread.setDaemon(true);
        server.acceptThread.start();
        return server;
    }
    
    public int getPort() {
        return this.serverSocket.getLocalPort();
    }
    
    public void stop() {
        this.running = false;
        try {
            this.serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (this.clients) {
            for (Socket s : this.clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.clients.clear();
        }
    }
    
    public static void main(String[] args) throws Exception {
        GameServer server = start(Integer.parseInt(args[0]));
        server.verbose = true;
        System.out.println("stand-in game server on 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }
    
    @Override
    public void run() {
        while (this.running) {
            try {
                final Socket socket = this.serverSocket.accept();
                synchronized (this.clients) {
                    this.clients.add(socket);
                }
                Thread t = new Thread(() -> this.serve(socket), "GameServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (this.running) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (this.running) {
                int first = in.read();
                if (first < 0) {
                    break;
                }
                if (first == 'P') {
                    this.serveHttp(in, out);
                    break;
                }
                in.readUnsignedByte();
                byte[] magic = new byte[4];
                in.readFully(magic);
                out.write(this.answer(in, socket));
                out.flush();
            }
        } catch (EOFException e) {
            // client closed
        } catch (IOException e) {
            if (this.verbose) {
                System.out.println("connection: " + e);
            }
        } finally {
            try {
                socket.close();
                synchronized (this) {
                    for (Session o : this.sessions.values()) {
                        if (o.socket == socket) {
                            this.leaveWorld(o);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this.clients) {
                this.clients.remove(socket);
            }
        }
    }
    
    /** State 0/2 of the client: the frame (without the "SOCK" prefix) is the body of a POST. */
    void serveHttp(DataInputStream in, OutputStream out) throws IOException {
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        byte[] reply = this.answer(new DataInputStream(new java.io.ByteArrayInputStream(body)), null);
        String head = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }
    
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char)c);
            }
        }
        return sb.toString();
    }
    
    /** Reads one "SDAT" frame and builds the whole reply frame. */
    byte[] answer(DataInputStream in, Socket socket) throws IOException {
        byte[] magic = new byte[4];
        in.readFully(magic);
        in.readInt();
        byte[] payload = new byte[in.readUnsignedShort()];
        String sessionName = in.readUTF();
        in.readFully(payload);
        
        List<Message> replies = new ArrayList<>();
        Session session;
        synchronized (this) {
            session = this.sessions.get(sessionName);
            if (session != null && session.inWorld) {
                session.seenAt = System.currentTimeMillis();
                this.respawn(this.maps.get(session.hero.mapId));
                this.presence(session, replies);
            }
            DataInputStream p = new DataInputStream(new java.io.ByteArrayInputStream(payload));
            int n = p.readUnsignedShort();
            for (int k = 0; k < n; ++k) {
                byte[] body = new byte[p.readUnsignedShort()];
                int id = p.readUnsignedShort();
                p.readFully(body);
                if (this.verbose) {
                    System.out.println("<- " + id + " (" + body.length + " bytes) session '" + sessionName + "'");
                }
                try {
                    Session s = this.handle(session, id, new DataInputStream(new java.io.ByteArrayInputStream(body)), replies);
                    if (s != null) {
                        session = s;
                    }
                } catch (IOException e) {
                    if (this.verbose) {
                        System.out.println("bad message " + id + ": " + e);
                    }
                }
            }
            if (session != null && socket != null) {
                session.socket = socket;
            }
        }
        
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        List<byte[]> pushes = new ArrayList<>();
        if (session != null) {
            synchronized (this) {
                pushes.addAll(session.pushes);
                session.pushes.clear();
            }
        }
        b.writeShort(replies.size() + pushes.size());
        for (Message m : replies) {
            if (this.verbose) {
                System.out.println("-> " + m.id);
            }
            b.write(m.encoded());
        }
        for (byte[] m : pushes) {
            b.write(m);
        }
        byte[] data = body.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeBytes("SDAT");
        f.writeByte(1);
        f.writeInt(data.length);
        f.write(data);
        return frame.toByteArray();
    }
    
    static Message notice(String text) throws IOException {
        return new Message(NOTICE).b(0).u(text);
    }
    
    /** Handles one message; returns the session if this message opened one. */
    Session handle(Session session, int id, DataInputStream in, List<Message> out) throws IOException {
        switch (id) {
            case REGISTER: {
                String name = str(in).trim();
                String password = str(in).trim();
                String confirm = str(in).trim();
                if (name.length() < 6 || name.length() > 16) {
                    out.add(notice("Độ dài tài khoản từ 6-16 kí tự."));
                } else if (!password.equals(confirm) || password.length() < 6) {
                    out.add(notice("Hai lần nhập mật khẩu đều không khớp."));
                } else if (this.accounts.containsKey(name.toLowerCase())) {
                    out.add(notice("Tài khoản " + name + " đã có người dùng."));
                } else {
                    Account a = new Account();
                    a.name = name;
                    a.password = password;
                    this.accounts.put(name.toLowerCase(), a);
                    out.add(notice("Đăng kí thành công tài khoản " + name + "."));
                }
                return null;
            }
            case LOGIN: {
                String name = str(in);
                String password = str(in);
                Account a = this.accounts.get(name.toLowerCase());
                if (a == null) {
                    out.add(notice("Tài khoản " + name + " không tồn tại."));
                    return null;
                }
                if (!a.password.equals(password)) {
                    out.add(notice("Mật khẩu không đúng."));
                    return null;
                }
                for (Iterator<Session> it = this.sessions.values().iterator(); it.hasNext(); ) {
                    Session old = it.next();
                    if (old.account == a) {
                        this.leaveWorld(old);
                        it.remove();
                    }
                }
                Session s = new Session();
                do {
                    s.name = "S" + Integer.toHexString(this.random.nextInt(0x7fffffff));
                } while (this.sessions.containsKey(s.name));
                s.account = a;
                this.sessions.put(s.name, s);
                out.add(this.characterList(s));
                return s;
            }
            case CHANGE_PASSWORD: {
                String name = str(in);
                String old = str(in);
                String password = str(in);
                Account a = this.accounts.get(name.toLowerCase());
                if (a == null) {
                    out.add(notice("Tài khoản " + name + " không tồn tại."));
                } else if (!a.password.equals(old)) {
                    out.add(notice("Mật khẩu cũ không đúng."));
                } else if (password.length() < 6) {
                    out.add(notice("Độ dài mật khẩu từ 6-16 kí tự."));
                } else {
                    a.password = password;
                    out.add(notice("Đổi mật khẩu thành công."));
                }
                return null;
            }
            case CREATE: {
                str(in);
                String name = str(in).trim();
                byte sex = in.readByte();
                byte job = in.readByte();
                if (session == null) {
                    out.add(notice("Hãy đăng nhập trước."));
                } else if (session.account.heroes.size() >= MAX_CHARACTERS) {
                    out.add(notice("Mỗi tài khoản chỉ có tối đa " + MAX_CHARACTERS + " nhân vật."));
                } else if (name.length() == 0 || name.length() > 5) {
                    out.add(notice("Tên nhân vật dài từ 1-5 kí tự."));
                } else if (this.findHero(name) != null) {
                    out.add(notice("Tên " + name + " đã có người dùng."));
                } else if (sex < 0 || sex > 1 || job < 0 || job > 2) {
                    out.add(notice("Giới tính hoặc môn phái không hợp lệ."));
                } else {
                    Hero h = new Hero();
                    h.id = this.nextHeroId++;
                    h.name = name;
                    h.sex = sex;
                    h.job = job;
                    MapDef m = this.maps.get(1);
                    h.mapId = m.id;
                    h.x = m.spawnX();
                    h.y = m.spawnY();
                    this.give(h, ITEMS[1], 3);
                    this.give(h, ITEMS[3], 1);
                    session.account.heroes.add(h);
                    session.account.lastSex = sex;
                    session.account.lastJob = job;
                    out.add(this.characterList(session));
                }
                return null;
            }
            case ENTER: {
                str(in);
                String name = str(in);
                Hero h = session == null ? null : this.ownHero(session, name);
                if (h == null) {
                    out.add(notice("Không tìm thấy nhân vật " + name + "."));
                } else if (h.deletedAt != 0) {
                    out.add(notice("Nhân vật đang chờ xóa."));
                } else {
                    this.leaveWorld(session);
                    session.hero = h;
                    this.enterMap(session, out);
                }
                return null;
            }
            case WORLD: {
                byte action = in.readByte();
                if (session != null && session.hero != null) {
                    out.add(this.world(session, action));
                    if (action == 0) {
                        out.add(this.portals(this.maps.get(session.hero.mapId)));
                        out.add(this.resources(this.maps.get(session.hero.mapId)));
                    }
                    if (action == 1 && !session.inWorld) {
                        this.joinWorld(session, out);
                    }
                }
                return null;
            }
            case RESOURCE: {
                str(in);
                byte type = in.readByte();
                int resId = in.readInt();
                MapDef m = this.maps.get(resId);
                if (type == 2 && m != null) {
                    byte[] data = m.toBinary();
                    out.add(new Message(RESOURCE).b(type).i(resId).s(data.length).raw(data));
                }
                return null;
            }
            case MOVE: {
                short x = in.readShort();
                short y = in.readShort();
                byte dir = in.readByte();
                if (session != null && session.hero != null) {
                    Hero h = session.hero;
                    h.x = x;
                    h.y = y;
                    h.dir = dir;
                    this.pushToMap(session, new Message(MOVE).i(h.id).s(x).s(y).b(dir));
                }
                return null;
            }
            case SPAWN: {
                short x = in.readShort();
                short y = in.readShort();
                if (session != null && session.hero != null) {
                    Hero h = session.hero;
                    h.x = x;
                    h.y = y;
                    if (h.hp <= 0) {
                        h.hp = h.maxHp();
                        h.mp = h.maxMp();
                        out.add(this.ownAction(h));
                        out.add(this.stats(h));
                    }
                }
                return null;
            }
            case ATTACK: {
                byte kind = in.readByte();
                int target = in.readInt();
                if (session != null && session.inWorld && kind == 2) {
                    this.attack(session, target, out);
                }
                return null;
            }
            case SKILL: {
                int skillId = in.readInt();
                byte kind = in.readByte();
                int target = in.readInt();
                if (session != null && session.inWorld && kind == 2) {
                    this.skill(session, skillId, target, out);
                }
                return null;
            }
            case TALK: {
                in.readInt();
                short npcId = in.readShort();
                if (session != null && session.inWorld) {
                    for (NpcDef n : this.maps.get(session.hero.mapId).npcs) {
                        if (n.id == npcId) {
                            out.add(this.page(1, n.name, n.text, "L:4", null, new String[] {"Hồi phục", "S:1" + CMD_HEAL + "&" + n.id, "Đóng", "L:4"}, new ArrayList<>()));
                        }
                    }
                }
                return null;
            }
            case PORTAL: {
                in.readInt();
                byte index = in.readByte();
                if (session != null && session.hero != null) {
                    Hero h = session.hero;
                    MapDef map = this.maps.get(h.mapId);
                    if (index >= 0 && index < map.portals.size()) {
                        Portal p = map.portals.get(index);
                        MapDef to = this.maps.get(p.toMap);
                        this.leaveWorld(session);
                        h.mapId = to.id;
                        h.x = (short)(p.toCol * 16 + 8);
                        h.y = (short)(p.toRow * 16 + 16);
                    }
                    this.enterMap(session, out);
                }
                return null;
            }
            case AUTO_SETTINGS:
                if (session != null && session.inWorld) {
                    out.add(this.autoSettings(session.hero));
                }
                return null;
            case AUTO_SAVE:
            case AUTO_START: {
                if (session == null || !session.inWorld) {
                    return null;
                }
                Hero h = session.hero;
                for (int i = 0; i < h.autoSlots.length; ++i) {
                    h.autoSlots[i] = in.readShort();
                }
                int n = in.readByte();
                for (int i = 0; i < n; ++i) {
                    short kind = in.readShort();
                    h.autoKinds.put(kind, in.readByte() == 1);
                }
                in.readFully(h.autoOptions);
                if (id == AUTO_SAVE) {
                    h.auto = true;
                    out.add(this.ownAction(h));
                    this.autoTarget(session, out);
                } else {
                    this.autoTarget(session, out);
                }
                return null;
            }
            case CHAT: {
                byte channel = in.readByte();
                String target = str(in);
                String text = str(in);
                if (session != null && session.inWorld) {
                    this.chat(session, channel, target, text, out);
                }
                return null;
            }
            case SETTINGS: {
                in.readByte();
                long settings = in.readLong();
                if (session != null && session.hero != null) {
                    session.hero.settings = settings;
                }
                return null;
            }
            case POINTS:
            case SPIRIT: {
                if (id == SPIRIT) {
                    in.readInt();
                }
                int[] add = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                if (session == null || session.hero == null) {
                    return null;
                }
                Hero h = session.hero;
                int[] spent = id == POINTS ? h.points : h.spirit;
                if (add[0] < 0 || add[1] < 0 || add[2] < 0 || add[3] < 0 || add[0] + add[1] + add[2] + add[3] > h.freePoints(spent, id == POINTS ? 5 : 3)) {
                    out.add(notice("Không đủ điểm tiềm năng."));
                } else {
                    for (int i = 0; i < 4; ++i) {
                        spent[i] += add[i];
                    }
                    out.add(this.stats(h));
                }
                out.add(id == POINTS ? this.points(h) : this.spirit(h));
                return null;
            }
            case GUILD_CREATE:
            case GUILD_NOTICE: {
                String text = str(in).trim();
                Hero h = session == null ? null : session.hero;
                if (h == null) {
                    return null;
                }
                if (id == GUILD_NOTICE) {
                    if (h.guild == null || h.guild.members.get(0) != h) {
                        out.add(notice("Chỉ bang chủ mới được sửa thông báo."));
                    } else {
                        h.guild.notice = text;
                        this.tell(h.guild.members, session, new Message(CHAT).b(5).u(h.name).i(h.id).u("Thông báo bang: " + text), out);
                    }
                } else if (h.guild != null) {
                    out.add(notice("Bạn đã ở trong bang " + h.guild.name + "."));
                } else if (text.length() == 0 || text.length() > 6 || this.guilds.containsKey(text.toLowerCase())) {
                    out.add(notice("Tên bang không hợp lệ hoặc đã có người dùng."));
                } else {
                    h.guild = new Guild();
                    h.guild.name = text;
                    h.guild.members.add(h);
                    this.guilds.put(text.toLowerCase(), h.guild);
                    out.add(notice("Lập bang " + text + " thành công."));
                }
                return null;
            }
            case TRADE_UNLOCK: {
                in.readInt();
                String password = str(in);
                if (session != null && session.hero != null) {
                    session.tradeUnlocked = password.equals(session.hero.tradePassword);
                    out.add(notice(session.tradeUnlocked ? "Đã mở khóa giao dịch." : "Mật khẩu giao dịch không đúng."));
                }
                return null;
            }
            case LOGOUT: {
                if (session != null) {
                    this.leaveWorld(session);
                    this.sessions.remove(session.name);
                }
                return null;
            }
            case COMMAND:
                this.command(session, str(in), out);
                return null;
            case LOGIN_INFO:
                out.add(this.serverList());
                return null;
            default:
                // NETWORK_TEST, KEEP_ALIVE, POLL, IDLE, MINIMAP and unknown ids: nothing but the queued pushes
                return null;
        }
    }
    
    void command(Session session, String command, List<Message> out) throws IOException {
        if (!command.startsWith("S:1")) {
            out.add(notice(NOT_OPEN));
            return;
        }
        String[] parts = command.substring(3).split("&", -1);
        int code;
        try {
            code = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            out.add(notice(NOT_OPEN));
            return;
        }
        Hero h;
        switch (code) {
            case CMD_FIND_PASSWORD: {
                Account a = parts.length >= 5 ? this.accounts.get(parts[1].trim().toLowerCase()) : null;
                if (a == null) {
                    out.add(notice("Tài khoản không tồn tại."));
                } else if (a.answers == null) {
                    out.add(notice("Tài khoản này chưa đặt câu hỏi bảo vệ mật khẩu."));
                } else if (!a.answers[0].equalsIgnoreCase(parts[2].trim()) || !a.answers[1].equalsIgnoreCase(parts[3].trim()) || !a.answers[2].equals(parts[4].trim())) {
                    out.add(notice("Đáp án câu hỏi bảo vệ mật khẩu không đúng."));
                } else {
                    out.add(notice("Mật khẩu của tài khoản " + a.name + " là: " + a.password));
                }
                return;
            }
            case CMD_SET_ANSWERS: {
                Account a = session != null ? session.account : parts.length >= 5 ? this.accounts.get(parts[4].trim().toLowerCase()) : null;
                if (a == null || parts.length < 4) {
                    out.add(notice("Hãy đăng nhập trước."));
                } else if (a.answers != null) {
                    out.add(notice("Câu hỏi bảo vệ mật khẩu đã được đặt, không thể sửa lại."));
                } else {
                    a.answers = new String[] {parts[1].trim(), parts[2].trim(), parts[3].trim()};
                    out.add(notice("Đặt câu hỏi bảo vệ mật khẩu thành công."));
                }
                return;
            }
            case CMD_DELETE:
            case CMD_RESTORE:
            case CMD_UNSTUCK: {
                h = session == null || parts.length < 2 ? null : this.ownHero(session, parts[1]);
                if (h == null) {
                    out.add(notice("Không tìm thấy nhân vật."));
                } else if (code == CMD_DELETE) {
                    if (h.deletedAt == 0) {
                        h.deletedAt = System.currentTimeMillis();
                    }
                    out.add(this.characterList(session));
                } else if (code == CMD_RESTORE) {
                    h.deletedAt = 0;
                    out.add(this.characterList(session));
                } else {
                    MapDef m = this.maps.get(h.mapId);
                    h.x = m.spawnX();
                    h.y = m.spawnY();
                    out.add(notice("Nhân vật " + h.name + " đã về điểm hồi sinh của " + m.name + "."));
                }
                return;
            }
            case CMD_TRANSFER:
            case CMD_GOTO: {
                MapDef m = parts.length < 2 ? null : this.maps.get(this.parseInt(parts[parts.length - 1]));
                if (session == null || session.hero == null) {
                    out.add(notice("Hãy vào game trước."));
                } else if (m == null) {
                    out.add(notice("Bản đồ này chưa mở."));
                } else if (m.id != session.hero.mapId) {
                    this.leaveWorld(session);
                    session.hero.mapId = m.id;
                    session.hero.x = m.spawnX();
                    session.hero.y = m.spawnY();
                    this.enterMap(session, out);
                }
                return;
            }
            case CMD_FIND_PATH: {
                MapDef m = parts.length < 2 ? null : this.maps.get(this.parseInt(parts[parts.length - 1]));
                if (session == null || session.hero == null || m == null) {
                    out.add(notice("Bản đồ này chưa mở."));
                    return;
                }
                MapDef here = this.maps.get(session.hero.mapId);
                Message route = new Message(PATH_POINTS);
                if (m == here) {
                    route.b(1).i(m.id).i(m.spawnRow * m.cols + m.spawnCol);
                } else {
                    Portal way = null;
                    for (Portal p : here.portals) {
                        if (p.toMap == m.id) {
                            way = p;
                        }
                    }
                    if (way == null) {
                        out.add(notice("Không tìm thấy đường đi."));
                        return;
                    }
                    route.b(2).i(here.id).i(way.tile).i(m.id).i(m.spawnRow * m.cols + m.spawnCol);
                }
                out.add(route);
                return;
            }
            case CMD_SWITCH:
                // the client has moved to the server picked in the list: its characters there, or a login first
                out.add(session != null ? this.characterList(session) : notice("Hãy đăng nhập trước."));
                return;
            case CMD_MINIMAP:
                // unanswered: the client reads a minimap from its own files only (no message or 5000 type carries one)
                return;
            case CMD_HEAL:
                if (session != null && session.inWorld) {
                    h = session.hero;
                    h.hp = h.maxHp();
                    h.mp = h.maxMp();
                    out.add(this.ownAction(h));
                    out.add(this.stats(h));
                    out.add(notice("Khí huyết đã được hồi phục."));
                }
                return;
            case CMD_COLLECT:
                if (session != null && session.inWorld) {
                    h = session.hero;
                    MapDef here = this.maps.get(h.mapId);
                    for (ResourceDef r : here.resources) {
                        if (("" + r.id).equals(parts[1]) && r.respawnAt == 0) {
                            if (!this.give(h, r.item, 1)) {
                                out.add(notice("Túi đồ đã đầy."));
                                return;
                            }
                            r.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
                            out.add(this.resources(here));
                            this.pushToMap(here.id, session, this.resources(here));
                            out.add(notice("Bạn thu thập được " + r.item.name + "."));
                        }
                    }
                }
                return;
            case CMD_PAY:
            case CMD_RECHARGE:
            case CMD_PAY_CHOICE:
            case CMD_PAY_OTHER:
            case CMD_PAY_LAST:
                if (code == CMD_RECHARGE) {
                    // "Nạp thẻ" of the quick menu: form 35, the server to recharge on; it connects there and sends &0 x7&account&tag
                    out.add(new Message(CMD_PAY + 10000).b(35).u("").b(1).u("Máy chủ 1")
                        .u(this.serverSocket.getInetAddress().getHostAddress() + ":" + this.getPort() + "~1"));
                    return;
                }
                if (code == CMD_PAY && parts.length > 9 && parts[1].equals("0")) {
                    List<Object[]> rows = new ArrayList<>();
                    rows.add(row("Nạp thẻ cào", "1", 1));
                    rows.add(row("Nạp tin nhắn", "2", 1));
                    for (String f : new String[] {"40", "41", "42", "44"}) {
                        rows.add(row("Nạp gói " + f, f, 1));
                    }
                    out.add(this.page(3, "Nạp thẻ " + parts[8], "", "L:4", null, new String[] {"Chọn", "S:1" + CMD_PAY}, rows));
                    return;
                }
                if (code == CMD_PAY && parts.length == 2 && Arrays.asList("1", "2", "40", "41", "42", "44").contains(parts[1])) {
                    // the recharge choices (MessageHandler RECHARGE): &1 card (form 13: item id, quantity, recipient), &2 SMS (form 33: amount, number),
                    // &40, &41, &42, &44 that form (amount, value)
                    int form = parts[1].equals("1") ? 13 : parts[1].equals("2") ? 33 : this.arg(parts, 1);
                    Message m = new Message(CMD_PAY + 10000).b(form).u("Phí tin nhắn theo mệnh giá đã chọn.");
                    String name = session != null && session.hero != null ? session.hero.name : "";
                    out.add(form == 13 ? m.b(3).u("Thẻ").u("1").u("Số lượng").u("1").u("Nhận").u(name)
                        : form == 33 ? m.b(2).u("10.000 đ").u("8755").u("20.000 đ").u("8855") : m.b(2).u("10.000 đ").u("10000").u("20.000 đ").u("20000"));
                    return;
                }
                h = session != null && session.hero != null ? session.hero : parts.length > 4 ? this.findHero(parts[4]) : null;
                if (!this.billingPaid || code != CMD_PAY || h == null) {
                    out.add(notice("Giao dịch chưa được thanh toán" + (code == CMD_PAY ? "." : " (" + parts[parts.length - 1] + ").")));   // 40-44: what was chosen
                } else {
                    h.gold += 100 * Math.max(1, this.arg(parts, 3));
                    out.add(notice("Nạp thành công, ngân lượng hiện có: " + h.gold + "."));
                }
                return;
            default:
                if (session == null || session.hero == null || !this.heroCommand(session, code, parts, out)) {
                    out.add(notice(NOT_OPEN));
                }
        }
    }
    
    int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    Hero findHero(String name) {
        for (Account a : this.accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.name.equalsIgnoreCase(name)) {
                    return h;
                }
            }
        }
        return null;
    }
    
    Hero ownHero(Session session, String name) {
        for (Hero h : session.account.heroes) {
            if (h.name.equals(name)) {
                return h;
            }
        }
        return null;
    }
    
    /** 2001: utf sessionName + CharacterMenu.loadState. Characters pending deletion for 7 days are removed here. */
    Message characterList(Session s) throws IOException {
        long now = System.currentTimeMillis();
        s.account.heroes.removeIf(h -> h.deletedAt != 0 && now - h.deletedAt >= DELETE_DAYS * DAY);
        Message m = new Message(LOGIN).u(s.name).b(1).b(s.account.heroes.size());
        for (Hero h : s.account.heroes) {
            long left = h.deletedAt == 0 ? 0 : DELETE_DAYS - (now - h.deletedAt) / DAY;
            m.u(h.name).b(h.id).b(h.sex).b(h.job).s(h.level).b(0).b(0).b(0).z(h.deletedAt != 0).b((int)left);
        }
        m.b(s.account.lastJob).b(s.account.lastSex);
        return m;
    }
    
    /** 2104 map header (GameLoader.readMapHeader), then the own character (9501-9503) and the menus (9506, 9507). */
    void enterMap(Session s, List<Message> out) throws IOException {
        Hero h = s.hero;
        MapDef map = this.maps.get(h.mapId);
        // the spawn tile (GameLoader.readMapHeader: mapData.tileCount) is where the hero enters: resetToSpawn revives it there
        out.add(new Message(ENTER).i(map.id).u(map.name).b(0).l(h.settings).s(0).b(0).b(0).s((h.y / 16 - 1) * map.cols + h.x / 16).b(0).u(map.name));
        out.add(new Message(INITIAL).i(h.id).u(h.name).b(h.sex).b(h.job).b(0).i(map.id).s(h.x).s(h.y).b(0).b(0).b(0).b(0).b(0).u(""));
        out.add(this.stats(h));
        out.add(this.skills());
        out.add(this.points(h));
        out.add(this.spirit(h));
        out.add(this.menu(MENU));
        out.add(this.menu(QUICK_MENU));
    }
    
    /** 9502: PlayerRole.readStats. */
    Message stats(Hero h) throws IOException {
        return new Message(STATS).s(h.level).i(h.hp).i(h.maxHp()).i(h.mp).i(h.maxMp()).i(h.attack()).i(h.defense()).b(0);
    }
    
    /** 9504: PlayerRole.readAction (bit 0 of the flags = dead). */
    Message ownAction(Hero h) throws IOException {
        return new Message(OWN_ACTION).i(h.hp).i(h.mp).l((h.hp <= 0 ? 1 : 0) | (h.auto ? 1 << 11 : 0));
    }
    
    /** 9503: PlayerRole.readSkills: id, target type, icon, MP cost, cast frames, range, cooldown ms, steps, self/target effect. */
    Message skills() throws IOException {
        Message m = new Message(SKILLS).b(SKILL_DEFS.length);
        for (int[] k : SKILL_DEFS) {
            m.i(k[0]).b(2).b(0).s(k[1]).b(6).s(90).s(3000).u("2,3").s(8003).b(0).s(8006).b(0);
        }
        return m;
    }
    
    /** 3525 on a monster: the skill's MP cost, then a hit of its strength. */
    void skill(Session s, int skillId, int idx, List<Message> out) throws IOException {
        Hero h = s.hero;
        for (int[] k : SKILL_DEFS) {
            if (k[0] == skillId && h.mp >= k[1] && h.hp > 0) {
                h.mp -= k[1];
                this.attack(s, idx, k[2], out);
                out.add(this.ownAction(h));
                out.add(this.stats(h));
            }
        }
    }
    
    /** 9510: Monster.setHateState. */
    Message monsterState(int idx, Mob mob, int hate) throws IOException {
        return new Message(MONSTER_STATE).b(idx).i(hate).i(mob.hp).z(hate != 0).i(0);
    }
    
    /** 9515: portals of the map (tile, level, flag, label). */
    Message portals(MapDef map) throws IOException {
        Message m = new Message(PORTALS).b(map.portals.size());
        for (Portal p : map.portals) {
            m.s(p.tile).s(p.minLevel).b(0).u(p.label);
        }
        return m;
    }
    
    /** 9513: the map's resources (MapResource.readData), level 1 while gathered. */
    Message resources(MapDef map) throws IOException {
        Message m = new Message(RESOURCES).b(map.resources.size());
        for (ResourceDef r : map.resources) {
            m.b(0).s(r.tile % map.cols).s(r.id).b(4).b(0).u(r.name).s(r.tile).b(r.respawnAt != 0 ? 1 : 0);
        }
        return m;
    }
    
    /** Monsters killed and resources gathered on the map come back after RESPAWN_MS, seen by everyone on it. */
    void respawn(MapDef map) throws IOException {
        long now = System.currentTimeMillis();
        for (ResourceDef r : map.resources) {
            if (r.respawnAt != 0 && now >= r.respawnAt) {
                r.respawnAt = 0;
                this.pushToMap(map.id, null, this.resources(map));
            }
        }
        for (int i = 0; i < map.mobs.size(); ++i) {
            Mob mob = map.mobs.get(i);
            if (mob.hp <= 0 && now >= mob.respawnAt) {
                mob.hp = mob.type.maxHp;
                this.pushToMap(map.id, null, this.monsterState(i, mob, 0));
            }
        }
    }
    
    /**
     * Every PRESENCE_MS the other players on the map are sent again (MOVE), or the client hides them (PlayerEntity.mode);
     * a player whose client has stopped asking is left out, so the others hide it.
     */
    void presence(Session s, List<Message> out) throws IOException {
        long now = System.currentTimeMillis();
        if (now - s.presenceAt < PRESENCE_MS) {
            return;
        }
        s.presenceAt = now;
        for (Session o : this.sessions.values()) {
            if (o != s && o.inWorld && o.hero.mapId == s.hero.mapId && now - o.seenAt < 3 * PRESENCE_MS) {
                out.add(new Message(MOVE).i(o.hero.id).s(o.hero.x).s(o.hero.y).b(o.hero.dir));
            }
        }
    }
    
    /** 2501 on a monster: the hit, its HP, death and experience; a living monster hits back. */
    void attack(Session s, int idx, List<Message> out) throws IOException {
        this.attack(s, idx, 0, out);
    }
    
    void attack(Session s, int idx, int bonus, List<Message> out) throws IOException {
        Hero h = s.hero;
        MapDef map = this.maps.get(h.mapId);
        if (idx < 0 || idx >= map.mobs.size() || h.hp <= 0) {
            return;
        }
        Mob mob = map.mobs.get(idx);
        if (mob.hp <= 0) {
            return;
        }
        int damage = Math.max(1, h.attack() + bonus - mob.type.defense + this.random.nextInt(4));
        mob.hp = Math.max(0, mob.hp - damage);
        Message hit = new Message(EFFECT).b(2).i(idx).b(0).s(damage);
        Message state = this.monsterState(idx, mob, h.id);
        out.add(hit);
        out.add(state);
        this.pushToMap(map.id, s, hit);
        this.pushToMap(map.id, s, state);
        if (mob.hp == 0) {
            mob.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
            h.exp += mob.type.exp;
            String text = "Bạn nhận được " + mob.type.exp + " kinh nghiệm.";
            while (h.exp >= h.level * 100) {
                h.exp -= h.level * 100;
                ++h.level;
                h.hp = h.maxHp();
                h.mp = h.maxMp();
                text += " Lên cấp " + h.level + "!";
            }
            out.add(this.stats(h));
            out.add(this.points(h));
            out.add(new Message(CHAT).b(2).u("").i(0).u(text));
        } else if (this.random.nextInt(3) == 0) {
            int back = Math.max(1, mob.type.attack - h.defense() / 2);
            h.hp = Math.max(0, h.hp - back);
            out.add(new Message(ATTACK).b(2).i(idx).b(0).i(h.id).b(0).b(0).s(-50).b(1));
            out.add(new Message(EFFECT).b(0).i(h.id).b(0).s(back));
            out.add(this.ownAction(h));
        }
    }
    
    /** 2601: ChatBox.receiveMessage {type, sender, senderId, text}; world to everyone, private to both ends. */
    void chat(Session s, byte channel, String target, String text, List<Message> out) throws IOException {
        if (text.trim().length() == 0) {
            out.add(notice("Hãy điền nội dung muốn gửi!"));
            return;
        }
        Hero h = s.hero;
        Hero to = channel == 1 ? this.heroById(this.parseInt(target)) : null;
        to = to == null && channel == 1 ? this.findHero(target) : to;
        if (channel == 1 && !this.online(to) || channel == 6 && h.team == null || channel == 5 && h.guild == null) {
            out.add(notice(channel == 1 ? "Người chơi không trực tuyến." : channel == 6 ? "Bạn chưa có đội." : "Bạn chưa vào bang."));
            return;
        }
        Message m = new Message(CHAT).b(channel).u(h.name).i(h.id).u(text);
        out.add(m);
        for (Session o : this.sessions.values()) {
            Hero r = o.hero;
            if (o != s && o.inWorld && !r.blacklist.contains(h.id) && (channel == 1 ? r == to : channel == 6 ? r.team == h.team : channel != 5 || r.guild == h.guild)) {
                o.pushes.add(m.encoded());
            }
        }
    }
    
    /** 2134: AutoSettings.readSettings; the kinds are the monster types of the map. */
    Message autoSettings(Hero h) throws IOException {
        Message m = new Message(AUTO_SETTINGS);
        for (short slot : h.autoSlots) {
            m.s(slot).b(0).u("").s(0).s(0);
        }
        MapDef map = this.maps.get(h.mapId);
        m.b(map.types.size());
        for (MonsterType t : map.types) {
            m.s(t.typeId).u(t.name).b(h.autoKinds.getOrDefault(t.typeId, true) ? 1 : 0);
        }
        return m.raw(h.autoOptions);
    }
    
    /** 9514: the nearest living monster of a chosen kind (AutoSettings.readCommand). */
    void autoTarget(Session s, List<Message> out) throws IOException {
        Hero h = s.hero;
        MapDef map = this.maps.get(h.mapId);
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < map.mobs.size(); ++i) {
            Mob mob = map.mobs.get(i);
            long dx = mob.x - h.x;
            long dy = mob.y - h.y;
            if (mob.hp > 0 && h.autoKinds.getOrDefault(mob.type.typeId, true) && dx * dx + dy * dy < bestDistance) {
                best = i;
                bestDistance = dx * dx + dy * dy;
            }
        }
        if (best >= 0) {
            out.add(new Message(AUTO_TARGET).s(best));
        }
    }
    
    int arg(String[] parts, int i) {
        return i < parts.length ? this.parseInt(parts[i]) : -1;
    }
    
    Hero heroById(int id) {
        for (Account a : this.accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.id == id) {
                    return h;
                }
            }
        }
        return null;
    }
    
    boolean online(Hero h) {
        for (Session o : this.sessions.values()) {
            if (h != null && o.hero == h && o.inWorld) {
                return true;
            }
        }
        return false;
    }
    
    /** Sends m to the heroes: in this reply for the asking session, as a push for the others. */
    void tell(List<Hero> heroes, Session self, Message m, List<Message> out) throws IOException {
        for (Session o : this.sessions.values()) {
            if (o == self && heroes.contains(o.hero)) {
                out.add(m);
            } else if (o.inWorld && heroes.contains(o.hero)) {
                o.pushes.add(m.encoded());
            }
        }
    }
    
    Message system(String text) throws IOException {
        return new Message(CHAT).b(2).u("").i(0).u(text);
    }
    
    String heroLine(Hero h) {
        return h.name + "/nCấp " + h.level + (this.online(h) ? " - trực tuyến" : " - ngoại tuyến") + (h.guild == null ? "" : " - bang " + h.guild.name);
    }
    
    static int find(int[] values, int v) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == v) {
                return i;
            }
        }
        return -1;
    }
    
    static int indexOf(Item[] items, int uid) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].uid == uid) {
                return i;
            }
        }
        return -1;
    }
    
    /** Puts the item into the first stack of its kind (gear does not stack) or the first empty slot. */
    static boolean put(Item[] items, Item it) {
        int free = -1;
        for (int i = items.length - 1; i >= 0; --i) {
            if (items[i] == null) {
                free = i;
            } else if (it.def.kind != GEAR && items[i].def == it.def) {
                items[i].count += it.count;
                return true;
            }
        }
        if (free >= 0) {
            items[free] = it;
        }
        return free >= 0;
    }
    
    Item item(ItemDef def, int count) {
        Item it = new Item();
        it.uid = this.nextId++;
        it.def = def;
        it.count = count;
        return it;
    }
    
    boolean give(Hero h, ItemDef def, int count) {
        return put(h.bag, this.item(def, count));
    }
    
    /** Takes n of the item at items[i]; returns what was taken (the stack itself when all of it). */
    Item take(Item[] items, int i, int n) {
        Item it = items[i];
        if (n >= it.count) {
            items[i] = null;
            return it;
        }
        it.count -= n;
        return this.item(it.def, n);
    }
    
    static String describe(ItemDef d) {
        return d.name + (d.kind == POTION ? ": hồi " + d.attack + " sinh mệnh" : d.kind == STONE ? ": mở một ô kỹ năng linh khí" : ": " + EQUIP_SLOTS[d.slot] + " cấp " + d.level + ", công +" + d.attack + ", thủ +" + d.defense) + ", giá " + d.price + " lượng.";
    }
    
    static Object[] row(String text, String value, long mask) {
        return new Object[] {text, value, mask << 12 | 1L << 42};
    }
    
    static Object[] itemRow(String text, Item it, long mask) {
        return new Object[] {text, it.uid + "&" + it.def.id, 1L | (long)it.def.id << 3 | mask << 12 | (long)Math.min(it.count, 2047) << 30 | 1L << 42};
    }
    
    /** 2206: one page of PageManager.readPages; actions are {label, command...}, rows {text, value, packed}. */
    Message page(int type, String title, String body, String back, String[] columns, String[] actions, List<Object[]> rows) throws IOException {
        return this.page(type, title, body, back, "", columns, actions, rows);
    }
    
    /** The same with a left command (type 26: the list key that FIRE on a row sends in S:14100&2&key&row). */
    Message page(int type, String title, String body, String back, String left, String[] columns, String[] actions, List<Object[]> rows) throws IOException {
        Message m = new Message(COMMAND).b(0).b(1).b(0).b(type).b(0).u(title).u(body).u(back).i(0).u(left).u("");
        if (type == 10 || type == 17) {
            m.b(columns.length);
            for (String c : columns) {
                m.u(c).b(100 / columns.length);
            }
        }
        m.b(actions.length / 2);
        for (String a : actions) {
            m.u(a);
        }
        m.b(rows.size());
        for (Object[] r : rows) {
            m.u((String)r[0]).u("").l((Long)r[2]).u((String)r[1]);
        }
        return m;
    }
    
    /** 1000: the server list (a page titled "Chọn server"); its one entry, this server, switches with S:12100&host:port~1. */
    Message serverList() throws IOException {
        String address = this.serverSocket.getInetAddress().getHostAddress() + ":" + this.getPort() + "~1";
        List<Object[]> rows = new ArrayList<>();
        rows.add(row("Máy chủ 1", address, 1));
        return this.page(3, "Chọn server", "", "L:4", null, new String[] {"Chọn", "S:1" + CMD_SWITCH}, rows);
    }
    
    /** Tabbed pages (pageType 1) from one-page messages. */
    Message tabs(Message... pages) throws IOException {
        Message m = new Message(COMMAND).b(1).b(pages.length).b(0);
        for (Message p : pages) {
            byte[] b = p.body();
            m.out.write(b, 3, b.length - 3);
        }
        return m;
    }
    
    /** A tab of type 27: picking it enters the client's local state. */
    Message stateTab(String title, int state) throws IOException {
        return new Message(COMMAND).b(0).b(1).b(0).b(27).b(0).u(title).u("").u("L:4").i(state).u("").u("").b(0).b(0);
    }
    
    /** 2114: CharacterMenu.loadPoints: 4 attributes + free points, then attack, defence, dodge, life, critical. */
    Message points(Hero h) throws IOException {
        Message m = new Message(POINTS);
        for (int p : h.points) {
            m.s(5 + p);
        }
        return m.s(h.freePoints(h.points, 5)).s(h.attack()).s(h.defense()).s(h.stat(2)).s(h.maxHp()).s(h.stat(4));
    }
    
    /** 4506: the spirit: i32 id, i32 free points, 4 x i32 points, 6 x {i8 slot level (-1 closed, 0 open), i32 skill, utf skill name}, utf name, i32 growth cap, i32 aptitude. */
    Message spirit(Hero h) throws IOException {
        Message m = new Message(SPIRIT).i(h.id).i(h.freePoints(h.spirit, 3));
        for (int p : h.spirit) {
            m.i(p);
        }
        for (int k : h.spiritSlots) {
            m.b(Math.min(k, 1)).i(Math.max(k, 0)).u(SPIRIT_SKILLS[Math.max(k, 0)]);
        }
        return m.u(h.spiritName).i(SPIRIT_CAP).i(h.aptitude);
    }
    
    /** Bag (type 7): 12 tool cells, then one cell per slot; the action mask of a cell enables the actions below. */
    Message bag(Hero h) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        rows.add(row("Sắp xếp", "", 128));
        rows.add(row("Trang bị", "", 256));
        rows.add(row("Kho đồ", "", 512));
        int used = 0;
        while (rows.size() < 12) {
            rows.add(row("", "", 0));
        }
        for (Item it : h.bag) {
            used += it == null ? 0 : 1;
            rows.add(it == null ? row("", "", 0) : itemRow(it.def.name, it, (it.def.kind == GEAR ? 2 : 1) | 4 | 8 | (it.count > 1 ? 16 : 0) | 32 | 64 | 1024));
        }
        String c = "S:1";
        return this.page(7, "Hành trang - " + h.gold + " lượng", used + "/" + BAG_SIZE, "L:4", null, new String[] {
            "Sử dụng", c + CMD_USE, "Trang bị", c + CMD_EQUIP, "Di chuyển", c + CMD_MOVE, "Vứt bỏ", c + CMD_DISCARD, "Tách", c + CMD_SPLIT,
            "Cất vào kho", c + CMD_STORE, "Ký gửi", "L:211", "Sắp xếp", c + CMD_SORT, "Trang bị", "L:33", "Kho đồ", "L:34", "Ký gửi chợ chung", "L:212"}, rows);
    }
    
    /** Equipment (type 3) tabbed with the attribute and spirit screens (type 27) and the worn grid. */
    Message equipment(Hero h) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        for (int i = 1; i < h.worn.length; ++i) {
            Item it = h.worn[i];
            rows.add(it == null ? row(EQUIP_SLOTS[i] + ": (trống)", "", 0) : itemRow(EQUIP_SLOTS[i] + ": " + it.def.name, it, 1));
        }
        String body = "Công " + h.attack() + " - Thủ " + h.defense() + " - Sinh mệnh " + h.maxHp();
        return this.tabs(this.page(3, "Trang bị", body, "L:4", null, new String[] {"Tháo", "S:1" + CMD_UNEQUIP}, rows), this.stateTab("Thuộc tính", 30), this.stateTab("Linh khí", 60), this.wornGrid(h, body));
    }
    
    /** The spirit page (type 1, alone: in tabs a dialog's text is the tab titles): aptitude, growth, rename. */
    Message spiritPage(Hero h) throws IOException {
        return this.page(1, h.spiritName, "Tư chất " + h.aptitude + " - trưởng thành tối đa " + SPIRIT_CAP, "L:4", null, new String[] {"Tư chất", "L:62", "Trưởng thành", "L:63", "Đổi tên", "L:1017"}, new ArrayList<>());
    }
    
    /** The worn gear as a tabbed grid (type 23): a first cell "mode,extra,cell w,cell h,0,rows,columns", then the 9 slots as tool cells. */
    Message wornGrid(Hero h, String body) throws IOException {
        List<Object[]> cells = new ArrayList<>();
        cells.add(row("0,0,38,38,0,3,6", "", 0));
        for (int i = 1; i < h.worn.length; ++i) {
            cells.add(h.worn[i] == null ? row("", "", 0) : itemRow(h.worn[i].def.name, h.worn[i], 1));
        }
        return this.page(23, "Đang mặc", body, "L:4", null, new String[] {"Tháo", "S:1" + CMD_UNEQUIP}, cells);
    }
    
    /** Storage (type 17): the body ends in "used/total" with 3 digits each; tabbed with the bag as a grid (type 21) to store from. */
    Message storage(Hero h) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        for (Item it : h.storage) {
            if (it != null) {
                rows.add(itemRow(it.def.name + "&" + it.count, it, 1));
            }
        }
        List<Object[]> cells = new ArrayList<>();
        for (Item it : h.bag) {
            if (it != null) {
                cells.add(itemRow(it.def.name, it, 1));
            }
        }
        return this.tabs(this.page(17, "Kho đồ", String.format("Kho đồ %03d/%03d", rows.size(), STORAGE_SIZE), "L:4", new String[] {"Vật phẩm", "Số lượng"}, new String[] {"Lấy ra", "S:1" + CMD_TAKE_OUT}, rows),
            this.page(21, "Gửi vào kho", cells.size() + "/" + BAG_SIZE, "L:4", null, new String[] {"Cất vào kho", "S:1" + CMD_STORE}, cells));
    }
    
    /** Market table (type 10): listings of the market (public or not) still on sale that pass the filter (null: all). Expired ones go back to the seller by mail. */
    Message market(String[] filter, boolean pub) throws IOException {
        long now = System.currentTimeMillis();
        List<Object[]> rows = new ArrayList<>();
        List<Listing> found = new ArrayList<>();
        for (Iterator<Listing> it = this.market.iterator(); it.hasNext(); ) {
            Listing l = it.next();
            ItemDef d = l.item.def;
            if (l.until < now) {
                it.remove();
                this.mail(null, l.seller, "Hết hạn ký gửi", d.name + " không bán được, trả lại cho bạn.", 0, l.item);
            } else if (l.pub == pub && (filter == null || (this.arg(filter, 2) <= 0 || d.level / 10 == this.arg(filter, 2)) && (this.arg(filter, 3) <= 0 || d.quality == this.arg(filter, 3))
                    && (filter[5].equals("0") || d.name.toLowerCase().contains(filter[5].toLowerCase())) && (this.arg(filter, 6) <= 0 || d.job == 0 || d.job == this.arg(filter, 6))
                    && (this.arg(filter, 7) <= 0 || d.slot == this.arg(filter, 7)))) {
                found.add(l);
            }
        }
        int sort = filter == null ? 2 : this.arg(filter, 4);
        found.sort((a, b) -> sort == 0 ? a.item.def.level - b.item.def.level : sort == 1 ? a.price - b.price : a.id - b.id);
        for (Listing l : found) {
            rows.add(row(l.item.def.name + (l.item.count > 1 ? " x" + l.item.count : "") + "&" + l.price + "&" + l.seller.name, "" + l.id, 3));
        }
        return this.page(10, pub ? "Chợ chung" : "Chợ", found.size() + " món hàng", "L:4", new String[] {"Vật phẩm", "Giá", "Người bán"},
            new String[] {"Mua", "S:1" + CMD_MARKET_BUY, "Tìm kiếm", pub ? "L:213" : "L:210"}, rows);
    }
    
    void mail(Hero from, Hero to, String subject, String body, int gold, Item item) throws IOException {
        Mail m = new Mail();
        m.id = this.nextId++;
        m.from = from;
        m.subject = subject;
        m.body = body;
        m.gold = gold;
        m.item = item;
        to.mails.add(m);
        this.tell(Collections.singletonList(to), null, this.system("Bạn có thư mới: " + subject), null);
    }
    
    Message inbox(Hero h) throws IOException {
        List<Object[]> rows = new ArrayList<>();
        for (Mail m : h.mails) {
            rows.add(row((m.read ? "" : "[Mới] ") + m.subject + "/n" + (m.from == null ? "Hệ thống" : m.from.name), "" + m.id, 1 | (m.gold > 0 ? 2 : 0) | (m.item != null ? 4 : 0) | 8));
        }
        String c = "S:1" + CMD_MAIL + "&";
        return this.page(3, "Hộp thư", h.mails.size() + " thư", "L:4", null, new String[] {"Đọc", c + 1, "Nhận tiền", c + 2, "Nhận vật phẩm", c + 3, "Xóa", c + 4}, rows);
    }
    
    /** A mail (type 2) with the actions that apply to it, previous and next included. */
    Message letter(Hero h, Mail m) throws IOException {
        m.read = true;
        int i = h.mails.indexOf(m);
        String c = "S:1" + CMD_MAIL + "&";
        List<String> actions = new ArrayList<>();
        if (m.gold > 0) {
            actions.addAll(Arrays.asList("Nhận tiền", c + 2 + "&" + m.id));
        }
        if (m.item != null) {
            actions.addAll(Arrays.asList("Nhận vật phẩm", c + 3 + "&" + m.id));
        }
        actions.addAll(Arrays.asList("Xóa", c + 4 + "&" + m.id));
        if (m.from != null) {
            actions.addAll(Arrays.asList("Trả lời", "L:1209"));
        }
        if (i > 0) {
            actions.addAll(Arrays.asList("Thư trước", c + 1 + "&" + h.mails.get(i - 1).id));
        }
        if (i + 1 < h.mails.size()) {
            actions.addAll(Arrays.asList("Thư sau", c + 1 + "&" + h.mails.get(i + 1).id));
        }
        String body = "Người gửi: " + (m.from == null ? "Hệ thống" : m.from.name) + "/n" + m.body + "/nĐính kèm: "
            + (m.gold > 0 ? m.gold + " lượng " : "") + (m.item != null ? m.item.def.name + " x" + m.item.count : m.gold > 0 ? "" : "không");
        return this.page(2, m.subject, body, c + 0, null, actions.toArray(new String[0]), new ArrayList<>());
    }
    
    Mail findMail(Hero h, int id) {
        for (Mail m : h.mails) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
    
    /** The S:12202 lists. */
    Message list(Session s, int kind) throws IOException {
        Hero h = s.hero;
        List<Object[]> rows = new ArrayList<>();
        String r = "S:1" + CMD_RELATION + "&";
        switch (kind) {
            case 1:
            case 2:
                for (int id : kind == 1 ? h.friends : h.blacklist) {
                    rows.add(row(this.heroLine(this.heroById(id)), "" + id, 1));
                }
                return kind == 1 ? this.page(3, "Hảo hữu", "", "L:4", null, new String[] {"Chat riêng", "L:36"}, rows)
                    : this.page(3, "Danh sách đen", "", "L:4", null, new String[] {"Bỏ chặn", r + 3}, rows);
            case 3:
                for (Session o : this.sessions.values()) {
                    if (o != s && o.inWorld && o.hero.mapId == h.mapId) {
                        rows.add(row(this.heroLine(o.hero), "" + o.hero.id, 31));
                    }
                }
                return this.page(3, "Người chơi lân cận", "", "L:4", null, new String[] {"Chat riêng", "L:36", "Thêm bạn", r + 0, "Mời lập đội", "S:1" + CMD_TEAM + "&0",
                    "Chặn", r + 1, "Kiểm tra", "S:1" + CMD_INSPECT + "&12"}, rows);
            case 4:
            case 5:
                for (Hero m : kind == 4 ? (h.team == null ? new ArrayList<Hero>() : h.team.members) : (h.guild == null ? new ArrayList<Hero>() : h.guild.members)) {
                    rows.add(row(this.heroLine(m), "" + m.id, kind == 4 ? 3 : 31));
                }
                return kind == 4 ? this.page(3, "Tổ đội", h.team == null ? "Bạn chưa có đội." : "", "L:4", null, new String[] {"Chat riêng", "L:36", "Rời đội", "S:1" + CMD_TEAM + "&2"}, rows)
                    : this.page(3, h.guild == null ? "Bang hội" : "Bang " + h.guild.name, h.guild == null ? "Bạn chưa vào bang nào." : h.guild.notice, "L:4", null,
                        new String[] {"Chat riêng", "L:36", "Rời bang", "S:1" + CMD_SEARCH + "&22", "Mời vào bang", "L:1103", "Thông báo bang", "L:120", "Tìm bang", "L:1120"}, rows);
            case 6:
                for (String[] b : this.bounties) {
                    rows.add(row(b[0] + ": " + b[1] + " lần, " + b[2] + " lượng (" + b[3] + ")", b[4], 1));
                }
                return this.page(19, "Danh sách truy nã", this.bounties.size() + " lệnh truy nã", "L:4", null, new String[] {"Kiểm tra", "S:1" + CMD_INSPECT}, rows);
            case 7:
                for (int id : SHOP) {
                    rows.add(row(ITEMS[id].name + "&" + ITEMS[id].price + "&" + ITEMS[id].level, "" + id, 3));
                }
                return this.page(10, "Cửa hàng", "Ngân lượng: " + h.gold, "L:4", new String[] {"Vật phẩm", "Giá", "Cấp"}, new String[] {"Mua", "S:1" + CMD_BUY, "Số lượng", "L:70"}, rows);
            case 8:
            case 13:
                return this.market(null, kind == 13);
            case 9:
                // a popup list (type 8): L:251 opens form 22 + the line picked (create, change, cancel; 27 unlock)
                return this.page(8, "Mật khẩu giao dịch", "", "L:4", null, new String[] {"Đặt mật khẩu", "L:251", "Đổi mật khẩu", "L:251", "Hủy mật khẩu", "L:251",
                    "Mật khẩu: " + (h.tradePassword == null ? "chưa đặt" : "đã đặt"), "", "Giao dịch: " + (h.tradePassword == null || s.tradeUnlocked ? "mở" : "khóa"), "",
                    "Mở khóa", "L:251"}, rows);
            case 10:
                for (String t : s.account.tickets) {
                    rows.add(row(t, "", 0));
                }
                return this.page(20, "Yêu cầu hỗ trợ", s.account.tickets.size() + " yêu cầu đã gửi", "L:4", null, new String[] {"Gửi hỗ trợ", "S:1" + CMD_LIST + "&12"}, rows);
            case 12:
                // the topics of a support ticket: L:1012 opens form 12 titled by the topic picked
                for (String t : new String[] {"Đăng nhập", "Nạp thẻ", "Nhân vật", "Vật phẩm", "Khác"}) {
                    rows.add(row(t, "" + rows.size(), 1));
                }
                return this.page(3, "Gửi hỗ trợ", "Chọn loại vấn đề:", "L:4", null, new String[] {"Chọn", "L:1012"}, rows);
            case 11:
                for (Listing x : this.market) {
                    if (x.seller == h) {
                        rows.add(row(x.item.def.name + "&" + x.price, x.item.uid + "&" + x.item.def.id, 1));
                    }
                }
                return this.page(16, "Hàng ký gửi", rows.size() + " món đang bán", "L:4", null, new String[] {"Kiểm tra", "S:1" + CMD_INSPECT}, rows);
            default:
                return notice(NOT_OPEN);
        }
    }
    
    /** A yes/no dialog (type 18; 22 with the guild's icon) pushed to another player. */
    void invite(Hero to, int type, String title, String text, String accept) throws IOException {
        this.tell(Collections.singletonList(to), null, this.page(type, title, text, "L:4", null, new String[] {"Đồng ý", accept, "Từ chối", "L:4"}, new ArrayList<>()), null);
    }
    
    /** The in-game "S:1NNNN" commands of a session with a character; false for an unknown command. */
    boolean heroCommand(Session s, int code, String[] parts, List<Message> out) throws IOException {
        Hero h = s.hero;
        int a = this.arg(parts, 1);
        int b = this.arg(parts, 2);
        int n = this.arg(parts, parts.length - 1);
        int i = indexOf(h.bag, a);
        Item it = i < 0 ? null : h.bag[i];
        Hero o;
        boolean locked = h.tradePassword != null && !s.tradeUnlocked;
        switch (code) {
            case CMD_LIST:
                out.add(this.list(s, a));
                return true;
            case CMD_PANEL:
                out.add(a == 1 ? this.equipment(h) : a == 2 ? this.storage(h) : a == 3 ? this.spiritPage(h) : this.bag(h));
                return true;
            case CMD_USE:
            case CMD_EQUIP:
                if (it == null) {
                    out.add(notice("Không tìm thấy vật phẩm."));
                } else if (it.def.kind == GEAR) {
                    if (h.level < it.def.level || it.def.job != 0 && it.def.job != h.job + 1) {
                        out.add(notice("Không thể trang bị " + it.def.name + "."));
                        return true;
                    }
                    h.bag[i] = h.worn[it.def.slot];
                    h.worn[it.def.slot] = it;
                    out.add(this.stats(h));
                    out.add(notice("Đã trang bị " + it.def.name + "."));
                } else if (code == CMD_EQUIP) {
                    out.add(notice("Vật phẩm này không thể trang bị."));
                    return true;
                } else if (it.def.kind == POTION) {
                    h.hp = Math.min(h.maxHp(), h.hp + it.def.attack);
                    this.take(h.bag, i, 1);
                    out.add(this.ownAction(h));
                    out.add(this.stats(h));
                } else {
                    int k = find(h.spiritSlots, -1);
                    if (k < 0) {
                        out.add(notice("Linh khí đã mở hết các ô kỹ năng."));
                        return true;
                    }
                    h.spiritSlots[k] = 0;
                    this.take(h.bag, i, 1);
                    out.add(this.spirit(h));
                    out.add(notice("Đã mở thêm một ô kỹ năng linh khí."));
                }
                out.add(this.bag(h));
                return true;
            case CMD_UNEQUIP:
                for (int k = 1; k < h.worn.length; ++k) {
                    if (h.worn[k] != null && h.worn[k].uid == a) {
                        if (!put(h.bag, h.worn[k])) {
                            out.add(notice("Hành trang đã đầy."));
                            return true;
                        }
                        h.worn[k] = null;
                        h.hp = Math.min(h.hp, h.maxHp());
                        out.add(this.stats(h));
                    }
                }
                out.add(this.equipment(h));
                return true;
            case CMD_DISCARD:
            case CMD_SPLIT:
            case CMD_STORE:
                if (it == null || code != CMD_STORE && (n < 1 || n > it.count || code == CMD_SPLIT && n == it.count)) {
                    out.add(notice("Số lượng không hợp lệ."));
                    return true;
                }
                if (code == CMD_SPLIT) {
                    int free = Arrays.asList(h.bag).indexOf(null);
                    if (free < 0) {
                        out.add(notice("Hành trang đã đầy."));
                        return true;
                    }
                    h.bag[free] = this.take(h.bag, i, n);
                } else if (code == CMD_STORE) {
                    if (!put(h.storage, it)) {
                        out.add(notice("Kho đồ đã đầy."));
                        return true;
                    }
                    h.bag[i] = null;
                } else {
                    this.take(h.bag, i, n);
                }
                out.add(this.bag(h));
                return true;
            case CMD_TAKE_OUT:
                i = indexOf(h.storage, a);
                if (i >= 0 && put(h.bag, h.storage[i])) {
                    h.storage[i] = null;
                } else {
                    out.add(notice(i < 0 ? "Không tìm thấy vật phẩm." : "Hành trang đã đầy."));
                }
                out.add(this.storage(h));
                return true;
            case CMD_MOVE:
                if (a >= 0 && b >= 0 && a < BAG_SIZE && b < BAG_SIZE && h.bag[a] != null) {
                    it = h.bag[b];
                    h.bag[b] = h.bag[a];
                    h.bag[a] = it;
                    if (it != null && it.def == h.bag[b].def && it.def.kind != GEAR) {
                        h.bag[b].count += it.count;
                        h.bag[a] = null;
                    }
                }
                out.add(this.bag(h));
                return true;
            case CMD_SORT: {
                Item[] sorted = new Item[BAG_SIZE];
                List<Item> all = new ArrayList<>();
                for (Item x : h.bag) {
                    if (x != null) {
                        all.add(x);
                    }
                }
                all.sort((x, y) -> x.def.id - y.def.id);
                for (Item x : all) {
                    put(sorted, x);
                }
                h.bag = sorted;
                out.add(this.bag(h));
                return true;
            }
            case CMD_BUY: {
                ItemDef d = a > 0 && a < ITEMS.length ? ITEMS[a] : null;
                int k = parts.length > 2 ? Math.max(1, n) : 1;   // the client appends the amount of its L:70 prompt (0: none)
                if (d == null) {
                    out.add(notice("Không có món hàng này."));
                } else if (h.gold < d.price * k) {
                    out.add(notice("Ngân lượng không đủ: cần " + d.price * k + ", bạn có " + h.gold + "."));
                } else if (!this.give(h, d, k)) {
                    out.add(notice("Hành trang đã đầy."));
                } else {
                    h.gold -= d.price * k;
                    out.add(this.list(s, 7));
                    out.add(notice("Đã mua " + (k > 1 ? k + " " : "") + d.name + ", còn " + h.gold + " lượng."));
                }
                return true;
            }
            case CMD_PICK:
                if (parts.length < 5) {
                    return false;
                }
                s.picked = this.arg(parts, 3);
                return true;
            case CMD_CONSIGN: {
                i = indexOf(h.bag, s.picked);
                int price = this.arg(parts, 4);
                if (locked) {
                    out.add(notice("Hãy mở khóa mật khẩu giao dịch trước."));
                } else if (i < 0 || price <= 0) {
                    out.add(notice(i < 0 ? "Hãy chọn vật phẩm trong hành trang." : "Giá bán không hợp lệ."));
                } else {
                    Listing l = new Listing();
                    l.id = this.nextId++;
                    l.seller = h;
                    l.item = h.bag[i];
                    l.price = price;
                    l.until = System.currentTimeMillis() + new int[] {12, 24, 48}[Math.max(0, Math.min(2, this.arg(parts, 3)))] * 3600000L;
                    l.pub = this.arg(parts, 5) == 1;
                    h.bag[i] = null;
                    this.market.add(l);
                    out.add(this.bag(h));
                    out.add(notice("Đã ký gửi " + l.item.def.name + " giá " + price + " lượng."));
                }
                return true;
            }
            case CMD_MARKET_SEARCH:
                out.add(parts.length < 9 ? notice("Điều kiện tìm kiếm không hợp lệ.") : this.market(parts, this.arg(parts, 8) == 1));
                return true;
            case CMD_MARKET_BUY: {
                Listing l = null;
                for (Listing x : this.market) {
                    l = x.id == a ? x : l;
                }
                if (l == null || l.until < System.currentTimeMillis()) {
                    out.add(notice("Món hàng này đã được bán."));
                } else if (l.seller == h || locked) {
                    out.add(notice(locked ? "Hãy mở khóa mật khẩu giao dịch trước." : "Không thể mua hàng của chính mình."));
                } else if (h.gold < l.price) {
                    out.add(notice("Ngân lượng không đủ."));
                } else if (!put(h.bag, l.item)) {
                    out.add(notice("Hành trang đã đầy."));
                } else {
                    this.market.remove(l);
                    h.gold -= l.price;
                    l.seller.gold += l.price;
                    this.tell(Collections.singletonList(l.seller), s, this.system(h.name + " đã mua " + l.item.def.name + ", bạn nhận " + l.price + " lượng."), out);
                    out.add(this.market(null, l.pub));
                    out.add(notice("Đã mua " + l.item.def.name + ", còn " + h.gold + " lượng."));
                }
                return true;
            }
            case CMD_TRADE_PASSWORD: {
                String pw = parts.length > 2 ? parts[2] : "";
                boolean ok = a == 0 ? h.tradePassword == null && pw.matches("[0-9]{6}")
                    : a == 1 ? parts.length > 3 && this.parseInt(parts[3]) == this.parseInt(h.tradePassword == null ? "x" : h.tradePassword) && pw.matches("[0-9]{6}")
                    : a == 2 && pw.equals(h.tradePassword);
                if (ok) {
                    h.tradePassword = a == 2 ? null : pw;
                    s.tradeUnlocked = false;
                }
                out.add(notice(!ok ? (a == 0 && h.tradePassword != null ? "Đã có mật khẩu giao dịch." : "Mật khẩu giao dịch không đúng.")
                    : a == 0 ? "Đã đặt mật khẩu giao dịch." : a == 1 ? "Đã đổi mật khẩu giao dịch." : "Đã hủy mật khẩu giao dịch."));
                return true;
            }
            case CMD_RENAME: {
                String name = parts.length > 1 ? parts[1].trim() : "";
                if (name.length() == 0 || name.length() > 5 || this.findHero(name) != null) {
                    out.add(notice(name.length() == 0 || name.length() > 5 ? "Tên nhân vật dài từ 1-5 kí tự." : "Tên " + name + " đã có người dùng."));
                } else {
                    h.name = name;
                    out.add(notice("Đã đổi tên nhân vật thành " + name + "."));
                }
                return true;
            }
            case CMD_SUPPORT:
                if (parts.length < 5 || parts[4].trim().length() == 0) {
                    out.add(notice("Hãy điền nội dung vấn đề."));
                } else {
                    s.account.tickets.add(h.name + " | " + parts[2] + " | " + parts[3] + " | " + parts[4]);
                    out.add(notice("Đã nhận yêu cầu hỗ trợ số " + s.account.tickets.size() + "."));
                }
                return true;
            case CMD_GIFT: {
                String code2 = parts.length > 1 ? parts[1].trim().toUpperCase() : "";
                String[] gift = null;
                for (String[] g : GIFT_CODES) {
                    gift = g[0].equals(code2) ? g : gift;
                }
                if (gift == null || this.usedCodes.containsKey(code2)) {
                    out.add(notice(gift == null ? "Mã quà tặng không hợp lệ." : "Mã quà tặng này đã được sử dụng."));
                } else if (!this.give(h, ITEMS[Integer.parseInt(gift[2])], Integer.parseInt(gift[3]))) {
                    out.add(notice("Hành trang đã đầy."));
                } else {
                    this.usedCodes.put(code2, h.name);
                    h.gold += Integer.parseInt(gift[1]);
                    out.add(notice("Nhận quà thành công: " + gift[1] + " lượng, " + ITEMS[Integer.parseInt(gift[2])].name + " x" + gift[3] + "."));
                }
                return true;
            }
            case CMD_BOUNTY: {
                o = parts.length > 3 ? this.findHero(parts[3]) : null;
                int kills = this.arg(parts, 4);
                int reward = this.arg(parts, 6);
                if (o == null || o == h || kills < 1 || kills > 100 || reward <= 0) {
                    out.add(notice("Thông tin truy nã không hợp lệ."));
                } else if (this.arg(parts, 5) != 0 || h.gold < reward) {
                    out.add(notice(this.arg(parts, 5) != 0 ? "Xu không đủ." : "Ngân lượng không đủ."));
                } else {
                    h.gold -= reward;
                    this.bounties.add(new String[] {o.name, "" + kills, "" + reward, h.name, "" + o.id});
                    out.add(notice("Đã treo thưởng " + reward + " lượng truy nã " + o.name + "."));
                }
                return true;
            }
            case CMD_ROW:
                o = this.heroById(this.arg(parts, 3));
                out.add(notice(o == null ? "Không tìm thấy người chơi." : this.heroLine(o).replace("/n", ", ") + "."));
                return true;
            case CMD_INSPECT: {
                int ref = parts.length > 1 && parts[1].equals("12") ? b : parts.length > 3 && parts[1].equals("0") && parts[2].equals("2") ? this.arg(parts, 3) : a;
                if (parts.length == 2 || parts[1].equals("12")) {
                    o = this.heroById(ref);
                    out.add(notice(o == null ? "Không tìm thấy người chơi." : this.heroLine(o).replace("/n", ", ") + ", công " + o.attack() + ", thủ " + o.defense() + "."));
                    return true;
                }
                for (Account acc : this.accounts.values()) {
                    for (Hero x : acc.heroes) {
                        for (Item[] items : new Item[][] {x.bag, x.worn, x.storage}) {
                            it = indexOf(items, ref) < 0 ? it : items[indexOf(items, ref)];
                        }
                    }
                }
                for (Listing l : this.market) {
                    it = l.item.uid == ref ? l.item : it;
                }
                out.add(notice(it == null ? "Không tìm thấy vật phẩm." : describe(it.def)));
                return true;
            }
            case CMD_RELATION:
            case CMD_SEARCH: {
                int kind = code == CMD_RELATION ? a : a == 1 ? 0 : a == 2 ? 1 : -1;
                o = code == CMD_RELATION ? this.heroById(b) : parts.length > 2 ? this.findHero(parts[2]) : null;
                if (kind >= 0) {
                    List<Integer> list = kind % 2 == 0 ? h.friends : h.blacklist;
                    if (o == null || o == h) {
                        out.add(notice("Không tìm thấy người chơi."));
                    } else if (kind < 2) {
                        h.friends.remove((Integer)o.id);
                        h.blacklist.remove((Integer)o.id);
                        list.add(o.id);
                        out.add(notice("Đã thêm " + o.name + (kind == 0 ? " vào danh sách bạn." : " vào danh sách đen.")));
                    } else {
                        list.remove((Integer)o.id);
                        out.add(this.list(s, kind - 1));
                    }
                    return true;
                }
                Guild g = parts.length > 2 ? this.guilds.get(parts[2].toLowerCase()) : null;
                switch (a) {
                    case 0:
                    case 4: {
                        // the players whose name holds the text, as a scroll list (type 26): FIRE on one sends S:14100&2&0&<id>
                        List<Object[]> rows = new ArrayList<>();
                        for (Account acc : this.accounts.values()) {
                            for (Hero x : acc.heroes) {
                                if (parts.length > 2 && x.name.toLowerCase().contains(parts[2].trim().toLowerCase())) {
                                    rows.add(row(this.heroLine(x).replace("/n", " - "), "" + x.id, 0));
                                }
                            }
                        }
                        out.add(this.page(26, "Tìm người chơi", rows.size() + " người chơi", "L:4", "0", null, new String[0], rows));
                        return true;
                    }
                    case 3:
                        if (h.guild == null || o == null || !this.online(o) || o.guild != null) {
                            out.add(notice(h.guild == null ? "Bạn chưa vào bang." : "Không thể mời người chơi này."));
                        } else {
                            o.guildInvite = h.guild;
                            this.invite(o, 22, "Mời vào bang", h.name + " mời bạn vào bang " + h.guild.name + ".", "S:1" + CMD_SEARCH + "&21&" + h.guild.name);
                            out.add(notice("Đã gửi lời mời vào bang cho " + o.name + "."));
                        }
                        return true;
                    case 20:
                        out.add(notice(g == null ? "Không tìm thấy bang." : "Bang " + g.name + ": " + g.members.size() + " thành viên, bang chủ " + g.members.get(0).name + ". " + g.notice));
                        return true;
                    case 21:
                        if (g == null || h.guildInvite != g || h.guild != null) {
                            out.add(notice("Lời mời đã hết hạn."));
                        } else {
                            h.guild = g;
                            h.guildInvite = null;
                            g.members.add(h);
                            this.tell(g.members, s, new Message(CHAT).b(5).u(h.name).i(h.id).u(h.name + " đã vào bang. " + g.notice), out);
                        }
                        return true;
                    case 22:
                        if (h.guild != null) {
                            h.guild.members.remove(h);
                            if (h.guild.members.isEmpty()) {
                                this.guilds.remove(h.guild.name.toLowerCase());
                            }
                            h.guild = null;
                        }
                        out.add(this.list(s, 5));
                        return true;
                }
                return false;
            }
            case CMD_TEAM:
                o = this.heroById(b);
                if (a == 0) {
                    if (o == null || o == h || !this.online(o) || o.team != null || h.team != null && h.team.members.size() >= 5) {
                        out.add(notice("Không thể mời người chơi này."));
                    } else {
                        o.teamInvite = h;
                        this.invite(o, 18, "Mời tổ đội", h.name + " mời bạn vào đội.", "S:1" + CMD_TEAM + "&1&" + h.id);
                        out.add(notice("Đã gửi lời mời tổ đội cho " + o.name + "."));
                    }
                } else if (a == 1) {
                    if (o == null || h.teamInvite != o || h.team != null) {
                        out.add(notice("Lời mời đã hết hạn."));
                    } else {
                        if (o.team == null) {
                            o.team = new Team();
                            o.team.members.add(o);
                        }
                        h.team = o.team;
                        h.teamInvite = null;
                        h.team.members.add(h);
                        this.tell(h.team.members, s, new Message(CHAT).b(6).u(h.name).i(h.id).u(h.name + " đã vào đội."), out);
                    }
                } else if (h.team != null) {
                    Team t = h.team;
                    t.members.remove(h);
                    h.team = null;
                    this.tell(t.members, s, this.system(h.name + " đã rời đội."), out);
                    if (t.members.size() == 1) {
                        t.members.get(0).team = null;
                    }
                    out.add(this.list(s, 4));
                }
                return true;
            case CMD_MAIL_SEND: {
                o = parts.length > 3 ? this.findHero(parts[1]) : null;
                int gold = Math.max(0, this.arg(parts, 4));
                i = indexOf(h.bag, this.arg(parts, 5));
                if (o == null || parts[2].trim().length() == 0 || i < 0 && this.arg(parts, 5) > 0) {
                    out.add(notice(o == null ? "Người nhận không tồn tại." : i < 0 && this.arg(parts, 5) > 0 ? "Không tìm thấy vật phẩm." : "Chủ đề của thư không được bỏ trống."));
                } else if ((gold > 0 || i >= 0) && locked || gold > h.gold) {
                    out.add(notice(gold > h.gold ? "Tiền của bạn không đủ." : "Hãy mở khóa mật khẩu giao dịch trước."));
                } else {
                    h.gold -= gold;
                    it = i < 0 ? null : h.bag[i];
                    if (i >= 0) {
                        h.bag[i] = null;
                    }
                    this.mail(h, o, parts[2], parts[3], gold, it);
                    out.add(notice("Đã gửi thư cho " + o.name + "."));
                }
                return true;
            }
            case CMD_MAIL: {
                Mail m = this.findMail(h, b);
                if (a == 0 || m == null) {
                    out.add(this.inbox(h));
                } else if (a == 1) {
                    out.add(this.letter(h, m));
                } else if (a == 2 || a == 3) {
                    if (a == 2 && m.gold > 0) {
                        h.gold += m.gold;
                        out.add(notice("Nhận " + m.gold + " lượng."));
                        m.gold = 0;
                    } else if (a == 3 && m.item != null && put(h.bag, m.item)) {
                        out.add(notice("Nhận " + m.item.def.name + "."));
                        m.item = null;
                    } else {
                        out.add(notice(a == 2 ? "Thư này không gửi tiền vàng." : m.item == null ? "Thư này không có đình kèm." : "Hành trang đã đầy."));
                    }
                    out.add(this.letter(h, m));
                } else if (m.gold > 0 || m.item != null) {
                    out.add(notice("Hãy nhận đính kèm trước khi xóa thư."));
                } else {
                    h.mails.remove(m);
                    out.add(this.inbox(h));
                }
                return true;
            }
            case CMD_RESET_POINTS:
                Arrays.fill(h.points, 0);
                h.hp = Math.min(h.hp, h.maxHp());
                h.mp = Math.min(h.mp, h.maxMp());
                out.add(this.stats(h));
                out.add(this.points(h));
                out.add(notice("Đã tẩy tủy, hoàn lại " + h.freePoints(h.points, 5) + " điểm."));
                return true;
            case CMD_SPIRIT_LEARN: {
                if (a != 2) {
                    return false;
                }
                int slot = find(h.spiritSlots, 0);
                int skill = 1;
                while (find(h.spiritSlots, skill) >= 0) {
                    ++skill;
                }
                if (slot < 0) {
                    out.add(notice("Không còn ô trống, hãy dùng Ngọc Khai Khiếu để mở thêm."));
                } else {
                    h.spiritSlots[slot] = skill;
                    out.add(this.spirit(h));
                    out.add(notice(h.spiritName + " học được " + SPIRIT_SKILLS[skill] + "."));
                }
                return true;
            }
            case CMD_SPIRIT_INFO: {
                int skill = this.arg(parts, 3);
                out.add(notice(skill > 0 && find(h.spiritSlots, skill) >= 0 ? SPIRIT_SKILLS[skill] + " (cấp 1) của " + h.spiritName + ": tăng " + (5 + skill) + "% hiệu quả." : "Linh khí chưa học kỹ năng này."));
                return true;
            }
            case CMD_SPIRIT_APTITUDE: {
                // auto-add turned on (1) or add (2), for the aptitude the client shows: one more, up to the cap; the spirit page shows it
                int mode = this.arg(parts, 3);
                if (this.arg(parts, 2) != h.id || mode < 1 || mode > 2 || this.arg(parts, 4) != h.aptitude || h.aptitude >= SPIRIT_CAP) {
                    out.add(notice("Linh khí không thể tăng thêm."));
                } else {
                    h.aptitude++;
                    out.add(this.spirit(h));
                    out.add(this.spiritPage(h));
                }
                return true;
            }
            case CMD_SPIRIT_GROWTH: {
                int stat = this.arg(parts, 4);
                if (h.freePoints(h.spirit, 3) <= 0 || stat < 0 || stat > 3 || h.spirit[stat] >= SPIRIT_CAP) {
                    out.add(notice("Linh khí không thể tăng thêm."));
                } else {
                    h.spirit[stat]++;
                    out.add(this.spirit(h));
                }
                return true;
            }
            case CMD_SPIRIT_NAME: {
                String name = parts.length > 2 ? parts[2].trim() : "";
                if (name.length() == 0 || name.length() > 6) {
                    out.add(notice("Tên linh khí dài từ 1-6 kí tự."));
                } else {
                    h.spiritName = name;
                    out.add(this.spirit(h));
                    out.add(notice("Linh khí đổi tên thành " + name + "."));
                }
                return true;
            }
            default:
                return false;
        }
    }
    
    /** MenuPanel.loadMenuData / loadQuickMenuData: cells {title, label, command, label, command...}. L:1000+n opens form n;
     * L:1100+t opens form 8 with type t (0 find, 1 friend, 2 blacklist, 3 guild invite, 20 find guild); L:1209 answers the mail shown. */
    Message menu(int id) throws IOException {
        String p = "S:1" + CMD_PANEL + "&";
        String l = "S:1" + CMD_LIST + "&";
        String[][] cells = id == MENU
            ? new String[][] {
                {"Nhân vật", "Hành trang", p + 0, "Trang bị", p + 1, "Kho đồ", p + 2, "Thuộc tính", "L:30", "Linh khí", "L:60", "Đổi tên", "L:1005", "Luyện linh khí", p + 3},
                {"Xã hội", "Hảo hữu", l + 1, "Danh sách đen", l + 2, "Lân cận", l + 3, "Tổ đội", l + 4, "Bang hội", l + 5, "Tìm kiếm", "L:1100", "Thêm bạn", "L:1101", "Chặn", "L:1102", "Lập bang", "L:1010"},
                {"Thư", "Hộp thư", "S:1" + CMD_MAIL + "&0", "Viết thư", "L:1009"},
                {"Giao dịch", "Cửa hàng", l + 7, "Chợ", l + 8, "Mật khẩu giao dịch", l + 9, "Hàng ký gửi", l + 11, "Chợ chung", l + 13},
                {"Bản đồ", "Bản đồ thế giới", "L:49", "Về thành", "S:1" + CMD_TRANSFER + "&0&1", "Tìm đường", "S:1" + CMD_FIND_PATH + "&3&2"},
                {"Truy nã", "Danh sách truy nã", l + 6, "Treo thưởng", "L:1038"},
                {"Hỗ trợ", "Gửi hỗ trợ", l + 12, "Mã quà tặng", "L:1034", "Yêu cầu đã gửi", l + 10},
                {"Trò chuyện", "Nhật kí chat", "L:23", "Auto", "L:320", "Chào hỏi", "L:1018"},
                {"Hệ thống", "Thiết lập", "L:25", "Nạp thẻ cào", "S:1" + CMD_PAY + "&1", "Nạp tin nhắn", "S:1" + CMD_PAY + "&2", "Đăng xuất", "L:112", "Câu hỏi bảo mật", "L:1021", "Đóng", "L:4"}}
            : new String[][] {{"Menu nhanh", "Hành trang", p + 0, "Trang bị", p + 1, "Bản đồ", "L:49", "Hộp thư", "S:1" + CMD_MAIL + "&0", "Về thành", "S:1" + CMD_TRANSFER + "&0&1"}};
        Message m = new Message(id).b(0).b(cells.length).b(0);
        for (String[] c : cells) {
            m.b(0).b(0).u(c[0]).u("").u("").i(0).u("").u("").b(c.length / 2);
            for (int i = 1; i < c.length; ++i) {
                m.u(c[i]);
            }
            m.b(0);
        }
        return m;
    }
    
    /** 2201: GameLoader.readWorld. Sub 0: monster types, monsters, NPCs, objects; sub 1: end of loading. */
    Message world(Session s, byte action) throws IOException {
        Message m = new Message(WORLD).b(action);
        if (action == 0) {
            MapDef map = this.maps.get(s.hero.mapId);
            m.b(map.types.size());
            for (MonsterType t : map.types) {
                m.s(t.typeId).b(t.sprite).u(t.name).s(t.level).i(t.maxHp).b(0).b(1).s(20).s(20).b(t.attack).b(t.defense);
            }
            m.b(map.mobs.size());
            for (Mob mob : map.mobs) {
                m.s(mob.type.typeId).i((mob.x & 0xFFF) | (mob.y & 0xFFF) << 12);
            }
            m.b(map.npcs.size());
            for (NpcDef n : map.npcs) {
                m.s(n.id).u(n.name).b(0).b(0).s(n.tile).b(20).b(20).b(n.anim).b(0).b(2);
            }
            m.b(0);
        }
        return m;
    }
    
    /** The other players on the map are sent to the newcomer, and the newcomer to them (9508). */
    void joinWorld(Session s, List<Message> out) throws IOException {
        s.inWorld = true;
        MapDef map = this.maps.get(s.hero.mapId);
        for (int i = 0; i < map.mobs.size(); ++i) {
            out.add(this.monsterState(i, map.mobs.get(i), 0));
        }
        for (Session o : this.sessions.values()) {
            if (o != s && o.inWorld && o.hero.mapId == s.hero.mapId) {
                out.add(this.player(o.hero));
            }
        }
        this.pushToMap(s, this.player(s.hero));
    }
    
    void leaveWorld(Session s) throws IOException {
        if (s.inWorld) {
            this.pushToMap(s, new Message(PLAYER_LEFT).i(s.hero.id));
            s.inWorld = false;
        }
    }
    
    /** 9508: i32 id + PlayerEntity.read. */
    Message player(Hero h) throws IOException {
        int pos = (h.x & 0xFFF) | (h.y & 0xFFF) << 12 | (h.dir & 0xFF) << 24;
        return new Message(PLAYER).i(h.id).u(h.name).b(h.sex).b(h.job).b(0).s(h.level).i(h.hp).i(100).b(0).b(0)
            .u("").u("").b(0).b(0).b(0).i(pos).b(0).b(0).l(0).b(0);
    }
    
    void pushToMap(Session from, Message m) throws IOException {
        this.pushToMap(from.hero.mapId, from, m);
    }
    
    void pushToMap(int mapId, Session from, Message m) throws IOException {
        byte[] data = m.encoded();
        for (Session o : this.sessions.values()) {
            if (o != from && o.inWorld && o.hero.mapId == mapId) {
                o.pushes.add(data);
            }
        }
    }
}
