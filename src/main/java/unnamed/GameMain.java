/*
 * Runs the game on one loop thread: start launches run, which calls tick and then repaints about
 * every frameTime milliseconds. tick hands at most one key per frame to handleKey (a device press
 * first, then touchKey, then pendingAction), which routes it by gameState, and then advances the
 * loader, chat, cooldowns and, in world states, the player and units. onFrame draws the screen for
 * gameState and then the overlays; taps are hit-tested while drawing and queue key flags in
 * pendingAction for the next tick, and the tap position is cleared once the frame is done.
 */
package unnamed;

import android.view.KeyEvent;

import core.game.yn2.GameApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game canvas and hub: owns the loop thread, maps device input to the game's key flags,
 * runs the state machine and holds the shared state the other classes read.
 */
public class GameMain extends GameScreen implements Runnable {
   // ---- lifecycle and display
   public static GameMain instance;
   /**
    * The Activity that owns the canvas: resources, the display, URLs and quitting all go through
    * it.
    */
   public static GameApp app;
   /**
    * While true, run skips tick and repaint but still sleeps each frame.
    */
   public static boolean gamePaused;
   public static boolean idleFlag;
   public static boolean musicOn;
   public static MusicPlayer musicPlayer;
   public static boolean soundEnabled = true;
   /**
    * Bits of the keys held down: keyPressed sets a key's flag and keyReleased clears it, so
    * several keys can be held at once.
    */
   public int keyState;
   /**
    * Cleared by a yes to the quit question, which ends run's loop.
    */
   private boolean running;
   /**
    * Target milliseconds per frame; run sleeps what is left of it, and toFrames, rollCooldown and
    * getTimeoutLimit convert times into frames with it.
    */
   public static int frameTime = 80;

   // ---- state machine
   public static int gameState;
   public static int defaultState = 4;
   /**
    * The state before the last enterState; the help screen's Back returns to 112 only when help
    * was opened from 112.
    */
   private static int previousState;

   // ---- screen metrics
   public static int screenWidth;
   public static int screenHeight;
   public static int canvasWidth;
   public static int canvasHeight;
   public static int visibleAreaHeight;
   /**
    * Screen height less 20: 300 with the default Config of 240 by 320.
    */
   public static int contentBottom;
   public static byte fontHeight = 16;
   public static int charWidth;
   public static int fontWidth;
   public static int fullWidth;
   public static int symbolWidth;
   public static int fontSize;
   public static byte fontColor;
   public static int chatWidth;
   public static int jumpDistanceX;
   public static int jumpDistanceY;
   public static int cellSize;
   public static int cameraX;
   public static int cameraY;
   /**
    * Counts ticks; AnimationSet times its frames by it and tickWorld acts on every 25th value.
    */
   public static int frameCounter;
   /**
    * Reset to 0 by each mapped key press and each accepted tap.
    */
   public static int idleTimer;

   // ---- input
   public static int pendingAction;
   public static int touchKey;
   /**
    * The last tap, valid for one frame: onFrame zeroes it after drawing and hitTest treats (0, 0)
    * as no tap.
    */
   public static int touchX;
   public static int touchY;
   /**
    * A tap on the world, recorded only in state 4 and kept until reset or clearLocalState zeroes
    * it.
    */
   public static int tapX;
   public static int tapY;
   /**
    * The latest pressed flag, read and zeroed once per tick; a second press in the same frame
    * replaces the first.
    */
   private static int pressedKey;
   /**
    * The latest released flag, passed to the player in the connected world and then zeroed.
    */
   private static int releasedKey;

   // ---- network and login
   public static MessageHandler session;
   public static String serverHost;
   /**
    * Appended after '~' by readServerSetting when the address carries none.
    */
   public static int DEFAULT_SERVICE = 1;
   public static String deviceId = "android";
   public static String deviceName = android.os.Build.MODEL;
   public static String accountName = "";
   public static int clientVersionCode = 601;
   public static String tag3 = "";
   public static byte[] accountTypeCodes = new byte[]{0};
   public static String[] accountTypes;
   public static int currentId;
   public static boolean connected;
   public static boolean disconnected;
   public static boolean busy;
   public static boolean sessionActive;
   public static boolean inMenu;
   public static boolean pendingSave;
   public static int lastPacketType;
   public static int packetCounter;
   public static StringBuffer textBuffer = new StringBuffer();
   public static byte accessLevel;
   public String loginName = "";
   public Account account = new Account();
   public String errorTitle = "";

   // ---- world
   public static PlayerRole player;
   public static TileMap mapData;
   public static Hashtable entries = new Hashtable();
   /**
    * Units drawn and updated each frame; resetGame empties it but puts the player back.
    */
   public static Vector entities = new Vector();
   public static Npc[] npcs;
   public static byte monsterTypeCount;
   public static byte monsterCount;
   public static byte npcCount;
   public static boolean visible;
   public static boolean isLoading;
   public static boolean isVisibleNames = true;
   public static boolean showDebugGrid;
   public static boolean waitingForWorld;
   public static int activeGroupId;
   public static int targetIndex;
   public static String dialogName = "";
   public static int dialogIndex;
   public static boolean dialogShowing;
   public static Image minimap;
   public static String mapName = "";
   public static AnimationLoader preloader = new AnimationLoader();
   public byte effectTimer;
   public int effectType;
   public int warnTimer;
   public Vector sceneObjects = new Vector();
   public int friendCount;
   public String[] friendNames = new String[0];
   public byte[] requiredFlags = new byte[0];
   public short[] requiredLevels = new short[0];
   public Hashtable mapCache;
   private PathFinder pathFinder;

   // ---- drawing and resources
   public static Graphics graphics;
   /**
    * Animations by id, with '-id' marking ids that failed to load and were already requested from
    * the server.
    */
   public static Hashtable cachedAnimations = new Hashtable();
   public static Hashtable cachedSprites = new Hashtable();
   private static Hashtable cachedImages = new Hashtable();
   /**
    * Icon sheets under their group number and cut icons under group_idx.
    */
   private static Hashtable cachedIcons = new Hashtable();
   public static Font defaultFont;
   /**
    * When set, initBuffers makes a GlyphRenderer and isNativeTextSupported returns false.
    */
   public static boolean useGlyphRenderer;
   public static boolean regionCacheEnabled;
   public static int drawImageCount;
   public static int drawRegionCount;
   public static String pendingText;
   public static Image splashImage;
   public GlyphRenderer styledRenderer;
   public Font nativeFont;
   public GameMenuScreen ui;
   /**
    * The same object as ui (set in the constructor); its columns drive handleSlotKey and
    * setupGrid.
    */
   public UiPainter painter;
   public ScreenBuilder menu;
   public ChatBox chatBox;
   public MenuPanel menuPanel;
   public PageManager pageManager;
   public AutoSettings autoSettings;
   public Object resourceTable;
   public byte[] cooldownTable = new byte[16];
   public short[] quickSlots;
   public byte[] quickTypes;
   public int savedFlag;
   private static boolean textMode = true;
   private static boolean offscreenDrawing;
   private static boolean drawLocked = true;
   private static boolean ready;

   // ---- popups and messages
   public static boolean menuOpen;
   public static boolean contextMenuOpen;
   public static boolean popupShown;
   public static boolean listClosed;
   public static int selectedTab;
   /**
    * The popup's rows; they stay after menuOpen is cleared until closeMenu, so hasOption can still
    * be asked.
    */
   public String[] popupItems;
   public int popupIndex;
   /**
    * Above 0, scrollMenu moves the grid picker (pageRow and pageCol over listItems) instead of the
    * popup row.
    */
   public int popupDepth;
   public int pageRow;
   public int pageCol;
   public Slot[] listItems = new Slot[0];
   public String commandLine = "";
   public Object pendingDialog;
   /**
    * Text of the message box; while non-null outside state 0 it takes every key and is drawn over
    * everything else.
    */
   private String messageText;
   /**
    * 0 only informs, 2 asks yes or no, 1 asks to quit, 3 is the portal warning and 8 the network
    * test, as answer dispatches them.
    */
   private byte messageKind;
   /**
    * messageText wrapped to the box width, built lazily by drawMessage and reset to null whenever
    * the text changes.
    */
   private String[] messageLines;
   /**
    * Text of the box above the soft keys (drawInfo); every enterState clears it.
    */
   String infoText;
   private String noticeText;
   /**
    * Frames left for noticeText; tick clears the notice when this reaches 0.
    */
   private int noticeTimer;
   private String queuedRequest;
   /**
    * While non-null the number box is open and takes keys before the screen does, except in state
    * 21 until awaitingInput is set.
    */
   private String inputPrompt;
   private String inputError;
   private int inputMax;
   /**
    * The digits typed so far, at most nine.
    */
   private String inputDigits = "";

   // ---- forms and scratch (ScreenBuilder's midlet)
   public ChatInput request = new ChatInput();
   /**
    * Form scratch: for mail, 0 is the subject, 1 the recipient and 2 the body; for the state 161
    * confirm, the entry at selectedValue is the number sent by SMS.
    */
   public String[] fields = new String[]{"", "", ""};
   public String[] options = new String[0];
   public Item infoItem;
   public int maxValue;
   public int selectedValue;
   public int focusIndex;
   public int selectedSlot;
   public int targetId;
   public String serverId = "";
   /**
    * The mail body's lines, listed between the recipient row and the attachment rows of state 36.
    */
   public String[] mailLines;
   public String pendingName = "";
   public String presetPhrase = "";
   public static Vector fieldValues = new Vector();
   public static int pendingCode;
   public static boolean editing;
   public static boolean loginPending;
   public static boolean pendingEnter;
   public static boolean requestSent;
   public static boolean requestPending;
   public static boolean confirmFlag;
   public static boolean resetFlag;
   public static boolean bagOpen;
   public static boolean pendingReset;
   public static boolean settingsPending;
   public static boolean waitingAction;
   public static Object pendingEquip;

   // ---- chat
   public static Vector chatLinks = new Vector();
   public static boolean linkMode;
   public static boolean altInput;

