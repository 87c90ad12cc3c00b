/*
 * Gives each unit on the map its per-frame behaviour: running queued actions read from a stream,
 * walking toward a target, reading status bits and drawing the overlays tied to them. readAction
 * appends a StreamRecord to actionQueue, and startNextAction turns its step list into stepQueue
 * and sets busy. Each frame, update calls processAction on the head record, which walks toward the
 * resolved target or plays one step through finishAction. dropAction and stopAction then chain
 * into the next record. Movement shares targetX/targetY, path and pathing among update,
 * moveToward, tryStep and followPath, and nearly every query reads bits of statusFlags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Shared base class for unit behavior used by both players and NPCs in GameMain.
 * Provides movement, stats, path data, queued animations, and action timing fields.
 */
public class Unit extends MapEntity implements Paintable {
    public static final byte tileSize = TileMap.tileSize;
    boolean blocked;
    public static final byte[] defaultFrames = new byte[]{40, 40, 40};
    public static final byte[] defaultSpeeds = new byte[]{1, 1, 1};
    /**
     * Pairs of {statusFlags bit, animation id}; drawStatusEffects scans them in order and draws
     * only the first pair whose bit is set.
     */
    public static final int[][] statusEffects = new int[][]{{1, 8031}, {2, 8030}, {6, 8020}, {7, 8029}, {8, 8024}, {4, 8032}, {5, 8033}, {3, 8034}};
    public static final int[] effectSprites = new int[]{8003, 8006, 8009, 8012};
    public static final short[][] bonusSprites = new short[][]{{4021, 4015}, {4022, 4003}, {4023, 4006}, {4024, 4013}, {4025, 4016}, {4026, 4020}};
    /**
     * Direction index to unit step: 0 moves y by -1, 1 moves x by +1, 2 moves y by +1, 3 moves x
     * by -1. The same index is stored in direction and passed to canMoveDir.
     */
    public static final byte[] dirX = new byte[]{0, 1, 0, -1};
    public static final byte[] dirY = new byte[]{-1, 0, 1, 0};
    /**
     * Counted down by one per update while positive.
     */
    byte cooldown;
    /**
     * Frames left before stopAction runs; setState(4) loads it with 5, and update blocks all other
     * movement while it is non-zero.
     */
    public byte pauseTimer;
    /**
     * Walking destination in map pixels. Setting it to the current position, as processAction and
     * moveToward do, makes tryStep choose no direction.
     */
    public short targetX;
    public short targetY;
    public int state;
    /**
     * True while the head of actionQueue is being played; startNextAction does nothing while it is
     * set.
     */
    public boolean busy;
    public byte extraFlag;
    /**
     * Set when a non-format-0 action starts, so finishAction applies the record's self and target
     * effects once, on the first step played.
     */
    public boolean awaitingReply;
    byte idleFrame;
    byte idleCount;
    /**
     * True while moveToward is following path; cleared by stopAction or when the destination moves
     * away from the path's end.
     */
    protected boolean pathing;
    public byte mode;
    public String speech;
    public short level;
    public short width2;
    public short height2;
    /**
     * Bitmask read by hasFlag (bit n) and hasAction (bit n+21).
     */
    public long statusFlags;
    public boolean hasPath;
    public byte direction;
    public byte country;

    /**
     * Raw speed; getSpeed scales, halves and caps it before use.
     */
    public byte speed = 5;

    // 移动相关
    protected byte[][] path = null;

    /**
     * role picks the branches below: role 0 is treated as the local player (it sets
     * GameMain.player.moved), role 2 is cast to Monster and indexed in Monster.monsters, and roles
     * 2 and 3 share animation and facing rules.
     */
    public Unit(byte role) {
        this.role = role;
    }
    protected byte vipLevel = 0;

    // 特效相关
    public byte mountId = -1;
    public byte secondaryEffectId = -1;
    public byte flags = 0;
    // 生命值相关
    public int health = 1;
    public int maxHealth = 100;

    // 外观和状态
    byte facing = 0;
    /**
     * FloatingNumber entries added by addEffect and animated by updateEffects.
     */
    public Vector effects = new Vector();
    
    /**
     * StreamRecords waiting to play; element 0 is the current action and is removed only by
     * dropAction.
     */
    private Vector actionQueue = new Vector();
    public Vector skillEffects = new Vector();
    /**
     * Integer animation states for the current action; finishAction passes one per call to
     * setAnimation.
     */
    Vector stepQueue = new Vector();
    /**
     * Three animation keys handed to AnimationLoader; isHitFrame and the drawing methods compare
     * them against fixed values.
     */
    public short[] stats = new short[3];
    /**
     * Indices used here: 0 is added into animation states and default armor, 1 picks a shared
     * animation in getSprite, 2 holds the weapon and 3 the armor.
     */
    public byte[] params = new byte[5];
    public byte role;

