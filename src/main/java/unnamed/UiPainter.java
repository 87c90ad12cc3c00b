/*
 * Draws every server page in immediate mode on GameMain.graphics and handles taps in the same
 * pass. Each page method starts with drawPage, which returns the first free y below the title or
 * tab strip, lays its content out downward and ends with the soft keys. drawRow and drawCell
 * return GameMain.hitTest for their area. Their callers copy the tapped position into the
 * OptionMenu's cursor or selection fields and set GameMain.pendingAction. Row heights come from
 * rowHeight(s, n), which wraps each '&' column exactly as drawRow does. Text measuring and
 * wrapping go through two static caches shared by all instances.
 */
package unnamed;

import java.util.Vector;

// Paints the server pages (OptionMenu) plainly: a panel, a title, rows with the selected one highlighted
public class UiPainter extends Hud
{
    public static int textColor;
    public static int backColor;
    public static int titleColor;
    public static int cursorColor;
    public static int selectColor;
    /**
     * The number of item cells in a grid row; cellSize, drawGrid and drawInventory all divide the
     * width by it.
     */
    public int columns;
    /**
     * wrapped is keyed by width and text, widths by text alone. Once either grows past 500 entries
     * it is emptied outright rather than evicting single entries.
     */
    static java.util.Hashtable wrapped = new java.util.Hashtable();
    static java.util.Hashtable widths = new java.util.Hashtable();
    
    static {
        UiPainter.textColor = 16777215;
        UiPainter.backColor = 4614540;
        UiPainter.titleColor = 2308175;
        UiPainter.cursorColor = 16776960;
        UiPainter.selectColor = 7114416;
    }
    
    public UiPainter() {
        this.columns = 6;
    }
    
    public static void drawText(final String s, final int n, final int n2, final int n3) {
        // Only s, n and n2 are passed on, so the text is drawn in textColor whatever n3 holds.
        Hud.drawText(s, n, n2, UiPainter.textColor);
    }
    
    public int rowHeight() {
        // The base line height; title bar, rows, soft-key zones and dialog boxes are all measured
        // in it.
        return GameMain.fontHeight + 4;
    }
    
    // the width of a text as drawn: TextUtil measures in DEFAULT_SPEC's size, the text is drawn in the default font's
    public static int textWidth(final String s) {
        // it also cuts each character's width down to whole pixels: half a pixel more a character
        Integer n = (Integer)UiPainter.widths.get(s);
        if (n == null) {
            if (UiPainter.widths.size() > 500) {
                UiPainter.widths.clear();
            }
            // For example, a text measured at 100 with 10 characters, a default font size of 16
            // and a spec size of 20 gives (100 + 5) * 16 / 20 = 84.
            n = new Integer((TextUtil.measureWidth(s) + s.length() / 2) * GameMain.defaultFont.getSize() / DefaultSpecs.DEFAULT_SPEC.getSize());
            UiPainter.widths.put(s, n);
        }
        return n.intValue();
    }
    
