/*
 * Holds the screen size as read once at interface initialization, and four byte arrays, the last
 * sized to the settings-label count plus one.
 */
package unnamed;

public interface Paintable
{
    public static final int screenWidthConst = GameMain.screenWidth;
    public static final int screenHeightConst = GameMain.screenHeight;
    public static final byte[][] saveSlots = new byte[][]{new byte[0], new byte[0], new byte[0], new byte[UiStrings.settingsOptionLabels.length + 1]};
}
