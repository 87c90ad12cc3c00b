package unnamed;

public class MenuItem {
    public byte itemType;
    public String label;
    public byte iconType;
    public byte itemIconIndex;
    public byte itemValue;
    public int itemX;
    public int itemY;
    public byte itemIndex;
    public String itemCommand;
    public String text = "";
    public String[] options;
    public boolean selectable;

    public MenuItem() {
    }

    public MenuItem(int type, String label, String text, String command, int isAttack, int value, int x, int y) {
        this.itemType = (byte) type;
        this.label = text;
        this.text = command;
        this.itemIconIndex = (byte) isAttack;
        this.itemValue = (byte) value;
        this.itemX = x;
        this.itemY = y;
        this.itemCommand = label;
    }

    public MenuItem(int type, String label, String text, String[] options, int iconIndex, int value, int x, int y) {
        this.itemType = (byte) type;
        this.label = text;
        this.options = options;
        this.itemIconIndex = (byte) iconIndex;
        this.itemValue = (byte) value;
        this.itemX = x;
        this.itemY = y;
        this.itemCommand = label;
    }
}