    // the lines of a text in this width: "/n" breaks it, and words are cut only when one alone is wider
    public static String[] wrapWords(final String s, final int n) {
        // measuring is slow and each frame asks again for the same texts: keep the answers
        final String key = n + "@" + s;
        String[] array = (String[])UiPainter.wrapped.get(key);
        if (array != null) {
            return array;
        }
        if (UiPainter.wrapped.size() > 500) {
            UiPainter.wrapped.clear();
        }
        final Vector vector = new Vector();
        // An explicit break is the two characters '/' and 'n', not a newline.
        final String[] split = TextUtil.split(s, "/n");
        for (int i = 0; i < split.length; ++i) {
            if (textWidth(split[i]) <= n) {
                vector.addElement(split[i]);
                continue;
            }
            String line = "";
            final String[] words = TextUtil.split(split[i], " ");
            for (int j = 0; j < words.length; ++j) {
                // Words are added greedily. For example, at width 50, where "aa bb" measures 45
                // and "aa bb cc" measures 70, the line "aa bb" is emitted and "cc" starts the next
                // line.
                final String joined = line.equals("") ? words[j] : (line + " " + words[j]);
                if (!line.equals("") && textWidth(joined) > n) {
                    vector.addElement(line);
                    line = words[j];
                }
                else {
                    line = joined;
                }
                // A single word wider than n is cut by TextUtil.split, with the width converted
                // back into DEFAULT_SPEC units, the inverse of textWidth's scaling. All pieces but
                // the last become finished lines, and the last keeps collecting words.
                if (textWidth(line) > n) {
                    final String[] pieces = TextUtil.split(line, n * DefaultSpecs.DEFAULT_SPEC.getSize() / GameMain.defaultFont.getSize());
                    for (int k = 0; k < pieces.length - 1; ++k) {
                        vector.addElement(pieces[k]);
                    }
                    line = pieces[pieces.length - 1];
                }
            }
            vector.addElement(line);
        }
        // At least one line is always returned, so drawCell's division by the line count never
        // meets zero.
        if (vector.isEmpty()) {
            vector.addElement("");
        }
        array = new String[vector.size()];
        vector.copyInto(array);
        UiPainter.wrapped.put(key, array);
        return array;
    }
    
    // the height of a row: as many lines as its tallest '&' column takes
    public int rowHeight(final String s, final int n) {
        // Column widths match drawRow's text width of n / columns - 6. For example, n = 200 with
        // "a&b" gives two columns 94 wide; if b wraps to 3 lines, the row is 3 * rowHeight() tall.
        final String[] split = TextUtil.split(s, "&");
        int max = 1;
        for (int i = 0; i < split.length; ++i) {
            max = Math.max(max, wrapWords(split[i], n / split.length - 6).length);
        }
        return max * this.rowHeight();
    }
    
    public int cellSize() {
        // For example, a screen 240 wide gives (240 - 12) / 6 = 38.
        return (GameMain.screenWidth - 12) / this.columns;
    }
    
    public void drawStringRight(final String s, final int n, final int n2, final int n3, final int n4) {
        // The last argument is not passed on; the text is drawn in textColor.
        this.measureAndDraw(s, n, n2, n3, UiPainter.textColor);
    }
    
    public void drawPanel(final int n, final int n2, final int n3, final int n4, final boolean b) {
        // The flag b is not used, so every panel gets the same two colors.
        this.fillFrame(GameMain.graphics, n, n2, n3, n4, UiPainter.backColor, 13420203);
    }
    
    public int drawString(final String s, final int n, final int n2, final int n3, final int n4) {
        return this.measureAndDraw(s, n, n2, n3, n4);
    }
    
    public void drawCursor(final int n, final int n2, final int n3) {
        GameMain.graphics.setColor(UiPainter.cursorColor);
        GameMain.graphics.drawRect(n, n2, n3, GameMain.fontHeight + 1);
    }
    
    public void drawCounter(final int n, final int n2, final int n3, final int n4, final boolean b) {
        // Draws "used/total", for example "5/30"; b is not used.
        this.drawStringWithFont(n3 + "/" + n4, n, n2, 20, UiPainter.textColor);
    }
    
    // full-screen background and title bar; returns the first y below them
    public int drawScreen(final String s) {
        final Graphics graphics = GameMain.graphics;
        // Resets any clip left by earlier drawing, so the background covers the whole screen.
        graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        this.fillFrame(graphics, 0, 0, GameMain.screenWidth, GameMain.screenHeight, UiPainter.backColor, -1);
        this.fillFrame(graphics, 0, 0, GameMain.screenWidth, this.rowHeight(), UiPainter.titleColor, -1);
        if (s != null) {
            this.measureAndDraw(s, GameMain.screenWidth / 2, 2, 17, UiPainter.textColor);
        }
        // One rowHeight for the title bar, plus a gap of 2.
        return this.rowHeight() + 2;
    }
    
