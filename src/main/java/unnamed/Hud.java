/*
 * Draws the game's HUD and menu pieces onto GameMain.graphics: tiled panels and bars, icon
 * buttons, digit strings, progress and timer bars, popups, touch slots and text. Text follows one
 * path: drawText hands off to drawTextWithSymbols, which swaps #NNN tags for inline icons and
 * passes each run of text to drawColoredText, which applies |NN palette tags before
 * drawTextAligned renders it. Multi-line helpers read the graphics color back after each line, so
 * a color set by a tag carries into the next line. Layout values and palettes are static and
 * shared by all instances, and every scrolling list advances the same static scrollOffset.
 */
package unnamed;

public class Hud implements CommandHandler, ScreenLayout, AudioConfig, ByteConstants
{
    CharacterMenu menu;
    /**
     * Start line shared by every call to drawScrollingList, so lists drawn in the same frame move
     * and reset this one counter together.
     */
    public static byte scrollOffset;
    public static byte flagU;
    public static byte itemHeight;
    public static byte itemGap;
    public static byte rowGap;
    public static byte rowHeight;
    public static byte bottomMargin;
    public static byte labelOffset;
    public static int panelWidth;
    public static int panelHeight;
    public static int buttonGapX;
    public static int buttonBaseX;
    public static byte buttonHeight;
    public static byte buttonInset;
    public static short iconWidth;
    public static short iconHeight;
    public static byte iconOffset;
    public static short iconBaseY;
    public static byte iconSpacing = 10;
    public static int screenWidth;
    public static int screenHeight;
    public static byte highlightIndex;
    public static final int[][] gradientColors;
    public static final byte[] fontSizes;
    public static int fallbackColor;
    public static int highlightColor;
    /**
     * Looked up through getColorByIndex by the two-digit |NN text tags; slot 0 and any index
     * outside the array give fallbackColor.
     */
    public static int[] colorPalette;
    /**
     * Second-level table for colorOf: each entry is a slot in colorPalette.
     */
    public static final byte[] paletteIndexes;
    /**
     * Value 1 makes drawTextAligned use plain TextUtil.drawText; any other value goes to
     * drawStyledText with this mode, and drawLabel hands it to the styled renderer.
     */
    public static int textRenderMode;
    public static byte textLineHeight;
    /**
     * The order matters: drawCharSymbol cuts image 39 into operatorChars.length equal columns and
     * takes the column at the character's index here.
     */
    public static final char[] operatorChars;
    public static final int[][] cachedTable;
    public static final int[][] cachedGrid;
    public final byte lineSpacing;
    int menuWidth;
    int menuHeight;
    byte visibleRows;
    byte visibleRowsCopy;
    byte columnGap;
    byte borderWidth;
    byte cellPadding;
    int scrollStep;
    public boolean visible;
    public byte selectedIndex;
    
    public void onOpen() {
    }
    
    public void onClose() {
    }
    
    public void onPause() {
    }
    
    public void onResume() {
    }
    
    public void onShow() {
    }
    
    public void onHide() {
    }
    
    public void onEnter() {
    }
    
    public void onExit() {
    }
    
    public void onFocus() {
    }
    
    public void onBlur() {
    }
    
    public void onUpdate() {
    }
    
    public void onRender() {
    }
    
    public void onReset() {
    }
    
    public void onInput(final int n, final int n2, final int n3) {
    }
    
    public void onAction() {
    }
    
    public void onCancel() {
    }
    
    public void onSubmit() {
    }
    
    public void onTouchStart() {
    }
    
    public void onTouchEnd() {
    }
    
    public void onKeyDown() {
    }
    
    public void onKeyUp() {
    }
    
    public void onScroll() {
    }
    
    public void onZoom() {
    }
    
    public void onHover() {
    }
    
    public void onPress() {
    }
    
    public void onRelease() {
    }
    
    public void onDrag(final int n, final int n2) {
    }
    
    public void onDrop() {
    }
    
    public void onFocusGain() {
    }
    
    public void onFocusLoss() {
    }
    
    public void onTimeout() {
    }
    
    public void onRefresh() {
    }
    
    public void onResizeEvent() {
    }
    
    public void onMove() {
    }
    
    public void onAnimate() {
    }
    
    public void onTransition() {
    }
    
    public void onFinish() {
    }
    
    /**
     * Sets the color directly and returns the measured width of s, so a caller can advance x by
     * the result.
     */
    public int drawStringWithFont(final String s, final int n, final int n2, final int n3, final int n4) {
        GameMain.graphics.setColor(n4);
        TextUtil.drawGameText(s, n, n2, n3);
        return TextUtil.measureWidth(s);
    }
    
