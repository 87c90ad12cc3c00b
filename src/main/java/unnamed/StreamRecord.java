package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class StreamRecord {
  
  byte kind;
	int id;
	byte format;
	byte state;
	short offsetY = -50;
	short height = 40;
	byte count;
	short width;
	byte level;
	short speed;
	String label;
	
	public StreamRecord(DataInputStream is, byte type, int index, byte frameIndex) throws IOException {
		kind = is.readByte();
		id = is.readInt();
    format = is.readByte();
    state = is.readByte();
    offsetY = is.readShort();

    if (format == 1) { // full record
			label = is.readUTF();
			height = is.readShort();
			width = is.readShort();
			level = is.readByte();
			speed = is.readShort();
			count = is.readByte();
    } else { // short record: the label is a number, at least 1
      byte imgNo = is.readByte();
      label = "" + (imgNo <= 0 ? 1 : imgNo);
      
      if (type == 1) {
        height = (short) Unit.defaultFrames[frameIndex];
      } else if (type == 2) {
        height = (short) GeneralUtil.randomRange(25, 50);
      }
		}
    
    if (kind == 1 && id == GameMain.player.itemId) {
      kind = 0;
    }
    
		if (kind == 0 && (state == 1 || state == 3 || state == 2)) {
		  GameMain.player.cooldowns.put(type+","+index, "");
		}
		
	}
	
}