    /**
     * Advances the current action by one frame: resolve the target, walk into range, then play
     * steps once the animation allows. A format 3 record with a positive selfEffect skips
     * targeting and plays its steps at once.
     */
    private void processAction(StreamRecord record) {
        int stepScale = 2;
        if (record != null) {
            // Format 0 records put the unit in state 2 and all others in state 3.
            this.state = record.format == 0 ? 2 : 3;
            if (record.format != 3 || record.selfEffect <= 0) {
                if (this.role == 1 || record.kind == 1) {
                    this.mode = 0;
                }

                Unit target = null;
                // kind picks the target table: 0 is the local player, 1 is looked up in
                // GameMain.entries by the decimal id, 2 is the Monster slot at id when it exists.
                switch (record.kind) {
                    case 0 -> {
                        target = GameMain.player;
                    }
                    case 1 -> {
                        target = (PlayerEntity) GameMain.entries.get(String.valueOf(record.id));
                    }
                    case 2 -> {
                        if (Monster.monsters != null && record.id < Monster.monsters.length) {
                            target = Monster.monsters[record.id];
                        }
                    }
                }
                

                if (target == null) {
                    // An unresolved target abandons the whole action and lets stopAction start the
                    // next queued one.
                    this.dropAction();
                } else {
                    boolean free = GameMain.isInView(this.posX, this.posY, this.width2, this.height2);
                    // Units outside the view still handle actions aimed at the local player; other
                    // off-screen actions are dropped.
                    if (free || record.kind == 0) {
                        // A monster target that is dead but has wasHurt set also counts as in
                        // range, so the action can finish on a corpse.
                        if (this.isWithin(target.posX, target.posY, record.range) || record.kind == 2 && target.isDead() && Monster.monsters[record.id].wasHurt) {
                            // Hit reactions fire only on the hit frame, so the target plays its
                            // effects and reacts once per swing rather than every frame.
                            if (this.isHitFrame()) {
                                if (target.role == 2) {
                                    target.playEffect(3030);
                                }

                                target.playEffect(3038);
                                target.engage(this);
                                // The target turns toward the attacker only after the last step
                                // has been taken from stepQueue.
                                if (this.stepQueue.size() == 0) {
                                    target.faceToward(this.posX, this.posY);
                                }
                            }

                            this.faceToward(target.posX, target.posY);
                            // Pinning targetX/targetY to the current position stops update's
                            // walking while the unit stands and attacks.
                            this.targetX = this.posX;
                            this.targetY = this.posY;
                        } else {
                            // Out of range: walk only when the current animation allows it or the
                            // unit is off-screen. Otherwise nothing happens this frame, because
                            // the same test below is then also false.
                            if (this.role == 1 && this.stats[0] < 6 || this.role == 2 && this.stats[0] != 3 || AnimationLoader.isReady(this.getSprite(), this.stats) || !free) {
                                if (!free) {
                                    // An off-screen unit jumps straight to the target instead of
                                    // walking.
                                    this.setPosition(target.posX, target.posY);
                                    return;
                                }

                                // Monsters chase at twice their normal speed, for example 2 × 5 =
                                // 10 pixels per frame.
                                int stepMul = this.role == 2 ? stepScale : 1;
                                this.moveToward((int) target.posX, (int) target.posY, stepMul * this.getSpeed());
                                return;
                            }
                        }

                        if (this.role == 1 && this.stats[0] < 6 || this.role == 2 && this.stats[0] != 3 || AnimationLoader.isReady(this.getSprite(), this.stats)) {
                            this.finishAction(record, target);
                        }
                    } else {
                        this.dropAction();
                    }
                }
            } else {
                this.finishAction(record, (Unit)null);
            }
        }
    }

    /**
     * Plays the next step of the action, or ends it when no steps remain. The queued effects are
     * added only on the first step, guarded by awaitingReply.
     */
    private void finishAction(StreamRecord record, Unit target) {
        if (this.stepQueue.size() > 0) {
            if (this.awaitingReply) {
                this.awaitingReply = false;
                if (record.selfEffect > 0) {
                    this.addSkillEffect(record.selfEffect, record.selfEffectDelay);
                }

                if (record.targetEffect > 0 && target != null) {
                    target.addSkillEffect(record.targetEffect, record.targetEffectDelay);
                }
            }

            this.setAnimation((Integer) this.stepQueue.elementAt(0));
            this.stepQueue.removeElementAt(0);
        } else {
            this.dropAction();
        }
    }

    /**
     * Starts the head record if the unit is idle. A dead unit discards the whole queue instead.
     */
    private void startNextAction() {
        if (this.actionQueue.size() > 0) {
            StreamRecord record = (StreamRecord) this.actionQueue.elementAt(0);
            if (!this.busy) {
                if (this.isDead()) {
                    this.actionQueue.removeAllElements();
                } else {
                    if (record.format == 0) {
                        if (this.role == 2) {
                            // Format 0 actions of monsters always play the single animation state
                            // 3 and ignore the record's step string.
                            this.stepQueue.addElement(new Integer(3));
                        } else {
                            this.parseSteps(record.steps);
                        }
                    } else {
                        this.awaitingReply = true;
                        this.parseSteps(record.steps);
                    }

                    this.busy = true;
                }

            }
        }
    }