    /**
     * Draws nothing for a character that is not in operatorChars. Example: with 8 symbols and a
     * 64-pixel-wide image 39, '%' at index 6 is the 8-pixel column starting at x 48.
     */
    public void drawCharSymbol(final char c, final int n, final int n2, final int n3) {
        int i = 0;
    search:
        while (i < Hud.operatorChars.length) {
            if (c == Hud.operatorChars[i]) {
                final Image loadImage = GameMain.loadImage(39);
                final int n4 = loadImage.getWidth() / Hud.operatorChars.length;
                ImageUtil.drawRegion(GameMain.graphics, loadImage, i * n4, 0, n4, loadImage.getHeight(), 0, n, n2, n3);
                break search;
            }
            ++i;
        }
    }
    
    public int measureText(final String s) {
        return 0;
    }
    
    public int measureOptions(final int n, final int n2, final int n3, final String[] array) {
        return 0;
    }
    
    public int measureTextLines(final String s, final String[] array, final int n, final String[] array2) {
        return 0;
    }
    
    /**
     * The fill starts one pixel inside the outer rounded outline and is sized width-1 by height-1;
     * a second rounded outline in a different color is then drawn one pixel further in over the
     * fill's edge.
     */
    public void drawFrame(final int n, final int n2, final int n3, final int n4) {
        GameMain.graphics.setColor(0);
        GameMain.graphics.drawRoundRect(n, n2, n3, n4, 5, 5);
        GameMain.graphics.fillRect(n + 1, n2 + 1, n3 - 1, n4 - 1);
        GameMain.graphics.setColor(15921649);
        GameMain.graphics.drawRoundRect(n + 1, n2 + 1, n3 - 2, n4 - 2, 5, 5);
    }
    
    public void drawFrameEmpty() {
    }
    
