/*
 * Runs the loading screen for game start and map changes. handlePacket either starts a
 * LoaderThread that calls runStep or runs runState at once, and tick, called each frame, animates
 * the bar and enforces a timeout. Every step shares static state: loadState picks the step,
 * progress is the level a step has reached and progressTicks is the animated bar. Entering a map
 * reads readMapHeader in state 1, then readWorld in state 4.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GameLoader implements DefaultSpecs,AudioConfig {

	  static Thread loaderThread;
	  static GameMain game = GameMain.instance;
	  static PlayerRole scene = GameMain.player;
	  /**
	   * Ticks since a wait was armed; 0 means none, and tick arms it at 1 once the bar has run
	   * past the current progress.
	   */
	  static int timeoutCounter = 0;
	  static byte loadState = 0;
	  static byte progress = 0;
	  static boolean loading = false;
	  static boolean pending = false;
	  static String status = UiStrings.loadingStatusLabels[0];
	  static String notice = "Hoan nghênh đến với<Vấn Kiếm>!";
	  static DataInputStream input = null;
	  /**
	   * Animated bar value: tick adds 2 to it, and setProgress and tick put it back to progress.
	   */
	  static short progressTicks = 0;
	  static boolean ready = false;

	  public static void tick()
	  {
	    progressTicks = (short) (progressTicks + 2);
	    if (timeoutCounter != 0) {
	      // Short-circuiting makes the counter grow once per tick in exactly one branch, and the
	      // limit depends on whether the session awaits a response; e.g. with frameTime 50 the
	      // awaiting limit is 120000 / 50 = 2400 ticks.
	      if ((!GameMain.session.awaitingResponse) && (++timeoutCounter > GameMain.getTimeoutLimit(50))) {
	        loading = false;
	        ready = false;
	        timeoutCounter = 0;
	        game.showDialog("Server đang bảo trì hoặc mạng bị ngắt", (byte) 0);
	        System.gc();
	      } else if ((GameMain.session.awaitingResponse) && (++timeoutCounter > 120000 / GameMain.frameTime)) {
	        loading = false;
	        ready = false;
	        timeoutCounter = 0;
	        game.showDialog("Truyền tin có vần đề, bạn có thoát game không？", (byte) 1);
	        System.gc();
	      }
	    }

	    // A bar that ran to 100 past a lower progress goes back to progress and arms the timeout;
	    // e.g. at progress 30 it cycles 30, 32, ..., 100, 30.
	    if ((progressTicks > progress) && (progressTicks >= 100)) {
	      setProgress(progress);
	      if (timeoutCounter == 0) {
	        timeoutCounter = 1;
	      }
	    }

	    // Only reached once progress has hit 100, since a lower progress was restored just above;
	    // this ends the load.
	    if (progressTicks >= 100) {
	      loading = false;
	      ready = false;
	      timeoutCounter = 0;
	      System.gc();
	    }
	  }

	  /**
	   * Runs a step on the calling thread: state 1 restarts the bar and reads the header if
	   * pending, state 4 reads the world, and other states only store the state and the stream.
	   */
	  private static synchronized void runState(byte state, boolean readyFlag, DataInputStream stream) {
	    loadState = state;
	    GameLoader.input = stream;
	    switch (loadState) {
	    case 1:
	      GameLoader.ready = readyFlag;
	      timeoutCounter = 0;
	      setProgress(0);
	      runStep();
	      break;
	    case 4:
	      loading = true;
	      GameLoader.ready = readyFlag;
	      timeoutCounter = 0;
	      try {
	        readWorld(GameLoader.input);
	      } catch (Exception e) {
	        e.printStackTrace();
	        // a world that cannot be read is not entered, and the failure is told as tick() tells a load that timed out
	        loading = false;
	        ready = false;
	        game.showDialog("Server đang bảo trì hoặc mạng bị ngắt", (byte) 0); }
	    case 5:
	    case 9:
	    case 0:
	    case 2:
	    case 3:
	    case 6:
	    case 7:
	    case 8:
	    }
	  }

	  /**
	   * Values over 100 become 100 with status label 1, e.g. 105 becomes 100; the bar then
	   * restarts from the value.
	   */
	  public static void setProgress(int value)
	  {
	    if (value > 100) {
	      status = UiStrings.loadingStatusLabels[1];
	      value = 100;
	    }
	    progress = (byte) value;
	    progressTicks = (short) value;
	  }



	  /**
	   * Fields are read in a fixed order, with one byte skipped after the fill tile; any change
	   * here must match the stream, or every later field is misread.
	   */
	  public static void readMapHeader(DataInputStream stream)
	    throws IOException
	  {
	    loading = true;
	    status = UiStrings.loadingStatusLabels[5];
	    game.resetGame();
	    GameMain.mapData.setSize(GameMain.screenWidth, GameMain.screenHeight, SaveData.getFlag(0) == 0);
	    GameMain.currentId = stream.readInt();
	    GameMain.mapName = "" + GameMain.currentId;
	    GameMain.minimap = null;
	    GameMain.mapData.tileImage = Hud.createTextImage(stream.readUTF());
	    GameMain.accessLevel = stream.readByte();
	    SaveData.decodeSettings(stream.readLong());
	    GameMain.mapData.fillTile = stream.readShort();
	    GameMain.setReady(false);
	    stream.skipBytes(1);
	    GameMain.mapData.flagUnused = stream.readByte() == 1;
	    GameMain.mapData.tileCount = stream.readShort();
	    setProgress(20);
	    GameMain.mapData.layerIndex = stream.readByte();
	    GameMain.mapData.name = stream.readUTF();
	    status = UiStrings.loadingStatusLabels[6];
	    // When loadMap fails, progress stays at 30, so the bar keeps cycling and the timeout armed
	    // in tick ends the load unless a later step moves progress on.
	    if (GameMain.mapData.loadMap(GameMain.session, GameMain.currentId, ResourcePaths.mapPath, ResourcePaths.tilesetPath))
	    {
	      GameMain.session.sendStatus((byte) 0);
	    } else {
	      setProgress(30);
	    }
	  }

	  /**
	   * Resets the bar and timeout, then either starts a loader thread for state or runs runState
	   * at once. The thread path does not store stream, so runStep reads the input the last
	   * runState stored.
	   */
	  public static void handlePacket(boolean connected, byte state, boolean useLoader, boolean readyFlag, DataInputStream stream) {
	    progressTicks = 0;
	    timeoutCounter = 0;
	    if (connected) {
	      loadState = state;
	      if (useLoader) {
	        if (!ready) {
	          ready = readyFlag;
	          status = UiStrings.loadingStatusLabels[1];
	          progress = 0;
	          startLoader();
	        }
	      }
	      else
	        runState(state, readyFlag, stream);
	    }
	    else GameMain.disconnected = true;
	  }

	  /**
	   * A previous thread still running is not stopped; runStep is synchronized, so the old and
	   * new threads run their steps one after the other.
	   */
	  public static final void startLoader()
	  {
	    if ((loaderThread != null) && (loaderThread.isAlive())) {
	      Thread.yield();
	      GameMain.instance.resetGame();
	    }
	    loaderThread = new LoaderThread();
	    loaderThread.start();
	  }
	  
	  /**
	   * The first byte selects the part: 1 finishes the load, 0 carries the world contents, and 2
	   * or any other value reads nothing more.
	   */
	  public static void readWorld(DataInputStream stream) throws IOException {
		    int i;
		    loading = false;
		    switch (stream.readByte()) {
		    case 1:
		      if (SaveData.settingsBuffer[4] == 2) {
		        status = UiStrings.loadingStatusLabels[7];
		        GameMain.minimap = ImageUtil.loadImageCached(ResourcePaths.minimapPath + GameMain.currentId);
		        if (GameMain.minimap == null) {
		          ByteArrayOutputStream buffer = GameMain.session.beginPacket(4200);
		          GameMain.session.writeByte(buffer, 0);
		          GameMain.session.flushPacket(buffer);
		        }
		      }
		      status = UiStrings.loadingStatusLabels[8];
		      setProgress(100);
		      break;
		    case 0:
		      loading = false;
		      ready = false;
		      GameMain.waitingForWorld = false;
		      short x;
		      if (GameMain.player != null) {
		        if (GameMain.mapData.tileCount > 0) {
		          // tileCount serves as the player's tile index, placed at the tile's bottom
		          // centre; e.g. 20 columns, tileSize 16, index 45 gives column 5, row 2, so x =
		          // 80 + 8 = 88 and y = 32 + 16 = 48.
		          x = (short) (GameMain.mapData.tileCount % GameMain.mapData.mapColumns * TileMap.tileSize + (
		            TileMap.tileSize >> 1));
		          short y = (short) (GameMain.mapData.tileCount / GameMain.mapData.mapColumns * TileMap.tileSize + TileMap.tileSize);
		          GameMain.player.setPosition(x, y);
		          GameMain.player.updateCamera();
		        }
		        game.clearLocalState();
		        if (GameMain.player.blocked) {
		          GameMain.player.refreshPath(true);
		        }
		        game.refreshView();
		      }
		      GameMain.mapData.needsRedraw = false;
		      status = UiStrings.loadingStatusLabels[9];
		      // Each type record is: short id, byte sprite, UTF name, short level, int max health,
		      // byte type, byte range, short width, short height, byte attack, byte defense; a
		      // count of zero or below reads none.
		      GameMain.monsterTypeCount = stream.readByte();
		      int k;
		      if (GameMain.monsterTypeCount > 0) {
		        game.initMonsterTypes(GameMain.monsterTypeCount);
		        for (i = 0; i < GameMain.monsterTypeCount; i++) {
		          Monster.monsterIds[i] = stream.readShort();
		          Monster.monsterSprites[i] = stream.readByte();
		          Monster.monsterSprites[i] = (Monster.monsterSprites[i] == 0 ? (byte) 1 : Monster.monsterSprites[i]);
		          Monster.monsterNames[i] = stream.readUTF();
		          Monster.monsterLevels[i] = stream.readShort();
		          Monster.monsterMaxHealths[i] = stream.readInt();
		          Monster.monsterTypes[i] = stream.readByte();
		          Monster.monsterRanges[i] = stream.readByte();
		          Monster.monsterWidths[i] = stream.readShort();
		          Monster.monsterHeights[i] = stream.readShort();
		          Monster.monsterAttacks[i] = stream.readByte();
		          Monster.monsterDefenses[i] = stream.readByte();
		          GameMain.log(Monster.monsterNames[i] + ":  " + Monster.monsterTypes[i] + ":" + Monster.monsterHeights[i]);
		          // Progress rises by 5 per type from 10; the 20th type (i = 19) gives 105, which
		          // setProgress clamps to 100.
		          setProgress(i * 5 + 10);
		        }
		      }
		      GameMain.monsterCount = stream.readByte();
		      GameMain.log("怪： " + GameMain.monsterTypeCount + ", " + GameMain.monsterCount);
		      if (GameMain.monsterCount > 0) {
		        game.initMonsters();
		        for (byte idx = 0; idx < GameMain.monsterCount; idx = (byte) (idx + 1))
		        {
		          // Each placed monster is a short type id and an int packing x in bits 0-11, y in
		          // bits 12-23 and direction in bits 24-31; e.g. 0x02005003 gives x 3, y 5,
		          // direction 2.
		          short typeId = stream.readShort();boolean needInit = false;
		          for (k = 0; k < GameMain.monsterTypeCount; k = (byte) (k + 1)) {
		              if ((typeId == Monster.monsterIds[k]) && (Monster.monsters != null) && (idx < Monster.monsters.length)) {
		                needInit = true;
		                int readInt = stream.readInt();
		                Monster.monsters[idx].init(idx, (byte) k, (short) (readInt & 0xFFF), (short) (readInt >> 12 & 0xFFF), (byte) (readInt >> 24 & 0xFF));
		                if (!GameMain.entities.contains(Monster.monsters[idx])) {
		                  GameMain.entities.addElement(Monster.monsters[idx]);
		                }
		                break;
		              }
		            }
		          // With no matching type the packed int is skipped, so the next record still
		          // starts at a type id.
		          if (!needInit){
		            stream.skipBytes(4);
		          }
		        }
		        Monster.startNextAction();
		      }
		      status = UiStrings.loadingStatusLabels[10];
		      GameMain.npcCount = stream.readByte();
		      GameMain.log("。。。。。。。加载NPC数据。。。。。。。" + GameMain.npcCount);
		      if (GameMain.npcCount > 0) {
		        game.initNpcs();
		        for (i = 0; i < GameMain.npcCount; i++) {
		          GameMain.npcs[i].read(stream, (byte) i);
		          if (!GameMain.entities.contains(GameMain.npcs[i])) {
		            GameMain.entities.addElement(GameMain.npcs[i]);
		          }
		        }
		        Npc.init();
		      }
		      notice = GameMain.mapData.name;
		      GameMain.session.sendStatus((byte) 1);
		      status = UiStrings.loadingStatusLabels[11];
		      byte count = stream.readByte();
		      int objX;
		      for (i = 0; i < count; i++) {
		        objX = stream.readShort();
		        short objY = stream.readShort();
		        boolean flag = stream.readByte() > 0;
		        objX += 5000;
		        GameMain.mapData.addForegroundObject(objX, objY, flag);
		      }
		      break;
		    default:
		    case 2:
		    }
		  }

		  /**
		   * Builds the game objects on first start, raising progress in steps of 10 up to 100;
		   * when a player already exists it only marks the game ready.
		   */
		  private static void initGame()
		  {
		    int index = 0;
		    loading = true;
		    status = UiStrings.loadingStatusLabels[4];
		    if (GameMain.player != null) {
		      GameMain.setReady(true);
		      setProgress(100);
		    } else {
		      setProgress(10);
		      if (GameMain.instance.autoSettings == null) {
		        GameMain.instance.autoSettings = new AutoSettings();
		      }
		      GameMain.preloader.initialize();
		      setProgress(20);
		      if (GameMain.splashImage == null) {
		        GameMain.setTextMode(false);
		      }
		      setProgress(30);
		      game.quickSlots = new short[3];
		      game.quickTypes = new byte[5];
		      for (int j = 0; j < game.cooldownTable.length; j++) {
		        game.cooldownTable[j] = -125;
		      }
		      game.savedFlag = 0;
		      setProgress(40);
		      GameMain.player = new PlayerRole();
		      GameMain.mapData = new TileMap(TileMap.tileSize, game);
		      setProgress(50);
		      game.menuPanel = new MenuPanel(game);
		      game.pageManager = new PageManager();
		      setProgress(60);
		      game.chatBox = new ChatBox(game);
		      game.chatBox.columns = 5;
		      setProgress(70);
		      if (game.resourceTable == null) {
		        game.initBuffers();
		        game.initTables();
		        setProgress(80);

		        for (; index < KeyCodes.keyCodes.length; index++) {
		          GameMain.loadAnimation(KeyCodes.keyCodes[index]);
		        }
		        setProgress(90);
		        SaveData.loadTime();
		        if (!SaveData.loadPlayer()) {
		          game.showDialog("Xin chào, đây là lần đầu bạn vào game, bạn có muốn chúng tôi tiến hành kiểm tra tự động tình trạng mạng không?", (byte) 8);
		        }
		      }
		      GameMain.setReady(true);
		      setProgress(100);
		    }
		  }

		  /**
		   * Runs the step loadState selects; being synchronized, two steps never overlap.
		   * Exceptions are printed and dropped, so a failed step leaves progress where it was and
		   * tick's bar and timeout handle the rest.
		   */
		  static synchronized void runStep()
		  {
		    try {
		      switch (loadState) {
		      case 0:
		        initGame();
		        break;
		      case 1:
		        if (pending) {
		          pending = false; // the stream is read once, also when it fails: loading stays on and tick() reports the failure
		          readMapHeader(input);
		        }
		        break;
		      case 5:
		        // States 5 and -1 act only once progress passes 99: state 5 holds it at 100 so
		        // tick ends the load, and state -1 drops it to 0 so the bar cycles again.
		        if (progress > 99) progress = 100;
		        break;
		      case -1:
		        if (progress > 99) progress = 0;
		        break;
		      case 3:
		        syncStep();
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		  }

		  /**
		   * Progress 99 with a pending reset keeps the bar cycling below 100 with the timeout
		   * armed; otherwise 100 lets tick end the load. The session login follows either way.
		   */
		  private static void syncStep() {
		    loading = true;
		    status = UiStrings.loadingStatusLabels[0];
		    status = UiStrings.loadingStatusLabels[2];
		    if (GameMain.pendingReset) {
		      setProgress(99);
		      GameMain.pendingReset = false;
		    } else {
		      setProgress(100);
		    }
		    GameMain.session.login();
		    status = UiStrings.loadingStatusLabels[3];
		  }
}