    /**
     * Ends the current action. stopAction then clears busy for non-player roles and starts
     * whatever is queued next.
     */
    private void dropAction() {
        this.actionQueue.removeElementAt(0);
        this.stepQueue.removeAllElements();
        this.stopAction();
    }

    /**
     * Per-frame update: runs the queued action or walks toward the target and reports the position.
     */
    public void update() {
        // Step size is fixed once per frame so every move below uses the same value.
        byte step = this.getSpeed();
        // Monsters update only while their slot exists and its kind2 is not 1; other roles update
        // only when itemId is non-zero.
        if (this.role == 2 ? Monster.monsters != null && this.itemId < Monster.monsters.length && Monster.monsters[this.itemId].kind2 != 1 : this.itemId != 0) {
            if (this.cooldown > 0) {
                --this.cooldown;
            }

            if (this.isDead()) {
                this.setState(5);
            } else {
                if (this.pauseTimer > 0) {
                    --this.pauseTimer;
                    if (this.pauseTimer == 0) {
                        this.stopAction();
                    }
                } else if (this.busy && this.actionQueue != null && this.actionQueue.size() > 0) {
                    this.processAction((StreamRecord) this.actionQueue.elementAt(0));
                } else if (this.tryStep(this.targetX, this.targetY, step, true)) {
                    if (this.hasAction(1)) {
                        this.setState(0);
                    } else {
                        this.posX += dirX[this.direction] * step;
                        this.posY = (short) (step * dirY[this.direction] + this.posY);
                        if (this.role == 0) {
                            GameMain.player.moved = true;
                        }

                        this.setState(1);
                    }
                } else {
                    this.stopAction();
                }

                // Without flag 11 on the player, every unit is offered as a target unless
                // PlayerRole.actionType is 4 and the unit is not a monster. With flag 11, only the
                // monster at GameMain.targetIndex is offered.
                if (!GameMain.player.hasFlag(11)) {
                    if (PlayerRole.actionType != 4 || this.role == 2) {
                        GameMain.player.considerTarget(this.role, this.itemId, this.posX, this.posY);
                    }
                } else if (this.role == 2 && ((Monster) this).index == GameMain.targetIndex) {
                    GameMain.player.considerTarget(this.role, this.itemId, this.posX, this.posY);
                }

                // The hit box is the unit's screen rectangle, centred horizontally on posX and
                // reaching height2 pixels up from posY.
                if (GameMain.hitTest(this.posX - this.width2 / 2 - TileMap.viewX, this.posY - this.height2 - TileMap.viewY, this.width2, this.height2) && this.isPlayerTarget()) {
                    GameMain.pendingAction = 131072;
                }
            }
        }
    }

    public void setWeapon(byte value) {
        byte clamped = value < 0 ? (byte) 0 : value;
        this.params[2] = clamped;
    }

    /**
     * Jumps to the new target only when it differs from the current position by more than
     * GameMain.jumpDistanceX or jumpDistanceY. Smaller moves are walked by update.
     */
    public void snapToTarget(byte unitRole, byte unitId, short x, short y) {
        this.targetX = x;
        this.targetY = y;
        if (Math.abs(this.targetX - this.posX) > GameMain.jumpDistanceX || Math.abs(this.targetY - this.posY) > GameMain.jumpDistanceY) {
            this.posY = this.targetY;
            this.posX = this.targetX;
        }
    }

    /**
     * Non-positive ids are ignored. delay and hits are narrowed to byte when the SkillEffect is
     * built.
     */
    public void addSkillEffect(int effectId, int delay, int hits) {
        if (effectId > 0) {
            SkillEffect effect = new SkillEffect(effectId, (byte) delay, (byte) hits);
            this.skillEffects.addElement(effect);
        }
    }

    /**
     * Actions aimed at the local player (kind 0) are kept only when the record id matches the
     * player's itemId. Other kinds are always queued.
     */
    public void readAction(DataInputStream stream) throws IOException {
        StreamRecord record = new StreamRecord(stream, this.role, itemId, this.params[0]);
        if (record.kind != 0 || record.id == GameMain.player.itemId) {
            this.actionQueue.addElement(record);
            this.startNextAction();
        }
    }

