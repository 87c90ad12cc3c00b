/*
 * Base for things placed on the map. It holds the shared position, size, label and visibility
 * fields, and leaves its paint and effect methods as empty hooks for subclasses. By default it
 * draws only visible entities whose label starts with "_TS_", as map objects through the map data.
 */
package unnamed;

public class MapEntity
implements CommandHandler {
    short kind;
    int itemId;
    String label;
    short posX;
    short posY;
    short width;
    short height;
    boolean visible;
    GameMain game = GameMain.instance;

    public void paint(boolean bl) {
    }

    public void clearQueues() {
    }

    public void setArmor(byte armor) {
    }

    public void playEffect(int effectId) {
    }

    public void addEffect(byte type, short value) {
    }

    public void drawItem() {
        if (this.label.startsWith("_TS_") && this.visible) {
            // width and height hold unsigned byte values
            int n = this.width < 0 ? this.width + 256 : this.width;
            int n2 = this.height < 0 ? this.height + 256 : this.height;
            int n3 = this.posX - TileMap.viewX;
            // posY marks the object's bottom edge, so subtracting the height gives the top row at
            // which drawing starts.
            int n4 = this.posY - n2 - TileMap.viewY;
            if (n3 >= -n || n3 <= n + GameMain.screenWidth || n4 >= -n2 || n4 <= GameMain.screenHeight) {
                GameMain.mapData.drawObject(GameMain.graphics, this.itemId, n3, n4, 1, this.kind);
            }
        }
    }
}
