/*
 * An on-map monster whose per-type data lives in shared static tables, filled by
 * GameLoader.readWorld and indexed by a type slot. init copies a type's values into one instance
 * and sets its home point; setHateState applies health and hate updates against that home.
 * drawItem runs act to pick an animation, draws the frames and handles a hit test that targets the
 * monster. Off-screen monsters snap to their target position instead of animating.
 */
package unnamed;

public final class Monster extends Unit {

	/**
	 * Instances reused across maps, indexed by the slot readWorld passes to init.
	 */
	static Monster[] monsters;
	/** 怪物 list */
	public static short[] monsterIds = null;
	public static String[] monsterNames = null;
	public static Image[] monsterImages = null;
	public static short[] monsterLevels = null;
	public static int[] monsterMaxHealths = null;
	public static byte[] monsterTypes = null;
	public static byte[] monsterSizes = null;
	public static byte[] monsterDrops = null;
	public static byte[] monsterSpeeds = null;
	public static short[] monsterWidths = null;
	public static short[] monsterHeights = null;
	public static byte[] monsterSprites = null;
	public static byte[] monsterRanges = null;
	public static byte[] monsterAttacks = null;
	public static byte[] monsterDefenses = null;
	public byte index;
	byte kind2;
	/**
	 * Home point set by init; reset, revival and loss of hate move the monster back here.
	 */
	short homeX;
	short homeY;
	boolean hasHate;
	public boolean hurt = false;
	/**
	 * Set at death by a random draw; while the monster is dead and this is set, drawItem flips its
	 * facing.
	 */
	boolean wasHurt = false;
	
	Monster() {
		super((byte) 2);	
	}
	
	public static void startNextAction() {}
	
	public void init(byte monsterId, byte index, int x, int y, int dir)
  {
		int defaultValue = 0;
    // reset runs before the new home is set, so it moves the monster to the previous home;
    // setPosition below then places it at the new one.
    reset();
    busy = false;
    this.itemId = monsterId;
    this.index = index;
    speed = 4;
    width2 = monsterWidths[this.index];
    height2 = monsterHeights[this.index];
    label = monsterNames[this.index];
    level = monsterLevels[this.index];
    maxHealth = monsterMaxHealths[this.index];
    extraFlag = monsterRanges[this.index];
    kind2 = monsterDefenses[this.index];
    homeX = TileMap.toScreen(x);
    homeY = TileMap.toScreen(y);
    setPosition(homeX, homeY);
    direction = (byte) dir;
    kind = (short) (monsterSprites[this.index] + 4000);
    facing = GeneralUtil.randomRange(0, 1) == 0 ? (byte) 2 : (byte) defaultValue;
  }
	
	/**
	 * Ignored while cooldown is above 0. A rise in health revives the monster at home and drops
	 * its hate entry; a fall to 0 or below starts a cooldown of 14 up to level 10, else 42, and
	 * sets wasHurt when randomRange(0, 4) returns 1.
	 */
	public void setHateState(int hateValue, int newHealth, boolean hurt, int statusBits)
  {
    // Key of this monster's entry in the player's cooldowns map, e.g. role 2 and itemId 7 give
    // "2,7".
    String key = (int) role + "," + (int) itemId;
    if (cooldown <= 0) {
      if ((newHealth > 0) && (this.health < newHealth)) {
        cooldown = 0;
        wasHurt = false;
        setPosition(homeX, homeY);
        GameMain.log(
          "怪物回血或复活:  " + (int) itemId + ", " + (int) homeX + "," + (int) homeY + ", " + targetX + "," + targetY + "==> " + posX + ", " + posY);
        if (GameMain.player.cooldowns.containsKey(key)) {
          GameMain.player.cooldowns.remove(key);
          GameMain.log("怪清除仇恨  " + (int) itemId);
        }
      }
      if ((newHealth <= 0) && (this.health > 0)) {
        cooldown = level <= 10 ? (byte) 14 : (byte) 42;
        if (GeneralUtil.randomRange(0, 4) == 1) {
          wasHurt = true;
          game.effectType = 4;
        } else {
          wasHurt = false;
        }
        statusFlags = 0L;
        clearQueues();
      }
      this.health = newHealth;
      this.hurt = hurt;
      // statusBits are stored from bit 21 up, e.g. 1 gives 2097152.
      statusFlags = ((long) statusBits << 21);
      
      hasHate = hateValue > 0;
      
      if (hateValue > 0) {
        GameMain.log("怪." + (int) itemId + "..有仇恨对象:        " + hateValue);
      } else {
        // Without hate the entry is removed only when the monster is out of view; a living monster
        // snaps home with its flags and queues cleared.
        if (GameMain.player.cooldowns.containsKey(key)) {
          if (!GameMain.isInView(posX, posY, width2, height2)) {
            GameMain.player.cooldowns.remove(key);
          }
          GameMain.log("怪清除仇恨  " + (int) itemId + ", " + this.health);
        }
        if (!isDead()) {
          setPosition(homeX, homeY);
          statusFlags = 0L;
          clearQueues();
        }
      }
    }
  }
	
	@Override
	public void paint(boolean visible) {
		if (visible) {		
		if ((PlayerRole.actionType == role) && (PlayerRole.targetId == itemId)) drawName();
			drawSpeech();
			tick();
		}
		updateEffects(visible);
	}
	
