/*
 * Another player shown on the map, built from a stream record and then drawn in two passes.
 * drawItem renders the body, mount, weapon, target corners and badges, and paint adds the name
 * tag, speech and effects. The mode field is a frame counter shared by both passes: drawItem
 * advances it on each call, and once it passes 60 it becomes -1 and neither pass draws. Setting 7
 * decides whether other players and their name tags appear at all.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayerEntity
extends Unit {
    public String guildName;
    public byte guildRank;
    public boolean initialized;
    public String title = "";

    public PlayerEntity() {
        super((byte)1);
        this.reset();
    }

    @Override
    public void paint(boolean bl) {
        if (SaveData.settingsBuffer[7] == 2 || this.mode == -1) {
            return;
        }
        if (bl) {
            // The name tag is drawn for every player when setting 7 is 1, otherwise only for the
            // player currently chosen as action target; tick runs only in the top pass, while
            // effects update in both.
            if (SaveData.settingsBuffer[7] == 1 || PlayerRole.actionType == this.role && PlayerRole.targetId == this.itemId) {
                this.drawNameTag();
            }
            this.drawSpeech();
            this.tick();
        }
        this.updateEffects(bl);
    }

    /**
     * Fields are read in a fixed order that must match the sender. busy and initialized are set
     * before reading, so they stay set even when a read fails; in that case false is returned and
     * the fields not yet read keep their old values.
     */
    public boolean read(DataInputStream dataInputStream) {
        try {
            this.busy = false;
            this.initialized = true;
            this.label = dataInputStream.readUTF();
            this.params[1] = dataInputStream.readByte();
            this.params[0] = dataInputStream.readByte();
            this.country = dataInputStream.readByte();
            this.level = dataInputStream.readShort();
            this.health = dataInputStream.readInt();
            this.maxHealth = dataInputStream.readInt();
            this.mountId = dataInputStream.readByte();
            this.secondaryEffectId = dataInputStream.readByte();
            this.title = dataInputStream.readUTF();
            this.guildName = dataInputStream.readUTF();
            this.guildRank = dataInputStream.readByte();
            byte by = dataInputStream.readByte();
            byte by2 = dataInputStream.readByte();
            this.setWeapon(by);
            this.setArmor(by2);
            // Packed position word: bits 0-11 hold the tile x, bits 12-23 the tile y and bits
            // 24-31 the direction, so 0x0100500A gives tile x 10, tile y 5 and direction 1.
            int n = dataInputStream.readInt();
            this.params[4] = dataInputStream.readByte();
            this.vipLevel = dataInputStream.readByte();
            this.statusFlags = dataInputStream.readLong();
            this.flags = dataInputStream.readByte();
            short s = TileMap.toScreen((short)(n & 0xFFF));
            short s2 = TileMap.toScreen((short)(n >> 12 & 0xFFF));
            this.setPosition(s, s2);
            this.direction = (byte)(n >> 24 & 0xFF);
            this.width2 = GameMain.player.width2;
            this.height2 = GameMain.player.height2;
            this.setState(0);
            GameMain.log("\u521d\u59cb\u5316\u5176\u4ed6\u73a9\u5bb6\u5bf9\u8c61: " + this.label + ", \u6027\u522b:" + this.params[1] + ",\u95e8\u6d3e:" + this.params[0] + ",VIP:" + this.vipLevel + "ID:" + this.itemId + "\u6b66\u5668: " + by + "\u65f6\u88c5:" + by2 + "\u5e2e\u4f1a: " + this.guildName + "," + this.guildRank + ",,, " + s + "," + s2 + "," + System.currentTimeMillis() + ",");
            return true;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            return false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.itemId = 0;
        this.label = "";
        this.posX = 0;
        this.posY = 0;
        this.initialized = false;
        this.health = 1;
    }

    public void drawNameTag() {
        // Text starts 10 pixels above the sprite top in screen space and rises another 20 when
        // mounted; n2 then moves upward after each line, so the name, guild and title stack
        // upward.
        int n = this.posY - (this.height2 + 10);
        int n2 = n - TileMap.viewY - 10;
        if (this.mountId > 0) {
            n2 -= 20;
        }
        if (this.label != null) {
            // The colour defaults to 16769565. It becomes 0xFF0000, with the final drawText flag
            // cleared, when this player is stunned, or when the local player is stunned and this
            // one is level 21 or above. Otherwise it is 65279 below level 21 and 7864064 when
            // frozen.
            boolean bl = true;
            int n3 = 16769565;
            if (this.isStunned() || GameMain.player.isStunned() && this.level >= 21) {
                bl = false;
                n3 = 0xFF0000;
            } else if (this.level < 21) {
                n3 = 65279;
            } else if (this.isFrozen()) {
                n3 = 7864064;
            }
            // While the local player is frozen, 7864064 also applies between two players of level
            // 21 or above when neither is stunned, and to any level 21+ player seen by a
            // lower-level local player, which restores the drawText flag.
            if (GameMain.player.isFrozen()) {
                if (GameMain.player.level >= 21 && this.level >= 21 && !this.isStunned() && !GameMain.player.isStunned()) {
                    n3 = 7864064;
                }
                if (GameMain.player.level < 21 && this.level >= 21) {
                    n3 = 7864064;
                    bl = true;
                }
            }
            // With setting 1 at 3, and only when the local player has flag 1, friends matched by
            // label suffix get 7864064. Every other player who is not frozen or stunned falls back
            // to the default colour, replacing the level-based one.
            if (SaveData.settingsBuffer[1] == 3) {
                if (GameMain.player.hasFlag(1)) {
                    for (int i = 0; i < GameMain.instance.friendCount; ++i) {
                        if (!this.label.endsWith(GameMain.instance.friendNames[i])) continue;
                        n3 = 7864064;
                        break;
                    }
                }
                if (n3 != 7864064 && !this.isFrozen() && !this.isStunned()) {
                    n3 = 16769565;
                }
            }
            // Setting 1 at 4 does the same for players whose guild name equals the local player's
            // nameText.
            if (SaveData.settingsBuffer[1] == 4) {
                if (GameMain.player.nameText != null && !GameMain.player.nameText.equals("") && GameMain.player.nameText.equals(this.guildName)) {
                    n3 = 7864064;
                }
                if (n3 != 7864064 && !this.isFrozen() && !this.isStunned()) {
                    n3 = 16769565;
                }
            }
            int n4 = GameMain.mapData.flagUnused && this.isFrozen() && GameMain.player.isStunned() ? 65279 : n3;
            GameMain.setTextMode(false);
            GameMain.drawText(this.label, this.posX - TileMap.viewX, n2, n4, 0, 33, bl);
            // Flag 1 adds an icon to the right of the name (frame 11 with flag 2, else frame 12);
            // VIP level 1 uses frame 17 and higher levels frame 18, placed left of the name.
            if (this.hasFlag(1)) {
                Image image;
                if (this.hasFlag(2)) {
                    image = GameMain.getFrame(0, 11);
                } else {
                    image = GameMain.getFrame(0, 12);
                }
                ImageUtil.drawRegion(GameMain.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, this.posX - TileMap.viewX + TextUtil.measureWidth(this.label) / 2 + 5, n2 - 14, 20);
            }
            if (this.vipLevel > 0) {
                Image image;
                if (this.vipLevel == 1) {
                    image = GameMain.getFrame(0, 17);
                } else {
                    image = GameMain.getFrame(0, 18);
                }
                ImageUtil.drawAnchored(GameMain.graphics, image, this.posX - TileMap.viewX - (TextUtil.measureWidth(this.label) >> 1) - image.getWidth() - 2, n2 - image.getHeight() - 3, 20);
            }
            n2 -= GameMain.fontHeight - 2;
        }
        if (SaveData.settingsBuffer[19] == 0 && this.guildName != null && !this.guildName.equals("")) {
            // Flag 4 appends a fixed suffix to the guild name, and a positive guildRank draws a
            // rank cell to its left.
            String string = this.guildName + (this.hasFlag(4) ? "\u7684\u4f1a\u957f" : "");
            GameMain.drawText(string, this.posX - TileMap.viewX, n2, 16101403, 0, 33, true);
            if (this.guildRank > 0) {
                this.game.ui.drawIconCell(this.posX - TileMap.viewX - TextUtil.measureWidth(string) / 2 - 6, n2 - 3, 6, this.guildRank, 40);
            }
            n2 -= GameMain.fontHeight;
        }
        // A title equal to this literal is skipped like an empty one; the render mode is forced to
        // 0 for the title and then set to 1, not back to an earlier value.
        if (this.title != null && !this.title.equals("") && !this.title.equals("Kh\u00f4ng") && SaveData.settingsBuffer != null && SaveData.settingsBuffer[10] == 0) {
            Hud.textRenderMode = 0;
            this.game.ui.measureAndDraw(this.title, this.posX - TileMap.viewX, n2, 33, Hud.getColorByIndex(11));
            n2 -= GameMain.fontHeight;
            Hud.textRenderMode = 1;
        }
        GameMain.setTextMode(true);
    }

    /**
     * Unlike reset, this runs only the Unit reset and keeps the id, label, position and
     * initialized flag.
     */
    public void dropAction() {
        super.reset();
    }

    @Override
    public void drawItem() {
        int n;
        if (this.mode == -1) {
            return;
        }
        // The counter is checked and advanced before the visibility setting, so it keeps counting
        // even while setting 7 hides other players.
        if (this.mode > 60) {
            this.mode = -1;
            return;
        }
        ++this.mode;
        if (SaveData.settingsBuffer[7] == 2) {
            return;
        }
        switch (this.state) {
            case 0: {
                this.setAnimation(0);
                break;
            }
            case 1: {
                this.setAnimation(this.mountId > 0 ? 0 : 3);
            }
        }
        if (GameMain.isInView(this.posX, this.posY, this.width2, this.height2)) {
            int n2 = this.posX - TileMap.viewX;
            int n3 = this.posY - TileMap.viewY;
            GameMain.markDrawPosition(n2, n3);
            if (this.isDead()) {
                AnimationLoader.play(GameMain.loadAnimation(3504), n2, n3);
            } else {
                Image image;
                // The selected target gets four corner pieces from sprite 56, laid out in a 2-by-2
                // grid that starts 25 pixels left of and 20 above the feet, each drawn with a
                // different transform value.
                if (PlayerRole.isActionTarget((byte) 1, this.itemId)) {
                    image = GameMain.loadSprite(56);
                    ImageUtil.drawAnchored(GameMain.graphics, image, n2 - 25, n3 - 20, 20);
                    ImageUtil.drawAt(GameMain.graphics, image, 2, image.getWidth() + n2 - 25, n3 - 20, 20);
                    ImageUtil.drawAt(GameMain.graphics, image, 1, n2 - 25, image.getHeight() + n3 - 20, 20);
                    ImageUtil.drawAt(GameMain.graphics, image, 3, image.getWidth() + n2 - 25, image.getHeight() + n3 - 20, 20);
                }
                this.facing = this.direction == 1 ? (byte)2 : 0;
                this.drawSpellEffect(n2, n3);
                // A drawn mount lifts the body and weapon by 20 pixels; the weapon is drawn once
                // before and once after the body sprite, with the flag telling the two calls
                // apart.
                if (this.drawMount(n2, n3 - 20)) {
                    n3 -= 20;
                }
                this.drawWeapon(n2, n3, false);
                AnimationLoader.playWithData(this.getSprite(), n2, n3, this.stats, this.direction == 1, this.params);
                this.drawWeapon(n2, n3, true);
                AnimationLoader.canPlay(this.getSprite(), this.stats);
                // Badges: flags 7 gives frame 55 and 2 icons, 13 gives frame 56 and 3, and 20
                // still gives frame 56 (the group is capped at 2) with 5. The row is centred on x,
                // 65 pixels up, with icons spaced their width plus 3 apart.
                if (this.flags > 0) {
                    n = (this.flags - 1) / 5;
                    if (n > 2) {
                        n = 2;
                    }
                    image = GameMain.getFrame(0, n += 54);
                    int n4 = image.getWidth();
                    int n5 = (this.flags - 1) % 5 + 1;
                    for (int i = 0; i < n5; ++i) {
                        ImageUtil.drawAnchored(GameMain.graphics, image, n2 - (n4 + 3) * n5 / 2 + (n4 + 3) * i + 2, n3 - 65, 20);
                    }
                }
            }
            // The tap area is the sprite size, reaching 10 pixels above the sprite top and 4 below
            // the feet; a hit on a player that passes isPlayerTarget queues the pending action.
            if (GameMain.gameState == 4 && GameMain.hitTest(n2 - this.width2 / 2, n3 - this.height2 - 10, this.width2, this.height2 + 14) && this.isPlayerTarget()) {
                GameMain.pendingAction = n = 131072;
            }
        }
    }
}
