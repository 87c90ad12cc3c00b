/*
 * Tile size and half-screen offsets, fixed when the interface first initializes.
 */
package unnamed;

public interface Const
{
    public static final int tileSize = TileMap.tileSize;
    public static final int viewOffsetX = GameMain.screenWidth / 2;
    public static final int viewOffsetY = GameMain.screenHeight / 2;
}
