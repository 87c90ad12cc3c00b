/*
 * Screen geometry constants computed from GameMain and GameMenuScreen once, when the interface is
 * first initialized, so later changes to those fields are not reflected. Panel sizes leave a
 * 10-pixel horizontal margin and 118 pixels of height for other parts of the screen.
 */
package unnamed;

public interface ScreenLayout
{
    public static final int SCREEN_WIDTH = GameMain.screenWidth;
    public static final int REGION_HEIGHT = GameMain.screenHeight;
    public static final int MENU_WIDTH = GameMenuScreen.menuWidth;
    public static final int REGION_WIDTH = GameMain.fontHeight + 4;
    public static final int LINE_SPACING = GameMain.fontHeight + 2;
    public static final int INNER_WIDTH = ScreenLayout.SCREEN_WIDTH - 4;
    public static final int CONTENT_HEIGHT = ScreenLayout.REGION_HEIGHT - 118 + 0;
    public static final byte HALF_WIDTH = (byte)(GameMain.screenWidth / 2);
    public static final byte FONT_HEIGHT = GameMain.fontHeight;
    public static final int PANEL_WIDTH = GameMain.screenWidth - 10;
    public static final int PANEL_HEIGHT = ScreenLayout.REGION_HEIGHT - 118;
    /**
     * The shift binds after the subtraction, so this halves the leftover width: (screenWidth -
     * PANEL_WIDTH) >> 1 = 10 >> 1 = 5, centering the panel.
     */
    public static final int PANEL_X = GameMain.screenWidth - ScreenLayout.PANEL_WIDTH >> 1;
    public static final int LIST_WIDTH = ScreenLayout.SCREEN_WIDTH - 20;
}