    /**
     * A border color of -1 skips the outline; the outline is sized one pixel smaller than the fill
     * in each direction.
     */
    public void fillFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setColor(n5);
        graphics.fillRect(n, n2, n3, n4);
        if (n6 != -1) {
            graphics.setColor(n6);
            graphics.drawRect(n, n2, n3 - 1, n4 - 1);
        }
    }
    
    public void drawStringFrame(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        TextUtil.drawStyledText(GameMain.graphics, s, n, n2, n3, n4, n5);
    }
    
    /**
     * When image 100 fails to load, only the outline is drawn.
     */
    public void drawPanel(final int n, final int n2, final int n3, final int n4) {
        final Image loadImage = GameMain.loadImage(100);
        if (loadImage != null) {
            tileImage(loadImage, n, n2, n3, n4);
        }
        GameMain.graphics.setColor(13420203);
        GameMain.graphics.drawRect(n, n2, n3, n4);
    }
    
    /**
     * Same as drawPanel but tiles image 101 and outlines the area in a different color.
     */
    public void drawPanelAlt(final int n, final int n2, final int n3, final int n4) {
        final Image loadImage = GameMain.loadImage(101);
        if (loadImage != null) {
            tileImage(loadImage, n, n2, n3, n4);
        }
        GameMain.graphics.setColor(-891361065);
        GameMain.graphics.drawRect(n, n2, n3, n4);
    }
    
    /**
     * Walks rows, then columns, stepping by the image size and cutting the last row and column
     * with Math.min so nothing spills past the rectangle. Example: a 50-pixel width with a
     * 16-pixel image draws columns at x 0, 16, 32 and 48, the last only 2 pixels wide.
     */
    public static void tileImage(final Image image, final int n, final int n2, final int n3, final int n4) {
        if (image != null) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            for (int i = n2; i < n2 + n4; i += height) {
                for (int j = n; j < n + n3; j += width) {
                    final int min = Math.min(n + n3 - j, width);
                    final int min2 = Math.min(n2 + n4 - i, height);
                    ImageUtil.drawRegion(GameMain.graphics, image, 0, 0, min, min2, 0, j, i, 20);
                }
            }
        }
    }
    
    /**
     * Draws the cap image at the left, tiles the middle image across i minus two cap widths, then
     * redraws the cap at the right edge with transform value 2. Example: i 100 and a 10-pixel cap
     * tile 80 pixels from n+10 and put the right cap at n+90. Either image being null draws
     * nothing.
     */
    public void drawBar(final int n, final int n2, int i, final Image image, final Image image2) {
        if (image == null || image2 == null) {
            return;
        }
        final int width = image.getWidth();
        final int height = image.getHeight();
        ImageUtil.drawAnchored(GameMain.graphics, image, n, n2, 20);
        tileImageAxis(image2, 0, n + width, n2, i - width * 2, true);
        ImageUtil.drawRegion(GameMain.graphics, image, 0, 0, width, height, 2, n + i - image.getWidth(), n2, 20);
    }
    
    public static void tileImageAxis(final Image image, final int n, final int n2, final int n3, final int n4, final boolean b) {
        tileImageV(GameMain.graphics, image, n, n2, n3, n4, b);
    }
    
    /**
     * With b true, tiles along x from n2 for n4 pixels at fixed y n3, stepping by the image width
     * and cutting the final tile to the remaining length. n is passed to ImageUtil ahead of the
     * position, in the same slot drawBar uses for its value 2.
     */
    public static void tileImageV(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4, final boolean b) {
        if (image == null) {
            return;
        }
        int n5;
        if (b) {
            n5 = image.getWidth();
        }
        else {
            n5 = image.getHeight();
        }
        for (int n6 = n2; n6 < n2 + n4; n6 += n5) {
            if (n6 + n5 > n2 + n4) {
                if (b) {
                    ImageUtil.drawRegion(graphics, image, 0, 0, n2 + n4 - n6, image.getHeight(), n, n6, n3, 20);
                }
                else {
                    ImageUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), n2 + n4 - n6, n, n6, n3, 20);
                }
            }
            else {
                ImageUtil.drawAt(graphics, image, n, n6, n3, 20);
            }
        }
    }
    
    public static void tileImageReversed(final Image image, final int n, final int n2, final int n3, final int n4, final boolean b) {
        tileImageReversedV(GameMain.graphics, image, n, n2, n3, n4, b);
    }
    
    /**
     * Counterpart of tileImageV that steps along y from n3 for n4 pixels at fixed x n2; with b
     * true it advances by the image height and cuts the last tile's height to fit.
     */
    public static void tileImageReversedV(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4, final boolean b) {
        if (image == null) {
            return;
        }
        int n5;
        if (b) {
            n5 = image.getHeight();
        }
        else {
            n5 = image.getWidth();
        }
        for (int n6 = n3; n6 < n3 + n4; n6 += n5) {
            if (n6 + n5 > n3 + n4) {
                if (b) {
                    ImageUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), n3 + n4 - n6, n, n2, n6, 20);
                }
                else {
                    ImageUtil.drawRegion(graphics, image, 0, 0, n3 + n4 - n6, image.getHeight(), n, n2, n6, 20);
                }
            }
            else {
                ImageUtil.drawAt(graphics, image, n, n2, n6, 20);
            }
        }
    }
    
    /**
     * Fits n4 / (fontHeight + 2) rows, draws items from index n5, and returns how many start
     * positions exist, which is 1 when every item fits. Example: fontHeight 12 and n4 70 give 5
     * rows, so 8 items return 1 + 3 = 4.
     */
    public byte drawOptionList(final int n, final int n2, final int n3, final int n4, final String[] array, final int n5, int n6) {
        byte b = 1;
        if (array != null) {
            final int n7 = n4 / (GameMain.fontHeight + 2);
            if (n7 < array.length) {
                b = (byte)(1 + (array.length - n7));
            }
            GameMain.graphics.setColor(n6);
            for (int i = 0; i < n7; ++i) {
                if (i + n5 < array.length) {
                    drawText(array[i + n5], n, n2 + i * (GameMain.fontHeight + 2), n6);
                    // Reads the color back so a |NN tag in one item carries into the next.
                    n6 = GameMain.graphics.getColor();
                }
            }
        }
        return b;
    }
    
    /**
     * Returns the frame width plus a 2-pixel gap so callers can lay icons out in a row, or 0 when
     * the frame is missing.
     */
    public int drawIconCell(final int n, final int n2, final int n3, final int n4, final int n5) {
        final Image frame = GameMain.getFrame(n3, n4);
        ImageUtil.drawAnchored(GameMain.graphics, frame, n, n2, n5);
        return (frame == null) ? 0 : (frame.getWidth() + 2);
    }
    
    public void drawSprite(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.drawIconCell(n, n2, n3, n4, n5);
    }
    
    public int drawIconButton(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        return this.drawIconButtonIndexed(n, n2, n3, n4, n5, b, -1);
    }
    
    /**
     * Shifts the position one pixel right and down, fills the frame's area with n5 unless it is
     * -1, draws the frame, adds frame 40 of set 0 when b is set, and for n6 above 0 plays frame
     * n6-1 of animation 3042 centered on the icon. Returns the width plus 2, or 0 when the frame
     * is missing.
     */
    public int drawIconButtonIndexed(int n, int n2, final int n3, final int n4, final int n5, final boolean b, final int n6) {
        ++n;
        ++n2;
        final Image frame = GameMain.getFrame(n3, n4);
        if (frame == null) {
            return 0;
        }
        final int width = frame.getWidth();
        if (n5 != -1) {
            GameMain.graphics.setColor(n5);
            GameMain.graphics.fillRect(n, n2, frame.getWidth(), frame.getHeight());
        }
        ImageUtil.drawAnchored(GameMain.graphics, frame, n, n2, 20);
        if (b) {
            final Image frame2 = GameMain.getFrame(0, 40);
            ImageUtil.drawAnchored(GameMain.graphics, frame2, n, n2 + width, 36);
        }
        if (n6 > 0) {
            final AnimationSet loadAnimation = GameMain.loadAnimation(3042);
            int n7 = n2;
            // Frames exactly 32 pixels tall move the animation 3 pixels further down.
            if (frame.getHeight() == 32) {
                n7 += 3;
            }
            AnimationLoader.playAt(loadAnimation, n + width / 2, n7 + width, n6 - 1, 0);
        }
        return frame.getWidth() + 2;
    }
    
    /**
     * Resolves anchor n3 into a top-left corner from the text width and a height of fontHeight+4.
     * It then draws a panel 5 pixels wider on each side behind text inset 2 pixels down. Null or
     * empty text draws nothing.
     */
    public void drawTooltip(final int n, final int n2, final String s, final int n3) {
        if (s == null || s.length() < 1) {
            return;
        }
        final int width = TextUtil.measureWidth(s);
        final int n4 = GameMain.fontHeight + 4;
        final int adjustForAnchor = ImageUtil.adjustForAnchor(n, width, n3);
        final int adjustForPivot = ImageUtil.adjustPivot(n2, n4, n3);
        this.drawPanel(adjustForAnchor - 5, adjustForPivot, width + 10, n4);
        this.drawText(s, adjustForAnchor, adjustForPivot + 2, 16777215);
    }
    
    /**
     * Draws n3 as a two-decimal value using the ten equal digit columns of image 41: n3/100, a ','
     * symbol, the remainder zero-padded to two digits, then '%'. Example: 1205 draws 12, ',', 0,
     * 5, '%'.
     */
    public void drawPercent(int n, final int n2, final int n3) {
        final Image loadImage = GameMain.loadImage(41);
        ImageUtil.drawNumber(GameMain.graphics, loadImage, n3 / 100, n, n2, loadImage.getWidth() / 10, 24);
        this.drawCharSymbol(',', n, n2, 20);
        // Moves past the separator; each later drawNumber call returns a width that advances x.
        n += 8;
        if (n3 % 100 < 10) {
            n += ImageUtil.drawNumber(GameMain.graphics, loadImage, 0, n, n2, loadImage.getWidth() / 10, 20);
        }
        n += ImageUtil.drawNumber(GameMain.graphics, loadImage, n3 % 100, n, n2, loadImage.getWidth() / 10, 20);
        this.drawCharSymbol('%', n, n2 - 1, 20);
    }
    
    /**
     * Single-digit values move 2 pixels right; the returned advance is a fixed 12 whatever was
     * drawn.
     */
    int drawDigits(final int n, final int n2, final int n3, final int n4) {
        final Image loadImage = GameMain.loadImage(41);
        if (n3 < 10) {
            ImageUtil.drawNumber(GameMain.graphics, loadImage, n3, n + 2, n2, loadImage.getWidth() / 10, n4);
        }
        else {
            ImageUtil.drawNumber(GameMain.graphics, loadImage, n3, n, n2, loadImage.getWidth() / 10, n4);
        }
        return 12;
    }
    
    /**
     * The line length is 60*n/n2, from 0 to 60 pixels as n goes from 0 to n2, drawn over a dark
     * ellipse 30 pixels left of center and rowHeight+75 above the canvas bottom. An n2 of 0 counts
     * as 1, and any exception while drawing is swallowed. Example: n 30 and n2 120 give a 15-pixel
     * line.
     */
    public void drawTimer(final int n, final int n2) {
        try {
            final int n3 = 60 * n / ((n2 == 0) ? 1 : n2);
            final int n4 = GameMain.screenWidth / 2 - 30;
            final int n5 = GameMain.canvasHeight - Hud.rowHeight - 75;
            GameMain.graphics.setColorRgb(0, 26, 64);
            GameMain.graphics.fillArc(n4 - 1, n5 - 1, 63, 4, 0, 360);
            GameMain.graphics.setColorRgb(9, 171, 246);
            GameMain.graphics.drawLine(n4, n5, n4 + n3, n5);
            GameMain.graphics.setColorRgb(22, 107, 233);
            GameMain.graphics.drawLine(n4, n5 + 1, n4 + n3, n5 + 1);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The fill is n4/n5 of the bar width less 6 pixels of border; n4 equal to n5 takes n3-6
     * directly, and an n5 of 0 becomes 1. Example: width 100 with 25 of 50 fills 25*100/50-6 = 44
     * pixels.
     */
    public void drawProgressBar(final int n, final int n2, int n3, final int n4, int n5, final boolean b) {
        if (n5 == 0) {
            n5 = 1;
        }
        final int n6 = GameMain.fontHeight + 4;
        int n7;
        if (n5 == n4) {
            n7 = n3 - 6;
        }
        else {
            n7 = n4 * n3 / n5 - 6;
        }
        GameMain.graphics.setColor(0);
        GameMain.graphics.fillRect(n + 1, n2 + 1, n3 - 1, n6 - 1);
        GameMain.graphics.setColor(8555646);
        GameMain.graphics.drawRect(n + 1, n2 + 1, n3 - 2, n6 - 2);
        GameMain.graphics.setColor(16777215);
        GameMain.graphics.drawRect(n + 2, n2 + 2, n3 - 4, n6 - 4);
        GameMain.graphics.setColor(1298145);
        GameMain.graphics.fillRect(n + 3, n2 + 3, n7, n6 - 5);
        if (b) {
            this.setDrawColor(16777215);
            // Halving the width turns it into the offset of the bar's center, where the "n4 / n5"
            // label is drawn.
            n3 /= 2;
            this.drawTextCentered(n4 + " / " + n5, n + n3, n2 + 2, 17);
        }
    }
    
    /**
     * The bar spans the screen with an equal margin of n on both sides.
     */
    public void drawProgressBarAuto(final int n, final int n2, final int n3, final int n4, final boolean b) {
        this.drawProgressBar(n, n2, GameMain.screenWidth - n * 2, n3, n4, b);
    }
    
    // "|NN" switches the draw color to palette entry NN
    public static int drawColoredText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        // Starts in color n4; each valid tag draws the text before it in the current color and
        // then switches color, so the three tag characters never appear. Example: "ab|03cd" draws
        // "ab", switches to palette slot 3, then draws "cd".
        graphics.setColor(n4);
        int endIndex = 0;
        int n5 = 0;
        int i = s.indexOf(124);
        // A '|' with fewer than two characters after it ends parsing and is drawn as text.
        while (i != -1 && s.length() > i + 2) {
            int int1;
            try {
                int1 = Integer.parseInt(s.substring(i + 1, i + 3));
            }
            catch (Exception ex) {
                // A '|' not followed by two digits is skipped and stays in the drawn text.
                i = s.indexOf(124, i + 1);
                continue;
            }
            if (i > endIndex) {
                n5 += drawTextAligned(graphics, s.substring(endIndex, i), n + n5, n2, n3);
            }
            graphics.setColor(getColorByIndex(int1));
            endIndex = i + 3;
            i = s.indexOf(124, i + 3);
        }
        drawTextAligned(graphics, (endIndex > 0) ? s.substring(endIndex) : s, n + n5, n2, n3);
        // The returned width is that of the whole string, tag characters included.
        return TextUtil.measureWidth(s);
    }
    
    /**
     * Wraps s to the screen width less n on each side, then shows it as a scrolling list with line
     * height n3, n4 visible lines and color n5.
     */
    public int drawTextIn(final String s, int n, final int n2, final int n3, final int n4, final int n5) {
        return drawScrollingList(TextUtil.split(s, GameMain.screenWidth - n * 2), n, n2, n3, n4, n5);
    }
    
    /**
     * With a styled renderer, a leading '#' and three digits become an icon 20 pixels left of the
     * text, the first digit picking the set and the next two the frame, and the text moves 6
     * pixels right. Example: "#105Go" shows frame 5 of set 1, then "Go". Without one, plain text
     * is placed by anchor n3.
     */
    public void drawLabel(String substring, int n, final int n2, final int n3, final int n4) {
        if (GameMain.instance.styledRenderer != null) {
            if (substring.startsWith("#")) {
                substring = substring.substring(1);
                this.drawIconCell(n - 20, n2, Integer.parseInt(substring.substring(0, 1)), Integer.parseInt(substring.substring(1, 3)), 36);
                substring = substring.substring(3);
                n += 6;
            }
            GameMain.instance.styledRenderer.drawString(GameMain.graphics, substring, n, n2, n4, Hud.textRenderMode, n3);
        }
        else {
            this.drawText(substring, ImageUtil.adjustForAnchor(n, TextUtil.measureWidth(substring), n3), ImageUtil.adjustPivot(n2, GameMain.fontHeight, n3), n4);
        }
    }
    
    /**
     * Draws image 34 one pixel left of the given point.
     */
    public void drawCursor(final int n, final int n2) {
        final Image loadImage = GameMain.loadImage(34);
        ImageUtil.drawAnchored(GameMain.graphics, loadImage, n - 1, n2, 20);
    }
    
    /**
     * Wraps to the canvas width less n on each side and scrolls with fontHeight line spacing.
     */
    public static int drawWrappedText(final String s, final int n, final int n2, final int n3, final int n4) {
        return drawListItems(TextUtil.split(s, GameMain.canvasWidth - n * 2), n, n2, n3, n4);
    }
    
    public void drawAll() {
    }
    
    /**
     * Draws the slot image 2 pixels above n2 and overlays symbol c near its center, shifted left
     * by the image width plus 2 for anchors 40 and 24. A c of '\0' skips the symbol. A hit on the
     * slot's bounds sets touchKey, with '*' and '#' mapped to their own codes first and the n4
     * value of 2 or 0 deciding otherwise.
     */
    public void drawSlot(final int n, final int n2, final int n3, final int n4, final Image image, final char c) {
        final int n5 = n2 - 2;
        ImageUtil.drawAt(GameMain.graphics, image, n4, n, n5, n3);
        if (c != '\0') {
            int n6 = n + image.getWidth() / 2;
            final int n7 = n5 + image.getHeight() / 2 + 1;
            if (n3 == 40 || n3 == 24) {
                n6 -= image.getWidth() + 2;
            }
            this.drawCharSymbol(c, (n4 == 2) ? (n6 + 2) : n6, n7, 3);
        }
        if (GameMain.hitTest(ImageUtil.adjustForAnchor(n, image.getWidth(), n3), ImageUtil.adjustPivot(n5, image.getHeight(), n3), image.getWidth(), image.getHeight())) {
            if (c == '*') {
                GameMain.touchKey = 2048;
            }
            else if (c == '#') {
                GameMain.touchKey = 4096;
            }
            else if (n4 == 2) {
                GameMain.touchKey = 32768;
            }
            else if (n4 == 0) {
                GameMain.touchKey = 65536;
            }
        }
    }
    
    public void drawHighlight(final int n, final int n2, final int n3, final int n4, final boolean b) {
    }
    
    public int drawTextCentered(final String s, final int n, final int n2, final int n3) {
        return drawTextAligned(GameMain.graphics, s, n, n2, n3);
    }
    
    public int measureAndDraw(final String s, final int n, final int n2, final int n3, final int n4) {
        return drawColoredText(GameMain.graphics, s, n, n2, n3, n4);
    }
    
    /**
     * Uses the font height as the line spacing.
     */
    public static int drawListItems(final String[] array, final int n, final int n2, final int n3, final int n4) {
        return drawScrollingList(array, n, n2, GameMain.fontHeight, n3, n4);
    }
    
    // Shows up to n4 lines and advances the start line every 20 frames when the list is longer
    public static int drawScrollingList(final String[] array, final int n, final int n2, final int n3, final int n4, int n5) {
        if (Hud.scrollOffset + n4 > array.length) {
            Hud.scrollOffset = 0;
        }
        // Advances one line every 20 frames, and only when the list has more lines than fit.
        if (array.length > n4 && GameMain.frameCounter % 20 == 19) {
            ++Hud.scrollOffset;
        }
        setDrawColor(n5);
        for (int i = 0; i < n4; ++i) {
            if (Hud.scrollOffset + i < array.length) {
                drawText(array[Hud.scrollOffset + i], n, n2 + i * n3, n5);
                n5 = GameMain.graphics.getColor();
            }
        }
        // Returns the number of rows the window holds, capped at n4.
        return Math.min(array.length, n4);
    }
    
    public void drawStringWithFontUnused(final int n, final int n2, final int n3, final int n4) {
    }
    
    public void reset() {
    }
    
    /**
     * All HUD text goes through here, so #NNN icons and |NN colors work wherever this is used.
     */
    public static void drawText(final String s, final int n, final int n2, final int n3) {
        drawTextWithSymbols(GameMain.graphics, s, n, n2, n3);
    }
    
    public void drawText(final int n, final int n2, final String s, final int n3) {
        drawText(s, n, n2, n3);
    }
    
    public void flush() {
    }
    
    // "#NNN" draws the inline icon of set NNN / 100, frame NNN % 100
    public static void drawTextWithSymbols(final Graphics graphics, final String s, final int n, final int n2, int n3) {
        if (s == null) {
            return;
        }
        // endIndex marks where undrawn text begins and n4 is the running x offset from n.
        int endIndex = 0;
        int n4 = 0;
        int i = s.indexOf('#');
        // A tag needs '#' plus three characters. When parsing fails or no frame exists, the '#'
        // stays as ordinary text and the search resumes one character later. Example: "a#203b"
        // draws "a", frame 3 of set 2, then "b".
        while (i != -1 && i + 4 <= s.length()) {
            if (i >= endIndex) {
                Image frame;
                try {
                    final int int1 = Integer.parseInt(s.substring(i + 1, i + 4));
                    frame = GameMain.getFrame(int1 / 100, int1 % 100);
                    if (frame == null) {
                        i = s.indexOf('#', i + 1);
                        continue;
                    }
                }
                catch (Exception ex) {
                    i = s.indexOf('#', i + 1);
                    continue;
                }
                // Text before the tag goes through drawColoredText, so its |NN tags still apply,
                // and the color it finishes with carries into the next run.
                n4 += drawColoredText(graphics, s.substring(endIndex, i), n + n4, n2, 20, n3);
                n3 = graphics.getColor();
                if (frame != null) {
                    // Centers the icon on the font height. Example: fontHeight 14 and a 10-pixel
                    // icon draw it 2 pixels down.
                    ImageUtil.drawAnchored(graphics, frame, n + n4, n2 + (GameMain.fontHeight - frame.getHeight()) / 2, 20);
                    n4 += frame.getWidth() + 1;
                }
            }
            endIndex = i + 4;
            i = s.indexOf('#', i + 4);
        }
        drawColoredText(graphics, (endIndex > 0) ? s.substring(endIndex) : s, n + n4, n2, 20, n3);
    }
    
    /**
     * With native text support, uses ImageUtil.renderText. Otherwise it switches on offscreen
     * drawing and paints the text into a new image, as wide as the measured text and one font
     * height tall, over a solid background.
     */
    public static Image createTextImage(final String s) {
        Image image;
        if (GameMain.isNativeTextSupported()) {
            image = ImageUtil.renderText(s, 16777214, 1776411);
        }
        else {
            GameMain.setOffscreenDrawing(true);
            final int measureWidth = TextUtil.measureWidth(s);
            final byte n = GameMain.fontHeight;
            image = Image.create(measureWidth, n);
            final Graphics graphics = image.getGraphics();
            graphics.setColor(8090721);
            graphics.fillRect(0, 0, measureWidth, n);
            if (GameMain.instance.styledRenderer != null) {
                GameMain.instance.styledRenderer.drawChars(graphics, s.toCharArray(), 0, 0, 16777214, 1776411, 20, false);
            }
            else {
                TextUtil.drawOutlinedText(graphics, s, 0, 0, 16777215, 0, 20);
            }
        }
        return image;
    }
    
    /**
     * Index 0, negatives and anything past the palette all give fallbackColor.
     */
    public static int getColorByIndex(final int n) {
        return (n >= Hud.colorPalette.length || n <= 0) ? Hud.fallbackColor : Hud.colorPalette[n];
    }
    
    /**
     * Two-level lookup: n picks a slot from paletteIndexes, which then picks the color. Example: n
     * 2 reads slot 4. n must be 0 to 6.
     */
    public static int colorOf(final int n) {
        return getColorByIndex(Hud.paletteIndexes[n]);
    }
    
    public static void setDrawColor(final int n) {
        GameMain.graphics.setColor(n);
    }
    
    /**
     * Reads the color of a leading |NN tag, or palette slot 11 when the string has none.
     */
    public static int tagColor(final String s) {
        return getColorByIndex(s.startsWith("|") ? Integer.parseInt(s.substring(1, 3)) : 11);
    }
    
    /**
     * Builds the tag drawColoredText parses, zero-padding single digits: 5 gives "|05".
     */
    public static String formatTag(final int n) {
        return "|" + ((n < 10) ? "0" : "") + n;
    }
    
    /**
     * Non-scrolling counterpart of drawScrollingList: draws at most n4 lines from the start,
     * carries each line's final color into the next, and returns the count drawn.
     */
    public static int drawTextLines(final String[] array, final int n, final int n2, final int n3, final int n4, int n5) {
        setDrawColor(n5);
        for (int i = 0; i < n4 && i < array.length; ++i) {
            drawText(array[i], n, n2 + i * n3, n5);
            n5 = GameMain.graphics.getColor();
        }
        return Math.min(array.length, n4);
    }
    
    public static int drawTextAligned(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        if (Hud.textRenderMode != 1) {
            graphics.getColor();
            TextUtil.drawStyledText(graphics, s, n, n2, graphics.getColor(), Hud.textRenderMode, n3);
        }
        else {
            TextUtil.drawText(graphics, s, n, n2, n3);
        }
        return TextUtil.measureWidth(s);
    }
    
    public void onLayoutChanged(final boolean b, final int n, final int n2, final int n3) {
    }
    
    static {
        // Fields that read GameMain (button positions, icon base, screen size, line height) are
        // captured once, when Hud is first initialized.
        Hud.scrollOffset = 0;
        Hud.flagU = 0;
        Hud.itemHeight = 25;
        Hud.itemGap = 25;
        Hud.rowGap = 25;
        Hud.rowHeight = 26;
        Hud.bottomMargin = 18;
        Hud.labelOffset = 13;
        Hud.panelWidth = 40;
        Hud.panelHeight = 30;
        Hud.buttonGapX = GameMain.canvasWidth - 46;
        Hud.buttonBaseX = GameMain.canvasWidth;
        Hud.buttonHeight = 30;
        Hud.buttonInset = 5;
        Hud.iconWidth = 40;
        Hud.iconHeight = 50;
        Hud.iconOffset = 0;
        Hud.iconBaseY = (short)(GameMain.canvasWidth - 81);
        Hud.screenWidth = GameMain.screenWidth;
        Hud.screenHeight = GameMain.screenHeight;
        Hud.highlightIndex = 0;
        gradientColors = new int[][] { { 15899236, 16001291 }, { 6610431, 1934820 }, { 15787865, 15967751 } };
        fontSizes = new byte[] { 11, 3, 2, 9, 6, 4, 8 };
        Hud.fallbackColor = 0;
        Hud.highlightColor = 11208197;
        // Slot 0 copies fallbackColor, so fallbackColor must be assigned before this line.
        Hud.colorPalette = new int[] { Hud.fallbackColor, 16740864, 1877247, 16776960, 640000, 12189951, 16693504, 16101403, 0, 9868950, 16720596, 16777214, 16711778, 16732438, 2695703, 3419426, 14614272, 16711680 };
        paletteIndexes = new byte[] { 9, 9, 4, 2, 5, 1, 12 };
        Hud.textRenderMode = 1;
        // Same row pitch that drawOptionList uses.
        Hud.textLineHeight = (byte)(GameMain.fontHeight + 2);
        operatorChars = new char[] { '+', '-', '*', '#', '/', ',', '%', ':' };
        cachedTable = null;
        cachedGrid = null;
    }
    
    public Hud() {
        this.lineSpacing = 18;
        this.menuWidth = 60;
        this.menuHeight = 60;
        this.visibleRows = 8;
        // Copies the value assigned just above, so it must follow that line.
        this.visibleRowsCopy = this.visibleRows;
        this.columnGap = 3;
        this.borderWidth = 2;
        this.cellPadding = 2;
        this.scrollStep = 4;
        this.visible = true;
        this.selectedIndex = 0;
    }
    
    public void drawEntry(final Graphics graphics, final Actor actor, final String s, final int n) {
    }
    
    public void addActor(final Actor actor) {
    }
    
    public void setActorValue(final Actor actor, final int n) {
    }
    
    public void moveActor(final Actor actor, final int n, final int n2) {
    }
    
    public void showActorText(final Actor actor, final String s) {
    }
    
    public void setActorFlags(final Actor actor, final boolean b, final boolean b2) {
    }
    
    public void removeActor(final Actor actor) {
    }
    
    public void selectActor(final Actor actor) {
    }
    
    public void updateActor(final Actor actor) {
    }
    
    public void showActor(final Actor actor) {
    }
    
    public void hideActor(final Actor actor) {
    }
    
    public void setCursor(final int n, final int n2, final boolean b) {
    }
    
    /**
     * Sizes the panel to the widest item plus 10 and to one font height per item plus 6. It
     * centers the panel on n, clamped to the screen edges, and places it above n2.
     */
    public void drawPopupMenu(final Graphics graphics, final String[] array, final int n, final int n2, final int n3) {
        if (array == null) {
            return;
        }
        int n4 = TextUtil.measureWidth(array[0]) + 10;
        for (int i = 0; i < array.length; ++i) {
            if (n4 < TextUtil.measureWidth(array[i]) + 10) {
                n4 = TextUtil.measureWidth(array[i]) + 10;
            }
        }
        final int n5 = array.length * GameMain.fontHeight + 6;
        int n6 = n - n4 / 2;
        if (n6 + n4 > GameMain.screenWidth) {
            n6 = GameMain.screenWidth - n4;
        }
        else if (n6 < 0) {
            n6 = 0;
        }
        int n7 = n2 - n5;
        if (n7 < 0) {
            // When the panel would start above 0, it moves below the point instead, to n2 plus
            // bottomMargin. Example: n2 10, height 42 and margin 18 give y 28.
            n7 += Hud.bottomMargin + n5;
        }
        this.drawPanel(n6, n7, n4, n5);
        for (int j = 0; j < array.length; ++j) {
            // A color of -1 routes through drawText; any other color is set directly by
            // drawStringWithFont.
            if (n3 == -1) {
                this.drawText(array[j], n6 + 5, n7 + 2 + GameMain.fontHeight * j, n3);
            }
            else {
                this.drawStringWithFont(array[j], n6 + 5, n7 + 2 + GameMain.fontHeight * j, 20, n3);
            }
        }
    }
    
    public void drawStatusNone(final String s, final String s2) {
    }
    
    public void drawAll(final Graphics graphics) {
    }
    
    public void setVisible(final boolean visible) {
    }
    
    /**
     * Converts the view's top-left world position to tiles and returns its row-major map index,
     * column plus row times mapColumns. Example: 32-pixel tiles at x 100 and y 70 with 20 columns
     * give 3 + 2*20 = 43.
     */
    public int gridCellCount() {
        return (GameMain.cameraX + Const.viewOffsetX) / AudioConfig.TILE_SIZE + (GameMain.cameraY + Const.viewOffsetY) / AudioConfig.TILE_SIZE * GameMain.mapData.mapColumns;
    }
}
