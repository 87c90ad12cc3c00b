/*
 * Fixed layout sizes, of which drawDialog reads portraitWidth and iconWidth, plus one mutable
 * static scroll position.
 */
package unnamed;

public class LayoutMetrics
{
    public static final int sideMargin = 20;
    public static final int iconWidth = 30;
    public static final int portraitWidth = 50;
    public static int scrollPosition;
}
