/*
 * A map object read from the stream, drawn as a sprite, that the player can pick as a target.
 * readData fills it and places it on its tile; drawItem draws it and, when a hit test passes in
 * game state 4, either fires the pending action or offers it as a target of type 5.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapResource extends MapEntity {
	byte kind3;
	  short width3;
	byte direction;
	  byte subtype;
	  byte flagE;
	  byte state;
	  byte hiddenFlag;
	  byte level;
	  short tileX;
	  short tileY;
	  int amount;
	  String name;
	  byte index = -1;
	  short[] ids = new short[5];
	  boolean visible2 = true;
	  
  /**
   * Reads hidden flag, a short kept in tileX, kind, direction, subtype, label, tile index and
   * level; a hidden flag of 1 hides it. The tile index gives the bottom centre of its tile, as in
   * readWorld, only when the map has columns.
   */
  public void readData(DataInputStream stream)
    throws IOException
  {
    hiddenFlag = stream.readByte();
    visible = hiddenFlag != 1;
    tileX = stream.readShort();
    kind = stream.readShort();
    direction = stream.readByte();
    subtype = stream.readByte();
    label = stream.readUTF();
    short readShort = stream.readShort();
    level = stream.readByte();
    if (GameMain.mapData.mapColumns > 0) {
      posX = ((short) (readShort % GameMain.mapData.mapColumns * TileMap.tileSize + TileMap.tileSize / 2));
      posY = ((short) (readShort / GameMain.mapData.mapColumns * TileMap.tileSize + TileMap.tileSize));
    }
    width = 16;
    height = 16;
    GameMain.log("资源： " + label + ", " + posX + ", " + posY + ", " + kind + ", " + visible + ", " + subtype + "," + hiddenFlag);
  }
  
  public boolean isAlive() {
    return level == 0;
  }
  
  @Override
  public void paint(boolean show)
  {
  }
  
  public boolean isActive() {
    return (state == 3) || (state == 0);
  }

  @Override
  public void drawItem() {
    // Nothing is drawn and no hit test is done unless level is 0 and every visibility check
    // passes.
    if ((!isAlive()) || (!visible2) || (!GameMain.visible) || (!GameMain.isInView(posX, posY, width, height)) || (!visible) || (GameMain.mapData.mapColumns <= 0)) {
      return;
    }
    int screenX = posX - TileMap.viewX;
    int screenY = posY - TileMap.viewY + 6;
    GameMain.instance.ui.drawSprite(screenX, screenY, direction, subtype, 33);
    
    if ((GameMain.gameState != 4) || (!GameMain.hitTest(screenX - GameMain.cellSize / 2, screenY - GameMain.cellSize, GameMain.cellSize, GameMain.cellSize))) {
      return;
    }
    if (PlayerRole.isActionTarget((byte) 5, (short) kind))
    {
      GameMain.pendingAction = 131072;
    } else {
      PlayerRole.actionType = 0;
      GameMain.player.considerTarget((byte) 5, (short) kind, posX, posY);
    }
  }
}
