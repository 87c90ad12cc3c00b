/*
 * Reads one skill's data from the stream in a fixed field order and logs it; the order must match
 * the sender byte for byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class SkillUpdatePacket {
    int skillId;
    byte skillType;
    short iconId;
    short skillCost;
    byte castFrames;
    short skillRange;
    short cooldownMillis;
    String steps;
    short selfEffect;
    byte selfEffectDelay;
    short targetEffect;
    byte targetEffectDelay;
    short cooldownLeft;

    public SkillUpdatePacket(DataInputStream dataInputStream) throws IOException {
        this.skillId = dataInputStream.readInt();
        this.skillType = dataInputStream.readByte();
        // The byte is signed, so the icon id ranges from 272 to 527; a byte of 5 gives 405.
        this.iconId = (short) (dataInputStream.readByte() + 400);
        this.skillCost = dataInputStream.readShort();
        this.castFrames = dataInputStream.readByte();
        this.skillRange = dataInputStream.readShort();
        this.cooldownMillis = dataInputStream.readShort();
        this.steps = dataInputStream.readUTF();
        this.selfEffect = dataInputStream.readShort();
        this.selfEffectDelay = dataInputStream.readByte();
        this.targetEffect = dataInputStream.readShort();
        this.targetEffectDelay = dataInputStream.readByte();
        // cooldownLeft is not on the wire and starts at 0.
        this.cooldownLeft = 0;
        GameMain.log("收到技能更新:  " + this.skillId + "-" + this.skillRange + "- " + this.selfEffect + "=" + this.targetEffect + "- " + this.steps + "," + GameMain.rollCooldown(this.cooldownMillis));
    }
}