  public void draw(int x, int y, int anchor)
  {
    if (game.nativeFont == null) {
      if (monsterImages == null) {
        // One cached name image per type slot, sized to the name table.
        monsterImages = new Image[monsterNames.length];
      }
      if (monsterImages[index] != null) {
        ImageUtil.drawAnchored(GameMain.graphics, monsterImages[index], x, y + 5, anchor);
        return;
      }
      // The first call renders and caches the image but draws styled text; later calls draw the
      // cached image. A native font frees the cache.
      monsterImages[index] = ImageUtil.renderText(monsterNames[index], 16711680, 7453);
    } else if (monsterImages != null) {
      for (int i = 0; i < monsterImages.length; i++) {
        monsterImages[i] = null;
      }
      monsterImages = null;
    }
    GameMain.setTextMode(true);
    TextUtil.drawStyledText(GameMain.graphics, label, x, y, 16711680, 7453, anchor);
  }
	
	@Override
	public void reset() {
	  super.reset();
	  hurt = false;
	  busy = false;
	  setAnimation(0);
	  setPosition(homeX, homeY);
	  idleFrame = 0;
	  cooldown = 0;
	  health = 0;
	}
	
  public void drawName()
  {
    if ((kind2 != 1) && (state != 5)) {
      int localY = posY - TileMap.viewY - height2;
      if (SaveData.settingsBuffer[12] == 0) {
        draw(posX - TileMap.viewX, localY, 33);
      }
    }
  }
	
	public void act() {
		int turn = 2;
	  int zero = 0;
	  
	  switch (state) {
	case 0:
      	if ((stats[0] != 1) && (stats[0] != 0) || (AnimationLoader.isReady(getSprite(), stats)))
      	{
	        // In state 0 the monster turns when randomRange(0, 15) returns 1, and plays animation
	        // 1 for that turn only without hate.
	        int flip = GeneralUtil.randomRange(0, 15) == 1 ? 1 : zero;
	        if (flip != 0) {
	          facing = (facing != 0 ? (byte) zero : (byte) turn);
	        }
	        setAnimation(flip != 0 && !hasHate ? 1 : zero);
	        
	      }
		break;
	case 1:
		setAnimation(2);
		break;
	case 4:
		setAnimation(4);
		// In state 4 each act spends one idleFrame to step half a tile toward its facing, only
		// onto passable ground within 140 of home; e.g. tileSize 16 moves 8 per step. Kind 4027
		// never moves.
		if ((idleFrame <= 0) || (kind == 4027)) break;
		idleFrame -= 1;
		switch (idleCount)
		{
		case 0:
		case 1:
			int half = TileMap.tileSize / 2;
		      if (facing == 2)
		      {
		        if ((GameMain.isPassableAt(posX - width2 / 2 - half, posY, false)) && 
		          (GeneralUtil.distance(posX - half, posY, homeX, homeY) <= 140)) {
		          posX -= half;
		          targetX = posX;
		        }
		      }
		      else if ((GameMain.isPassableAt(posX + half, posY, false)) && 
		        (GeneralUtil.distance(posX + half, posY, homeX, homeY) <= 140)) {
		        posX += half;
		        targetX = posX;
		      }
		}	
		break;
	case 5:
		setAnimation(5);
		break;
		}
	}
	
	 @Override
	 public void drawItem()
	  {
	    boolean flag = true;
	    if (kind2 != 1) {
	      // Off screen the monster jumps to its target instead of running act and drawing.
	      if (!GameMain.visible || (!GameMain.isInView(posX, posY, width2, height2)))
	      {
	        posX = targetX;
	        posY = targetY;
	      }
	      else
	      {
	        if ((health > 0) || (cooldown > 0)) {
	          act();
	          // Direction 1 or 3 fixes the facing after act, overriding its random turns.
	          if (direction == 1)
	            facing = 2;
	          else if (direction == 3) {
	            facing = 0;
	          }
	          if ((isDead()) && (wasHurt)) {
	            flipFacing();
	          }
	          int screenX = posX - TileMap.viewX;
	          int screenY = posY - TileMap.viewY;
	          if (health > 0) {
	            GameMain.markDrawPosition(screenX, screenY);
	          }
	          AnimationLoader.playFrames(getSprite(), screenX, screenY, stats, facing != 2 ? false : flag);

	          // In game state 4 a hit on the sprite either fires the pending action for a monster
	          // already targeted or offers it to the player as a target.
	          if ((GameMain.gameState == 4) && 
	            (GameMain.hitTest(screenX - width2 / 2, screenY - height2 + 10, width2, height2))) {
	          if (PlayerRole.isActionTarget((byte) 2, (short) itemId))
	          {
	            GameMain.pendingAction = 131072;
	          }
	          else
	          {
	            PlayerRole.actionType = 0;
	            GameMain.player.considerTarget(role, (short) itemId, posX, posY);
	          }
	          }

	          if ((stats[0] == 5) && (AnimationLoader.isReady(getSprite(), stats)));
	          else
	            AnimationLoader.canPlay(getSprite(), stats); 
	        }
	      }
	    }
	  }
}
