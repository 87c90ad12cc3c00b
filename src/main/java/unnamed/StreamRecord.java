/*
 * Reads one record from a DataInputStream in a fixed field order and may then register an entry in
 * the player's cooldowns. A header of kind, id, format, state and offsetY is always read. Format 1
 * continues with a full record of steps, range and effects; any other format reads a single byte
 * that becomes steps, and the stream must be positioned at the record start.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class StreamRecord {
  
  byte kind;
	int id;
	byte format;
	byte state;
	short offsetY = -50;
	short range = 40;
	byte targetEffectDelay;
	short selfEffect;
	byte selfEffectDelay;
	short targetEffect;
	String steps;
	
	public StreamRecord(DataInputStream is, byte type, int index, byte frameIndex) throws IOException {
		kind = is.readByte();
		id = is.readInt();
    format = is.readByte();
    state = is.readByte();
    offsetY = is.readShort();

    if (format == 1) { // full record
			steps = is.readUTF();
			range = is.readShort();
			selfEffect = is.readShort();
			selfEffectDelay = is.readByte();
			targetEffect = is.readShort();
			targetEffectDelay = is.readByte();
    } else { // short record: the steps are one number, at least 1
      byte imgNo = is.readByte();
      steps = "" + (imgNo <= 0 ? 1 : imgNo);
      
      // In a short record, range comes from Unit.defaultFrames for type 1, is a random 25..50 for
      // type 2, and otherwise stays 40; the effect fields stay 0.
      if (type == 1) {
        range = (short) Unit.defaultFrames[frameIndex];
      } else if (type == 2) {
        range = (short) GeneralUtil.randomRange(25, 50);
      }
		}
    
    // A kind-1 record whose id matches the player's itemId is handled as kind 0 from here on.
    if (kind == 1 && id == GameMain.player.itemId) {
      kind = 0;
    }
    
		// Kind 0 with state 1, 2 or 3 stores the key type,index (e.g. "2,7") with an empty value.
		if (kind == 0 && (state == 1 || state == 3 || state == 2)) {
		  GameMain.player.cooldowns.put(type+","+index, "");
		}
		
	}
	
}
