package unnamed;

public class ItemDrop {
    short itemId;
    byte itemCount;
    byte itemQuality;
    byte itemRandom;

    ItemDrop(short id, byte count, byte quality) {
        this.itemId = id;
        this.itemCount = count;
        this.itemQuality = quality;
        this.itemRandom = (byte) GeneralUtil.randomRange(0, 6);
    }
}
