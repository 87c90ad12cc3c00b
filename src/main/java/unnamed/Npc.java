/*
 * Map NPC that is filled from a stream and then drawn each frame. drawItem draws the body when it
 * is on screen and handles tap targeting, while paint adds the name and an optional layer icon
 * above it. The NPC is hidden from construction until read sets it visible, and state 1 suppresses
 * both drawing passes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Npc
extends MapEntity {
    public short tileX;
    public byte layer = -1;
    public byte flags;
    public byte state;
    public short npcNumber = -1;
    public byte direction = 0;
    private Image nameImage;

    public Npc() {
        this.hide();
    }

    public static void init() {
    }

    /**
     * x and y are the screen position of the NPC's feet; the animation is drawn at y, while frame
     * 70, used when no animation loads, sits 5 pixels lower.
     */
    public void draw(int n, int n2) {
        n2 += 5;
        GameMain.markDrawPosition(n, n2 - 5);
        AnimationSet animationSet = GameMain.loadAnimation(this.npcNumber);
        if (animationSet != null) {
            AnimationLoader.playWithOffset(animationSet, n, n2 - 5, this.direction);
        } else {
            Image image = GameMain.loadImage(70);
            ImageUtil.drawAnchored(GameMain.graphics, image, n, n2, 33);
        }
        // The hit box is the NPC's size padded by 10 pixels. A tap on an NPC that is already the
        // action target queues the pending action; otherwise the NPC is offered to the player as a
        // new target.
        if (GameMain.gameState == 4 && GameMain.hitTest(n - this.width / 2 - 5, n2 - this.height - 10, this.width + 10, this.height + 10)) {
            if (PlayerRole.isActionTarget((byte) 4, this.kind)) {
                GameMain.pendingAction = 131072;
            } else {
                PlayerRole.actionType = 0;
                GameMain.player.considerTarget((byte) 4, this.kind, this.posX, this.posY);
            }
        }
    }

    public void drawName(int n, int n2, int n3, boolean bl) {
        if (SaveData.settingsBuffer[11] != 0 && !bl) {
            return;
        }
        // Without a native font the label is rendered once into a cached image; the call that
        // builds it draws nothing, and drawing starts on the next call. With a native font the
        // cache is dropped and the text is drawn directly.
        if (this.game.nativeFont == null) {
            if (this.nameImage == null) {
                this.nameImage = ImageUtil.renderText(this.label, 65279, 7453);
            } else {
                ImageUtil.drawAnchored(GameMain.graphics, this.nameImage, n, n2, n3);
            }
        } else {
            if (this.nameImage != null) {
                this.nameImage = null;
            }
            GameMain.setTextMode(true);
            TextUtil.drawStyledText(GameMain.graphics, this.label, n, n2, 65279, 7453, n3);
        }
    }

    public void read(DataInputStream dataInputStream, byte by) throws IOException {
        this.kind = by;
        this.itemId = dataInputStream.readShort();
        this.label = dataInputStream.readUTF();
        dataInputStream.readByte();
        this.flags = dataInputStream.readByte();
        this.tileX = dataInputStream.readShort();
        // tileX is a linear tile index: with 10 columns and 16-pixel tiles, index 23 is column 3,
        // row 2, giving posX 56 (tile centre) and posY 48 (tile bottom). The column check avoids a
        // division by zero when no map is loaded.
        if (GameMain.mapData.mapColumns > 0) {
            this.posX = (short)((this.tileX % GameMain.mapData.mapColumns) * TileMap.tileSize + TileMap.tileSize / 2);
            this.posY = (short)((this.tileX / GameMain.mapData.mapColumns) * TileMap.tileSize + TileMap.tileSize);
        }
        // A raw byte above 127 reads as negative, so Math.max turns it into 20; sizes therefore
        // stay within 20 to 127.
        this.width = (short)(byte)Math.max(20, dataInputStream.readByte());
        this.height = (short)(byte)Math.max(20, dataInputStream.readByte());
        this.npcNumber = (short)(dataInputStream.readByte() + 5000);
        this.state = dataInputStream.readByte();
        this.direction = dataInputStream.readByte();
        this.visible = true;
        GameMain.log("NPC\uff1a\u3000" + this.label + ", " + this.tileX + ", " + this.npcNumber);
    }

    public void hide() {
        this.visible = false;
    }

    @Override
    public void paint(boolean bl) {
        if (this.state == 1) {
            return;
        }
        if (bl) {
            this.drawName(this.posX - TileMap.viewX, this.posY - this.height - TileMap.viewY, 33, false);
            // Layers 0 to 3 map to frames 3 to 6, drawn two font heights above the NPC's top edge.
            if (this.layer >= 0 && this.layer <= 3) {
                Image image = GameMain.getFrame(0, this.layer + 3);
                int n = this.posY - TileMap.viewY;
                int n2 = n - this.height;
                n = GameMain.fontHeight;
                ImageUtil.drawAnchored(GameMain.graphics, image, this.posX - TileMap.viewX + 4, n2 - n * 2, 24);
            }
        }
    }

    @Override
    public void drawItem() {
        if (this.state == 1) {
            return;
        }
        if (GameMain.visible && GameMain.isInView(this.posX, this.posY, this.width, this.height)) {
            this.draw(this.posX - TileMap.viewX, this.posY - TileMap.viewY);
        }
    }
}