    // one list row, highlighted when selected; true when the row is tapped
    public boolean drawRow(final String s, final int n, final int n2, final int n3, final boolean b) {
        // This is the same height rowHeight(s, n3) gives callers, so the highlight, the text and
        // the tap area agree with their layout.
        final int rowHeight = this.rowHeight(s, n3);
        if (b) {
            this.fillFrame(GameMain.graphics, n, n2, n3, rowHeight, UiPainter.selectColor, UiPainter.cursorColor);
        }
        final String[] split = TextUtil.split(s, "&");
        for (int i = 0; i < split.length; ++i) {
            // each column is clipped to its width, so a long cell does not run over the next one
            GameMain.graphics.setClip(n + i * n3 / split.length, n2, n3 / split.length - 2, rowHeight);
            final String[] lines = wrapWords(split[i], n3 / split.length - 6);
            for (int j = 0; j < lines.length; ++j) {
                // Lines are rowHeight() apart, inset 3 from the column's left edge and 2 from the
                // row's top.
                Hud.drawText(lines[j], n + 3 + i * n3 / split.length, n2 + 2 + j * this.rowHeight(), UiPainter.textColor);
            }
        }
        // Restores the full-screen clip, so later drawing is not cut to the last column.
        GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // The tap test covers the whole row, not single columns.
        return GameMain.hitTest(n, n2, n3, rowHeight);
    }
    
    public int drawLines(final String[] array, final int n, final int n2, final int n3, final int n4) {
        final int rowHeight = this.rowHeight();
        int i;
        // Draws at most n4 lines from index n3 and stops early at the end of the array. For
        // example, 10 lines from index 8 with n4 = 5 draws 2 and returns n2 + 2 * rowHeight.
        for (i = 0; i < n4 && n3 + i < array.length; ++i) {
            Hud.drawText(array[n3 + i], n, n2 + i * rowHeight, UiPainter.textColor);
        }
        return n2 + i * rowHeight;
    }
    
    // one grid cell: frame, icon and count of the item
    public boolean drawCell(final MenuItem menuItem, final int n, final int n2, final boolean b) {
        return this.drawCell(menuItem, n, n2, this.cellSize(), b);
    }
    
    // a cell n3 wide and cellSize high
    public boolean drawCell(final MenuItem menuItem, final int n, final int n2, final int n3, final boolean b) {
        final int cellSize = this.cellSize();
        // The frame is 2 smaller than the slot each way, which leaves a gap between neighbouring
        // cells.
        this.fillFrame(GameMain.graphics, n, n2, n3 - 2, cellSize - 2, b ? UiPainter.selectColor : UiPainter.titleColor, b ? UiPainter.cursorColor : 13420203);
        if (menuItem != null && !menuItem.label.equals("") && menuItem.iconSet == 0 && menuItem.iconIndex == 0) {
            // a button with no icon (icon 0 of set 0) shows its word
            final String[] wrapWords = wrapWords(menuItem.label, n3 - 6);
            // Line spacing shrinks below fontHeight when the lines would not fit: in a cell 38
            // high, three lines get min(fontHeight, 34 / 3 = 11) each.
            final int min = Math.min(GameMain.fontHeight, (cellSize - 4) / wrapWords.length);
            for (int i = 0; i < wrapWords.length; ++i) {
                // The block of lines is centred vertically inside the frame.
                this.drawStringWithFont(wrapWords[i], n + n3 / 2 - 1, n2 + (cellSize - 2 - wrapWords.length * min) / 2 + i * min, 17, UiPainter.textColor);
            }
        }
        else if (menuItem != null && !menuItem.label.equals("")) {
            // Icon cells show a quantity only when it is above 1. A null item or an empty label
            // leaves just the frame.
            this.drawIconCell(n + n3 / 2 - 1, n2 + cellSize / 2 - 1, menuItem.iconSet, menuItem.iconIndex, 3);
            if (menuItem.quantity > 1) {
                this.drawStringWithFont("" + menuItem.quantity, n + n3 - 3, n2 + cellSize - 3, 40, UiPainter.textColor);
            }
        }
        return GameMain.hitTest(n, n2, n3 - 2, cellSize - 2);
    }
    
