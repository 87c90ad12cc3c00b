package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class SkillUpdatePacket {
    int skillId;
    byte skillType;
    short skillLevel;
    short skillCost;
    byte skillSlot;
    short skillRange;
    short skillDamage;
    String skillName;
    short skillCooldown;
    byte skillFlags;
    short skillDuration;
    byte skillTarget;
    short skillExp;

    public SkillUpdatePacket(DataInputStream dataInputStream) throws IOException {
        this.skillId = dataInputStream.readInt();
        this.skillType = dataInputStream.readByte();
        this.skillLevel = (short) (dataInputStream.readByte() + 400);
        this.skillCost = dataInputStream.readShort();
        this.skillSlot = dataInputStream.readByte();
        this.skillRange = dataInputStream.readShort();
        this.skillDamage = dataInputStream.readShort();
        this.skillName = dataInputStream.readUTF();
        this.skillCooldown = dataInputStream.readShort();
        this.skillFlags = dataInputStream.readByte();
        this.skillDuration = dataInputStream.readShort();
        this.skillTarget = dataInputStream.readByte();
        this.skillExp = 0;
        GameMain.log("收到技能更新:  " + this.skillId + "-" + this.skillRange + "- " + this.skillCooldown + "=" + this.skillDuration + "- " + this.skillName + "," + (int) GameMain.rollCooldown(this.skillDamage));
    }
}
