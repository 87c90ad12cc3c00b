/*
 * Holds one entry of an option page. PageManager builds type 5 action entries with addAction and
 * type 6 cells with addCell or addDynamicCell, then sets itemIndex, selectable and iconType
 * itself.
 */
package unnamed;

public class MenuItem {
    public byte itemType;
    public String label;
    public byte iconType;
    public byte iconSet;
    public byte iconIndex;
    public int quantity;
    public int actionMask;
    public byte itemIndex;
    public String title;
    public String text = "";
    public String[] options;
    public boolean selectable;

    public MenuItem() {
    }

    /**
     * The narrowing casts keep only the low byte, so a type or icon value of 200 is stored as -56.
     */
    public MenuItem(int type, String title, String label, String text, int iconSet, int iconIndex, int quantity, int actionMask) {
        this.itemType = (byte) type;
        this.label = label;
        this.text = text;
        this.iconSet = (byte) iconSet;
        this.iconIndex = (byte) iconIndex;
        this.quantity = quantity;
        this.actionMask = actionMask;
        this.title = title;
    }

    /**
     * Same as the text form, but it stores options and leaves text at its empty default, which
     * addDynamicCell then replaces with the DYREQ& marker.
     */
    public MenuItem(int type, String title, String label, String[] options, int iconSet, int iconIndex, int quantity, int actionMask) {
        this.itemType = (byte) type;
        this.label = label;
        this.options = options;
        this.iconSet = (byte) iconSet;
        this.iconIndex = (byte) iconIndex;
        this.quantity = quantity;
        this.actionMask = actionMask;
        this.title = title;
    }
}