    /**
     * Splits a comma-separated list of numbers into stepQueue, adding 5 to each value for
     * non-monster roles. For example, "1,3" becomes steps 6 and 8 for role 1, and steps 1 and 3
     * for role 2. Empty items or non-numeric text make Integer.parseInt throw
     * NumberFormatException.
     */
    public void parseSteps(String data) {
        int offset;
        if (this.role == 2) {
            offset = 0;
        } else {
            offset = 5;
        }

        int commaIndex = data.indexOf(44);
        int lastIndex = 0;

        int step;
        for (step = offset; commaIndex != -1; commaIndex = data.indexOf(44, lastIndex)) {
            step += Integer.parseInt(data.substring(lastIndex, commaIndex));
            this.stepQueue.addElement(new Integer(step));
            lastIndex = commaIndex + 1;
            step = offset;
        }

        step += Integer.parseInt(data.substring(lastIndex));
        this.stepQueue.addElement(new Integer(step));
    }

    /**
     * Also resets the walk target, so update does not walk back toward an old destination.
     */
    public void setPosition(short x, short y) {
        this.posX = x;
        this.posY = y;
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Tile coordinates are converted with TileMap.toScreen. The snap is skipped only when the unit
     * is on-screen and busy with an action.
     */
    public void moveTo(short targetTileX, short targetTileY, byte param) {
        short x = TileMap.toScreen(targetTileX);
        short y = TileMap.toScreen(targetTileY);
        if (!GameMain.isInView(this.posX, this.posY, this.width2, this.height2)) {
            this.snapToTarget((byte) 0, param, x, y);
        } else if (!this.busy) {
            this.snapToTarget((byte) 0, param, x, y);
        }
    }

    /**
     * Each number first waits out its delay, then rises 3 per frame until rise reaches 27, and is
     * then removed. A number starting at rise 0 is drawn 9 times. After a removal, the entry that
     * moves into slot i is not visited until the next frame. bool only controls drawing, not the
     * timing.
     */
    public void updateEffects(boolean bool) {
        if (this.effects.size() > 0) {
            if (this.isDead()) {
                this.effects.removeAllElements();
            } else {
                for (int i = 0; i < this.effects.size(); ++i) {
                    FloatingNumber number = (FloatingNumber) this.effects.elementAt(i);
                    if (number.delay > 0) {
                        --number.delay;
                    } else if (number.rise < 27) {
                        if (bool) {
                            this.game.drawAttackEffect(this.posX - TileMap.viewX - dirX[this.direction] * number.rise, this.posY - TileMap.viewY, number.value, number.rise, number.type, this.role == 0);
                        }

                        number.rise += 3;
                    } else {
                        this.effects.removeElementAt(i);
                    }
                }
            }

        }
    }

    public boolean hasFlag(int index) {
        return (this.statusFlags & 1L << index) > 0L;
    }

    /**
     * Picks a direction toward the target without moving. It returns true only when a passable
     * step was chosen. Axis priority alternates every 100 frames of GameMain.frameCounter: x
     * first, then y. An axis counts as reached once it is within stepSize. For example, posX 100,
     * target 96 and step 5 give no x move, which prevents overshooting back and forth.
     */
    public boolean tryStep(int targetX, int targetY, int stepSize, boolean flag) {
        boolean movedAway = false;
        if (!this.hasAction(1)) {
            if (GameMain.frameCounter / 100 % 2 == 0) {
                if (this.posX >= targetX + stepSize && this.canMoveDir(3, stepSize, flag)) {
                    this.direction = 3;
                } else if (this.posX <= targetX - stepSize && this.canMoveDir(1, stepSize, flag)) {
                    this.direction = 1;
                } else if (this.posY >= targetY + stepSize && this.canMoveDir(0, stepSize, flag)) {
                    this.direction = 0;
                } else {
                    if (this.posY > targetY - stepSize || !this.canMoveDir(2, stepSize, flag)) {
                        return movedAway;
                    }

                    this.direction = 2;
                }
            } else if (this.posY >= targetY + stepSize && this.canMoveDir(0, stepSize, flag)) {
                this.direction = 0;
            } else if (this.posY <= targetY - stepSize && this.canMoveDir(2, stepSize, flag)) {
                this.direction = 2;
            } else if (this.posX >= targetX + stepSize && this.canMoveDir(3, stepSize, flag)) {
                this.direction = 3;
            } else {
                if (this.posX > targetX - stepSize || !this.canMoveDir(1, stepSize, flag)) {
                    return movedAway;
                }

                this.direction = 1;
            }

            movedAway = true;
        }

        return movedAway;
    }

    /**
     * Tests the point distance pixels away in direction dir with GameMain.isPassableAt; the unit
     * is not moved.
     */
    public boolean canMoveDir(int dir, int distance, boolean flag) {
        return GameMain.isPassableAt(this.posX + dirX[dir] * distance, this.posY + dirY[dir] * distance, flag);
    }

    /**
     * Only a living, idle monster reacts. State 4 sets pauseTimer to 5, so the monster stands for
     * five updates before stopAction.
     */
    public boolean engage(Unit opponent) {
        boolean engaged = false;
        if (!this.busy && this.health > 0 && this.role == 2) {
            this.faceToward(opponent.posX, opponent.posY);
            this.setState(4);
            engaged = true;
        }

        return engaged;
    }

    @Override
    public void clearQueues() {
        this.effects.removeAllElements();
        this.actionQueue.removeAllElements();
        this.stepQueue.removeAllElements();
        this.skillEffects.removeAllElements();
        this.busy = false;
    }

    @Override
    public void setArmor(byte armor) {
        // A non-positive armor value falls back to params[0] + 1.
        if (armor <= 0) {
            armor = (byte) (this.params[0] + 1);
        }

        this.params[3] = armor;
    }

    /**
     * A stun icon takes the first cell. Then one icon is drawn per set bit from 21 to 54, using
     * icon index bit − 21, in rows of four: column is count % 4, row is count / 4. Drawing stops
     * once six icons are shown.
     */
    public void drawStatusIcons(int x, int y) {
        byte iconCount = 0;
        if (!this.isDead()) {
            if (this.isStunned()) {
                this.game.ui.drawIconCell(Hud.iconSpacing * 0 + x, Hud.iconSpacing * 0 + y, 5, 0, 20);
                ++iconCount;
            }

            for (int i = 21; i < 55; ++i) {
                if (this.hasFlag(i)) {
                    int icon = i - 21;
                    if (iconCount > 5) {
                        return;
                    }

                    this.game.ui.drawIconCell(Hud.iconSpacing * (iconCount % 4) + x, iconCount / 4 * Hud.iconSpacing + y, 5, icon, 20);
                    ++iconCount;
                }
            }

        }
    }

    public void drawWeapon(int x, int y, boolean inFront) {
        int type = 0;
        // With inFront true, the overlay is drawn only when direction is 0; with inFront false it
        // is always drawn when flag 12 is set.
        if (this.hasFlag(12) && (!inFront || this.direction == 0)) {
            AnimationSet animation = GameMain.loadAnimation(3043);
            int offsetY;
            // The stats[0] value picks the placement: 1 or 4 go above the unit on track 1, 2 or 5
            // go 30 pixels below on track 2, and anything else goes beside it, shifted by width2
            // depending on direction.
            if (this.stats[0] != 1 && this.stats[0] != 4) {
                if (this.stats[0] != 2 && this.stats[0] != 5) {
                    if (this.direction == 1) {
                        x -= this.width2;
                        offsetY = y - 20;
                    } else {
                        offsetY = y - 20;
                        x += this.width2;
                    }
                } else {
                    offsetY = y + 30;
                    type = 2;
                }
            } else {
                offsetY = y - (this.height2 + 0);
                type = 1;
            }

            AnimationLoader.playAt(animation, x, offsetY, type, this.facing);
        }
    }

    /**
     * Reads bit i + 21 of statusFlags, the same bits that drawStatusIcons shows, so hasAction(1)
     * is bit 22.
     */
    public boolean hasAction(int i) {
        return (this.statusFlags & 1L << i + 21) > 0L;
    }

    public boolean isWithin(int x, int y, int range) {
        return GeneralUtil.distance(this.posX, this.posY, x, y) <= range;
    }

    @Override
    public void playEffect(int effectId) {
        if (effectId != 0) {
            this.addSkillEffect((short) effectId, 0, 0);
        }

    }

    /**
     * Returns true whenever mountId is positive, meaning the mount was drawn.
     */
    public boolean drawMount(int x, int y) {
        byte frameFacing = 0;
        if (this.mountId > 0) {
            AnimationSet animation = GameMain.loadAnimation(this.mountId + 9009);
            int direction = 2;
            // Kinds strictly between 4000 and 4030 map direction 0 to track 2, direction 2 to
            // track 1 and others to track 0. Other kinds pick the track from stats[0]: 2, 5 or
            // above 20 give track 2, 1 or 4 give track 1, the rest give track 0.
            if (this.kind > 4000 && this.kind < 4030) {
                if (this.direction == 0) {
                    direction = 2;
                } else if (this.direction == 2) {
                    direction = 1;
                } else {
                    direction = 0;
                }
            } else if (this.stats[0] != 2 && this.stats[0] != 5 && this.stats[0] <= 20) {
                if (this.stats[0] != 1 && this.stats[0] != 4) {
                    direction = 0;
                } else {
                    direction = 1;
                }
            } else {
                direction = 2;
            }

            // Only track 0 receives the unit's facing.
            if (direction == 0) {
                frameFacing = this.facing;
            }

            AnimationLoader.playAt(animation, x, y, direction, frameFacing);
            if (this.secondaryEffectId > 0) {
                AnimationSet sprite = GameMain.loadAnimation(9009);
                AnimationLoader.play(sprite, x, y);
            }

            frameFacing = 1;
        }

        return frameFacing != 0;
    }

    /**
     * Walks one step toward (x, y). Destinations more than two tiles away (Chebyshev distance) and
     * passable are reached through a tile path; closer or impassable ones are walked to directly.
     */
    public void moveToward(int x, int y, int stepSize) {
        if (!this.hasAction(1)) {
            int pathRadius = TileMap.tileSize * 2;
            boolean allowBlocked = this.role == 2 || this.hasFlag(10);
            if (GeneralUtil.chebyshevDistance(this.posX, this.posY, x, y) > pathRadius && GameMain.isPassableAt(x, y, allowBlocked)) {
                if (this.pathing) {
                    // The stored path is kept while its last cell, in tile units scaled to pixels,
                    // stays within two tiles of the destination. Otherwise pathing stops and a new
                    // path is searched.
                    if (this.path != null && GeneralUtil.chebyshevDistance(this.path[this.path.length - 1][0] * TileMap.tileSize, this.path[this.path.length - 1][1] * TileMap.tileSize, x, y) <= pathRadius) {
                        this.followPath(stepSize);
                    } else {
                        this.pathing = false;
                    }
                }

                if (!this.pathing) {
                    GameMain game = this.game;
                    int startX = this.posX / TileMap.tileSize;
                    int startY = this.posY / TileMap.tileSize;
                    int endX = x / TileMap.tileSize;
                    // The destination is passed as a linear cell index, row × mapColumns + column.
                    // For example, column 3, row 4 on a 50-column map gives 203.
                    int endY = y / TileMap.tileSize * GameMain.mapData.mapColumns + endX;
                    boolean ignoreBlocked = this.role == 2 || this.hasFlag(10);
                    this.path = game.findPath(startX, startY, endY, ignoreBlocked);
                    if (this.path == null || this.path.length < 1) {
                        // With no usable path the unit jumps to the destination.
                        this.setPosition((short)x, (short)y);
                    } else {
                        this.pathing = true;
                        // Setting the target to the current position makes followPath's closeness
                        // test pass, so it picks the first path cell immediately.
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        this.followPath(stepSize);
                    }
                }
            } else {
                this.targetX = (short)x;
                this.targetY = (short)y;
                this.pathing = false;
                this.path = null;
            }

            // The final step passes true for every role except the local player, while the path
            // checks above pass it only for monsters; flag 10 sets it in all three checks.
            boolean ignoreBlocked = this.role != 0 || this.hasFlag(10);
            if (this.tryStep(this.targetX, this.targetY, stepSize, ignoreBlocked) && this.canMoveDir(this.direction, stepSize, ignoreBlocked)) {
                this.posX += dirX[this.direction] * stepSize;
                this.posY += dirY[this.direction] * stepSize;
                if (this.role == 0) {
                    GameMain.player.moved = true;
                }

                // Walking animation: state 2 for roles 2 and 3, state 0 when mounted, else state
                // 3.
                int animState = 3;
                if (this.role == 2 || this.role == 3) {
                    animState = 2;
                } else if (this.mountId > 0) {
                    animState = 0;
                }

                this.setAnimation(animState);
            }

        }
    }

    public boolean isHitFrame() {
        // Compares the current animation keys. Most units need stats[0] ≥ 6 with keys 1 and 0;
        // monsters and kinds strictly between 4000 and 4040 need exactly 3, 3, 0.
        return this.role != 2 && (this.kind <= 4000 || this.kind >= 4040) ? this.stats[0] >= 6 && this.stats[1] == 1 && this.stats[2] == 0
                : this.stats[0] == 3 && this.stats[1] == 3 && this.stats[2] == 0;
    }

    public boolean isPlayerTarget() {
        return PlayerRole.actionType == this.role && PlayerRole.targetId == this.itemId;
    }

    /**
     * Only state 4 has a side effect: it loads a five-frame pause that update counts down.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 4 -> this.pauseTimer = 5;
            default -> {
            }
        }

    }

    public void drawSpellEffect(int x, int y) {
        // Flag 14 takes precedence; flag 13 is shown only when 14 is clear.
        if (this.hasFlag(14)) {
            AnimationLoader.play(GameMain.loadAnimation(3506), x, y);
        } else if (this.hasFlag(13)) {
            AnimationLoader.play(GameMain.loadAnimation(3505), x, y);
        }

    }

    /**
     * At most one effect is removed per frame. The loop stops at the first null or finished entry,
     * so later entries skip their update that frame.
     */
    public void updateSkillEffects() {
        if (this.skillEffects.size() > 0) {
            int x = this.posX - TileMap.viewX;
            int y = this.posY - TileMap.viewY;

            for (int i = 0; i < this.skillEffects.size(); ++i) {
                SkillEffect effect = (SkillEffect) this.skillEffects.elementAt(i);
                if (effect == null || effect.update(x, y, this.mountId)) {
                    this.skillEffects.removeElementAt(i);
                    break;
                }
            }

        }
    }

    public void addSkillEffect(int effectId, int delay) {
        this.addSkillEffect(effectId, delay, 0);
    }

    /**
     * Moves the current target to the next path cell; returns true once the path is used up.
     */
    public boolean followPath(int stepSize) {
        // Advances the target only once the unit is within stepSize of the current target
        // (Chebyshev). It then takes the first unconsumed cell whose centre, tile × tileSize +
        // tileSize / 2, is at least stepSize from that target. A cell at tile (0, 0) counts as
        // already consumed, because consumed cells are zeroed.
        boolean arrived = false;
        if (this.path == null) {
            arrived = true;
        } else if (GeneralUtil.chebyshevDistance(this.posX, this.posY, this.targetX, this.targetY) < stepSize) {
            for (int i = 0; i < this.path.length; ++i) {
                int offsetX;
                int offsetY;
                if (this.path[i][0] != 0 || this.path[i][1] != 0) {
                    offsetX = this.path[i][0] * TileMap.tileSize + TileMap.tileSize / 2;
                    offsetY = this.path[i][1] * TileMap.tileSize + TileMap.tileSize / 2;
                    if (GeneralUtil.chebyshevDistance(this.targetX, this.targetY, offsetX, offsetY) >= stepSize) {
                        this.targetX = (short) offsetX;
                        this.targetY = (short) offsetY;
                        this.path[i][0] = 0;
                        this.path[i][1] = 0;
                        if (this.role == 0) {
                            PlayerRole.hidden = false;
                            // For the player, PlayerRole.hidden is set when the next cell differs
                            // from the current tile in both x and y while moving vertically
                            // (direction 0 or 2).
                            if (i + 1 < this.path.length && this.posX / TileMap.tileSize != this.path[i + 1][0] && this.posY / TileMap.tileSize != this.path[i + 1][1] && this.direction % 2 == 0) {
                                PlayerRole.hidden = true;
                            }
                        }
                        break;
                    }

                    // A last cell whose centre equals the current target ends the path.
                    if (i == this.path.length - 1) {
                        arrived = true;
                        this.path[i][0] = 0;
                        this.path[i][1] = 0;
                        break;
                    }

                    this.path[i][0] = 0;
                    this.path[i][1] = 0;
                } else if (i == this.path.length - 1) {
                    arrived = true;
                    break;
                }
            }
        }

        return arrived;
    }

    public void tick() {
        // Dead units skip both the effect updates and the status overlays.
        if (!this.isDead()) {
            this.updateSkillEffects();
            this.drawStatusEffects();
        }
    }

    public void setAnimation(int state) {
        int animState = 1;
        if (this.role != 2 && this.role != 3) {
            // Kinds strictly between 4000 and 4040 use four coarse states: 3 for requests of 6 or
            // more, 2 for 3–5, and negative requests unchanged. A request of 0–2 keeps the current
            // stats[0] while it is 0 or 1 and the animation is not ready. Otherwise it becomes 0
            // unless randomRange(0, 4) returns 4, which leaves 1.
            if (this.kind > 4000 && this.kind < 4040) {
                if (state >= 6) {
                    animState = 3;
                } else if (state >= 3) {
                    animState = 2;
                } else if (state >= 0) {
                    if ((this.stats[0] == 1 || this.stats[0] == 0) && !AnimationLoader.isReady(this.getSprite(), this.stats)) {
                        animState = this.stats[0];
                    } else if (GeneralUtil.randomRange(0, 4) != 4) {
                        animState = 0;
                    }
                } else {
                    animState = state;
                }

                AnimationLoader.setKeys(this.getSprite(), this.stats, (short) animState);
            } else {
                // Other non-monster units offset the state by direction. For example, state 18
                // with params[0] 2 facing direction 0 becomes 18 + 2 + 15 = 35, and state 3 facing
                // direction 2 becomes 4.
                if (state >= 6) {
                    if (state == 18) {
                        state += this.params[0];
                    }

                    if (this.direction == 0) {
                        state += 15;
                    }
                } else if (this.direction == 2) {
                    ++state;
                } else if (this.direction == 0) {
                    state += 2;
                }

                AnimationLoader.setKeys(this.getSprite(), this.stats, (short) state);
            }
        } else {
            AnimationLoader.setKeys(this.getSprite(), this.stats, (short) state);
        }

    }

    /**
     * Moves the x position left by 15 only when direction is 0.
     */
    public int offsetForFacing(int x) {
        return this.direction == 0 ? x - 15 : x;
    }

    public void drawStatusEffects() {
        // Only the first flagged entry in table order is drawn each frame.
        for (int i = 0; i < statusEffects.length; ++i) {
            if (this.hasFlag(statusEffects[i][0])) {
                AnimationSet animation = GameMain.loadAnimation(statusEffects[i][1]);
                int x = this.posX - TileMap.viewX;
                int y = this.posY - TileMap.viewY;
                // Mounted units, and the two listed animation ids, are drawn 20 pixels higher;
                // both shifts can add up.
                if (this.mountId > 0) {
                    y -= 20;
                }

                if (statusEffects[i][1] == 8024 || statusEffects[i][1] == 8029) {
                    y -= 20;
                }

                AnimationLoader.play(animation, x, y);
                break;
            }
        }

    }

    /**
     * Base speed is capped at 7, or doubled and capped at 14 when GameMain.cellSize exceeds 16. It
     * is then halved by action bit 2 or flag 12. For example, speed 5 on large cells gives 10,
     * halved to 5. Speed 100 on large cells gives 200, which becomes negative as a byte and is
     * clamped to 14.
     */
    public byte getSpeed() {
        byte spd = this.speed;
        byte cap = 7;
        if (GameMain.cellSize > 16) {
            spd = (byte) (this.speed * 4 / 2);
            cap = 14;
        }

        if (this.hasAction(2) || this.hasFlag(12)) {
            spd /= 2;
        }

        if (spd > cap || spd < 0) {
            spd = cap;
        }

        return spd;
    }

    public void randomizeIdle() {
        this.idleFrame = (byte) GeneralUtil.randomRange(1, 5);
        this.idleCount = 0;
    }

    /**
     * Only on-screen units move: 20 pixels left when facing is 2, else 20 right, and 20 up.
     * setPosition also moves the walk target so update does not walk back. Facing then toggles,
     * with 2 becoming 0 and any other value becoming 2.
     */
    public void flipFacing() {
        if (GameMain.isInView(this.posX, this.posY, this.width2, this.height2)) {
            this.posX -= this.facing == 2 ? 20 : -20;
            this.posY -= 20;
            this.setPosition(this.posX, this.posY);
            this.facing = (byte) (this.facing == 2 ? 0 : 2);
        }
    }

    public boolean isStunned() {
        return this.hasFlag(5);
    }

    public boolean isSilenced() {
        return this.hasFlag(9);
    }

    /**
     * Has a side effect: while status bit 0 is set, health is forced to 0 on every call.
     */
    public boolean isDead() {
        boolean flag = false;
        if (this.hasFlag(0)) {
            this.health = 0;
        }

        return this.health <= 0 ? true : flag;
    }

    public boolean isFrozen() {
        return this.hasFlag(6);
    }

    public void reset() {
        this.busy = false;
        this.path = null;
        this.direction = 0;
        this.clearQueues();
    }

    public void drawSpeech() {
        // The bubble width comes from the trimmed length: (length + 1) × fontSize, centred by
        // length / 2 font widths. For example, 5 characters at fontSize 12 give a 72-pixel panel
        // starting 24 pixels left of posX.
        if (!this.isDead() && this.health > 0 && this.speech != null && this.speech.length() > 0) {
            int length = this.speech.trim().length();
            int x = this.posX - TileMap.viewX - length / 2 * GameMain.fontSize;
            int y = this.posY - TileMap.viewY - GameMain.fontSize * 3;
            y -= this.height2;
            byte previousColor = GameMain.fontColor;
            this.game.ui.drawPanelAlt(x, y, (length + 1) * GameMain.fontSize, previousColor);
            this.game.ui.drawStringWithFont(this.speech, x + GameMain.fontSize / 2, y, 20, 0);
        }

    }

    @Override
    public void addEffect(byte type, short value) {
        // Dead units and type 6 values add nothing.
        if (!this.isDead() && type != 6) {
            FloatingNumber number = new FloatingNumber(value, type, (byte) 0);
            this.effects.addElement(number);
        }

    }

    public void faceToward(int x, int y) {
        int left = 3;
        // Most units turn along the dominant axis, and a tie such as dx = dy = 10 resolves to up
        // or down. Roles 2 and 3 only ever face left or right.
        if (this.role != 2 && this.role != 3) {
            if (Math.abs(this.posX - x) > Math.abs(this.posY - y)) {
                this.direction = this.posX <= x ? (byte) 1 : (byte) left;
            } else {
                this.direction = this.posY <= y ? (byte) 2 : (byte) 0;
            }
        } else {
            this.direction = this.posX <= x ? (byte) 1 : (byte) left;
        }

    }

    /**
     * Clears movement and reply flags. For a living unit it returns to state 0, and for non-player
     * roles it clears busy and immediately starts the next queued action.
     */
    public void stopAction() {
        this.hasPath = false;
        this.awaitingReply = false;
        this.pathing = false;
        if (!this.isDead()) {
            this.setState(0);
            if (this.role != 0) {
                this.busy = false;
                this.startNextAction();
            }

        }
    }

    public AnimationSet getSprite() {
        // Units other than roles 2 and 3 whose kind is outside 4000–4040 use the shared animation
        // at params[1]; all others load the animation numbered by kind.
        return this.role != 2 && this.role != 3 && (this.kind <= 4000 || this.kind >= 4040) ? AnimationLoader.sharedAnimations[this.params[1]] : GameMain.loadAnimation(this.kind);
    }
}