    public void setSoftKeys(final String s, final String s2) {
        // Labels sit 2 above the bottom edge. The tap zones are the left and right thirds of the
        // screen over the bottom two row heights, and each exists only while its label is
        // non-null.
        final int n = GameMain.screenHeight - 2;
        final int n2 = this.rowHeight() * 2;
        if (s != null) {
            this.drawStringFrame(s, 3, n, 16777215, 0, 36);
            if (GameMain.hitTest(0, GameMain.screenHeight - n2, GameMain.screenWidth / 3, n2)) {
                GameMain.pendingAction = 262144;
            }
        }
        if (s2 != null) {
            this.drawStringFrame(s2, GameMain.screenWidth - 3, n, 16777215, 0, 40);
            if (GameMain.hitTest(GameMain.screenWidth * 2 / 3, GameMain.screenHeight - n2, GameMain.screenWidth / 3, n2)) {
                GameMain.pendingAction = 524288;
            }
        }
    }
    
    // title bar, which on tabbed pages is the tab strip, the page's own title highlighted (a tap picks the tab by its digit key)
    int drawPage(final OptionMenu optionMenu) {
        final PageManager screen = optionMenu.pageManager;
        // Tabs are drawn only when pageType is 1 and there is more than one page; otherwise this
        // is a plain title bar.
        if (screen.pageType == 1 && screen.pages.size() > 1) {
            this.drawScreen(null);
            final int n = GameMain.screenWidth / screen.pages.size();
            // The strip is as tall as the tallest tab title wrapped to its tab width, and at least
            // one rowHeight.
            int max = this.rowHeight();
            for (int i = 0; i < screen.pages.size(); ++i) {
                max = Math.max(max, this.rowHeight(((OptionMenu)screen.pages.elementAt(i)).title, n));
            }
            for (int i = 0; i < screen.pages.size(); ++i) {
                final String itemCommand = ((OptionMenu)screen.pages.elementAt(i)).title;
                GameMain.graphics.setClip(i * n, 0, n, max);
                this.fillFrame(GameMain.graphics, i * n, 0, n, max, UiPainter.titleColor, 13420203);
                // drawRow restores the full-screen clip itself. A tap on tab i sets digitKeys[i]
                // as the pending action.
                if (this.drawRow(itemCommand, i * n, 0, n, i == screen.currentPageIndex)) {
                    GameMain.pendingAction = GameMain.digitKeys[i];
                }
            }
            GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            return max + 2;
        }
        return this.drawScreen(optionMenu.title);
    }
    
    // rows of cells from the top y down to the soft keys, scrolled to keep cursorRow visible
    void drawList(final OptionMenu optionMenu, final int n) {
        final int n2 = GameMain.screenHeight - this.rowHeight();
        final int n3 = GameMain.screenWidth - 8;
        // a row may take several lines: start at the first row from which the cursor's row still fits
        int max = Math.max(0, Math.min(optionMenu.cursorRow, optionMenu.cells.size() - 1));
        int y = n;
        // Walks up from the cursor's row while the row above would still end within n2. For
        // example, with top 40, bottom 300 and rows 30 high, cursor 10 starts the list at row 3:
        // rows 3 to 10 end at 280, and row 2 would reach 310.
        while (max > 0) {
            y += this.rowHeight(((MenuItem)optionMenu.cells.elementAt(max)).label, n3);
            if (y + this.rowHeight(((MenuItem)optionMenu.cells.elementAt(max - 1)).label, n3) > n2) {
                break;
            }
            --max;
        }
        y = n;
        for (int i = max; i < optionMenu.cells.size(); ++i) {
            final MenuItem menuItem = (MenuItem)optionMenu.cells.elementAt(i);
            final int rowHeight = this.rowHeight(menuItem.label, n3);
            // The first row is drawn even when it alone overflows the space.
            if (y + rowHeight > n2 && i > max) {
                break;
            }
            // Taps select a row only while no popup is open.
            if (this.drawRow(menuItem.label, 4, y, n3, i == optionMenu.cursorRow) && !optionMenu.popupOpen) {
                optionMenu.cursorRow = (byte)i;
                GameMain.pendingAction = 131072;
            }
            y += rowHeight;
        }
    }
    
