/*
 * Runs the local player's character each game tick. Target selection writes one shared target into
 * static fields: actionType, targetId and targetDist. interactWithTarget and useSkill then commit
 * to that target, and updateState dispatches on the state to walk, approach, run a melee combo or
 * cast a skill, reporting hits and skills through GameMain.session. The network readers
 * (readInitial, readStats, readAction, readSkills, readPathPoints) fill the character's fields
 * first, and readSkills must run before useSkill can find anything. Two tables keyed by "type,id"
 * strings remember targets already engaged (cooldowns) and targets excluded from selection
 * (skipped).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;

public class PlayerRole extends Character implements CommandHandler {
    /**
     * World position of the selection marker. updateFocus moves it onto the current target, or
     * onto the player when there is no target, and drawSelection draws it.
     */
    static int focusX;
    static int focusY;
    /**
     * Tick countdown started by beginAction from cooldownMax and decremented in tickCooldowns.
     * While it is positive, considerTarget may switch to a closer candidate and markSkipped
     * records exclusions; when it reaches 0 the skipped table is emptied.
     */
    public static byte cooldown2;
    /**
     * Set true while walking a found path or approaching an NPC or resource; the combat and cast
     * updates reset it to false each tick.
     */
    public static boolean moving;
    /**
     * When true, drawItem never mirrors the sprite, even when direction is 1.
     */
    static boolean hidden;
    /**
     * Kind of the selected target: 0 none, 1 a player entity looked up by id in GameMain.entries,
     * 2 an index into Monster.monsters, 4 an index into GameMain.npcs, 5 a MapResource kind. It
     * also indexes actionRanges.
     */
    static byte actionType;
    static int targetId;
    /**
     * Distance at which the current target was taken. A value of 0 means none has been measured,
     * so the next candidate in range is accepted.
     */
    static int targetDist;
    public static final short[] defaultSkillIds;
    /**
     * Base selection radius for each actionType; considerTarget rejects any type at or past its
     * length.
     */
    static int[] actionRanges;
    /**
     * Set each time the target changes, so the next updateFocus moves the marker only halfway
     * before snapping onto the target.
     */
    private static boolean recenterPending;
    /**
     * Value loaded into cooldown2 by beginAction; at the default 60 it becomes 20 when
     * settingsBuffer[20] is 1.
     */
    public static byte cooldownMax;
    public String nameText;
    /**
     * Drawn by drawLabels as an icon cell left of the title when greater than 0.
     */
    public byte progress;
    public int attack;
    public int defense;
    public int mp;
    public int maxMp;
    public Image sprite;
    /**
     * Ticks to stand idle between combo rounds in state 2, rolled once the finishing move ends.
     */
    private byte queueDelay;
    /**
     * Set only when setState enters state 2 from another state. updateAttackQueue does nothing
     * while it is false, and stopAction clears it.
     */
    private boolean waiting;
    /**
     * params[3] at the last sprite render; updateState re-renders the sprite when the two differ.
     */
    private byte lastArmor;
    /**
     * Counts up to castTime in state 3 before the skill animation starts; drawProgress shows the
     * ratio.
     */
    private byte castTicks;
    /**
     * Cast phase: 0 not yet announced to the server, 1 announced, 2 self and target effects
     * applied. Each cast moves through these phases only once.
     */
    private byte skillStep;
    private Image nameImage;
    private Image titleImage;
    private Image labelImage;
    /**
     * Colour nameImage was last rendered with; drawLabels compares it to decide on a re-render.
     */
    private int nameColor;
    /**
     * Index into skills of the skill being cast, or -1 when useSkill found none.
     */
    private byte skillIndex;
    /**
     * Ticks left on a sidestep direction before walkDirection reverts to the requested direction.
     */
    private byte walkStep;
    /**
     * Direction actually walked (0 to 3); it differs from direction while updateWalking is
     * sidestepping an obstacle.
     */
    private byte walkDirection;
    /**
     * Which way updateWalking rotates when searching for a free direction; it flips after a search
     * that needed the third try.
     */
    private boolean turnClockwise;
    /**
     * Ticks updateCasting waits before animating; it is copied from the skill's castFrames by
     * useSkill.
     */
    byte castTime;
    /**
     * Filled by readSkills and set to null by resetState, so skill code checks for null before
     * use.
     */
    public SkillUpdatePacket[] skills;
    public boolean moved;
    public int pathSteps;
    boolean active;
    public String titleText;
    public int titleLevelCount;
    public String guildNameText;
    /**
     * Route pairs of [map id, destination cell] read by readPathPoints. Entries whose first value
     * equals GameMain.currentId drive refreshPath and startNextAction, and startNextAction
     * overwrites an entry with -1 once it has been used.
     */
    protected int[][] pathPoints;
    public short moveSpeed;
    public short attackSpeed;
    /**
     * Keys "type,id" of targets the player committed to; only the keys matter. considerTarget
     * doubles the selection range for them. An entry is removed when its target is finished or
     * invalid, and the table is cleared on death, respawn and reset.
     */
    public Hashtable cooldowns;
    /**
     * Keys "type,id" that considerTarget refuses to select; markSkipped adds them while cooldown2
     * runs.
     */
    private Hashtable skipped;
    
    /**
     * Passes 0 to the Character constructor and sets the default field values. The 40 by 45 box in
     * width2 and height2 is used by drawLabels and by the view test in drawSelection.
     */
    PlayerRole() {
        super((byte)0);
        this.active = true;
        this.titleText = "";
        this.titleLevelCount = 0;
        this.guildNameText = "";
        this.pathPoints = null;
        this.moveSpeed = 70;
        this.attackSpeed = 70;
        this.cooldowns = new Hashtable();
        this.skipped = new Hashtable();
        this.game = GameMain.instance;
        this.width2 = 40;
        this.height2 = 45;
    }
    
    /**
     * Checks that the current target can still be fought. A player target goes through canAttack
     * with notify true, so a refusal shows an error text. A monster target needs a live entry with
     * health above 0. Any other actionType counts as invalid. On failure it stops the action and
     * forgets the target's cooldowns key, which ends that target's doubled selection range.
     */
    private boolean canCastSkill() {
        boolean valid = false;
        switch (PlayerRole.actionType) {
            case 1: {
                valid = this.canAttack((PlayerEntity)GameMain.entries.get("" + PlayerRole.targetId), true);
                break;
            }
            case 2: {
                if (Monster.monsters != null && PlayerRole.targetId < Monster.monsters.length && Monster.monsters[PlayerRole.targetId] != null && Monster.monsters[PlayerRole.targetId].health > 0) {
                    return true;
                }
                break;
            }
        }
        if (!valid) {
            this.stopAction();
            this.cooldowns.remove((int)PlayerRole.actionType + "," + PlayerRole.targetId);
        }
        return valid;
    }
    
    /**
     * Decides whether the chosen skill may start. Self-targeted types succeed with no target and
     * clear blocked, which ends route following. Every other type, including an out-of-range
     * skillIndex, falls through to canCastSkill, which also stops the action when it fails.
     */
    private boolean hasValidTarget() {
        boolean valid = false;
        // skill types 0, 3, 4 and 5 need no target
        if (this.skillIndex >= 0 && this.skillIndex < this.skills.length && (this.skills[this.skillIndex].skillType == 0 || this.skills[this.skillIndex].skillType == 3 || this.skills[this.skillIndex].skillType == 4 || this.skills[this.skillIndex].skillType == 5)) {
            if (this.blocked) {
                this.blocked = false;
            }
            valid = true;
        }
        else {
            valid = this.canCastSkill();
        }
        return valid;
    }
    
    /**
     * Per-tick update for state 3. It first counts castTicks up to castTime, then plays the step
     * animations that useSkill queued. On the first animated tick skillStep goes from 0 to 1 and
     * the server is notified; on the next pass effects are applied and skillStep becomes 2. For
     * targeted skills an out-of-range target makes the player walk closer and return early, so the
     * animation resumes once in range.
     */
    private void updateCasting() {
        PlayerRole.moving = false;
        if (this.castTicks < this.castTime) {
            ++this.castTicks;
        }
        else {
            if (this.skillIndex >= 0 && this.skillIndex < this.skills.length) {
                Monster monster = null;
                if (this.skills[this.skillIndex].skillType == 0 || this.skills[this.skillIndex].skillType == 3 || this.skills[this.skillIndex].skillType == 4 || this.skills[this.skillIndex].skillType == 5) {
                    if (this.skillStep == 1) {
                        this.skillStep = 2;
                        // A self effect that appears in effectSprites also shakes the screen for
                        // its delay plus 4 ticks; updateCamera counts effectTimer down.
                        if (this.skills[this.skillIndex].selfEffect > 0) {
                            this.addSkillEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectDelay);
                            for (int i = 0; i < effectSprites.length; ++i) {
                                if (this.skills[this.skillIndex].selfEffect == effectSprites[i]) {
                                    this.game.effectTimer = (byte)(this.skills[this.skillIndex].selfEffectDelay + 4);
                                }
                            }
                        }
                    }
                }
                else {
                    switch (PlayerRole.actionType) {
                        case 0: {
                            this.stopAction();
                            break;
                        }
                        case 1: {
                            final PlayerEntity player = (PlayerEntity)GameMain.entries.get("" + PlayerRole.targetId);
                            if (player != null && player.initialized) {
                                if (player.isDead()) {
                                    // A dead player target stays selected for this tick, but its
                                    // key is dropped so it loses the doubled range in
                                    // considerTarget.
                                    this.cooldowns.remove((int)PlayerRole.actionType + "," + PlayerRole.targetId);
                                }
                                if (!this.game.isInside(player.posX, player.posY, this.skills[this.skillIndex].skillRange)) {
                                    // The player approaches only if GameMain.isPassableAt accepts
                                    // either its own or the target's position; otherwise the cast
                                    // is abandoned.
                                    if (GameMain.isPassableAt(this.posX, this.posY, this.hasFlag(10)) || GameMain.isPassableAt(player.posX, player.posY, this.hasFlag(10))) {
                                        this.moveToward(player.posX, player.posY, this.getSpeed());
                                        return;
                                    }
                                    this.stopAction();
                                    return;
                                }
                                else {
                                    if (this.isHitFrame()) {
                                        player.playEffect(3038);
                                    }
                                    if (this.skillStep == 1) {
                                        this.skillStep = 2;
                                        if (this.skills[this.skillIndex].selfEffect > 0) {
                                            this.addSkillEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectDelay);
                                        }
                                        if (this.skills[this.skillIndex].targetEffect > 0) {
                                            player.addSkillEffect(this.skills[this.skillIndex].targetEffect, this.skills[this.skillIndex].targetEffectDelay);
                                        }
                                    }
                                    this.faceToward(player.posX, player.posY);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (Monster.monsters != null && PlayerRole.targetId < Monster.monsters.length && Monster.monsters[PlayerRole.targetId] != null) {
                                monster = Monster.monsters[PlayerRole.targetId];
                                if (!this.game.isInside(monster.posX, monster.posY, this.skills[this.skillIndex].skillRange)) {
                                    this.moveToward(monster.posX, monster.posY, this.getSpeed());
                                    return;
                                }
                                if (this.isHitFrame()) {
                                    monster.playEffect(3038);
                                    monster.engage(this);
                                    // Random reaction on each hit frame: a roll of 2 or 3 makes
                                    // the monster randomizeIdle, while other rolls may separately
                                    // set effectType to 2 or start a 4-tick screen shake.
                                    switch (GeneralUtil.randomRange(0, 9)) {
                                        case 2:
                                        case 3: {
                                            monster.randomizeIdle();
                                            break;
                                        }
                                        default: {
                                            if (GeneralUtil.randomRange(0, 19) == 1) {
                                                this.game.effectType = 2;
                                            }
                                            if (GeneralUtil.randomRange(0, 9) == 1) {
                                                this.game.effectTimer = 4;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (this.skillStep == 1) {
                                    this.skillStep = 2;
                                    if (this.skills[this.skillIndex].selfEffect > 0) {
                                        this.addSkillEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectDelay);
                                    }
                                    if (this.skills[this.skillIndex].targetEffect > 0) {
                                        monster.addSkillEffect(this.skills[this.skillIndex].targetEffect, this.skills[this.skillIndex].targetEffectDelay);
                                    }
                                }
                                this.faceToward(monster.posX, monster.posY);
                                break;
                            }
                            break;
                        }
                    }
                }
                // Runs after the effects check, so on the tick the skill is announced it does not
                // also apply its effects; the server hears of the skill once, and advanceQueue
                // starts the first queued step.
                if (this.skillStep == 0) {
                    this.skillStep = 1;
                    this.notifyAction(this.skills[this.skillIndex]);
                    this.advanceQueue();
                }
                // Writes the current animation stats (stats[0] to stats[2]) to the log.
                GameMain.log("连击:  " + this.stats[0] + ", " + this.stats[1] + ", " + this.stats[2]);
                // When the current step animation has finished, the next queued step starts. An
                // empty queue ends the cast through advanceQueue.
                if (AnimationLoader.isReady(this.getSprite(), this.stats)) {
                    this.advanceQueue();
                }
            }
            else {
                // An invalid skillIndex cancels the cast as soon as the wait is over.
                this.stopAction();
            }
        }
    }
    
    /**
     * Pops the next animation id from stepQueue. When the queue is empty, it stops the action and,
     * if canCastSkill still accepts the target, moves to state 2 so melee continues after the
     * skill.
     */
    private void advanceQueue() {
        if (this.stepQueue.size() > 0) {
            this.setAnimation((int)this.stepQueue.elementAt(0));
            this.stepQueue.removeElementAt(0);
        }
        else {
            this.stopAction();
            if (this.canCastSkill()) {
                this.setState((byte)2);
            }
        }
    }
    
    /**
     * Per-tick melee update for state 2. While queueDelay runs, the player idles. Otherwise it
     * walks toward the target until within defaultFrames[params[0]], a reach chosen by the job
     * byte. On each hit frame it sends the hit with hitNumber(stats[0] - 6 + 1), the 1-based combo
     * step: animation 6 gives 1 and animation 7 gives 2. The last queued step also plays effect
     * 3030 on the target.
     */
    private void updateAttackQueue() {
        PlayerRole.moving = false;
        Monster monster = null;
        if (this.waiting) {
            if (this.queueDelay > 0) {
                --this.queueDelay;
                this.setAnimation(0);
            }
            else {
                switch (PlayerRole.actionType) {
                    case 0: {
                        this.stopAction();
                        break;
                    }
                    case 1: {
                        final PlayerEntity player = (PlayerEntity)GameMain.entries.get("" + PlayerRole.targetId);
                        if (player != null && player.initialized) {
                            if (!this.game.isInside(player.posX, player.posY, defaultFrames[this.params[0]])) {
                                if (GameMain.isPassableAt(this.posX, this.posY, this.hasFlag(10)) || GameMain.isPassableAt(player.posX, player.posY, this.hasFlag(10))) {
                                    this.moveToward(player.posX, player.posY, this.getSpeed());
                                    return;
                                }
                                this.stopAction();
                                return;
                            }
                            else if (this.isHitFrame()) {
                                // Player hits are reported with the entity's itemId, while monster
                                // hits use targetId as the monster index.
                                GameMain.session.sendAttackAction(1, player.itemId, this.hitNumber(this.stats[0] - 6 + 1));
                                player.playEffect(3038);
                                if (this.stepQueue.size() == 1) {
                                    player.playEffect(3030);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (Monster.monsters != null && PlayerRole.targetId < Monster.monsters.length && Monster.monsters[PlayerRole.targetId] != null) {
                            monster = Monster.monsters[PlayerRole.targetId];
                            if (!this.game.isInside(monster.posX, monster.posY, defaultFrames[this.params[0]])) {
                                this.moveToward(monster.posX, monster.posY, this.getSpeed());
                                return;
                            }
                            if (this.isHitFrame()) {
                                monster.engage(this);
                                if (this.stepQueue.size() == 1) {
                                    monster.playEffect(3030);
                                }
                                monster.playEffect(3038);
                                switch (GeneralUtil.randomRange(0, 9)) {
                                    case 2:
                                    case 3: {
                                        monster.randomizeIdle();
                                        break;
                                    }
                                    default: {
                                        if (GeneralUtil.randomRange(0, 19) == 1) {
                                            this.game.effectType = 2;
                                        }
                                        if (GeneralUtil.randomRange(0, 9) == 1) {
                                            this.game.effectTimer = 4;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                GameMain.session.sendAttackAction(2, PlayerRole.targetId, this.hitNumber(this.stats[0] - 6 + 1));
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                // When the current animation ends, the next queued step plays. If no combo is
                // running (animation below 6), a new combo starts while the target is still valid.
                // Otherwise the combo has just finished and a pause is rolled from
                // defaultSpeeds[0].
                if (AnimationLoader.isReady(this.getSprite(), this.stats)) {
                    if (this.stepQueue.size() > 0) {
                        this.setAnimation((int)this.stepQueue.elementAt(0));
                        this.stepQueue.removeElementAt(0);
                    }
                    else if (this.stats[0] < 6) {
                        if (this.canCastSkill()) {
                            // queue a random combo followed by the job's finishing move
                            this.setAnimation(6);
                            for (int rollCount = GeneralUtil.randomRange(1, 4), i = 0; i < rollCount; ++i) {
                                this.stepQueue.addElement(new Integer(i + 6 + 1));
                                if (i == rollCount - 1) {
                                    this.stepQueue.addElement(new Integer(this.params[0] + 18));
                                }
                            }
                        }
                        else {
                            this.stopAction();
                        }
                    }
                    else {
                        // The rolled pause is counted down in the waiting branch above before the
                        // next combo can start.
                        this.queueDelay = (byte)GameMain.rollCooldown(defaultSpeeds[0]);
                    }
                }
            }
        }
    }
    
    /**
     * Per-tick update for state 1, moving the player one speed step along walkDirection. It uses
     * walk animation 3, or 0 when mounted. It only moves when setWalkDirection has set hasPath,
     * and it returns true when the position changed.
     */
    private boolean updateWalking() {
        boolean moved = false;
        this.setAnimation(this.mountId > 0 ? 0 : 3);
        if (this.hasPath) {
            // try the wanted direction first, then turn until a free one is found
            byte orig = this.walkDirection;
            // Clockwise from 0, blocked turns try 0, 1, 3 and then 2; counter-clockwise tries 0,
            // 3, 1 and then 2. Either way all four directions are tried.
            for (int i = 0; i < 4; ++i) {
                if (!this.canMoveDir(orig, this.getSpeed(), this.hasFlag(10))) {
                    if (this.turnClockwise) {
                        orig = (byte)((orig + 1 + i) % 4);
                    }
                    else {
                        orig = (byte)((orig + 3 - i) % 4);
                    }
                }
                else {
                    // A sidestep sets walkStep to 3, and the countdown below runs on the same
                    // tick, so the player moves sideways on two ticks and then returns to the
                    // requested direction.
                    if (i > 0) {
                        this.walkStep = 3;
                    }
                    if (i == 2) {
                        this.turnClockwise = !this.turnClockwise;
                    }
                    this.walkDirection = orig;
                    break;
                }
            }
            if (this.walkStep > 0 && --this.walkStep == 0) {
                this.walkDirection = this.direction;
            }
            // Checked again because walkDirection may have just reverted to a direction that is
            // still blocked, in which case the player stays put this tick.
            if (this.canMoveDir(this.walkDirection, this.getSpeed(), this.hasFlag(10))) {
                this.posX += dirX[this.walkDirection] * this.getSpeed();
                this.posY += dirY[this.walkDirection] * this.getSpeed();
                this.moved = true;
                moved = true;
            }
            return moved;
        }
        return moved;
    }
    
    /**
     * Per-tick update for state 6, walking to an NPC (type 4) or to the first scene object whose
     * kind equals targetId (type 5). Once within pickupRange by Chebyshev distance, the player
     * faces the target and either talks or collects, then stops and drops the cooldowns key. If no
     * scene object matches, the tick does nothing and the state stays 6.
     */
    private void updateFollowing() {
        switch (PlayerRole.actionType) {
            case 4: {
                final Npc itm = GameMain.npcs[PlayerRole.targetId];
                if (GeneralUtil.chebyshevDistance(this.posX, this.posY, itm.posX, itm.posY) > pickupRange) {
                    PlayerRole.moving = true;
                    this.moveToward(itm.posX, itm.posY, this.getSpeed());
                    break;
                }
                this.faceToward(itm.posX, itm.posY);
                GameMain.session.sendTalk(itm);
                this.stopAction();
                this.cooldowns.remove((int)PlayerRole.actionType + "," + PlayerRole.targetId);
                break;
            }
            case 5: {
                for (int i = 0; i < this.game.sceneObjects.size(); ++i) {
                    final MapResource res = (MapResource)this.game.sceneObjects.elementAt(i);
                    if (res.kind == PlayerRole.targetId) {
                        if (GeneralUtil.chebyshevDistance(this.posX, this.posY, res.posX, res.posY) > pickupRange) {
                            PlayerRole.moving = true;
                            this.moveToward(res.posX, res.posY, this.getSpeed());
                            break;
                        }
                        this.faceToward(res.posX, res.posY);
                        this.game.collectResource(res);
                        this.stopAction();
                        this.cooldowns.remove((int)PlayerRole.actionType + "," + PlayerRole.targetId);
                        break;
                    }
                }
                break;
            }
            default: {
                this.stopAction();
                break;
            }
        }
    }
    
    /**
     * Asks game.findPath for a route from the player's tile to cell i. On success it snaps the
     * player to the centre of the first tile and zeroes that entry; with a tile size of 24, first
     * tile (4, 7) gives position (108, 180). On failure it sets pendingAction, clears isLoading
     * and stops.
     */
    private void startPathTo(final int i, final boolean flag) {
        this.path = this.game.findPath(this.posX / TileMap.tileSize, this.posY / TileMap.tileSize, i, this.hasFlag(10));
        if (this.path != null && this.path.length >= 1) {
            PlayerRole.moving = true;
            // blocked marks the player as following a found route; updateState clears hasPath
            // while it is set, and startNextAction widens its trigger radius.
            this.blocked = true;
            this.setPosition((short)(this.path[0][0] * TileMap.tileSize + TileMap.tileSize / 2), (short)(this.path[0][1] * TileMap.tileSize + TileMap.tileSize / 2));
            this.path[0][0] = 0;
            this.path[0][1] = 0;
        }
        else {
            GameMain.pendingAction = 131072;
            GameMain.isLoading = false;
            this.stopAction();
        }
    }
    
    public static boolean isActionTarget(final byte type, final int id) {
        return PlayerRole.actionType == type && PlayerRole.targetId == id;
    }
    
    /**
     * Commits to the selected target, doing nothing while a skill is casting. NPCs and resources
     * go to state 6, and monsters and players to state 2 melee; each records the target's
     * cooldowns key first. A player for whom isHostileTo holds gets a dialog opened with
     * Texts.tradeRequestId instead of an attack.
     */
    public void interactWithTarget() {
        if (this.isCasting()) {
            return;
        }
        switch (PlayerRole.actionType) {
            case 4:
            case 5: {
                this.cooldowns.put((int)PlayerRole.actionType + "," + PlayerRole.targetId, "");
                this.setState((byte)6);
                break;
            }
            case 1: {
                final PlayerEntity player = (PlayerEntity)GameMain.entries.get("" + PlayerRole.targetId);
                if (player != null && player.initialized) {
                    this.faceToward(player.posX, player.posY);
                    if (this.isHostileTo(player)) {
                        this.game.openDialog(Texts.tradeRequestId, player.itemId);
                        GameMain.dialogName = player.label;
                        GameMain.dialogIndex = 0;
                        break;
                    }
                    this.cooldowns.put((int)PlayerRole.actionType + "," + PlayerRole.targetId, "");
                    this.setState((byte)2);
                    break;
                }
                break;
            }
            case 2: {
                if (Monster.monsters != null && PlayerRole.targetId < Monster.monsters.length && Monster.monsters[PlayerRole.targetId] != null) {
                    this.cooldowns.put((int)PlayerRole.actionType + "," + PlayerRole.targetId, "");
                    this.setState((byte)2);
                    this.faceToward(Monster.monsters[PlayerRole.targetId].posX, Monster.monsters[PlayerRole.targetId].posY);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Puts the player on the map's spawn cell, using tileCount as a cell index: column tileCount %
     * mapColumns and row tileCount / mapColumns. The x lands at the tile centre and the y at the
     * tile bottom. With 20 columns, tileCount 45 and tile size 24, that gives (132, 72). The
     * mapColumns check guards both divisions.
     */
    public void resetToSpawn() {
        if (GameMain.mapData.mapColumns > 0) {
            this.posX = (short)(GameMain.mapData.tileCount % GameMain.mapData.mapColumns * TileMap.tileSize + TileMap.tileSize / 2);
            this.posY = (short)(GameMain.mapData.tileCount / GameMain.mapData.mapColumns * TileMap.tileSize + TileMap.tileSize);
            this.updateCamera();
            if (SaveData.getFlag(0) == 0) {
                GameMain.mapData.needsRedraw = false;
            }
            GameMain.session.sendSpawn();
            this.game.onRespawn();
            this.cooldowns.clear();
        }
    }
    
    /**
     * Clears the per-character fields before readInitial refills them. Because skills becomes
     * null, useSkill and tickCooldowns skip skill work until readSkills runs.
     */
    public void resetState() {
        this.cooldown = 5;
        this.label = "";
        this.itemId = 0;
        this.posX = 0;
        this.posY = 0;
        this.nameText = "";
        this.titleText = "";
        this.titleLevelCount = 0;
        this.guildNameText = "";
        this.vipLevel = 0;
        this.nameImage = null;
        this.titleImage = null;
        this.labelImage = null;
        this.cooldowns.clear();
        this.skills = null;
        this.skillIndex = -1;
        this.path = null;
    }
    
    public int getBoxWidth() {
        return 70;
    }
    
    public int getBoxHeight() {
        return 70;
    }
    
    /**
     * Turns a recorded screen tap into a route. Taps are ignored while input is not allowed, an
     * action is pending, the player is dead or the game is busy, and also outside the screen or in
     * its bottom 30 pixels. pixelToCell results below 1 are rejected and the rest are passed as
     * index - 1.
     */
    public void autoMoveToClick() {
        if (GameMain.isAllowed() && GameMain.pendingAction == 0 && !this.isDead() && (GameMain.tapX != 0 || GameMain.tapY != 0) && !GameMain.isBusy() && GameMain.tapX >= 0 && GameMain.tapX <= GameMain.screenWidth && GameMain.tapY >= 0 && GameMain.tapY <= GameMain.screenHeight - 30) {
            final int index = GameMain.mapData.pixelToCell(GameMain.tapX + TileMap.viewX, GameMain.tapY + TileMap.viewY, TileMap.tileSize);
            if (index >= 1) {
                this.startPathTo(index - 1, false);
                // Dropping pathPoints means refreshPath and startNextAction no longer follow a
                // server route after a manual move.
                if (this.pathPoints != null) {
                    this.pathPoints = null;
                }
                // Zeroing the tap marks it as handled, since 0,0 is treated above as no tap.
                GameMain.tapX = 0;
                GameMain.tapY = 0;
            }
        }
    }
    
    /**
     * Centres the view on the player, then clamps it to the map edges. A 240-wide screen with posX
     * 100 gives viewX -20, which is clamped to 0. If the player lies outside the map bounds (with
     * a slack of half the width to the left and 10 pixels below), it respawns instead.
     */
    public void updateCamera() {
        TileMap.viewX = this.posX - (GameMain.screenWidth >> 1);
        TileMap.viewY = this.posY - (GameMain.screenHeight + 0) / 2;
        if (this.posX + this.width2 / 2 > 0 && this.posY > 0 && this.posX < GameMain.mapData.pixelWidth && this.posY < GameMain.mapData.pixelHeight + 10) {
            if (TileMap.viewX < 0) {
                TileMap.viewX = 0;
            }
            if (TileMap.viewY < 0) {
                TileMap.viewY = 0;
            }
            if (TileMap.viewX > GameMain.mapData.pixelWidth - GameMain.screenWidth) {
                TileMap.viewX = GameMain.mapData.pixelWidth - GameMain.screenWidth;
            }
            if (TileMap.viewY > GameMain.mapData.pixelHeight - (GameMain.screenHeight - 0)) {
                TileMap.viewY = GameMain.mapData.pixelHeight - (GameMain.screenHeight - 0);
            }
            // screen shake
            if (this.game.effectTimer > 0) {
                --this.game.effectTimer;
                // Even ticks shift the view by +4 and then -2, odd ticks by -2 only, so the view
                // alternates between +2 and -2 until effectTimer reaches 0.
                switch (this.game.effectTimer % 2) {
                    case 0: {
                        TileMap.viewX += 4;
                        TileMap.viewY += 4;
                        break;
                    }
                    case 1: {
                        break;
                    }
                    default: {
                        return;
                    }
                }
                TileMap.viewX -= 2;
                TileMap.viewY -= 2;
            }
        }
        else {
            this.resetToSpawn();
        }
    }
    
    /**
     * Called once per tick. Skill cooldowns are counted in ticks because useSkill stores
     * rollCooldown of the skill's millisecond value and this loop subtracts 1 per call.
     */
    public void tickCooldowns() {
        if (PlayerRole.cooldown2 > 0) {
            --PlayerRole.cooldown2;
            if (PlayerRole.cooldown2 == 0) {
                this.skipped.clear();
            }
        }
        if (this.skills != null) {
            for (int i = 0; i < this.skills.length; ++i) {
                if (this.skills[i].cooldownLeft > 0) {
                    --this.skills[i].cooldownLeft;
                }
            }
        }
    }
    
    /**
     * Restarts target selection, reached through key 2048. With no target selected the exclusions
     * are forgotten. The window then restarts, cut to a third when settingsBuffer[20] is 1 (60
     * becomes 20), and the current target is cleared so considerTarget picks afresh.
     */
    public void beginAction() {
        if (PlayerRole.actionType == 0) {
            this.skipped.clear();
        }
        PlayerRole.cooldown2 = PlayerRole.cooldownMax;
        if (SaveData.settingsBuffer[20] == 1) {
            PlayerRole.cooldown2 = (byte)(PlayerRole.cooldown2 / 3);
        }
        this.clearTarget();
    }
    
    /**
     * Clears the selection; recenterPending makes the marker glide halfway toward whatever is
     * chosen next.
     */
    public void clearTarget() {
        PlayerRole.targetDist = 0;
        PlayerRole.actionType = 0;
        PlayerRole.targetId = 0;
        PlayerRole.recenterPending = true;
    }
    
    public void clearActions() {
        this.clearQueues();
        this.clearTarget();
    }
    
    /**
     * Unlike stopAction, this also drops the found route and clears the moving flag.
     */
    public void stopMovement() {
        this.stopAction();
        this.path = null;
        PlayerRole.moving = false;
    }
    
    /**
     * Excludes the current target from selection until cooldown2 runs out; nothing is recorded
     * when the window is already 0.
     */
    public void markSkipped() {
        if (PlayerRole.cooldown2 > 0) {
            this.skipped.put((int)PlayerRole.actionType + "," + PlayerRole.targetId, "");
        }
    }
    
    /**
     * Moves the marker onto the target's position, after first clearing the target if the marker
     * is outside a 50 by 50 view test. A target that has gone, is an NPC in state 1, is a dead
     * monster or has kind2 1 resets actionType to 0 but leaves targetId set. In those cases the
     * marker falls back to the player's own position.
     */
    public void updateFocus() {
        short x2 = this.posX;
        short y2 = this.posY;
        if (!GameMain.isInView(PlayerRole.focusX, PlayerRole.focusY, 50, 50)) {
            this.clearTarget();
        }
        switch (PlayerRole.actionType) {
            case 4: {
                if (GameMain.npcs != null && PlayerRole.targetId < GameMain.npcs.length && GameMain.npcs[PlayerRole.targetId] != null && GameMain.npcs[PlayerRole.targetId].state != 1) {
                    x2 = GameMain.npcs[PlayerRole.targetId].posX;
                    y2 = GameMain.npcs[PlayerRole.targetId].posY;
                    break;
                }
                PlayerRole.actionType = 0;
                break;
            }
            case 2: {
                if (Monster.monsters != null && Monster.monsters[PlayerRole.targetId] != null && Monster.monsters[PlayerRole.targetId].health > 0 && Monster.monsters[PlayerRole.targetId].kind2 != 1) {
                    x2 = Monster.monsters[PlayerRole.targetId].posX;
                    y2 = Monster.monsters[PlayerRole.targetId].posY;
                    break;
                }
                PlayerRole.actionType = 0;
                break;
            }
            case 1: {
                final PlayerEntity player = (PlayerEntity)GameMain.entries.get("" + PlayerRole.targetId);
                if (player != null) {
                    x2 = player.posX;
                    y2 = player.posY;
                    break;
                }
                PlayerRole.actionType = 0;
                break;
            }
            case 5: {
                boolean missing = true;
                for (int i = 0; i < this.game.sceneObjects.size(); ++i) {
                    final MapResource res = (MapResource)this.game.sceneObjects.elementAt(i);
                    if (res.kind == PlayerRole.targetId) {
                        x2 = res.posX;
                        y2 = res.posY;
                        missing = false;
                        break;
                    }
                }
                if (missing) {
                    PlayerRole.actionType = 0;
                    break;
                }
                break;
            }
        }
        // glide halfway towards a newly chosen target
        if (PlayerRole.recenterPending) {
            // Marker at (100, 100) with the target at (200, 60) moves to (150, 80) on this tick
            // and reaches the target on the next.
            PlayerRole.focusX = (x2 + PlayerRole.focusX) / 2;
            PlayerRole.focusY = (y2 + PlayerRole.focusY) / 2;
            PlayerRole.recenterPending = false;
        }
        else {
            PlayerRole.focusX = x2;
            PlayerRole.focusY = y2;
        }
    }
    
    /**
     * Draws selection animation 6001 at the marker, 17 pixels lower. A marker that fails the view
     * test drops the target.
     */
    public void drawSelection() {
        final AnimationSet anim = GameMain.loadAnimation(6001);
        if (GameMain.isInView(PlayerRole.focusX, PlayerRole.focusY, this.width2, this.height2)) {
            AnimationLoader.play(anim, PlayerRole.focusX - TileMap.viewX, PlayerRole.focusY - TileMap.viewY + 17);
        }
        else {
            this.clearTarget();
        }
    }
    
    /**
     * With flag 1 set, a friend (a label ending with any friendNames entry) gets a name colour
     * that switches every three frames. Everyone else is coloured by whether canAttack allows an
     * attack, without showing errors.
     */
    public int getNameColor(final PlayerEntity target) {
        if (GameMain.player.hasFlag(1)) {
            for (int i = 0; i < GameMain.instance.friendCount; ++i) {
                if (target.label.endsWith(GameMain.instance.friendNames[i])) {
                    return (GameMain.frameCounter / 3 % 2 == 0) ? 65280 : 16777215;
                }
            }
        }
        return GameMain.player.canAttack(target, false) ? 16711680 : 0;
    }
    
    /**
     * Offers one candidate for selection. Rejected outright are type 0, types past actionRanges,
     * players when settingsBuffer[7] is 2 or a route is active, and anything but monsters under
     * flag 11. With settingsBuffer[20] set, candidates count only while a route, flag 11 or the
     * cooldown2 window applies, and then at triple range.
     */
    public void considerTarget(final byte type, final int id, final int x, final int y) {
        if (type == 0 || type >= PlayerRole.actionRanges.length || (type == 1 && (SaveData.settingsBuffer[7] == 2 || this.blocked)) || (this.hasFlag(11) && type != 2)) {
            return;
        }
        int range = PlayerRole.actionRanges[type];
        if (SaveData.settingsBuffer[20] == 1) {
            if (this.blocked || this.hasFlag(11) || PlayerRole.cooldown2 > 0) {
                range *= 3;
            }
            else {
                return;
            }
        }
        int dist = GeneralUtil.distance(x, y, this.posX, this.posY);
        // An engaged target's range becomes twice its base, replacing any tripling. Otherwise a
        // candidate behind the player's facing counts at half range.
        if (this.cooldowns.containsKey((int)type + "," + id)) {
            range = PlayerRole.actionRanges[type] * 2;
        }
        else if ((this.direction == 0 && y > this.posY) || (this.direction == 2 && y < this.posY) || (this.direction == 3 && x > this.posX) || (this.direction == 1 && x < this.posX)) {
            // targets behind the player count at half range
            range /= 2;
        }
        if (type == 1) {
            final PlayerEntity player = (PlayerEntity)GameMain.entries.get("" + id);
            if (this.canAttack(player, false)) {
                range += 40;
            }
        }
        // Range is capped to half the smaller screen side minus 10. Example: a monster behind the
        // player gets 80 / 2 = 40; on a 240 by 320 screen the caps are 110 and 150, so a monster
        // at distance 35 can be taken.
        range = Math.min(range, GameMain.screenWidth / 2 - 10);
        range = Math.min(range, GameMain.screenHeight / 2 - 10);
        // A candidate out of range is dropped only if it is the current target; other far
        // candidates are simply ignored.
        if (dist > range) {
            if (isActionTarget(type, id)) {
                this.clearTarget();
            }
        }
        else if ((PlayerRole.targetDist == 0 || PlayerRole.actionType == 0 || (PlayerRole.cooldown2 > 0 && dist < PlayerRole.targetDist)) && dist < range && !this.skipped.containsKey((int)type + "," + id)) {
            PlayerRole.targetDist = dist;
            PlayerRole.actionType = type;
            PlayerRole.targetId = id;
            PlayerRole.recenterPending = true;
        }
    }
    
    public void notifyAction(final SkillUpdatePacket skill) {
        GameMain.session.sendSlotAction(skill.skillId, PlayerRole.actionType, PlayerRole.targetId);
    }
    
    /**
     * Applies a status sync: health, mp and the 64-bit status flags, in that order. Death moves
     * the player to state 5 and stops any action, and revival returns it to state 0. On an
     * IOException the error is printed and any fields read so far are kept.
     */
    @Override
    public void readAction(final DataInputStream dis) {
        try {
            this.health = dis.readInt();
            this.mp = dis.readInt();
            this.statusFlags = dis.readLong();
            if (this.isDead()) {
                if (this.state != 5) {
                    GameMain.log("GameRole::sync[STATE_LIEDOWN]");
                    this.setState((byte)5);
                    this.stopAction();
                }
            }
            else if (this.state == 5) {
                GameMain.log("GameRole::sync[STATE_STAND]");
                this.setState((byte)0);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps a rendered text image of the name, rendering again only when the string reference, the
     * colour or the missing image calls for it.
     */
    public void setNameImage(final String name, final int color) {
        if (name != this.label || this.nameImage == null || this.nameColor != color) {
            this.nameImage = ImageUtil.renderText(this.label, color, 1776411);
            this.nameColor = color;
        }
        this.label = name;
    }
    
    /**
     * Rules are checked in order. The target must exist, be initialized and be alive, and neither
     * side may be silenced. A frozen attacker needs level 21 or more and a stunned target. A
     * frozen target is refused on maps with flagUnused, and otherwise needs a stunned attacker and
     * a target of level 21 or more. Other targets are refused when they share a guild name under
     * settingsBuffer[1] == 4, or are friends under flag 1. Error texts show only when notify is
     * true.
     */
    public boolean canAttack(final PlayerEntity other, final boolean notify) {
        boolean allowed = false;
        if (other != null && other.initialized && !other.isDead()) {
            if (this.isSilenced()) {
                if (notify) {
                    GameMain.instance.showError(Texts.combatStatusMessages[0], false);
                }
            }
            else if (other.isSilenced()) {
                if (notify) {
                    GameMain.instance.showError(Texts.combatStatusMessages[1], false);
                }
            }
            else {
                if (this.isFrozen()) {
                    if (this.level < 21) {
                        if (notify) {
                            GameMain.instance.showError(Texts.combatStatusMessages[2] + "21" + Texts.combatStatusMessages[3], false);
                        }
                        return allowed;
                    }
                    // Refused without any message, even when notify is true.
                    if (!other.isStunned()) {
                        return allowed;
                    }
                }
                else if (other.isFrozen()) {
                    if (GameMain.mapData.flagUnused) {
                        return allowed;
                    }
                    if (!this.isStunned() || other.level < 21) {
                        if (notify) {
                            GameMain.instance.showError(Texts.combatStatusMessages[4], false);
                        }
                        return allowed;
                    }
                }
                else {
                    if (SaveData.settingsBuffer[1] == 4 && this.nameText != null && !this.nameText.equals("") && this.nameText.equals(other.guildName)) {
                        return allowed;
                    }
                    if (this.hasFlag(1)) {
                        for (int i = 0; i < GameMain.instance.friendCount; ++i) {
                            if (other.label.endsWith(GameMain.instance.friendNames[i])) {
                                return allowed;
                            }
                        }
                    }
                }
                allowed = true;
            }
        }
        return allowed;
    }
    
    /**
     * Reads the initial character packet; the order of reads must match the stream exactly.
     * Positions arrive in units of 16 per tile and are scaled to the local tile size, so 160
     * becomes 240 with 24-pixel tiles. Weapon and armour are set before the sprite is rendered,
     * and lastArmor is recorded so updateState does not render it again straight away.
     */
    public void readInitial(final DataInputStream dis) {
        try {
            this.resetState();
            this.itemId = dis.readInt();
            this.label = dis.readUTF();
            this.params[1] = dis.readByte();
            this.params[0] = dis.readByte();
            this.country = dis.readByte();
            GameMain.currentId = dis.readInt();
            this.setPosition((short)(dis.readShort() * TileMap.tileSize / 16), (short)(dis.readShort() * TileMap.tileSize / 16));
            final byte weaponSprite = dis.readByte();
            final byte armorSprite = dis.readByte();
            this.mountId = dis.readByte();
            this.secondaryEffectId = dis.readByte();
            this.params[4] = dis.readByte();
            this.setWeapon(weaponSprite);
            this.setArmor(armorSprite);
            this.setTitleText(dis.readUTF());
            GameMain.log("马:  " + GameMain.player.mountId + "武器: " + weaponSprite + ", " + armorSprite);
            this.direction = 2;
            this.setState((byte)0);
            this.sprite = AnimationLoader.renderAnimation(this.getSprite(), this.params);
            this.lastArmor = this.params[3];
            GameMain.log("玩家初始： " + this.state + "country=" + this.country + ",sex=" + this.params[1] + ",job=" + this.params[0] + "坐标:  " + this.posX + ", " + this.posY);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Caches the title text image in the title colour, rendering again when the reference changes
     * or no image exists.
     */
    public void setTitleImage(final String text) {
        if (text != this.nameText || this.titleImage == null) {
            this.titleImage = ImageUtil.renderText(text, 16101403, 1776411);
        }
        this.nameText = text;
    }
    
    /**
     * Labels are drawn with text mode off and speech with it on; label and speech drawing and tick
     * run only when flag is true, while effects update every call.
     */
    @Override
    public void paint(final boolean flag) {
        if (flag) {
            GameMain.setTextMode(false);
            this.drawLabels();
            GameMain.setTextMode(true);
            this.drawSpeech();
            this.tick();
        }
        this.updateEffects(flag);
    }
    
    /**
     * True when one side is frozen and the other is not stunned; interactWithTarget then opens a
     * dialog instead of attacking.
     */
    public boolean isHostileTo(final PlayerEntity other) {
        return (this.isFrozen() && !other.isStunned()) || (other.isFrozen() && !this.isStunned());
    }
    
    /**
     * Entering state 2 from a different state resets the combo pause and arms waiting; a repeated
     * setState(2) keeps a running combo. State 5 forgets engaged targets and resets the view.
     */
    public void setState(final byte state) {
        switch (state) {
            case 2: {
                if (this.state != state) {
                    this.queueDelay = 0;
                    this.waiting = true;
                    break;
                }
                break;
            }
            case 5: {
                this.cooldowns.clear();
                this.game.resetView();
                break;
            }
        }
        this.state = state;
    }
    
    /**
     * Reads level as a short, six ints and the flags byte, which drawItem turns into status icons.
     * Any exception is printed and leaves the fields read so far.
     */
    public void readStats(final DataInputStream dis) {
        try {
            this.level = dis.readShort();
            this.health = dis.readInt();
            this.maxHealth = dis.readInt();
            this.mp = dis.readInt();
            this.maxMp = dis.readInt();
            this.attack = dis.readInt();
            this.defense = dis.readInt();
            this.flags = dis.readByte();
            GameMain.log("血蓝: " + this.health + ", " + this.maxHealth + ", " + this.mp + ", " + this.maxMp + ", " + this.attack + ", " + this.defense);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only titles longer than six characters render an image, so the label between the three
     * leading and three trailing characters is never empty. For a title of length 10, the label is
     * characters 3 to 6.
     */
    public void setTitleText(final String text) {
        // characters 1..2 hold the color index, the label sits between 3 leading and 3 trailing characters
        if (text != null && text.length() > 6 && (text != this.titleText || this.labelImage == null)) {
            try {
                final int index = Integer.parseInt(text.substring(1, 3));
                this.labelImage = ImageUtil.renderText(text.substring(3, text.length() - 3), Hud.getColorByIndex(index), 1776411);
            }
            catch (Exception e) {
                e.printStackTrace();
                this.titleText = null;
            }
        }
        this.titleText = text;
    }
    
    /**
     * Looks for the first route entry for the current map with a non-zero cell and walks to it,
     * optionally resetting GameMain.instance first. If none is found, it falls back to dropAction.
     * isLoading stays true only while this runs.
     */
    public void refreshPath(final boolean flag) {
        if (flag) {
            GameMain.instance.reset();
        }
        GameMain.isLoading = true;
        try {
            if (this.pathPoints != null) {
                for (int i = 0; i < this.pathPoints.length; ++i) {
                    if (GameMain.currentId == this.pathPoints[i][0] && this.pathPoints[i][1] != 0) {
                        this.startPathTo(this.pathPoints[i][1], true);
                        GameMain.isLoading = false;
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            GameMain.isLoading = false;
            return;
        }
        this.dropAction();
        GameMain.isLoading = false;
    }
    
    /**
     * Starts manual walking in direction dir (0 to 3). A pending cast wait is ended by jumping
     * castTicks to castTime. Setting hasPath lets updateWalking move, and state 1 routes updates
     * there.
     */
    public void setWalkDirection(final byte dir) {
        this.walkDirection = dir;
        if (this.castTicks < this.castTime) {
            this.castTicks = this.castTime;
        }
        this.hasPath = true;
        this.direction = dir;
        this.moved = true;
        if (this.hasFlag(11)) {
            GameMain.instance.chatBox.clearAll();
        }
        this.setState((byte)1);
    }
    
    /**
     * Reads a count byte and then that many pairs of ints. refreshPath(true) then starts walking
     * the route at once.
     */
    public void readPathPoints(final DataInputStream dis) throws IOException {
        final byte size = dis.readByte();
        this.pathPoints = (int[][])Array.newInstance(Integer.TYPE, size, 2);
        for (int i = 0; i < size; ++i) {
            this.pathPoints[i][0] = dis.readInt();
            this.pathPoints[i][1] = dis.readInt();
            GameMain.log("自动寻路" + size + ": " + i + " :  " + this.pathPoints[i][0] + ", " + this.pathPoints[i][1]);
        }
        this.refreshPath(true);
        if (this.path != null && this.path.length > 0 && GameMain.player.hasFlag(11)) {
            GameMain.instance.chatBox.clearAll();
        }
    }
    
    /**
     * Reads the skill count, then one SkillUpdatePacket per skill from the same stream. It then
     * preloads each skill's target effect animation, or its self effect when there is no target
     * effect.
     */
    public void readSkills(final DataInputStream dis) throws IOException {
        int i = 0;
        final int skillCount = dis.readByte();
        this.skills = new SkillUpdatePacket[skillCount];
        for (int j = 0; j < skillCount; ++j) {
            this.skills[j] = new SkillUpdatePacket(dis);
        }
        while (i < skillCount) {
            if (this.skills[i].targetEffect > 0) {
                GameMain.loadAnimation(this.skills[i].targetEffect);
            }
            else if (this.skills[i].selfEffect > 0) {
                GameMain.loadAnimation(this.skills[i].selfEffect);
            }
            ++i;
        }
    }
    
    public boolean isBlockingId(final int id) {
        return id == 1 || id == 1001 || id == 2001;
    }
    
    /**
     * Casts the skill with the given id. It fails while already casting, with no skills, when the
     * id is unknown, during its cooldown, with too little mp or without a valid target. On success
     * it records the target, parses the skill's steps into stepQueue, restarts the cast wait, sets
     * the cooldown in ticks and enters state 3.
     */
    public boolean useSkill(final int id) {
        boolean used = false;
        if (!this.isCasting() && this.skills != null && this.skills.length >= 1) {
            this.skillStep = 0;
            this.skillIndex = -1;
            byte i = 0;
            while (i < this.skills.length) {
                if (this.skills[i].skillId == id) {
                    this.skillIndex = i;
                    break;
                }
                ++i;
            }
            if (this.skillIndex == -1) {
                GameMain.log("客户端找不到相应的技能....");
                return used;
            }
            if (this.skills[this.skillIndex].cooldownLeft > 0) {
                GameMain.log("该技能尚未冷却！");
                return used;
            }
            // mp is only compared here; this method never deducts it.
            if (this.skills[this.skillIndex].skillCost <= this.mp && this.hasValidTarget()) {
                this.cooldowns.put((int)PlayerRole.actionType + "," + PlayerRole.targetId, "");
                this.parseSteps(this.skills[this.skillIndex].steps);
                this.castTicks = 0;
                this.castTime = this.skills[this.skillIndex].castFrames;
                this.skills[this.skillIndex].cooldownLeft = GameMain.rollCooldown(this.skills[this.skillIndex].cooldownMillis);
                this.setState((byte)3);
                used = true;
            }
            return used;
        }
        return used;
    }
    
    /**
     * Maps input keys to actions. While hasAction(1) holds, any key just stops the current action.
     * Otherwise 8192, 65536, 16384 and 32768 walk in directions 0 to 3, 2048 restarts targeting
     * through beginAction, and 131072 interacts with the target.
     */
    public void onKeyAction(final int key) {
        if (this.hasAction(1)) {
            this.stopAction();
        }
        else {
            if (key == 2048) {
                PlayerRole.cooldown2 = 0;
            }
            switch (key) {
                case 8192: {
                    this.setWalkDirection((byte)0);
                    break;
                }
                case 65536: {
                    this.setWalkDirection((byte)1);
                    break;
                }
                case 16384: {
                    this.setWalkDirection((byte)2);
                    break;
                }
                case 32768: {
                    this.setWalkDirection((byte)3);
                    break;
                }
                case 2048: {
                    this.beginAction();
                    break;
                }
                case 131072: {
                    this.interactWithTarget();
                    break;
                }
            }
        }
    }
    
    /**
     * Ends manual walking; the key value is not used.
     */
    public void onIdleCheck(final int key) {
        if (this.hasPath) {
            this.stopAction();
        }
    }
    
    /**
     * Clears the combo flag, ends any cast wait and empties the step queue before the base class
     * stops the action, so neither state update resumes the old action.
     */
    @Override
    public void stopAction() {
        this.waiting = false;
        this.castTicks = this.castTime;
        this.stepQueue.removeAllElements();
        super.stopAction();
    }
    
    /**
     * Acts on the first map object whose bottom-centre point is within half a tile of the player,
     * or within a full tile while following a route. With level at or above requiredLevels for
     * that object, or while on a route, it shows loading and calls sendPortal. Otherwise it warns
     * at most once per 60 warnTimer ticks, with a message when requiredFlags is set and a
     * confirmation dialog when it is not.
     */
    public void startNextAction() {
        for (byte i = 0; i < GameMain.mapData.objectCount; ++i) {
            final int x = GameMain.mapData.objectCells[i] % GameMain.mapData.mapColumns * TileMap.tileSize;
            final int y = GameMain.mapData.objectCells[i] / GameMain.mapData.mapColumns * TileMap.tileSize;
            if (!GameMain.instance.isInside(x + TileMap.tileSize / 2, y + TileMap.tileSize, this.blocked ? (TileMap.tileSize * 2 / 2) : (TileMap.tileSize / 2))) {
                continue;
            }
            // On a route, the object must lie within 60 pixels of the route's destination cell for
            // this map, or nothing happens. A matching entry is marked -1 as used, and a one-entry
            // route ends there.
            if (this.blocked && this.pathPoints != null) {
                for (int j = 0; j < this.pathPoints.length; ++j) {
                    if (GameMain.currentId == this.pathPoints[j][0]) {
                        if (GeneralUtil.distance(x, y, this.pathPoints[j][1] % GameMain.mapData.mapColumns * TileMap.tileSize, this.pathPoints[j][1] / GameMain.mapData.mapColumns * TileMap.tileSize) > 60) {
                            return;
                        }
                        if (GameMain.instance.requiredFlags[i] != 0) {
                            this.game.showError("Bạn không đủ điều kiện", true);
                            return;
                        }
                        this.pathPoints[j][0] = -1;
                        this.pathPoints[j][1] = -1;
                        if (this.pathPoints.length == 1) {
                            this.blocked = false;
                            this.stopAction();
                        }
                    }
                }
            }
            if (this.level >= GameMain.instance.requiredLevels[i] || this.blocked) {
                GameLoader.handlePacket(true, GameLoader.loadState, true, true, null);
                GameLoader.setProgress(0);
                GameMain.session.sendPortal(i, (byte)3);
                if (this.blocked && this.pathPoints == null) {
                    this.blocked = false;
                }
                return;
            }
            if (!GameMain.dialogShowing && this.game.warnTimer <= 0) {
                if (GameMain.instance.requiredFlags[i] != 0) {
                    this.game.showMessage("Bạn không đủ điều kiện", (byte)2);
                    return;
                }
                this.game.warnTimer = 60;
                this.stopAction();
                this.game.showConfirm("Với đẳng cấp hiện tại của bạn tới trường cảnh này khá nguy hiểm, có chắc bạn muốn đi không? ", (byte)2);
            }
        }
    }
    
    /**
     * Abandons the route and the target. Under level 19 and without flag 11, a selected NPC within
     * one and a half tiles is talked to first.
     */
    public void dropAction() {
        this.blocked = false;
        PlayerRole.moving = false;
        this.path = null;
        if (PlayerRole.actionType == 4 && !this.hasFlag(11)) {
            final Npc itm = GameMain.npcs[PlayerRole.targetId];
            if (this.game.isInside(itm.posX, itm.posY, TileMap.tileSize * 3 / 2) && this.level <= 18) {
                GameMain.session.sendTalk(itm);
            }
        }
        this.clearTarget();
        this.game.clearSelection();
        this.stopAction();
    }
    
    /**
     * Under flag 11, updateState calls this each tick. It attacks the selected monster when the
     * player is alive, idle in state 0 and the chat box is closed.
     */
    public void tryAutoInteract() {
        if (!this.isDead() && PlayerRole.actionType == 2 && !GameMain.instance.chatBox.isOpen() && this.state == 0) {
            this.interactWithTarget();
        }
    }
    
    /**
     * Draws the player at its screen position. When dead, it forces state 5 and plays animation
     * 3504. Otherwise the sprite is mirrored for direction 1 unless hidden is set. A drawn mount
     * lifts everything by 20 pixels, and the weapon is drawn once behind and once in front of the
     * body.
     */
    @Override
    public void drawItem() {
        if (GameMain.visible) {
            if (this.isDead()) {
                GameMain.isVisibleNames = false;
                this.setState((byte)5);
            }
            final int sx = this.posX - TileMap.viewX;
            int sy = this.posY - TileMap.viewY + 4;
            GameMain.markDrawPosition(sx, sy);
            if (this.isDead()) {
                AnimationLoader.play(GameMain.loadAnimation(3504), sx, sy);
            }
            else {
                this.facing = ((this.direction == 1 && !PlayerRole.hidden) ? (byte)2 : (byte)0);
                this.drawSpellEffect(sx, sy);
                if (this.drawMount(sx, sy - 20)) {
                    sy -= 20;
                }
                this.drawWeapon(sx, sy, false);
                AnimationLoader.playWithData(this.getSprite(), sx, sy, this.stats, this.facing == 2, this.params);
                this.drawWeapon(sx, sy, true);
                if (this.flags > 0) {
                    // one icon per effect in a row of up to five, icon style by tier
                    final Image ief = GameMain.getFrame(0, Math.min((this.flags - 1) / 5, 2) + 54);
                    final int iw = ief.getWidth();
                    int count = (this.flags - 1) % 5;
                    ++count;
                    for (int i = 0; i < count; ++i) {
                        ImageUtil.drawAnchored(GameMain.graphics, ief, sx - (iw + 3) * count / 2 + (iw + 3) * i + 2, sy - 65, 20);
                    }
                }
            }
        }
    }
    
    /**
     * Per-tick dispatcher. Route following clears hasPath so manual walking cannot move, and under
     * flag 11 an idle player auto-attacks. The sprite is re-rendered when armour params[3]
     * changes, and then the handler for states 0, 1, 2, 3 or 6 runs; other states do nothing here.
     */
    public void updateState() {
        if (this.blocked) {
            this.hasPath = false;
        }
        if (this.hasFlag(11) && !this.blocked) {
            this.tryAutoInteract();
        }
        if (this.hasAction(1)) {
            this.stopAction();
        }
        if (this.lastArmor != this.params[3]) {
            this.sprite = AnimationLoader.renderAnimation(this.getSprite(), this.params);
            this.lastArmor = this.params[3];
        }
        switch (this.state) {
            case 1: {
                this.updateWalking();
                break;
            }
            case 6: {
                this.updateFollowing();
                break;
            }
            case 0: {
                this.setAnimation(0);
                break;
            }
            case 2: {
                this.updateAttackQueue();
                break;
            }
            case 3: {
                this.updateCasting();
                break;
            }
        }
    }
    
    /**
     * Stacks text above the character from the bottom up: the name, the title from nameText, then
     * the label image from titleText. Each drawn line moves sy2 up by fontHeight minus 2 or 3. An
     * automation hint goes below, at posY + 20. When an image is not cached yet, the text is drawn
     * directly this frame and the image is rendered for the next frame.
     */
    public void drawLabels() {
        int lineY = this.height2 + 5;
        int sy2 = this.posY - lineY - TileMap.viewY - 10;
        if (this.mountId > 0) {
            sy2 -= 20;
        }
        final int sx2 = this.posX - TileMap.viewX + (this.width2 >> 1) - 10;
        final byte fontH = GameMain.fontHeight;
        String hint = "";
        if (this.hasFlag(11)) {
            if (GameMain.isAllowed()) {
                hint = Texts.autoHints[0];
            }
            else {
                hint = Texts.autoHints[1];
            }
        }
        else if (this.blocked && this.pathPoints != null) {
            hint = Texts.autoHints[2];
        }
        if (!hint.equals("")) {
            GameMain.setTextMode(true);
            Hud.drawText(hint, sx2, this.posY - TileMap.viewY + 20, 17);
            GameMain.setTextMode(false);
        }
        if (this.label != null) {
            // Colours are overridden in order, so frozen beats stunned and a level below 21 beats
            // both.
            int color = this.isStunned() ? 16711680 : 16769565;
            if (this.isFrozen()) {
                color = 7864064;
            }
            if (this.level < 21) {
                color = 65279;
            }
            if (this.nameImage != null) {
                ImageUtil.drawAnchored(GameMain.graphics, this.nameImage, this.posX - TileMap.viewX, sy2, 33);
                if (color != this.nameColor) {
                    this.setNameImage(this.label, color);
                }
            }
            else {
                this.setNameImage(this.label, color);
                GameMain.drawText(this.label, this.posX - TileMap.viewX, sy2, color, 0, 33, !this.isStunned());
            }
            // With flag 1, a frame 11 icon (or frame 12 when flag 2 is clear) is drawn just right
            // of the name.
            if (this.hasFlag(1)) {
                Image attrib;
                if (this.hasFlag(2)) {
                    attrib = GameMain.getFrame(0, 11);
                }
                else {
                    attrib = GameMain.getFrame(0, 12);
                }
                ImageUtil.drawRegion(GameMain.graphics, attrib, 0, 0, attrib.getWidth(), attrib.getHeight(), 0, this.posX - TileMap.viewX + TextUtil.measureWidth(this.label) / 2 + 5, sy2 - 14, 20);
            }
            // vipLevel 1 uses frame 17 raised 5 pixels; higher levels use frame 18 raised 3, both
            // left of the name.
            if (this.vipLevel > 0) {
                int h2 = 3;
                Image bubble;
                if (this.vipLevel == 1) {
                    bubble = GameMain.getFrame(0, 17);
                    h2 = 5;
                }
                else {
                    bubble = GameMain.getFrame(0, 18);
                }
                ImageUtil.drawAnchored(GameMain.graphics, bubble, this.posX - TileMap.viewX - (TextUtil.measureWidth(this.label) >> 1) - bubble.getWidth() - 2, sy2 - bubble.getHeight() - h2, 20);
            }
            sy2 -= GameMain.fontHeight - 2;
        }
        // The title is shown only while settingsBuffer[19] is 0.
        if (SaveData.settingsBuffer[19] == 0 && this.nameText != null && this.nameText.length() > 0) {
            if (this.titleImage != null) {
                ImageUtil.drawAnchored(GameMain.graphics, this.titleImage, this.posX - TileMap.viewX, sy2, 33);
            }
            else {
                this.setTitleImage(this.nameText);
                GameMain.drawText(this.nameText, this.posX - TileMap.viewX, sy2, 16101403, 0, 33, true);
            }
            if (this.progress > 0) {
                GameMain.instance.ui.drawIconCell(this.posX - TileMap.viewX - TextUtil.measureWidth(this.nameText) / 2 - 6, sy2 - 3, 6, this.progress, 40);
            }
            sy2 -= GameMain.fontHeight - 3;
        }
        // The label is hidden when empty, equal to "Không", or when settingsBuffer[10] is
        // non-zero; a missing image is rendered through setTitleText.
        if (this.titleText != null && !this.titleText.equals("") && !this.titleText.equals("Không") && SaveData.settingsBuffer != null && SaveData.settingsBuffer[10] == 0) {
            if (this.labelImage != null) {
                ImageUtil.drawAnchored(GameMain.graphics, this.labelImage, this.posX - TileMap.viewX, sy2, 33);
            }
            else {
                this.setTitleText(this.titleText);
                Hud.textRenderMode = 0;
                GameMain.instance.ui.measureAndDraw(this.titleText, this.posX - TileMap.viewX, sy2, 33, Hud.getColorByIndex(11));
                lineY = sy2 - GameMain.fontHeight;
                Hud.textRenderMode = 1;
            }
        }
    }
    
    /**
     * Shows the cast bar only during the wait before a skill animates, since stopAction and
     * setWalkDirection jump castTicks to castTime.
     */
    public void drawProgress() {
        if (this.castTime > 0 && this.castTicks < this.castTime) {
            GameMain.instance.ui.drawTimer(this.castTicks, this.castTime);
        }
    }
    
    public boolean isCasting() {
        return this.state == 3;
    }
    
    static {
        defaultSkillIds = new short[] { 10002 };
        // Base ranges by actionType: players 50, monsters 80, type 3 50, NPCs 70 and resources 70.
        PlayerRole.actionRanges = new int[] { 0, 50, 80, 50, 70, 70 };
        PlayerRole.recenterPending = false;
        PlayerRole.cooldownMax = 60;
    }
}