   // ---- pages and inventory
   public byte savedRow;
   public byte savedColumn;
   public byte savedCell;
   public short selectedCount;
   public int selectedTarget;
   public String requestType = "";
   public String requestArg = "";
   public Slot[] slots = new Slot[0];
   /**
    * Index into slots, clamped by handleSlotKey and reset to 0 by prepareInventory.
    */
   private int slotCursor;
   /**
    * Its amount is the gold entered for a table-page purchase; a cancelled entry keeps the
    * previous amount.
    */
   public Slot goldInfo = new Slot();
   /** What the mail being written carries: amount = gold, itemId = the item's uid, label = its name. */
   public Slot mailAttachment = new Slot();
   /**
    * Its mode is the bag tab that openPanel last requested.
    */
   public Slot bagState = new Slot();
   /** The key flags of the digit keys 1 to 9 (toFlag). */
   public static int[] digitKeys = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024};
   public static boolean useSubmenu = true;
   public static boolean loading;
   public static boolean pending;
   public static boolean debugMode;
   public static boolean fieldMode;
   public static boolean amountInput;
   public static boolean pendingBuy;
   public static boolean pendingTrade;
   public static boolean pendingAdd;
   public static boolean sellMode;
   public static boolean repairMode;
   public static boolean upgradeMode;
   public static boolean waitingResponse;
   public static boolean awaitingInput;
   public static boolean autoRunning;
   public static boolean keyLocked;
   public static int selectedItemId;

   // ---- character and spirit
   public int[] playerStats = new int[6];
   public int[] skillLevels = new int[8];
   public String[] skillNames = new String[]{" "};
   public int[] attributes = new int[6];
   /** The numbers of the spirit screens, from the SPIRIT message; entering a screen puts its own in attributes:
    * 60 the spirit id and its slots' skills, 62 the id and aptitude, 63 the id, the four growth points and their cap. */
   public int[] spiritSkills = new int[7];
   public int[] spiritAptitude = new int[3];
   /**
    * Refers to the array attributes held when the object was made, not a copy, so entering state
    * 63 makes attributes that first array again.
    */
   public int[] spiritGrowth = this.attributes;
   public boolean autoMode;
   public int cooldownTimer;
   public int deleteIndex;
   public static boolean selectMode;
   public static boolean selectConfirm;
   public static boolean useFood;
   public static boolean itemMode;
   public static boolean spiritMode;
   public int[] skillCount = new int[0];
   public short[] skillCooldown = new short[0];
   public short[] skillMaxCooldown = new short[0];
   public byte[] skillGroup = new byte[0];
   public byte[] skillType = new byte[0];
   public short[] skillRange = new short[0];
   public byte[] skillTargetType = new byte[0];
   public int[] statValues = new int[3];
   public int[] statLevels = new int[6];
   public String[] statNames = new String[]{"", "", "", "", "", ""};
   public String partyName = "";
   public String[] infoFields = new String[]{"", "", ""};
   public byte[] infoCounts = new byte[1];
   public int mapRegion;
   public int mapSubRegion;
   public int mapCell;

   // ---- local screens (help, settings)
   private int localCursor;
   /**
    * localCursor above is the highlighted row of the local screens, reset by enterState; localTop
    * is the first row drawList shows and is moved so the cursor stays on screen.
    */
   private int localTop;

   /** A bag or list cell: item id and count, or an amount (gold), or a tab to return to (bag). */
   public static class Slot {
      public int itemId;
      public short count;
      public byte itemKind;
      public String label = "";
      public long amount;
      /**
       * The bag tab for bagState (openPanel); the mail screen sets 1 on its attachment before
       * opening the bag.
       */
      public int mode;
   }

   /** The account of the session request (2101). */
   public static class Account {
      public String userId = "";
      public String userPassword = "";
   }

   public GameMain(GameApp midlet) {
      super();
      // run's loop checks instance, so making a new GameMain ends the loop of the one before it.
      instance = this;
      player = null;
      app = midlet;
      // Sizes come from ContextHolder's Config, 240 by 320 unless another Config was set; every
      // derived size below depends on them.
      screenWidth = ContextHolder.getScreenWidth();
      screenHeight = ContextHolder.getScreenHeight();
      canvasWidth = screenWidth;
      canvasHeight = screenHeight;
      visibleAreaHeight = screenHeight;
      contentBottom = screenHeight - 20;
      jumpDistanceX = screenWidth;
      jumpDistanceY = screenHeight;
      defaultFont = Font.getDefault();
      fontHeight = (byte)defaultFont.getHeight();
      charWidth = defaultFont.charWidth('M');
      fontWidth = charWidth;
      fontSize = charWidth;
      // fullWidth is the width of one full-width CJK character, charWidth that of 'M'.
      fullWidth = defaultFont.charWidth('\u4e2d');
      symbolWidth = 12;
      chatWidth = screenWidth - 20;
      cellSize = TileMap.tileSize;
      // after the sizes: GameLoader's statics load UiStrings and Hud, whose statics read canvasWidth
      GameLoader.game = this;
      // Needs app, set above, because the asset fallback reads through it.
      serverHost = readServerSetting();
      // A session left from an earlier start has its thread stopped before a new one replaces it.
      if (session != null) {
         session.stopThread();
      }
      // a new start in the same process (the activity made again) loads the game again: GameLoader.initGame
      player = null;
      connected = false;
      session = new MessageHandler(serverHost, 0, 1);
      SaveData.loadConfig();
      musicPlayer = new MusicPlayer();
      ui = new GameMenuScreen();
      // A CharacterMenu is made only when GameMenuScreen supplies none; its lists are cleared
      // either way.
      if (ui.menu == null) {
         ui.menu = new CharacterMenu(this);
      }
      ui.menu.resetLists();
      // painter and ui are one object, so the grid columns set through painter are the ones
      // scrollMenu reads from ui.
      painter = ui;
      menu = new ScreenBuilder(this);
      GameLoader.handlePacket(true, (byte)0, true, true, null);
      // State 0 is entered with its screen set up before the canvas is shown.
      this.changeState(0);
      show(this);
   }

   /** The gateway address: the system property game.server, else the asset /server.txt (host:port~N). */
   private static String readServerSetting() {
      // Example: an asset reading 'host:7000' with a trailing newline becomes 'host:7000~1' after
      // trimming; a missing asset gives '' and so '~1'.
      String address = System.getProperty("game.server");
      if (address == null || address.trim().equals("")) {
         try {
            InputStream in = app.openResource("/server.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
               out.write(ch);
            }
            in.close();
            // Bytes are collected first and decoded once as UTF-8, so multi-byte characters are
            // never split.
            address = new String(out.toByteArray(), "UTF-8");
         } catch (Exception e) {
            address = "";
         }
      }
      address = address.trim();
      if (address.indexOf('~') == -1) {
         address = address + "~" + DEFAULT_SERVICE;
      }
      log("server: " + address);
      return address;
   }

   public void start() {
      // Set before the thread starts so the loop condition already holds when run begins.
      this.running = true;
      new Thread(this).start();
   }

   public void run() {
      while (this.running && instance == this) {
         // Example: with frameTime 80 a 30 ms frame sleeps 50 ms; a 100 ms frame gets the 5 ms
         // floor instead of a negative wait.
         long begin = System.currentTimeMillis();
         if (!gamePaused) {
            try {
               this.tick();
               this.repaint();
            } catch (Throwable e) {
               // Any Throwable from a frame is printed and the loop goes on with the next frame.
               e.printStackTrace();
            }
         }
         long wait = frameTime - (System.currentTimeMillis() - begin);
         try {
            Thread.sleep(wait > 5 ? wait : 5);
         } catch (InterruptedException e) {
         }
      }
   }

   /** Called when the app resumes: input is cleared and the frame goes on where it was. */
   public void clearInput() {
      // keyState and releasedKey are left as they are.
      pressedKey = 0;
      pendingAction = 0;
      touchKey = 0;
      touchX = 0;
      touchY = 0;
      tapX = 0;
      tapY = 0;
   }

   // ------------------------------------------------------------------ input

   private static int toFlag(int keyCode) {
      // Digits 1 to 9 map to 4 << n: key 1 gives 4 and key 9 gives 1024, matching digitKeys; every
      // result is a distinct bit, so keyState can hold several.
      if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
         return 4 << (keyCode - KeyEvent.KEYCODE_1);
      }
      switch (keyCode) {
         case KeyEvent.KEYCODE_0:
            return 2;
         case KeyEvent.KEYCODE_STAR:
            return 2048;
         case KeyEvent.KEYCODE_POUND:
            return 4096;
         case KeyEvent.KEYCODE_DPAD_UP:
            return 8192;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            return 16384;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            return 32768;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 65536;
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case KeyEvent.KEYCODE_ENTER:
            return 131072;
         case KeyEvent.KEYCODE_MENU:
         case KeyEvent.KEYCODE_SOFT_LEFT:
            return 262144;
         case KeyEvent.KEYCODE_BACK:
         case KeyEvent.KEYCODE_SOFT_RIGHT:
            return 524288;
         // Unmapped keys give 0: keyPressed ignores them and keyReleased then clears no bit.
         default:
            return 0;
      }
   }

   protected void keyPressed(int keyCode) {
      int flag = toFlag(keyCode);
      if (flag != 0) {
         this.keyState |= flag;
         pressedKey = flag;
         idleTimer = 0;
      }
   }

   protected void keyReleased(int keyCode) {
      int flag = toFlag(keyCode);
      this.keyState &= ~flag;
      if (flag != 0) {
         releasedKey = flag;
      }
   }

   protected void pointerPressed(int x, int y) {
      if (SaveData.getFlag(2) != 0) {
         return;   // settings: "Màn hình cảm ứng" is Đóng, taps are not acted on
      }
      // touchX and touchY are set in every state for the next draw's hit tests; tapX and tapY only
      // in the world state.
      touchX = x;
      touchY = y;
      if (gameState == 4) {
         tapX = x;
         tapY = y;
      }
      idleTimer = 0;
   }

   public static boolean hitTest(int x, int y, int w, int h) {
      // A tap exactly at (0, 0) counts as no tap. The rectangle is half-open: x = 10 and w = 20
      // take touches 10 to 29.
      if (touchX == 0 && touchY == 0) {
         return false;
      }
      return touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
   }

   // ------------------------------------------------------------------ loop

   private void tick() {
      ++frameCounter;
      // Example: showNotice sets 25 frames at frameTime 80; the 25th tick drops the notice.
      if (noticeTimer > 0 && --noticeTimer == 0) {
         noticeText = null;
      }
      if (this.warnTimer > 0) {
         --this.warnTimer;
      }
      if (this.cooldownTimer > 0) {
         --this.cooldownTimer;
      }
      // One key is handled per frame, in the order device press, touchKey, pendingAction; a lower
      // one left waiting is handled on a later frame.
      int key = pressedKey;
      pressedKey = 0;
      if (key == 0 && touchKey != 0) {
         key = touchKey;
         touchKey = 0;
      }
      // pendingAction is set by drawing code when a tap hits a button or row, so a tap acts on the
      // tick after the frame that tested it.
      if (key == 0 && pendingAction != 0) {
         key = pendingAction;
         pendingAction = 0;
      }
      if (key != 0) {
         this.handleKey(key);
      }
      if (releasedKey != 0) {
         // Releases reach the player only in the connected world; in other states they are
         // dropped.
         if (gameState == 4 && player != null && connected) {
            player.onIdleCheck(releasedKey);
         }
         releasedKey = 0;
      }
      if (GameLoader.loading || GameLoader.ready) {
         GameLoader.tick();
      }
      if (this.chatBox != null) {
         this.chatBox.tick();
      }
      PacketReader.tickCooldowns();
      // The world advances only in world states while connected, and only once both a player and a
      // map exist.
      if (this.isWorldState() && player != null && mapData != null) {
         this.tickWorld();
      }
   }

   private boolean isWorldState() {
      // States that show or keep the world under them; in all of them the world runs only while
      // connected.
      switch (gameState) {
         case 4:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 30:
         case 36:
         case 49:
         case 60:
         case 61:
         case 62:
         case 63:
         case 114:
         case 320:
            return connected;
         default:
            return false;
      }
   }

   /** World per frame: input to the player, the player, the other units. */
   private void tickWorld() {
      // cellSize follows TileMap.tileSize every frame, so a changed tile size takes effect on the
      // next one.
      cellSize = TileMap.tileSize;
      // The effect timer counts down only while a state other than 4 is shown.
      if (this.effectTimer > 0 && gameState != 4) {
         --this.effectTimer;
      }
      player.tickCooldowns();
      player.updateFocus();   // a target that has died is dropped before the attack goes on, so the attack stops with it
      player.updateState();
      // Every 25th frame (2 s at frameTime 80), with player flag 11 set, not moving and action
      // type not 2, the auto settings are queried.
      if (player.hasFlag(11) && PlayerRole.actionType != 2 && !PlayerRole.moving && frameCounter % 25 == 0) {
         this.autoSettings.requestQuery();
      }
      if (PlayerRole.moving) {
         // When followPath returns true the path is refreshed, and a null path ends the action;
         // otherwise the player updates.
         if (player.followPath(player.getSpeed())) {
            player.refreshPath(true);
            if (player.path == null) {   // nothing more to walk on this map: the walk or the route's last leg ends
               player.dropAction();
            }
         } else {
            player.update();
         }
      }
      if (!GameLoader.ready) {   // a portal taken is not asked for again while its map loads
         player.startNextAction();
      }
      player.autoMoveToClick();
      // The camera moves before cameraX and cameraY are copied, so this frame's drawing uses the
      // new view.
      player.updateCamera();
      AnimationLoader.canPlay(player.getSprite(), player.stats);
      cameraX = TileMap.viewX;
      cameraY = TileMap.viewY;
      // Only PlayerEntity and Monster entries are updated here; other entries in the list are left
      // alone.
      for (int i = 0; i < entities.size(); ++i) {
         Object entity = entities.elementAt(i);
         if (entity instanceof PlayerEntity || entity instanceof Monster) {
            ((Unit)entity).update();
         }
      }
   }

   private void handleKey(int key) {
      // Precedence: an open message box, then the number box, then popup scrolling, then the
      // state's own handler; each earlier one that takes the key returns.
      if (this.messageText != null && gameState != 0) {
         this.handleMessageKey(key);
         return;
      }
      // In state 21 the number box waits until a page asks for input (awaitingInput), so the page
      // keeps its keys until then.
      if (this.inputPrompt != null && (gameState != 21 || awaitingInput)) {
         int amount = this.handleAmountKey(key);
         // handleAmountKey gives -1 while typing, 0 on cancel and the value on confirm; in state
         // 36 a confirmed value becomes the mail's gold.
         if (gameState == 36 && amount > 0) {
            this.mailAttachment.amount = amount;
            amountInput = false;
         } else if (awaitingInput && amount >= 0) {
            // L:70: the gold amount that a 2706 purchase on a table page appends
            this.goldInfo.amount = amount > 0 ? amount : this.goldInfo.amount;
            awaitingInput = amountInput = false;
         }
         return;
      }
      if (menuOpen && this.popupItems != null && (key == 8192 || key == 16384)) {
         this.scrollMenu(key);
         return;
      }
      // Taken before dispatch: the popup is closed afterwards only if the handler left the same
      // list in place, so a handler that opens a new popup keeps it.
      String[] openMenu = menuOpen ? this.popupItems : null;
      switch (gameState) {
         case 1:
         case 8:
         case 9:
         case 13:
         case 30:
         case 49:
         case 60:
         case 62:
         case 63:
         case 112:
            this.ui.menu.handleKey(key);
            break;
         case 3:
         case 12:
            this.handleSettingsKey(key);
            break;
         case 11:
            this.handleNetworkKey(key);
            break;
         case 5:
            this.handleHelpKey(key);
            break;
         case 4:
            if (!connected) {
               break;
            }
            // The star key marks the player and still goes on down the chain, reaching onKeyAction
            // unless the player is dead.
            if (key == 2048) {
               player.markSkipped();
            }
            if (key == 262144 || key == 2) {
               useSubmenu = key == 262144;   // key 0: the quick menu ("Menu nhanh")
               this.menuPanel.resetState();
               this.changeState(24);
            } else if (key == 524288) {
               this.chatBox.resetSelection();
               this.changeState(23);
            } else if (player.isDead()) {
               if (key == 131072) {
                  player.resetToSpawn();
               }
            } else if (key >= 4 && key <= 64 && player.skills != null && Integer.numberOfTrailingZeros(key) - 2 < player.skills.length) {
               // Digit keys 1 to 5 (flags 4 to 64) cast the skill in that slot: key 3 gives flag
               // 16, four trailing zeros, slot 2; a digit past the skill count falls through to
               // onKeyAction.
               player.useSkill(player.skills[Integer.numberOfTrailingZeros(key) - 2].skillId);
            } else {
               player.onKeyAction(key);
            }
            break;
         case 24:
            this.menuPanel.handleKey(key);
            break;
         case 21:
            this.pageManager.handleKey(session, key);
            break;
         case 22:
            this.chatBox.handleEmoticonKey(key);
            break;
         case 23:
            if (key == 524288 && this.infoText != null) {
               this.infoText = null;   // Back closes the line's text first, then the log
            } else {
               this.chatBox.handleLogKey(key);
            }
            break;
         case 61:
            this.chatBox.handleColorKey(key);
            break;
         case 114:
            // Back leaves the composed line; any other key opens form 4 to edit it.
            if (key == 524288) {
               this.resetState();
            } else {
               openForm(4);
            }
            break;
         case 36:
            this.handleMailKey(key);
            break;
         case 115:
            if (key == 524288) {
               this.changeState(8);
            } else {
               openForm(3);
            }
            break;
         case 161:
         case 252:
            this.handleRequestKey(key);
            break;
         case 25:
            this.handleOptionsKey(key);
            break;
         case 320:
            this.autoSettings.handleKey(key);
            // && binds before ||: # and Back always leave, the left soft key only when no action
            // is waiting, and none of them while a popup is open.
            if ((key == 4096 || key == 524288 || key == 262144 && !waitingAction) && !menuOpen) {
               this.resetState();
            }
            break;
         default:
            break;
      }
      if (openMenu != null && this.popupItems == openMenu && (key == 131072 || key == 262144 || key == 524288)) {
         this.closeMenu();
      }
   }

   // ------------------------------------------------------------------ state machine

   public void enterState(int state) {
      // Every entry closes the popup, drops the info text and puts the local list cursor at the
      // top.
      previousState = gameState;
      gameState = state;
      this.infoText = null;
      menuOpen = false;
      this.popupItems = null;
      this.localCursor = 0;
      this.localTop = 0;
      if (state == 60 || state == 62 || state == 63) {
         // The spirit screens share attributes: 60 points it at spiritSkills, 62 at spiritAptitude
         // and 63 at spiritGrowth, so what the screen edits lands in that array.
         this.attributes = state == 60 ? this.spiritSkills : state == 62 ? this.spiritAptitude : this.spiritGrowth;
      }
      if (state == 22 || state == 61) {
         // The emoticon and colour grids start on their first cell.
         this.chatBox.selectedRow = 0;
         this.chatBox.selectedCol = 0;
      }
      if (state == 115) {
         openForm(3);
      }
   }

   /** Enters the state with its screen set up anew (CharacterMenu.onEnter); enterState keeps the screen's choice, as for the nickname form (115). */
   public void changeState(int state) {
      this.enterState(state);
      this.ui.menu.onEnter(state);
   }

   /** Back to the world and clear menus. */
   public void resetState() {
      // busy and the pages are cleared as well; without a connection this goes to state 1 rather
      // than the world.
      menuOpen = false;
      contextMenuOpen = false;
      this.popupItems = null;
      busy = false;
      if (this.pageManager != null) {
         this.pageManager.clearPages();
      }
      this.changeState(connected ? 4 : 1);
   }

   protected void onFrame(Graphics g) {
      // Stored statically first, so every helper called below draws into this frame.
      graphics = g;
      g.setFont(defaultFont);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0xF4F0E6);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // Screens shown over the world call drawWorld first; the others paint the whole screen
      // themselves.
      switch (gameState) {
         case 0:
         case 1:
         case 8:
         case 9:
         case 13:
         case 112:
            this.ui.menu.paint();
            break;
         case 30:
         case 49:
         case 60:
         case 62:
         case 63:
            this.drawWorld();
            this.ui.menu.paint();
            break;
         case 3:
         case 12:
            this.drawSettings();
            break;
         case 11:
            this.drawNetworkSettings();
            break;
         case 5:
            this.drawHelp();
            break;
         case 4:
            this.drawWorld();
            this.drawHud();
            break;
         case 24:
            this.drawWorld();
            this.menuPanel.selectItem();
            break;
         case 21:
            this.drawWorld();
            if (!this.pageManager.drawCurrentPage(true)) {
               this.pageManager.drawCurrentPage(false);
            }
            break;
         case 22:
         case 23:
         case 61:
         case 114:
            this.drawWorld();
            this.drawHud();
            this.drawChat();
            break;
         case 36:
            this.drawWorld();
            this.drawMail();
            break;
         case 115:
         case 161:
         case 252:
            this.drawRequest();
            break;
         case 25:
            this.drawOptions();
            break;
         case 320:
            this.drawWorld();
            this.drawAutoSettings();
            break;
         default:
            break;
      }
      // Overlays come after the full clip is restored, in rising order: info box, popup, number
      // box, loader bar, notice, and the message box on top.
      g.setClip(0, 0, screenWidth, screenHeight);
      if (this.infoText != null) {
         this.drawInfo();
      }
      if (menuOpen && this.popupItems != null) {
         this.drawPopup();
      }
      if (this.inputPrompt != null) {
         this.drawInputBox();
      }
      // The loader bar shows only once loadState is non-zero.
      if ((GameLoader.loading || GameLoader.ready) && GameLoader.loadState != 0) {
         this.drawLoader();
      }
      if (this.noticeText != null) {
         this.ui.drawTooltip(screenWidth >> 1, screenHeight / 3, this.noticeText, 17);
      }
      if (this.messageText != null && gameState != 0) {
         this.drawMessage();
      }
      // Zeroed last so a tap acts in exactly one frame's hit tests.
      touchX = 0;
      touchY = 0;
   }

   /** The map, everything in entities (with their floating numbers) and the cast bar. */
   private void drawWorld() {
      // Nothing is drawn until the map and the player exist and the session is connected.
      if (mapData == null || player == null || !connected) {
         return;
      }
      // visible is true only while mapData.render runs.
      visible = true;
      mapData.render();
      visible = false;
      player.drawProgress();
   }

   private void drawHud() {
      if (this.chatBox == null) {
         return;
      }
      int y = screenHeight - 28;   // the floating chat lines stand above the skill buttons (drawStatus)
      y = this.chatBox.drawPage(0, y);
      this.chatBox.layoutBubbles(y);
      this.chatBox.drawOverhead();
      this.chatBox.flushPending();
      this.chatBox.drawBlinkIndicator(y - fontHeight - 2);
      this.chatBox.drawLabel1(2);
      this.chatBox.drawLabel2(fontHeight + 6);
      this.drawStatus();
      if (mapData.tileImage != null) {
         graphics.drawImage(mapData.tileImage, screenWidth - 2, 2, 24);   // the map's title, top right
      }
      if (minimap != null) {   // the minimap under the title, the player a dot on it
         int x = screenWidth - 2 - minimap.getWidth();
         int top = 4 + (mapData.tileImage != null ? mapData.tileImage.getHeight() : 0);
         graphics.drawImage(minimap, x, top, 20);
         graphics.setColor(0xF0F0F0);
         // The dot scales world pixels to the minimap: posX 480 on a 960-pixel map with a 60-pixel
         // minimap lands 30 pixels in, less 1 to centre the 3-pixel dot; Math.max(1, ...) keeps a
         // zero map size from dividing by zero.
         graphics.fillRect(x + player.posX * minimap.getWidth() / Math.max(1, mapData.pixelWidth) - 1, top + player.posY * minimap.getHeight() / Math.max(1, mapData.pixelHeight) - 2, 3, 3);
      }
   }

   /** HP and MP bars; the skill bar (keys 1-5, or a tap on a slot, cast its skill); when dead, how to revive. */
   private void drawStatus() {
      // Bars are a third of the screen wide, 80 pixels at width 240, so 50 of 200 health fills 20;
      // negative values fill nothing and a zero maximum cannot divide by zero.
      int w = screenWidth / 3;
      graphics.setColor(0x3A2A2A);
      graphics.fillRect(2, 2, w, 5);
      graphics.fillRect(2, 9, w, 5);
      graphics.setColor(0xD83A3A);
      graphics.fillRect(2, 2, w * Math.max(0, player.health) / Math.max(1, player.maxHealth), 5);
      graphics.setColor(0x3A6AD8);
      graphics.fillRect(2, 9, w * Math.max(0, player.mp) / Math.max(1, player.maxMp), 5);
      for (int i = 0; player.skills != null && i < player.skills.length && i < 5; ++i) {
         SkillUpdatePacket skill = player.skills[i];
         // Buttons are right-aligned 24 pixels apart: with 5 skills at width 240 the first starts
         // at 120. Only the first five skills get a button.
         int x = screenWidth - (player.skills.length - i) * 24;
         int y = screenHeight - 26;
         // A skill costing more than the current MP is drawn in the darker colour.
         graphics.setColor(skill.skillCost > player.mp ? 0x5A4A4A : 0x8A5A2A);
         graphics.fillRect(x, y, 22, 22);
         if (skill.cooldownLeft > 0) {
            graphics.setColor(0x404040);
            // The shade covers the share of cooldown left: 4000 ms is 50 frames at frameTime 80,
            // so 25 frames left shade 11 of 22 pixels.
            graphics.fillRect(x, y, 22, 22 * skill.cooldownLeft / Math.max(1, rollCooldown(skill.cooldownMillis)));
         }
         Hud.drawText("" + (i + 1), x + 2, y + 2, 0xF0F0F0);
         // The tap casts right in the draw pass, not through pendingAction.
         if (hitTest(x, y, 22, 22)) {
            player.useSkill(skill.skillId);
         }
      }
      if (player.isDead()) {
         drawText("Ch\u1ebft r\u1ed3i: nh\u1ea5n OK \u0111\u1ec3 h\u1ed3i sinh", screenWidth >> 1, screenHeight >> 1, 0xF0F0F0, 0x202020, 17, true);
      }
   }

   /** The chat screens: 23 the log with its tabs, 22 the emoticon grid, 61 the colour list, 114 the line being composed. */
   private void drawChat() {
      ChatBox chat = this.chatBox;
      int rowHeight = fontHeight + 4;
      if (gameState == 114) {
         // The line shows the type's prefix, the target's name when there is one, then the text
         // typed so far.
         String line = UiStrings.prefixLabels[this.request.type] + (chat.outgoingTarget.equals("") ? "" : " " + chat.outgoingName()) + ": " + this.request.text;
         this.ui.drawPanelAlt(0, screenHeight - 2 * rowHeight - 4, screenWidth, rowHeight);
         Hud.drawText(line, 4, screenHeight - 2 * rowHeight - 2, 0xF0F0F0);
         // A tap on the line acts as FIRE on the next tick.
         if (hitTest(0, screenHeight - 2 * rowHeight - 4, screenWidth, rowHeight)) {
            pendingAction = 131072;
         }
         this.drawSoftKeys(UiStrings.chatLabels[0].trim(), "Tr\u1edf v\u1ec1");
         return;
      }
      int top = screenHeight / 3;
      this.ui.drawPanel(0, top, screenWidth, screenHeight - top);
      if (gameState == 23) {
         // Tabs split the width evenly; tapping one switches to it and goes back to its first row.
         int tabWidth = screenWidth / ChatBox.tabTypes.length;
         for (int i = 0; i < ChatBox.tabTypes.length; ++i) {
            if (i == chat.selectedCol) {
               graphics.setColor(0x3060A8);
               graphics.fillRect(i * tabWidth + 1, top + 3, tabWidth - 2, rowHeight);
            }
            Hud.drawText(UiStrings.chatTabLabels[i].trim(), i * tabWidth + 3, top + 5, 0xF0F0F0);
            if (hitTest(i * tabWidth, top, tabWidth, rowHeight + 4)) {
               chat.selectedCol = i;
               chat.selectedRow = 0;
            }
         }
         Vector lines = chat.messagesByType[chat.selectedCol];
         int y = top + rowHeight + 8;
         // Drawing starts up to three rows above the selected one so the selection stays visible,
         // and stops two row heights above the bottom.
         for (int i = Math.max(0, chat.selectedRow - 3); i < lines.size() && y < screenHeight - 2 * rowHeight; ++i) {
            ChatMessage message = (ChatMessage)lines.elementAt(i);
            int h = message.lines.length * (fontHeight + 2);
            if (i == chat.selectedRow) {
               graphics.setColor(0x3060A8);
               graphics.fillRect(3, y - 1, screenWidth - 6, h);
            }
            for (int j = 0; j < message.lines.length; ++j) {
               Hud.drawText(message.lines[j], 6, y + j * (fontHeight + 2), 0xF0F0F0);
            }
            if (hitTest(3, y - 1, screenWidth - 6, h)) {
               // A tap on the selected row fires it; a tap on another row only selects it and
               // cancels any action queued earlier in this frame.
               pendingAction = i == chat.selectedRow ? 131072 : 0;
               chat.selectedRow = i;
            }
            y += h + 2;
         }
         this.drawSoftKeys("Menu", "Tr\u1edf v\u1ec1");
      } else if (gameState == 22) {
         int columns = Math.max(1, chat.columns);
         // Cells are at most 30 pixels and the grid is centred: at width 240 with 5 columns, 232 /
         // 5 = 46 is capped to 30 and x0 = (240 - 150) / 2 = 45. Twenty emoticons are always
         // drawn.
         int cell = Math.min(30, (screenWidth - 8) / columns);
         int x0 = (screenWidth - cell * columns) / 2;
         for (int i = 0; i < 20; ++i) {
            int x = x0 + i % columns * cell;
            int y = top + 8 + i / columns * cell;
            if (i == chat.selectedRow * columns + chat.selectedCol) {
               graphics.setColor(0x3060A8);
               graphics.fillRect(x, y, cell - 2, cell - 2);
            }
            ImageUtil.drawAnchored(graphics, getFrame(3, i), x + cell / 2 - 1, y + cell / 2 - 1, 3);
            if (hitTest(x, y, cell, cell)) {
               chat.selectedRow = i / columns;
               chat.selectedCol = i % columns;
               pendingAction = 131072;
            }
         }
         this.drawSoftKeys("Ch\u1ecdn", "Tr\u1edf v\u1ec1");
      } else if (gameState == 61) {
         for (int i = 0; i < GameMenuScreen.colorNames.length; ++i) {
            int y = top + 6 + i * rowHeight;
            if (i == chat.selectedRow) {
               graphics.setColor(0x3060A8);
               graphics.fillRect(3, y - 1, screenWidth - 6, rowHeight);
            }
            Hud.drawText(Hud.formatTag(Hud.fontSizes[i]) + GameMenuScreen.colorNames[i], 8, y + 1, 0xF0F0F0);
            if (hitTest(3, y - 1, screenWidth - 6, rowHeight)) {
               chat.selectedRow = i;
               pendingAction = 131072;
            }
         }
         this.drawSoftKeys("Ch\u1ecdn", "Tr\u1edf v\u1ec1");
      }
   }

   private void drawLoader() {
      int w = screenWidth - 40;
      int y = screenHeight - 40;
      graphics.setColor(0x303848);
      graphics.fillRect(20, y, w, 8);
      graphics.setColor(0xE0A030);
      // Progress is clamped to 0..100: at width 240 the bar is 200 wide and 45 fills 90 pixels.
      graphics.fillRect(20, y, w * Math.max(0, Math.min(100, GameLoader.progress)) / 100, 8);
      Hud.drawText(GameLoader.status, 20, y - fontHeight - 2, 0xF0F0F0);
   }

   private void drawSoftKeys(String left, String right) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      this.ui.drawPanelAlt(0, screenHeight - fontHeight - 4, screenWidth, fontHeight + 4);
      if (left != null) {
         Hud.drawText(left, 4, screenHeight - fontHeight - 2, 0xF0F0F0);
         // The tap areas are the left and right thirds of the screen's lower third, larger than
         // the bar drawn; a null label has neither text nor tap area.
         if (hitTest(0, screenHeight * 2 / 3, screenWidth / 3, screenHeight / 3)) {
            pendingAction = 262144;
         }
      }
      if (right != null) {
         Hud.drawText(right, screenWidth - 4 - TextUtil.measureWidth(right), screenHeight - fontHeight - 2, 0xF0F0F0);
         if (hitTest(screenWidth * 2 / 3, screenHeight * 2 / 3, screenWidth / 3, screenHeight / 3)) {
            pendingAction = 524288;
         }
      }
   }

   /** A titled list with the cursor row; a tap on a row moves the cursor there and acts as FIRE. */
   private void drawList(String title, String[] rows, String[] values) {
      int rowHeight = fontHeight + 6;
      this.ui.drawPanel(0, 0, screenWidth, screenHeight);
      this.ui.drawPanelAlt(4, 4, screenWidth - 8, rowHeight);
      Hud.drawText(title, 10, 7, 0xF0F0F0);
      int y = 12 + rowHeight;
      int bottom = screenHeight - 2 * rowHeight;
      // Scrolling up: the top row follows the cursor.
      if (this.localCursor < this.localTop) {
         this.localTop = this.localCursor;
      }
      // Scrolling down: the top advances until the rows from it through the cursor fit above the
      // soft-key area.
      while (this.localTop < this.localCursor && y + listHeight(rows, values, this.localTop, this.localCursor + 1, rowHeight) > bottom) {
         ++this.localTop;
      }
      // Rows are drawn only while each fits whole; values sit right-aligned in yellow on the row's
      // last line.
      for (int i = this.localTop; i < rows.length && y + listHeight(rows, values, i, i + 1, rowHeight) <= bottom; ++i) {
         int h = listHeight(rows, values, i, i + 1, rowHeight);
         if (i == this.localCursor) {
            graphics.setColor(0x3060A8);
            graphics.fillRect(6, y - 2, screenWidth - 12, h);
         }
         Hud.drawText(rows[i], 10, y, 0xF0F0F0);
         if (values != null && values[i] != null) {
            Hud.drawText(values[i], screenWidth - 10 - UiPainter.textWidth(values[i]), y + h - rowHeight, 0xF8D060);
         }
         if (hitTest(6, y - 2, screenWidth - 12, h)) {
            this.localCursor = i;
            pendingAction = 131072;
         }
         y += h;
      }
   }

   /** Height of rows from..to of drawList: a value that does not fit beside its label goes on the line below. */
   private static int listHeight(String[] rows, String[] values, int from, int to, int rowHeight) {
      // Example at width 240: a 150-pixel label and an 80-pixel value need 258 pixels with the 28
      // of margin, so that row takes two row heights.
      int h = 0;
      for (int i = from; i < to; ++i) {
         boolean below = values != null && values[i] != null && UiPainter.textWidth(rows[i]) + UiPainter.textWidth(values[i]) + 28 > screenWidth;
         h += below ? 2 * rowHeight : rowHeight;
      }
      return h;
   }

   /** State 320: the auto-play settings (LEFT/RIGHT change a row; # or the left soft key save and start). */
   private void drawAutoSettings() {
      AutoSettings auto = this.autoSettings;
      // The first four auto options are not listed: row i shows option i + 4 and the cursor is
      // auto.cursor - 4, rewritten every frame so AutoSettings keeps the real cursor.
      String[] rows = new String[auto.optionCount - 4];
      String[] values = new String[rows.length];
      for (int i = 0; i < rows.length; ++i) {
         // '|00' is removed from the labels for display.
         rows[i] = auto.getOptionLabel(i).replace("|00", "");
         values[i] = auto.getOptionState(i);
      }
      this.localCursor = auto.cursor - 4;
      this.drawList("Auto", rows, values);
      this.drawSoftKeys("L\u01b0u", "\u0110\u00f3ng");
   }

   private int moveCursor(int key, int count) {
      // The cursor wraps: with 3 rows UP from 0 goes to 2 and DOWN from 2 goes to 0. Other keys
      // leave it, and the current row is returned.
      if (key == 8192 && --this.localCursor < 0) {
         this.localCursor = count - 1;
      } else if (key == 16384 && ++this.localCursor >= count) {
         this.localCursor = 0;
      }
      return this.localCursor;
   }

   // state 5: help (about topics; FIRE shows the topic's whole text on the panel, UP/DOWN or a tap on its upper or
   // lower half scroll it, Back closes it)
   private String[] helpLines;
   /**
    * The first help line shown; handleHelpKey moves it without bounds and drawHelp clamps it.
    */
   private int helpTop;

   private void drawHelp() {
      // helpLines is null while the topic list shows, and holds the chosen topic's wrapped text
      // otherwise.
      if (this.helpLines == null) {
         this.drawList(UiStrings.quickMenuItems[4].trim(), UiStrings.aboutMenuLabels, null);
         this.drawSoftKeys("Xem", "Trở về");
         return;
      }
      // The topic's title stands as a list with no rows above the text.
      this.drawList(UiStrings.aboutMenuLabels[this.localCursor], new String[0], null);
      int lineHeight = fontHeight + 2;
      int top = fontHeight + 18;
      int height = screenHeight - top - fontHeight - 10;
      int visible = height / lineHeight;
      // Clamped every frame: with 30 lines and 12 visible, helpTop stays within 0 to 18.
      this.helpTop = Math.max(0, Math.min(this.helpTop, this.helpLines.length - visible));
      for (int i = 0; i < visible && this.helpTop + i < this.helpLines.length; ++i) {
         Hud.drawText(this.helpLines[this.helpTop + i], 10, top + i * lineHeight, 0xF0F0F0);
      }
      if (hitTest(0, top, screenWidth, height / 2)) {
         pendingAction = 8192;
      } else if (hitTest(0, top + height / 2, screenWidth, height / 2)) {
         pendingAction = 16384;
      }
      // The left label shows only while lines remain below; the left soft key also scrolls down.
      this.drawSoftKeys(this.helpTop + visible < this.helpLines.length ? "Tiếp" : null, "Trở về");
   }

   private void handleHelpKey(int key) {
      if (this.helpLines != null) {
         if (key == 8192) {
            --this.helpTop;
         } else if (key == 16384 || key == 262144) {
            ++this.helpTop;
         } else if (key == 524288) {
            this.helpLines = null;
         }
         return;
      }
      this.moveCursor(key, UiStrings.aboutMenuLabels.length);
      if (key == 131072 || key == 262144) {
         // The topic's text is wrapped once when opened, 20 pixels narrower than the screen, and
         // shown from its first line.
         this.helpLines = TextUtil.split(UiStrings.networkHelpTexts[this.localCursor], screenWidth - 20);
         this.helpTop = 0;
      } else if (key == 524288) {
         this.changeState(previousState == 112 ? 112 : 1);
      }
   }

   // states 3 and 12: game settings (flags 0..3 in the CONFIG record)
   private static int settingValue(int row) {
      // Row 3 reads its flag modulo the length of option table 3; the other rows read the flag as
      // stored.
      return row == 3 ? SaveData.getFlag(3) % UiStrings.serverOptionTable[3].length : SaveData.getFlag(row);
   }

   private void drawSettings() {
      String[] rows = new String[UiStrings.settingsLabels.length - 1];
      String[] values = new String[rows.length];
      for (int i = 0; i < rows.length; ++i) {
         rows[i] = UiStrings.settingsLabels[i + 1];
         // The first settings label is skipped, so row i is flag i; row 3 takes option table 3 and
         // the others table 1.
         String[] table = UiStrings.serverOptionTable[i == 3 ? 3 : 1];
         values[i] = table[settingValue(i) % table.length];
      }
      this.drawList(UiStrings.quickMenuItems[5], rows, values);
      this.drawSoftKeys("Đổi", "Trở về");
   }

   private void handleSettingsKey(int key) {
      int row = this.moveCursor(key, UiStrings.settingsLabels.length - 1);
      if (key == 131072 || key == 262144 || key == 32768 || key == 65536) {
         int count = UiStrings.serverOptionTable[row == 3 ? 3 : 1].length;
         // LEFT adds count - 1, which steps back modulo count: with 3 options, 0 goes to 2. Each
         // change is saved at once.
         int value = (settingValue(row) + (key == 32768 ? count - 1 : 1)) % count;
         SaveData.setFlag(row, value);
         SaveData.saveConfig(false);
      } else if (key == 524288) {
         this.changeState(gameState == 12 ? 112 : 1);
      }
   }

   // state 25: the in-game settings (settingsOptionLabels; the value of row i is SaveData.settingsBuffer[i + 1]).
   // Back sends them (3801) and keeps them.
   private void drawOptions() {
      String[] values = new String[UiStrings.settingsOptionLabels.length];
      for (int i = 0; i < values.length; ++i) {
         // Row i is settingsBuffer[i + 1]; index 0 is no row here (the network-test answer resets
         // it).
         values[i] = UiStrings.settingValueOptions[i][SaveData.settingsBuffer[i + 1] % UiStrings.settingValueOptions[i].length];
      }
      this.drawList(UiStrings.quickMenuItems[5], UiStrings.settingsOptionLabels, values);
      this.drawSoftKeys("Đổi", "Trở về");
   }

   private void handleOptionsKey(int key) {
      int row = this.moveCursor(key, UiStrings.settingsOptionLabels.length);
      if (key == 131072 || key == 262144 || key == 32768 || key == 65536) {
         int count = UiStrings.settingValueOptions[row].length;
         // Changes stay in the buffer; only Back applies and sends them.
         SaveData.settingsBuffer[row + 1] = (byte)((SaveData.settingsBuffer[row + 1] + (key == 32768 ? count - 1 : 1)) % count);
      } else if (key == 524288) {
         SaveData.applySettings(0, true);
         this.resetState();
      }
   }

   // state 11: network settings (connection mode = session state)
   private void drawNetworkSettings() {
      String[] table = UiStrings.serverOptionTable[0];
      this.localCursor = 1;   // the label on its row, the value chosen on the next
      this.drawList(UiStrings.networkSettingLabels[0], new String[]{UiStrings.networkSettingLabels[1],
            table[session.getState() % table.length]}, null);
      String[] help = TextUtil.split(UiStrings.networkHelpTexts[0], screenWidth - 20);
      for (int i = 0; i < help.length; ++i) {
         Hud.drawText(help[i], 10, screenHeight / 2 + i * (fontHeight + 2), 0xC0C0C0);
      }
      this.drawSoftKeys("Đổi", "Trở về");
   }

   private void handleNetworkKey(int key) {
      if (key == 131072 || key == 262144 || key == 32768 || key == 65536) {
         int count = UiStrings.serverOptionTable[0].length;
         // The connection mode cycles through option table 0 as the session's state and is saved
         // at once.
         session.setState((session.getState() + (key == 32768 ? count - 1 : 1)) % count);
         SaveData.saveConfig(false);
      } else if (key == 524288) {
         this.changeState(112);
      }
   }

   // state 36: the mail written in form 9, sent with FIRE
   private void drawMail() {
      // Rows: subject, recipient, the body lines, then the gold and the item attached;
      // handleMailKey counts the same lines plus 4 rows.
      String[] lines = this.mailLines != null ? this.mailLines : new String[0];
      String[] rows = new String[lines.length + 4];
      rows[0] = UiStrings.mailLabels[2] + ": " + this.fields[0];
      rows[1] = UiStrings.mailLabels[3] + ": " + this.fields[1];
      System.arraycopy(lines, 0, rows, 2, lines.length);
      rows[lines.length + 2] = UiStrings.mailLabels[6] + " " + UiStrings.mailLabels[7] + ": " + this.mailAttachment.amount;
      rows[lines.length + 3] = UiStrings.mailLabels[6] + " " + UiStrings.mailLabels[8] + ": " + this.mailAttachment.label;
      this.drawList(UiStrings.mailLabels[0], rows, null);
      this.drawSoftKeys("Gửi", "Trở về");
   }

   /** Mail: UP/DOWN choose a row, FIRE edits it (the text in form 9, the gold as a number, the item from the bag), LSK sends. */
   private void handleMailKey(int key) {
      int rows = (this.mailLines != null ? this.mailLines.length : 0) + 4;
      if (key == 262144) {
         // The request carries recipient, subject, body, gold and item uid in that order; the
         // attachment is then reset so the next mail starts empty.
         session.handleGeneralRequest(session, "S:12701&" + this.fields[1] + "&" + this.fields[0] + "&" + this.fields[2]
               + "&" + this.mailAttachment.amount + "&" + this.mailAttachment.itemId);
         this.mailAttachment = new Slot();
         this.resetState();
      } else if (key == 524288) {
         this.resetState();
      } else if (key == 8192 || key == 16384) {
         this.moveCursor(key, rows);
      } else if (key == 131072 && this.localCursor == rows - 2) {
         // The gold row opens the number box with a maximum of 99999999; handleKey's state 36
         // branch stores the confirmed value.
         this.showInputBox(UiStrings.mailLabels[7], "", 99999999);
      } else if (key == 131072 && this.localCursor == rows - 1) {
         // The item row marks the attachment with mode 1 and opens bag tab 0 to choose from.
         this.mailAttachment.mode = 1;
         this.openPanel((byte)0);
      } else if (key == 131072) {
         // Rows past the recipient, all the body lines, focus field 2, the body.
         this.focusIndex = Math.min(this.localCursor, 2);
         openForm(9);
      }
   }

   // states 161 and 252: the queued confirm prompt
   private void drawRequest() {
      if (gameState == 115) {
         this.ui.drawCreateCharacter();
         return;
      }
      // A missing queued text shows an empty panel.
      String[] lines = TextUtil.split(this.queuedRequest != null ? this.queuedRequest : "", screenWidth - 32);
      this.ui.drawPanel(10, screenHeight / 3, screenWidth - 20, lines.length * (fontHeight + 2) + 12);
      for (int i = 0; i < lines.length; ++i) {
         Hud.drawText(lines[i], 16, screenHeight / 3 + 6 + i * (fontHeight + 2), 0xF0F0F0);
      }
      this.drawSoftKeys("Có", "Không");
   }

   private void handleRequestKey(int key) {
      if (key == 131072 || key == 262144) {
         if (gameState == 252) {
            // State 252 sends the three form fields and the player's name.
            session.handleGeneralRequest(session, "S:14821&" + this.menu.primaryField.getText() + "&"
                  + this.menu.secondaryField.getText() + "&" + this.menu.tertiaryField.getText() + "&" + SaveData.playerName);
         } else {
            // the SMS of the amount chosen in form 33, then tell the server (S:14300&2&number&account), which answers whether it was paid
            new SmsSender().sendSms(this.fields[this.selectedValue], "NAP " + SaveData.playerName);
            session.handleGeneralRequest(session, "S:14300&2&" + this.fields[this.selectedValue] + "&" + SaveData.playerName);
         }
         // Either answer drops the queued text and returns to the world, or to state 1 when not
         // connected.
         this.queuedRequest = null;
         this.changeState(connected ? 4 : 1);
      } else if (key == 524288) {
         this.queuedRequest = null;
         this.changeState(connected ? 4 : 1);
      }
   }

   public void queueRequest(String text, byte kind) {
      // Only the text is kept; kind is not stored.
      this.queuedRequest = text;
   }

   // ------------------------------------------------------------------ display and forms

   public static void show(Displayable d) {
      // The Display is looked up for the app on each call, the one MIDlet.onCreate registered.
      DisplayRegistry.getDisplay(app).setCurrent(d);
   }

   /** Opens the form with this id (ScreenBuilder.showScreen). */
   public static void openForm(int id) {
      instance.menu.showScreen((byte)id);
   }

   // ------------------------------------------------------------------ messages and popups

   /** Message box on the canvas: kind 2 asks yes/no; the others only inform. */
   public void showMessage(String text, byte kind) {
      this.messageText = text;
      // Any kind other than 2 becomes 0, so callers needing another kind set it after this call.
      // Clearing messageLines makes drawMessage wrap the new text.
      this.messageKind = kind == 2 ? (byte)2 : (byte)0;
      this.messageLines = null;
      log("message: " + text);
   }

   public void showMessage(String text, boolean info) {
      // The flag is not read: this is always a plain information box.
      this.showMessage(text, (byte)0);
   }

   /** Loader messages: kind 1 asks whether to quit, kind 8 whether to test the network. */
   public void showDialog(String text, byte kind) {
      this.showMessage(text, (byte)0);
      // Set after showMessage, which would have turned kinds 1 and 8 into 0.
      this.messageKind = kind;
   }

   public void showError(String text, boolean modal) {
      this.showMessage(text, (byte)0);
   }

   /** Yes/no question; type 2 is the dangerous-portal warning. */
   public void showConfirm(String text, byte type) {
      dialogShowing = true;
      this.showMessage(text, (byte)2);
      // dialogShowing stays true until the box is answered.
      this.messageKind = type == 2 ? (byte)3 : (byte)2;
   }

   public void showText(String text, boolean show) {
      this.infoText = show ? text : null;
   }

   public void showNotice(String text, boolean show) {
      this.noticeText = show ? text : null;
      // The notice lasts toFrames(2) frames, 25 at frameTime 80, after which tick clears it.
      this.noticeTimer = toFrames(2);
   }

   public static void showLocalMessage(String text) {
      log(text);
   }

   private void drawMessage() {
      int w = screenWidth - 20;
      if (this.messageLines == null) {
         // Wrapped once per message and kept until the text changes.
         this.messageLines = TextUtil.split(this.messageText, w - 12);
      }
      int h = this.messageLines.length * (fontHeight + 2) + 12;
      int y = (screenHeight - h) / 2;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      this.ui.drawPanel(10, y, w, h);
      for (int i = 0; i < this.messageLines.length; ++i) {
         Hud.drawText(this.messageLines[i], 16, y + 6 + i * (fontHeight + 2), 0xF0F0F0);
      }
      // Kind 0 offers only OK; every other kind offers yes and no.
      if (this.messageKind == 0) {
         this.drawSoftKeys("OK", null);
      } else {
         this.drawSoftKeys("Có", "Không");
      }
   }

   private void handleMessageKey(int key) {
      // Only FIRE, the left soft key and Back close the box; other keys are swallowed while it is
      // open.
      if (key != 131072 && key != 262144 && key != 524288) {
         return;
      }
      String text = this.messageText;
      byte kind = this.messageKind;
      // The box is cleared before answer runs, so the answer can open another box.
      this.messageText = null;
      this.messageLines = null;
      dialogShowing = false;
      if (kind != 0) {
         // Any closing key but Back counts as yes.
         this.answer(text, kind, key != 524288);
      }
   }

   /** The answer to a yes/no question goes to whoever asked it. */
   private void answer(String text, byte kind, boolean yes) {
      CharacterMenu characters = this.ui.menu;
      // Kinds 1, 8 and 3 and the exit text are matched first; the remaining questions are told
      // apart only by their exact text.
      if (kind == 1 || text.equals(UiStrings.exitMessages[1])) {
         if (yes) {
            // running false ends run's loop; the Activity is then finished.
            this.running = false;
            app.notifyDestroyed();
         }
      } else if (kind == 8) {
         if (yes) {
            SaveData.settingsBuffer[0] = 0;
            SaveData.saveConfig(true);
         }
      } else if (kind == 3) {
         if (yes) {
            player.blocked = true;
            player.startNextAction();
         }
      } else if (text.equals(UiStrings.characterDeleteMessages[0])) {
         if (yes) {
            // Each of the three questions sends its own request with the name of the character
            // under the cursor.
            session.handleGeneralRequest(session, "S:12106&" + characters.names[characters.cursor]);
         }
      } else if (text.equals(UiStrings.characterDeleteMessages[1])) {
         if (yes) {
            session.handleGeneralRequest(session, "S:12105&" + characters.names[characters.cursor]);
         }
      } else if (text.equals(UiStrings.characterDeleteMessages[2])) {
         if (yes) {
            session.handleGeneralRequest(session, "S:12107&" + characters.names[characters.cursor]);
         }
      } else if (text.equals("L\u01b0u \u0111i\u1ec3m thu\u1ed9c t\u00ednh hay kh\u00f4ng?")) {
         if (yes) {
            characters.savePoints();
         }
      } else if (text.startsWith(UiStrings.spiritSkillMessages[0])) {
         if (yes && bagOpen) {
            session.handleGeneralRequest(session, "S:12210&0");
         }
         // bagOpen is cleared whatever the answer.
         bagOpen = false;
      }
   }

   /** Popup list drawn on the canvas; the screen that opened it asks hasOption on FIRE. */
   public void showMenu(String[] items, int selected) {
      this.popupItems = items;
      // A negative selection starts on the first row.
      this.popupIndex = selected < 0 ? 0 : selected;
      menuOpen = true;
      contextMenuOpen = true;
   }

   // the popup's list stays until closeMenu, so a handler may clear menuOpen first and ask after (handleStatKey)
   public boolean hasOption(String label) {
      return this.popupItems != null && this.popupIndex >= 0 && this.popupIndex < this.popupItems.length
            && this.popupItems[this.popupIndex].equals(label);
   }

   public void closeMenu() {
      menuOpen = false;
      contextMenuOpen = false;
      this.popupItems = null;
      this.popupDepth = 0;
   }

   /** Moves the popup selection, or the item picker of the auto-play settings. */
   public void scrollMenu(int key) {
      if (this.popupDepth > 0) {
         // Grid picker: moves stop at the edges instead of wrapping. Example with 4 columns and 10
         // items: DOWN takes pageRow from 0 to 1 to 2, then (2 + 1) * 4 = 12 is not below 10, so
         // it stays.
         int columns = this.ui.columns > 0 ? this.ui.columns : 1;
         switch (key) {
            case 8192:
               if (this.pageRow > 0) {
                  --this.pageRow;
               }
               break;
            case 16384:
               if ((this.pageRow + 1) * columns < this.listItems.length) {
                  ++this.pageRow;
               }
               break;
            case 32768:
               if (this.pageCol > 0) {
                  --this.pageCol;
               }
               break;
            case 65536:
               if (this.pageCol < columns - 1) {
                  ++this.pageCol;
               }
               break;
         }
         return;
      }
      if (this.popupItems == null) {
         return;
      }
      // The popup row wraps at both ends.
      if (key == 8192 && --this.popupIndex < 0) {
         this.popupIndex = this.popupItems.length - 1;
      } else if (key == 16384 && ++this.popupIndex >= this.popupItems.length) {
         this.popupIndex = 0;
      }
   }

   private void drawPopup() {
      int rowHeight = fontHeight + 4;
      int w = 0;
      for (int i = 0; i < this.popupItems.length; ++i) {
         // The popup is as wide as its widest item plus 16 and sits at the left, its bottom just
         // above the soft-key bar.
         w = Math.max(w, TextUtil.measureWidth(this.popupItems[i]) + 16);
      }
      int h = this.popupItems.length * rowHeight + 8;
      int x = 4;
      int y = screenHeight - h - fontHeight - 8;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      this.ui.drawPanel(x, y, w, h);
      for (int i = 0; i < this.popupItems.length; ++i) {
         int rowY = y + 4 + i * rowHeight;
         if (i == this.popupIndex) {
            graphics.setColor(0x3060A8);
            graphics.fillRect(x + 3, rowY, w - 6, rowHeight);
         }
         Hud.drawText(this.popupItems[i], x + 8, rowY + 2, 0xF0F0F0);
         // A tap on a row selects it and fires on the next tick.
         if (hitTest(x, rowY, w, rowHeight)) {
            this.popupIndex = i;
            pendingAction = 131072;
         }
      }
   }

   /** The top of the box that drawInfo draws above the soft keys, or the screen's height when there is none: popups go above it. */
   int infoTop() {
      if (this.infoText == null) {
         return screenHeight;
      }
      // At most half the screen of lines: with fontHeight 16, 160 / 18 = 8. Three lines on a
      // 320-pixel screen give 320 - 54 - 16 - 16 = 234.
      int count = Math.min(TextUtil.split(this.infoText, screenWidth - 20).length, (screenHeight / 2) / (fontHeight + 2));
      return screenHeight - count * (fontHeight + 2) - fontHeight - 16;
   }

   private void drawInfo() {
      String[] lines = TextUtil.split(this.infoText, screenWidth - 20);
      int y = this.infoTop();
      // The height works back to the same line count: 320 - 16 - 8 - 234 = 62, and (62 - 8) / 18 =
      // 3.
      int h = screenHeight - fontHeight - 8 - y;
      int count = (h - 8) / (fontHeight + 2);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      this.ui.drawPanelAlt(4, y, screenWidth - 8, h);
      for (int i = 0; i < count; ++i) {
         Hud.drawText(lines[i], 10, y + 4 + i * (fontHeight + 2), 0xF0F0F0);
      }
   }

   /** Number input on the canvas (digits, 0 = delete); the amount is given back by handleAmountKey. */
   public void showInputBox(String prompt, String error, int max) {
      // Opening drops earlier digits; amountInput stays set until the caller or a cancel clears
      // it.
      this.inputPrompt = prompt;
      this.inputError = error;
      this.inputMax = max;
      this.inputDigits = "";
      amountInput = true;
   }

   /** Returns the entered value on FIRE, 0 on Back, -1 while typing. */
   public int handleAmountKey(int key) {
      if (this.inputPrompt == null) {
         return 0;
      }
      int digit = -1;
      // Digit keys give 1 to 9 by their place in digitKeys; the 0 key (flag 2) appends a 0.
      for (int i = 0; i < digitKeys.length; ++i) {
         if (key == digitKeys[i]) {
            digit = i + 1;
         }
      }
      if (key == 2) {
         digit = 0;
      }
      // At most nine digits, so the parsed value stays below the int limit; a tenth digit key
      // falls through and is ignored.
      if (digit >= 0 && this.inputDigits.length() < 9) {
         this.inputDigits = this.inputDigits + digit;
         return -1;
      }
      if (key == 131072 || key == 262144) {
         int value = this.inputDigits.equals("") ? 0 : Integer.parseInt(this.inputDigits);
         // Out of range keeps the box open with a notice: with a maximum of 100, typing 250 shows
         // '1 - 100' unless an error text was given.
         if (value <= 0 || value > this.inputMax) {
            this.showNotice(this.inputError.equals("") ? "1 - " + this.inputMax : this.inputError, true);
            return -1;
         }
         this.inputPrompt = null;
         return value;
      }
      if (key == 524288) {
         // Back removes the last digit; only on an empty entry does it cancel.
         if (this.inputDigits.length() > 0) {
            this.inputDigits = this.inputDigits.substring(0, this.inputDigits.length() - 1);
            return -1;
         }
         this.inputPrompt = null;
         amountInput = false;
         return 0;
      }
      return -1;
   }

   private void drawInputBox() {
      // The prompt is word-wrapped 32 pixels narrower than the screen; the box grows by one font
      // height per prompt line.
      String[] prompt = UiPainter.wrapWords(this.inputPrompt, screenWidth - 32);
      int p = prompt.length * fontHeight;
      int h = p + fontHeight * 2 + 12;
      int y = (screenHeight - h) / 2;
      this.ui.drawPanel(10, y, screenWidth - 20, h);
      Hud.drawTextLines(prompt, 16, y + 4, fontHeight, prompt.length, 0xF0F0F0);
      // The digits with a trailing cursor mark, then the allowed range below.
      Hud.drawText(this.inputDigits + "_", 16, y + 8 + p, 0xF8D060);
      Hud.drawText("(1 - " + this.inputMax + ")", 16, y + 10 + p + fontHeight, 0xC0C0C0);
   }

   // ------------------------------------------------------------------ resources

   /** Animation by id: cached, from /sword/ani/<id>.k, else requested from the server. */
   public static AnimationSet loadAnimation(int id) {
      AnimationSet animation = (AnimationSet)cachedAnimations.get("" + id);
      // A failed id is cached as '-id' with an empty value, so the server is asked for it once and
      // the result stays null until clearSpecialAnimations clears the cache.
      if (animation == null && !cachedAnimations.containsKey("-" + id)) {
         animation = AnimationLoader.loadAnimation(ResourcePaths.aniPath + id + ".k");
         if (animation != null) {
            cachedAnimations.put("" + id, animation);
         } else {
            cachedAnimations.put("-" + id, "");
            PacketReader.requestAnimation(id);
         }
      }
      return animation;
   }

   public static void clearSpecialAnimations() {
      // Clears the failures as well, so ids that failed are requested again.
      cachedAnimations.clear();
   }

   /** UI image /sword/images/ui/<id>. */
   public static Image loadImage(int id) {
      Image image = (Image)cachedImages.get("" + id);
      // Failures are not cached, so a missing image is looked up again on every call.
      if (image == null) {
         image = ImageUtil.loadImageCached(ResourcePaths.uiPath + id);
         if (image != null) {
            cachedImages.put("" + id, image);
         }
      }
      return image;
   }

   /** Front-screen sprite /sword/images/spe/<id>, released with the front screens. */
   public static Image loadSprite(int id) {
      Image image = (Image)cachedSprites.get("" + id);
      if (image == null) {
         image = ImageUtil.loadImageCached(ResourcePaths.effectPath + id);
         if (image == null) {
            // A missing sprite becomes a cached 1x1 grey image, so it is not reloaded and callers
            // never get null.
            image = ImageUtil.createSolidImage(1, 1, 0x808080);
         }
         cachedSprites.put("" + id, image);
      }
      return image;
   }

   /** Icon idx of the sheet /sword/images/icon/<group>: 16x16 cells, 10 a row. */
   public static Image getFrame(int group, int idx) {
      Image frame = (Image)cachedIcons.get(group + "_" + idx);
      if (frame == null) {
         Image sheet = (Image)cachedIcons.get("" + group);
         // A missing sheet is replaced by a grey 160x96 one, ten by six cells.
         if (sheet == null) {
            sheet = ImageUtil.loadImageCached(ResourcePaths.iconPath + group);
            if (sheet == null) {
               sheet = ImageUtil.createSolidImage(160, 96, 0x808080);
            }
            cachedIcons.put("" + group, sheet);
         }
         // Example: idx 23 is column 3, row 2, at (48, 32). A cell outside the sheet falls back to
         // the one at (0, 0).
         int x = idx % 10 * 16;
         int y = idx / 10 * 16;
         if (x + 16 > sheet.getWidth() || y + 16 > sheet.getHeight()) {
            x = 0;
            y = 0;
         }
         frame = Image.createSubImage(sheet, x, y, 16, 16, 0);
         cachedIcons.put(group + "_" + idx, frame);
      }
      return frame;
   }

   public static void log(String text) {
      System.out.println(text);
   }

   public void trace(String text) {
      if (debugMode) {
         log(text);
      }
   }

   public void handleError() {
      log("no page");
   }

   // ------------------------------------------------------------------ text helpers

   public static void drawText(String text, int x, int y, int color, int outline, int anchor, boolean outlined) {
      // Outlined text uses outline as the second colour; otherwise the colour is set and the text
      // drawn plain.
      if (outlined) {
         TextUtil.drawStyledText(graphics, text, x, y, color, outline, anchor);
      } else {
         graphics.setColor(color);
         TextUtil.drawText(graphics, text, x, y, anchor);
      }
   }

   public static String replaceTokens(String text, String divider) {
      String name = player != null && player.label != null ? player.label : "";
      // Every '(N)' becomes the player's label between two dividers, or just the two dividers when
      // there is no player.
      return TextUtil.replaceAllText(text, "(N)", divider + name + divider);
   }

   public static String sanitizeText(String text) {
      // '&' separates the fields of S: requests, so it becomes a space, as does '^'.
      return TextUtil.replaceAllText(TextUtil.replaceAllText(text, "&", " "), "^", " ");
   }

   public static short toFrames(int seconds) {
      // Example: 2 seconds at frameTime 80 is 2000 / 80 = 25 frames; the result is cut to a short.
      return (short)(seconds * 1000 / frameTime);
   }

   public static short rollCooldown(int millis) {
      // Example: 4000 ms at frameTime 80 is 50 frames.
      return (short)(millis / frameTime);
   }

   public static int getTimeoutLimit(int seconds) {
      // The same conversion as toFrames without the cut to a short.
      return seconds * 1000 / frameTime;
   }

   public static boolean isNativeTextSupported() {
      return !useGlyphRenderer;
   }

   /** Text is being drawn into an image rather than onto the screen. */
   public static void setOffscreenDrawing(boolean offscreen) {
      offscreenDrawing = offscreen;
   }

   /** Locks the screen drawing while text is laid out into images (true again when done). */
   public static void setDrawLock(boolean locked) {
      drawLocked = locked;
   }

   public static void setTextMode(boolean on) {
      textMode = on;
   }

   public static void setReady(boolean on) {
      ready = on;
   }

   public static boolean isLandscape() {
      return screenWidth > screenHeight;
   }

   public static boolean isTestMode() {
      return debugMode;
   }

   public static boolean isSoundOn() {
      return soundEnabled;
   }

   public static boolean isMultiEffect() {
      // True only when the settings buffer reaches index 18 and that byte is 0.
      return SaveData.settingsBuffer != null && SaveData.settingsBuffer.length > 18 && SaveData.settingsBuffer[18] == 0;
   }

   public static void updateSound(boolean restart) {
      if (musicPlayer == null) {
         return;
      }
      // Music plays only with sound enabled and confirmFlag set; the track is started again when
      // asked or when the player has been released, else it keeps playing.
      if (soundEnabled && confirmFlag) {
         if (restart || musicPlayer.isReleased()) {
            // the game's one track, /music/1.mid, looped
            musicPlayer.setTrack((byte)1, (byte)1, false);
            musicPlayer.restart();
            musicPlayer.loop();
         }
         musicOn = true; // GameApp: music on, so the app's pause stops it and its resume plays it
      } else {
         musicPlayer.stop();
         musicOn = false;
      }
   }

   public static void refreshUi(boolean all) {
      if (instance.pageManager != null) {
         // dirty takes the argument, so false also clears a pending redraw.
         instance.pageManager.dirty = all;
      }
   }

   public static void resetTextBuffer() {
      textBuffer = new StringBuffer();
   }

   // ------------------------------------------------------------------ world helpers

   public static boolean isAllowed() {
      // Only in the world state with no message box and no popup.
      return gameState == 4 && instance.messageText == null && !menuOpen;
   }

   public static boolean isBusy() {
      return busy;
   }

   /** A rectangle whose foot is at world (x, y) intersects the view. */
   public static boolean isInView(int x, int y, int w, int h) {
      // The rectangle is centred on x and ends at y: a 32 by 48 unit at (100, 200) spans x 84 to
      // 116 and y 152 to 200 in world pixels before the view is subtracted.
      int left = x - w / 2 - TileMap.viewX;
      int top = y - h - TileMap.viewY;
      return left < screenWidth && left + w > 0 && top < screenHeight && top + h > 0;
   }

   /** The tile under world pixel (x, y) can be walked on (or ignore is set). */
   public static boolean isPassableAt(int x, int y, boolean ignore) {
      // Negative or off-grid positions are never passable, even with ignore; ignore only skips the
      // tile test.
      if (mapData == null || mapData.tileGrid == null || x < 0 || y < 0) {
         return false;
      }
      int col = x / TileMap.tileSize;
      int row = y / TileMap.tileSize;
      if (row >= mapData.tileGrid.length || col >= mapData.tileGrid[0].length) {
         return false;
      }
      return ignore || mapData.isPassable(col, row);
   }

   public static void markDrawPosition(int sx, int sy) {
      // The arguments are not read; the camera position is copied from the view.
      cameraX = TileMap.viewX;
      cameraY = TileMap.viewY;
   }

   public byte[][] findPath(int startX, int startY, int cell, boolean ignore) {
      if (mapData == null || mapData.tileGrid == null) {
         return null;
      }
      // One PathFinder is kept; its grid is set on every call, so a new map or ignore flag takes
      // effect.
      if (this.pathFinder == null) {
         this.pathFinder = new PathFinder(mapData.tileGrid);
      }
      this.pathFinder.setGrid(mapData.tileGrid, ignore);
      return this.pathFinder.findPathToIndex(startX, startY, cell);
   }

   public boolean isInside(int x, int y, int range) {
      return player.isWithin(x, y, range);
   }

   /** A unit's floating number in this frame, at its screen position (x, y: the unit's feet) raised by rise; ui.flush draws it over the entities. */
   public void drawAttackEffect(int x, int y, short value, byte rise, byte type, boolean mine) {
      // Type 2 is shown with '+', every other type with '-'; the player's own numbers are red and
      // others yellow. Each entry is text, x, y and colour.
      this.ui.pendingTexts.addElement(new Object[]{(type == 2 ? "+" : "-") + value, x, y - fontHeight - rise, mine ? 0xE83C1E : 0xF2D23A});
   }

   public void collectResource(MapResource res) {
      session.handleGeneralRequest(session, "S:13461&" + res.kind);
   }

   public void openDialog(int textId, int id) {
      this.targetId = id;
      this.showNotice(dialogName, true);
   }

   public void onRespawn() {
      this.effectTimer = 0;
   }

   public void resetView() {
      menuOpen = false;
      this.popupItems = null;
      this.effectTimer = 0;
   }

   public void clearSelection() {
      PlayerRole.targetId = -1;
   }

   /** Before auto-walking: drop the path under way. */
   public void reset() {
      PlayerRole.moving = false;
      tapX = 0;
      tapY = 0;
   }

   public void resetGame() {
      // The player is put back after the clear, so the local player stays in entities across map
      // changes.
      entities.removeAllElements();
      entries.clear();
      this.sceneObjects.removeAllElements();
      npcs = null;
      if (player != null && !entities.contains(player)) {
         entities.addElement(player);
      }
      if (mapData != null) {
         mapData.reset();
      }
   }

   public void clearLocalState() {
      tapX = 0;
      tapY = 0;
      pendingAction = 0;
      // The player is added only when missing, so it is never listed twice.
      if (player != null && !entities.contains(player)) {
         entities.addElement(player);
      }
   }

   public void refreshView() {
      if (mapData != null) {
         mapData.needsRedraw = true;
      }
   }

   public void initMonsterTypes(int count) {
      // Parallel arrays indexed by monster type, all made with the same count.
      Monster.monsterIds = new short[count];
      Monster.monsterNames = new String[count];
      Monster.monsterImages = new Image[count];
      Monster.monsterLevels = new short[count];
      Monster.monsterMaxHealths = new int[count];
      Monster.monsterTypes = new byte[count];
      Monster.monsterSizes = new byte[count];
      Monster.monsterDrops = new byte[count];
      Monster.monsterSpeeds = new byte[count];
      Monster.monsterWidths = new short[count];
      Monster.monsterHeights = new short[count];
      Monster.monsterSprites = new byte[count];
      Monster.monsterRanges = new byte[count];
      Monster.monsterAttacks = new byte[count];
      Monster.monsterDefenses = new byte[count];
   }

   public void initMonsters() {
      // Needs monsterCount set first; each slot gets a new Monster.
      Monster.monsters = new Monster[monsterCount];
      for (int i = 0; i < monsterCount; ++i) {
         Monster.monsters[i] = new Monster();
      }
   }

   public void initNpcs() {
      // Needs npcCount set first; each slot gets a new Npc.
      npcs = new Npc[npcCount];
      for (int i = 0; i < npcCount; ++i) {
         npcs[i] = new Npc();
      }
   }

   public void initBuffers() {
      if (useGlyphRenderer) {
         this.styledRenderer = new GlyphRenderer();
      }
   }

   public void initTables() {
      this.resourceTable = new Hashtable();
   }

   // ------------------------------------------------------------------ session and login

   /** Back from a game server to the login screen: the session connects to the login server again. */
   public void returnToLoginServer() {
      session.stopThread();
      session.parseAddress(serverHost);
      connected = false;
   }

   /** The login server did not answer: connect to it again (the session then sends the login again). */
   public void reconnectLoginServer() {
      connected = false;
      session.stopThread();
      session.parseAddress(serverHost);
   }

   /** After a form's request is sent: back to the canvas. */
   public void refresh() {
      show(this);
   }

   public void showCharacter(byte kind, byte level, byte slot, byte rank, byte cost) {
      this.savedCell = slot;
   }

   // ------------------------------------------------------------------ commands, pages, chat

   /** A command from a menu cell: S: to the server, L: local, F: page, B: URL. */
   public void runCommand(String cmd, String arg) {
      // Empty commands do nothing, and a command with no known prefix is ignored.
      if (cmd == null || cmd.equals("")) {
         return;
      }
      if (cmd.startsWith("S:")) {
         // Example: 'S:12215&' with arg '77' sends 'S:12215&77'.
         session.handleGeneralRequest(session, cmd + arg);
      } else if (cmd.startsWith("L:")) {
         // The text after 'L:' must be a number, else parseInt throws.
         this.handleLocalCommand(Integer.parseInt(cmd.substring(2)));
      } else if (cmd.startsWith("B:")) {
         app.execute(cmd.substring(2));
      } else if (cmd.startsWith("F:")) {
         // For F: the text after the prefix is not read; the page state is entered.
         this.changeState(21);
      }
   }

   public void sendCommand(String cmd, String arg) {
      // Any command starting 'L:27' opens a private chat (type 1) to arg; the two code keys open
      // chat by type and show a line's text; the rest go to runCommand.
      if (cmd.startsWith("L:27")) {
         this.request.open((byte)1, arg, true);
      } else if (cmd.equals(UiStrings.codeKey114)) {
         this.request.open((byte)Integer.parseInt(arg), "", true);
      } else if (cmd.equals(UiStrings.codeKey32)) {
         this.showText(arg, true);   // "Kiểm tra thông tin": the chosen log line's whole text
      } else {
         this.runCommand(cmd, arg);
      }
   }

   /** Leaves the chat screens; what is composed is sent first. */
   public void sendOutgoing() {
      if (!this.request.text.equals("")) {
         this.request.send();
      }
      this.resetState();
   }

   public void openPrivateChat(String name, boolean friend) {
      // The name is also stored as fields[1], the mail's recipient field.
      this.fields[1] = name;
      this.request.open((byte)1, name, true);
   }

   public void handleLocalCommand(int id) {
      switch (id) {
         case 4:
            this.closeBox();
            break;
         case 49:
            this.changeState(49);
            break;
         case 25:
         case 30:
         case 60:
         case 62:
         case 63:
            this.changeState(id);
            break;
         case 320:
            this.autoSettings.requestOpen();
            break;
         case 23:
            this.changeState(23);
            break;
         case 112:
            // log out: the server drops the session; back to the login screen
            session.sendLogout();
            connected = false;
            this.resetGame();
            this.changeState(112);
            break;
         case 1009:
         case 1209:
            // write a mail; 1209 answers the mail shown (its title is the subject, its body starts with the sender)
            OptionMenu letter = id == 1209 ? this.pageManager.currentPage() : null;
            // The sender is the text between the first ': ' and '/n' of the letter's label: 'A:
            // someone/nbody' gives 'someone'.
            String sender = letter == null ? "" : letter.label.substring(letter.label.indexOf(": ") + 2, letter.label.indexOf("/n"));
            this.fields = new String[]{letter == null ? "" : "Re:" + letter.title, sender, ""};
            // A reply focuses the body field; a new mail starts on the subject.
            this.focusIndex = letter == null ? 0 : 2;
            openForm(9);
            break;
         case 1012:
            // a support ticket (form 12), titled by the topic picked on the page that opens it
            this.request.title = gameState == 21 && OptionMenu.currentItem != null ? OptionMenu.currentItem.label : "";
            openForm(12);
            break;
         default:
            if (id == 1100 || id == 1101 || id == 1102 || id == 1103 || id == 1120) {
               // form 8 by its type: find a player, add a friend, blacklist, invite to the guild, find a guild
               this.request.type = (byte)(id - 1100);
               openForm(8);
            } else if (id > 1000) {
               // Other ids above 1000 open form id - 1000, so 1033 opens form 33; ids up to 1000
               // that match no case are only logged.
               openForm(id - 1000);
            } else {
               log("L:" + id);
            }
            break;
      }
   }

   public void closeBox() {
      this.resetState();
   }

   /** Opens a bag tab: mode 0 bag, 1 equipment, 2 storage, 20 spirit. */
   public void openPanel(byte mode) {
      // The tab is stored in bagState before the request is sent.
      this.bagState.mode = mode;
      session.handleGeneralRequest(session, "S:12210&" + mode);
   }

   public void viewDetail(String id) {
      session.handleGeneralRequest(session, "S:12215&" + id);
   }

   /** The server list again (the request the character list's Back sends). */
   public void refreshList() {
      session.sendLoginInfo();
   }

   public static void searchFor(String name) {
      instance.serverId = name;
   }

   /** The bag page's cells become the slots that handleSlotKey picks from. */
   public void prepareInventory() {
      OptionMenu page = this.pageManager.currentPage();
      if (page == null) {
         return;
      }
      this.slots = new Slot[page.cells.size()];
      for (int i = 0; i < this.slots.length; ++i) {
         MenuItem cell = (MenuItem)page.cells.elementAt(i);
         Slot slot = new Slot();
         // A cell's text up to its first '&' is the item id: '1234&5' gives 1234, and text that is
         // not a number gives 0.
         int sep = cell.text.indexOf('&');
         try {
            slot.itemId = Integer.parseInt(sep == -1 ? cell.text : cell.text.substring(0, sep));
         } catch (Exception e) {
            slot.itemId = 0;
         }
         slot.count = (short)cell.quantity;
         slot.label = cell.label;
         slot.itemKind = cell.iconType;
         this.slots[i] = slot;
      }
      // listItems refers to the same array, so the grid picker in scrollMenu bounds its rows by
      // these slots.
      this.listItems = this.slots;
      this.slotCursor = 0;
   }

   /** Moves the slot cursor with the arrows and returns the slot it is on. */
   public int handleSlotKey(int key) {
      // UP and DOWN move by a whole row of columns, LEFT and RIGHT by one cell, then the result is
      // clamped. Example with 4 columns and 5 slots: DOWN from 2 gives 6, clamped to 4.
      int columns = this.painter.columns > 0 ? this.painter.columns : 1;
      switch (key) {
         case 8192:
            this.slotCursor -= columns;
            break;
         case 16384:
            this.slotCursor += columns;
            break;
         case 32768:
            --this.slotCursor;
            break;
         case 65536:
            ++this.slotCursor;
            break;
      }
      if (this.slotCursor >= this.slots.length) {
         this.slotCursor = this.slots.length - 1;
      }
      if (this.slotCursor < 0) {
         this.slotCursor = 0;
      }
      // With no slots the cursor ends at 0 and slots becomes one empty Slot, so slots[cursor] can
      // still be read.
      if (this.slots.length == 0) {
         this.slots = new Slot[]{new Slot()};
      }
      return this.slotCursor;
   }

   public void setupGrid(byte columns, byte rows, byte cellWidth, byte cellHeight, byte selected) {
      // Only the column count and the selected cell are kept; a negative selection becomes 0.
      this.painter.columns = columns;
      this.savedCell = selected < 0 ? 0 : selected;
   }
}