    public void drawFrame(final Graphics graphics, final OptionMenu optionMenu, final String s, final int n) {
        int page = this.drawPage(optionMenu);
        if (!s.equals("")) {
            Hud.drawText(s, 4, page, UiPainter.textColor);
            page += this.rowHeight();
        }
        if (optionMenu.subLabels != null) {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < optionMenu.subLabels.length; ++i) {
                // The subLabels are joined with '&' into one header row, one column per label.
                sb.append((i > 0) ? "&" : "").append(optionMenu.subLabels[i]);
            }
            // When n is lower than the title and text, the header sits just above n, and the list
            // then starts at the lower of the two.
            this.drawRow(sb.toString(), 4, Math.max(page, n - this.rowHeight()), GameMain.screenWidth - 8, false);
            page += this.rowHeight();
        }
        this.drawList(optionMenu, Math.max(page, n));
        if (optionMenu.itemType != 17) {
            optionMenu.drawSoftKeys(true);
        }
    }
    
    public void drawTextPage(final OptionMenu optionMenu) {
        final int page = this.drawPage(optionMenu);
        // n is how many lines fit between the title and the soft-key row. itemCount is the number
        // of scroll positions, at least 1: for example, 12 lines with 8 visible give 5 (cursorRow
        // 0 to 4). subLabels must be non-null here.
        final int n = (GameMain.screenHeight - this.rowHeight() - page) / this.rowHeight();
        optionMenu.itemCount = (byte)Math.max(1, optionMenu.subLabels.length - n + 1);
        // cursorRow is the first line shown.
        this.drawLines(optionMenu.subLabels, 4, page, optionMenu.cursorRow, n);
        optionMenu.drawSoftKeys(true);
    }
    
    public void drawTradeList(final OptionMenu optionMenu) {
        this.drawList(optionMenu, this.drawPage(optionMenu));
        optionMenu.drawSoftKeys(true);
    }
    
    public void drawScrollText(final OptionMenu optionMenu) {
        final int page = this.drawPage(optionMenu);
        final int n = GameMain.screenHeight - this.rowHeight();
        int drawLines = page;
        // Cells are drawn from cursorRow on, each label split to the screen width by
        // TextUtil.split, until the y returned by drawLines reaches the soft-key row.
        for (int n2 = optionMenu.cursorRow; n2 >= 0 && n2 < optionMenu.cells.size() && drawLines < n; ++n2) {
            final String[] split = TextUtil.split(((MenuItem)optionMenu.cells.elementAt(n2)).label, GameMain.screenWidth - 8);
            drawLines = this.drawLines(split, 4, drawLines, 0, (n - drawLines) / this.rowHeight());
        }
        optionMenu.drawSoftKeys(true);
    }
    
    public void drawTitledList(final OptionMenu optionMenu, final String s) {
        int page = this.drawPage(optionMenu);
        if (optionMenu.label != null && !optionMenu.label.equals("")) {
            Hud.drawText(optionMenu.label, 4, page, UiPainter.textColor);
            page += this.rowHeight();
        }
        this.drawList(optionMenu, page);
        optionMenu.drawSoftKeys(true);
    }
    
    // text lines (subLabels) followed by the option rows, visibleRows at a time; the row FIRE acts on is highlighted
    public void drawScrollList(final OptionMenu optionMenu, final int n) {
        final int page = this.drawPage(optionMenu);
        final int length = optionMenu.subLabels.length;
        final int n2 = length + optionMenu.cells.size();
        int n3;
        int n4;
        // With n == 26, scrollOffset is the selected option, and the start row places it last on
        // screen. For example, 3 text lines, 5 visible rows and offset 4 give start 3, which shows
        // options 0 to 4.
        if (n == 26) {
            n3 = Math.max(0, length + optionMenu.scrollOffset - this.visibleRows + 1);
            n4 = optionMenu.scrollOffset;
        }
        else if (n2 <= this.visibleRows) {
            n3 = 0;
            n4 = optionMenu.scrollOffset;
        }
        else {
            // Otherwise scrollOffset is the first row shown, and the highlighted option is the one
            // in the last visible row.
            n3 = optionMenu.scrollOffset;
            n4 = optionMenu.scrollOffset + (this.visibleRows - 1) - length;
        }
        int n6 = page;
        for (int n5 = 0; n5 < this.visibleRows && n3 + n5 < n2; ++n5) {
            if (n3 + n5 < length) {
                Hud.drawText(optionMenu.subLabels[n3 + n5], 4, n6, UiPainter.textColor);
                n6 += this.rowHeight();
                continue;
            }
            final String label = ((MenuItem)optionMenu.cells.elementAt(n3 + n5 - length)).label;
            // Taps select only in the first two cases, where scrollOffset is the selection; in the
            // third case it is the scroll position.
            if (this.drawRow(label, 4, n6, GameMain.screenWidth - 8, n3 + n5 - length == n4) && !optionMenu.popupOpen && (n == 26 || n2 <= this.visibleRows)) {
                optionMenu.scrollOffset = (byte)(n3 + n5 - length);
                GameMain.pendingAction = 131072;
            }
            // Text lines advance one rowHeight and option rows their wrapped height, but
            // visibleRows counts each of them as one.
            n6 += this.rowHeight(label, GameMain.screenWidth - 8);
        }
        optionMenu.drawSoftKeys(true);
    }
    
    // box at the bottom: speaker, one page of text (LEFT/RIGHT turn pages), the answers
    public void drawDialog(final OptionMenu optionMenu, final boolean b, final boolean b2) {
        final Graphics graphics = GameMain.graphics;
        final int rowHeight = this.rowHeight();
        final int n = 4;
        final int size = optionMenu.items.size();
        // Four text lines make a page: itemCount is the page count (for example, 9 lines give 3
        // pages) and cursorRow is the page shown.
        optionMenu.itemCount = (byte)Math.max(1, (optionMenu.wrappedLines.length + n - 1) / n);
        // The box is (2 + 4 + answers) rows plus 8 tall, anchored to the bottom of the screen, and
        // its top never goes above 0.
        final int max = Math.max(0, GameMain.screenHeight - (2 + n + size) * rowHeight - 8);
        graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        this.drawPanel(0, max, GameMain.screenWidth - 1, GameMain.screenHeight - max - 1, true);
        this.drawStringWithFont(optionMenu.title, 4, max + 2, 20, UiPainter.cursorColor);
        int n2 = 4;
        if (b || b2) {
            // b chooses the wider portrait box and b2 the icon box; either one shifts the text
            // right by the box's width.
            final int n3 = b ? LayoutMetrics.portraitWidth : LayoutMetrics.iconWidth;
            this.fillFrame(graphics, 4, max + rowHeight + 2, n3 - 6, Math.min(n3 - 6, n * rowHeight), UiPainter.titleColor, 13420203);
            n2 += n3;
        }
        this.drawLines(optionMenu.wrappedLines, n2, max + rowHeight + 2, optionMenu.cursorRow * n, n);
        if (optionMenu.itemCount > 1) {
            this.drawStringWithFont(optionMenu.cursorRow + 1 + "/" + optionMenu.itemCount, GameMain.screenWidth - 4, max + 2, 24, UiPainter.textColor);
            // A tap on the text area sets pendingAction only when there are several pages.
            if (GameMain.hitTest(0, max + rowHeight, GameMain.screenWidth, n * rowHeight)) {
                GameMain.pendingAction = 65536;
            }
        }
        for (int i = 0; i < size; ++i) {
            // Answers start one row below the four text lines, and a tapped answer becomes
            // selectionIndex.
            if (this.drawRow(((MenuItem)optionMenu.items.elementAt(i)).label, 4, max + (n + 1 + i) * rowHeight + 4, GameMain.screenWidth - 8, i == optionMenu.selectionIndex)) {
                optionMenu.selectionIndex = (byte)i;
                GameMain.pendingAction = 131072;
            }
        }
        // The select key appears only when there are answers.
        this.setSoftKeys((size > 0) ? "Ch\u1ecdn" : null, "Back");
    }
    
    // counter, then the grid of cells (index = row * columns + column), then the name of the selected cell
    public void drawGrid(final OptionMenu optionMenu) {
        int page = this.drawPage(optionMenu);
        this.drawCounter(4, page, optionMenu.usedCount, optionMenu.itemTotal, true);
        page += this.rowHeight();
        final int cellSize = this.cellSize();
        final int n = (GameMain.screenWidth - cellSize * this.columns) / 2;
        // At least 3 rows are laid out, however few items there are.
        final int max = Math.max(3, (optionMenu.itemTotal + this.columns - 1) / this.columns);
        final int n2 = (GameMain.screenHeight - 2 * this.rowHeight() - page) / cellSize;
        // Once cursorRow passes the bottom, the grid scrolls so it is the last visible row. For
        // example, 5 visible rows and cursorRow 7 start at row 3.
        final int max2 = Math.max(0, optionMenu.cursorRow - n2 + 1);
        for (int n3 = 0; n3 < n2 && max2 + n3 < max; ++n3) {
            for (int i = 0; i < this.columns; ++i) {
                final int n4 = (max2 + n3) * this.columns + i;
                // Slots at or past itemTotal are skipped. Slots below itemTotal but past
                // cells.size() are drawn as empty frames.
                if (n4 < optionMenu.itemTotal && this.drawCell((n4 < optionMenu.cells.size()) ? ((MenuItem)optionMenu.cells.elementAt(n4)) : null, n + i * cellSize, page + n3 * cellSize, max2 + n3 == optionMenu.cursorRow && i == optionMenu.cursorColumn) && !optionMenu.popupOpen) {
                    optionMenu.cursorRow = (byte)(max2 + n3);
                    optionMenu.cursorColumn = (byte)i;
                    GameMain.pendingAction = 131072;
                }
            }
        }
        // The selected cell's name goes just below the visible rows.
        final int n5 = optionMenu.cursorRow * this.columns + optionMenu.cursorColumn;
        if (n5 >= 0 && n5 < optionMenu.cells.size()) {
            Hud.drawText(((MenuItem)optionMenu.cells.elementAt(n5)).label, 4, page + n2 * cellSize, UiPainter.textColor);
        }
        optionMenu.drawSoftKeys(true);
    }
    
    // the 3 x 4 tool cells above bags and tabbed grids (index row * 3 + column, column 3 = row + 9); returns the y below them
    int drawTools(final OptionMenu optionMenu, final int n) {
        final int cellSize = this.cellSize();
        // the tools are wider than the item cells, for the words of the buttons that have no icon
        final int n4 = (GameMain.screenWidth - 8) / 4;
        // Centres the four columns: on a screen 240 wide each column is 58, leaving 4 on each
        // side.
        final int n2 = (GameMain.screenWidth - n4 * 4) / 2;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 4; ++j) {
                // For example, row 2, column 1 is cell 7, and row 1, column 3 is cell 10.
                final int n3 = (j < 3) ? (i * 3 + j) : (i + 9);
                if (this.drawCell((n3 < optionMenu.cells.size()) ? ((MenuItem)optionMenu.cells.elementAt(n3)) : null, n2 + j * n4, n + i * cellSize, n4, i == optionMenu.cursorRow && j == optionMenu.cursorColumn) && !optionMenu.popupOpen) {
                    optionMenu.cursorRow = (byte)i;
                    optionMenu.cursorColumn = (byte)j;
                    GameMain.pendingAction = 131072;
                }
            }
        }
        return n + 3 * cellSize + 2;
    }
    
    public void drawInventory(final OptionMenu optionMenu) {
        int page = this.drawPage(optionMenu);
        this.drawCounter(4, page, optionMenu.usedCount, optionMenu.itemTotal, true);
        page = this.drawTools(optionMenu, page + this.rowHeight());
        final int cellSize = this.cellSize();
        final int n = (GameMain.screenWidth - cellSize * this.columns) / 2;
        final int n2 = (optionMenu.itemTotal + this.columns - 1) / this.columns;
        final int n3 = (GameMain.screenHeight - 2 * this.rowHeight() - page) / cellSize;
        // cursorRow counts the three tool rows first, so bag row r is cursorRow r + 3. In cells,
        // the bag follows the 12 tools.
        final int max = Math.max(0, optionMenu.cursorRow - 3 - n3 + 1);
        for (int n4 = 0; n4 < n3 && max + n4 < n2; ++n4) {
            for (int i = 0; i < this.columns; ++i) {
                final int n5 = (max + n4) * this.columns + i;
                // Index 12 + n5 skips the tools, and a tapped bag cell stores its row as bag row +
                // 3.
                if (n5 < optionMenu.itemTotal && this.drawCell((12 + n5 < optionMenu.cells.size()) ? ((MenuItem)optionMenu.cells.elementAt(12 + n5)) : null, n + i * cellSize, page + n4 * cellSize, max + n4 + 3 == optionMenu.cursorRow && i == optionMenu.cursorColumn) && !optionMenu.popupOpen) {
                    optionMenu.cursorRow = (byte)(max + n4 + 3);
                    optionMenu.cursorColumn = (byte)i;
                    GameMain.pendingAction = 131072;
                }
            }
        }
        // Maps the cursor back to a cell index. With 6 columns, cursorRow 4, column 2 gives 12 + 6
        // + 2 = 20, and cursorRow 1, column 3 gives 10.
        final int n6 = (optionMenu.cursorRow < 3) ? ((optionMenu.cursorColumn < 3) ? (optionMenu.cursorRow * 3 + optionMenu.cursorColumn) : (optionMenu.cursorRow + 9)) : (12 + (optionMenu.cursorRow - 3) * this.columns + optionMenu.cursorColumn);
        if (n6 >= 0 && n6 < optionMenu.cells.size()) {
            Hud.drawText(((MenuItem)optionMenu.cells.elementAt(n6)).label, 4, page + n3 * cellSize, UiPainter.textColor);
        }
        optionMenu.drawSoftKeys(true);
    }
    
    // tool cells, then the page text scrolled by scrollOffset (rows from 3 on scroll it)
    public void drawTabs(final OptionMenu optionMenu) {
        final int drawTools = this.drawTools(optionMenu, this.drawPage(optionMenu));
        final String[] split = TextUtil.split(optionMenu.label, GameMain.screenWidth - 8);
        // itemCount is the line count of the text, and scrollOffset is the first line drawn.
        optionMenu.itemCount = (byte)split.length;
        this.drawLines(split, 4, drawTools, optionMenu.scrollOffset, (GameMain.screenHeight - this.rowHeight() - drawTools) / this.rowHeight());
        optionMenu.drawSoftKeys(true);
    }
    
    // the action popup of a page: visibleItems, selectionIndex highlighted
    public void drawPopupMenu(final OptionMenu optionMenu, final int n, final int n2) {
        // Popup rows are fontHeight + 2 high, shorter than list rows, and the top is clamped to 0.
        final int n3 = GameMain.fontHeight + 2;
        final int max = Math.max(0, n2);
        final Vector visibleItems = optionMenu.visibleItems;
        // The panel's width and height come from the menu's columnWidth and listHeight, not from
        // the items.
        this.drawPanel(n, max, optionMenu.columnWidth, optionMenu.listHeight, true);
        for (int i = 0; i < visibleItems.size(); ++i) {
            final int n4 = max + 2 + i * n3;
            if (i == optionMenu.selectionIndex) {
                this.fillFrame(GameMain.graphics, n + 1, n4, optionMenu.columnWidth - 2, n3, UiPainter.selectColor, UiPainter.cursorColor);
            }
            Hud.drawText(((MenuItem)visibleItems.elementAt(i)).label, n + 4, n4 + 1, UiPainter.textColor);
            if (GameMain.hitTest(n, n4, optionMenu.columnWidth, n3)) {
                optionMenu.selectionIndex = (byte)i;
                GameMain.pendingAction = 131072;
            }
        }
        this.setSoftKeys("Ch\u1ecdn", "Back");
    }
}
