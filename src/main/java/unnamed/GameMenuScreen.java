/*
 * Paints the menu screens for the states of the CharacterMenu in this.menu, one draw method per
 * state, and handles taps in the same pass. Each draw method lays out rows from the y that
 * drawScreen returns. While drawing, it hit-tests each row or cell, writes the choice back to the
 * menu (cursor, subIndex) and sets GameMain.pendingAction for the input code to act on. Values
 * come from GameMain's statics, from GameMain.instance and from SaveData. The class also keeps a
 * small local world-map table and a queue of floating texts that flush paints and then empties.
 */
package unnamed;

// The game's ui: paints the screens of CharacterMenu's states from Hud.menu
public class GameMenuScreen extends UiPainter
{
    /**
     * Width of one column of showMenu's three-column grid, set once when the class loads.
     */
    public static int menuWidth;
    public static String[] colorNames;
    /**
     * The three map arrays are parallel and indexed by node: mapLinks[i] holds node indices or -1,
     * mapNodes[i] a position and map id, and mapNames[i] the label drawn by node i.
     */
    public int[][] mapLinks;
    public int[][] mapNodes;
    public String[] mapNames;
    /**
     * Each element is an Object[] of {String, Integer x, Integer y, Integer colour}; flush casts
     * it that way, so any other shape would throw ClassCastException there.
     */
    public java.util.Vector pendingTexts = new java.util.Vector();
    
    static {
        // Twelve pixels are kept as margin before dividing into three columns; e.g. width 240
        // gives (240-12)/3 = 76, and showMenu then centres the 228-pixel grid with 6 pixels on
        // each side; this needs GameMain.screenWidth set before the class loads.
        GameMenuScreen.menuWidth = (GameMain.screenWidth - 12) / 3;
        GameMenuScreen.colorNames = new String[] { "Tr\u1eafng", "V\u00e0ng", "Xanh d\u01b0\u01a1ng", "X\u00e1m", "Cam", "Xanh l\u00e1", "\u0110en" };
    }
    
    public GameMenuScreen() {
        // the world map is a local table: the nodes {x, y, map id}, their neighbours {up, down, left, right} and the maps' names
        this.mapLinks = new int[][] { { -1, -1, -1, 1 }, { -1, -1, 0, -1 } };
        // Positions come from the screen size at construction and are stored, so they do not
        // follow a later size change; the third values 1 and 2 are compared with
        // GameMain.currentId in drawWorldMap.
        this.mapNodes = new int[][] { { GameMain.screenWidth / 3, GameMain.screenHeight / 2, 1 }, { GameMain.screenWidth * 2 / 3, GameMain.screenHeight / 2, 2 } };
        this.mapNames = new String[] { "L\u00e0ng T\u00e2n Th\u1ee7", "R\u1eebng Tr\u00fac" };
    }
    
    public int count() {
        // Adds the view offset to turn the tap into map coordinates, asks mapData for the cell
        // there at tileSize, and returns one less than that cell.
        return GameMain.mapData.pixelToCell(GameMain.tapX + TileMap.viewX, GameMain.tapY + TileMap.viewY, TileMap.tileSize) - 1;
    }
    
    // after the map's entities: the floating numbers that they asked for in this frame {text, x, y, colour}, over all of them
    public void flush() {
        for (int i = 0; i < this.pendingTexts.size(); ++i) {
            final Object[] text = (Object[]) this.pendingTexts.elementAt(i);
            // Every text is unboxed from its Integer fields and drawn with the fixed second colour
            // 0x202020.
            TextUtil.drawStyledText(GameMain.graphics, (String) text[0], (Integer) text[1], (Integer) text[2], (Integer) text[3], 0x202020, 33);
        }
        // Emptying after the draw means each queued text shows for one frame only; without it
        // texts would pile up and be redrawn every frame.
        this.pendingTexts.removeAllElements();
    }
    
    public void drawText(final int n, final int n2, final String s, final int n3) {
        // Arguments are x, y, then the string; the text is drawn in 16777215 with 0 as the other
        // colour, and n3 passes straight through.
        this.drawStringFrame(s, n, n2, 16777215, 0, n3);
    }
    
    // x is an offset from the middle of the screen
    public void drawCenteredText(final String s, final int n, final int n2, final int n3, final int n4) {
        // The mask clears bits 2 and 3 of the given value and sets bit 0, e.g. 20 & 0xFFFFFFF3 =
        // 16, then | 1 = 17.
        this.drawStringWithFont(s, GameMain.screenWidth / 2 + n, n2, (n3 & 0xFFFFFFF3) | 0x1, n4);
    }
    
    public void drawOptionBox(final boolean b, final int n, final int n2, final int n3) {
        if (b) {
            // The box is 14 pixels high with its top at n2 - 7, so it is centred on n2; nothing is
            // drawn when b is false.
            this.fillFrame(GameMain.graphics, n, n2 - 7, n3, 14, UiPainter.titleColor, 13420203);
        }
    }
    
    // 3 x 3 grid of labels; a tap selects the cell and fires; returns the selected cell
    public int showMenu(final String s, final String[] array, int n, final String[] array2) {
        // Each cell is two rows high, because the inner loop draws at most two wrapped lines of a
        // label and drops the rest.
        final int n2 = this.rowHeight() * 2;
        // Rounds up to whole rows: 7 labels give 3 rows, 3 give 1, and an empty array gives 0.
        final int n3 = (array.length + 2) / 3;
        final int n4 = (GameMain.screenWidth - GameMenuScreen.menuWidth * 3) / 2;
        final int n5 = (GameMain.screenHeight - n3 * n2) / 2;
        // The panel reaches one row plus 4 pixels above the grid to hold the title that is drawn
        // one rowHeight above n5.
        this.drawPanel(n4 - 4, n5 - this.rowHeight() - 4, GameMenuScreen.menuWidth * 3 + 8, n3 * n2 + this.rowHeight() + 8, true);
        this.measureAndDraw(s, GameMain.screenWidth / 2, n5 - this.rowHeight(), 17, UiPainter.cursorColor);
        for (int i = 0; i < array.length; ++i) {
            // Cell i goes to column i % 3 and row i / 3; e.g. i = 4 is column 1, row 1.
            final int n6 = n4 + i % 3 * GameMenuScreen.menuWidth;
            final int n7 = n5 + i / 3 * n2;
            if (i == n) {
                // The highlight uses the n from before this frame's tap check, so a newly tapped
                // cell is highlighted on the next frame; an n outside 0..length-1 highlights
                // nothing.
                this.fillFrame(GameMain.graphics, n6, n7, GameMenuScreen.menuWidth - 2, n2 - 2, UiPainter.selectColor, UiPainter.cursorColor);
            }
            final String[] split = UiPainter.wrapWords(array[i], GameMenuScreen.menuWidth - 4);
            for (int j = 0; j < split.length && j < 2; ++j) {
                this.drawStringWithFont(split[j], n6 + GameMenuScreen.menuWidth / 2, n7 + 2 + j * (GameMain.fontHeight + 2), 17, UiPainter.textColor);
            }
            // A tap both selects and fires; the caller must keep the returned index, because n is
            // only a local copy.
            if (GameMain.hitTest(n6, n7, GameMenuScreen.menuWidth, n2)) {
                n = i;
                GameMain.pendingAction = 131072;
            }
        }
        return n;
    }
    
    // a list row that selects menu.cursor and fires when tapped
    void drawMenuRow(final String s, final int n, final int n2) {
        // drawRow's true result is treated as a tap on the row; row n is highlighted whenever it
        // equals menu.cursor.
        if (this.drawRow(s, 10, n2, GameMain.screenWidth - 20, this.menu.cursor == n)) {
            this.menu.cursor = n;
            GameMain.pendingAction = 131072;
        }
    }
    
    // state 1: quick menu, tab 0 = items 0-2, tab 1 = exit, recharge, find password, help, settings
    public void drawQuickMenu() {
        // The cursor is the row position, not the item number: on tab 1, cursor 1 means
        // quickMenuItems[3].
        final int[] array = (this.menu.tab == 0) ? new int[] { 0, 1, 2 } : new int[] { 7, 3, 6, 4, 5 };
        // The title reads "Menu 1/2" or "Menu 2/2", and the rows start 20 pixels below the y that
        // drawScreen returns.
        final int n = this.drawScreen("Menu " + (this.menu.tab + 1) + "/2") + 20;
        for (int i = 0; i < array.length; ++i) {
            this.drawMenuRow(UiStrings.quickMenuItems[array[i]], i, n + i * (this.rowHeight() + 6));
        }
        this.setSoftKeys(null, "\u0110\u1ed5i trang");
    }
    
    // state 112: account, password, remember-me box (cursor 0-2), then the buttons loginMenuItems (cursor 3-8)
    public void drawLoginScreen() {
        int n = this.drawScreen(UiStrings.loginDialogLabels[0]) + 4;
        final StringBuffer sb = new StringBuffer();
        // One asterisk per character, so only the password's length is shown.
        for (int i = 0; i < SaveData.password.length(); ++i) {
            sb.append('*');
        }
        this.drawMenuRow(UiStrings.loginDialogLabels[1] + SaveData.playerName, 0, n);
        n += this.rowHeight() + 2;
        this.drawMenuRow(UiStrings.loginDialogLabels[2] + sb.toString(), 1, n);
        n += this.rowHeight() + 2;
        this.drawMenuRow("      " + UiStrings.loginDialogLabels[3], 2, n);
        // The check box is inset 3 pixels inside row 2, over the six leading spaces of its label,
        // and is filled with cursorColor only while rememberPassword is set.
        this.fillFrame(GameMain.graphics, 13, n + 3, this.rowHeight() - 6, this.rowHeight() - 6, SaveData.rememberPassword ? UiPainter.cursorColor : UiPainter.backColor, 16777215);
        n += this.rowHeight() + 8;
        for (int j = 0; j < UiStrings.loginMenuItems.length; ++j) {
            // Buttons take cursor values from 3 up, so they never share one with the three fields
            // above.
            this.drawMenuRow(UiStrings.loginMenuItems[j], j + 3, n + j * (this.rowHeight() + 2));
        }
        this.setSoftKeys("Ch\u1ecdn", "Tr\u1edf v\u1ec1");
    }
    
    // state 8: faction (cursor) and gender (tab); toggled = the gender row is the active one
    public void drawCreateCharacter() {
        final CharacterMenu menu = this.menu;
        int n = this.drawScreen(UiStrings.characterLabels[0]) + 10;
        if (this.drawRow(UiStrings.characterLabels[6] + "< " + UiStrings.factionNames[menu.cursor] + " >", 10, n, GameMain.screenWidth - 20, !menu.toggled)) {
            // Tapping the active row always gives 32768 and tapping the other row gives 8192: with
            // toggled false the faction row is active, with toggled true the gender row is.
            GameMain.pendingAction = menu.toggled ? 8192 : 32768;
        }
        n += this.rowHeight() + 4;
        if (this.drawRow(UiStrings.characterLabels[4] + "< " + UiStrings.genderNames[menu.tab] + " >", 10, n, GameMain.screenWidth - 20, menu.toggled)) {
            GameMain.pendingAction = menu.toggled ? 32768 : 8192;
        }
        n += this.rowHeight() + 10;
        // Each description paragraph of the selected faction is split to the row width; drawLines
        // returns the y below it, so the paragraphs stack.
        for (int i = 0; i < UiStrings.factionDescriptions[menu.cursor].length; ++i) {
            final String[] split = TextUtil.split(UiStrings.factionDescriptions[menu.cursor][i], GameMain.screenWidth - 20);
            n = this.drawLines(split, 10, n, 0, split.length);
        }
        this.setSoftKeys("X\u00e1c nh\u1eadn", "Tr\u1edf v\u1ec1");
    }
    
    // state 9: the three character slots; editing shows the options gameMenuLabels at subIndex
    public void drawCharacterList() {
        final CharacterMenu menu = this.menu;
        final int rowHeight = this.rowHeight();
        int n = this.drawScreen(UiStrings.characterLabels[1]) + 6;
        for (int i = 0; i < menu.names.length; ++i) {
            final boolean b = i == menu.cursor;
            // Each slot is two rows plus 4 pixels high, and slots are spaced two rows plus 8
            // apart, which leaves a 4-pixel gap.
            this.fillFrame(GameMain.graphics, 10, n, GameMain.screenWidth - 20, rowHeight * 2 + 4, b ? UiPainter.selectColor : UiPainter.titleColor, b ? UiPainter.cursorColor : 13420203);
            // An empty name marks a free slot, which shows the create-character label instead of
            // the details.
            if (menu.names[i].equals("")) {
                Hud.drawText(UiStrings.characterLabels[0], 14, n + 2 + rowHeight / 2, UiPainter.textColor);
            }
            else {
                Hud.drawText(UiStrings.characterLabels[2] + menu.names[i] + (menu.locked[i] ? UiStrings.characterLabels[3] : ""), 14, n + 2, UiPainter.textColor);
                // Taking the kind modulo the number of factions keeps the index in range for any
                // non-negative kind.
                Hud.drawText(UiStrings.characterLabels[5] + menu.values[i] + "  " + UiStrings.factionNames[menu.kinds[i] % UiStrings.factionNames.length], 14, n + 2 + rowHeight, UiPainter.textColor);
            }
            // Slot taps are ignored while the option panel is open; a first tap only moves the
            // cursor, and a tap on the slot already selected fires.
            if (!menu.editing && GameMain.hitTest(10, n, GameMain.screenWidth - 20, rowHeight * 2 + 4)) {
                if (b) {
                    GameMain.pendingAction = 131072;
                }
                else {
                    menu.cursor = i;
                }
            }
            n += rowHeight * 2 + 8;
        }
        final String[] split = TextUtil.split(UiStrings.characterLabels[7], GameMain.screenWidth - 20);
        this.drawLines(split, 10, n, 0, split.length);
        if (menu.editing) {
            // Math.min takes the higher of two tops, one leaving two rows free at the bottom and
            // one ending 8 pixels above infoTop; e.g. height 320, rowHeight 20 and 3 labels give
            // 220, and infoTop 280 gives 212, so 212 is used.
            final int n2 = Math.min(GameMain.screenHeight - rowHeight * (UiStrings.gameMenuLabels.length + 2), GameMain.instance.infoTop() - rowHeight * UiStrings.gameMenuLabels.length - 8);
            this.drawPanel(10, n2 - 4, GameMain.screenWidth / 2, rowHeight * UiStrings.gameMenuLabels.length + 8, true);
            for (int j = 0; j < UiStrings.gameMenuLabels.length; ++j) {
                if (this.drawRow(UiStrings.gameMenuLabels[j], 12, n2 + j * rowHeight, GameMain.screenWidth / 2 - 4, j == menu.subIndex)) {
                    // The tapped option becomes subIndex and fires at once.
                    menu.subIndex = (byte)j;
                    GameMain.pendingAction = 131072;
                }
            }
        }
        this.setSoftKeys("Menu", "Tr\u1edf v\u1ec1");
    }
    
    // a value row of the point screens: in point mode a tap on the left half takes a point, on the right half adds one
    void drawPointRow(final String s, final int n, final int n2, final int n3, final int n4, final boolean b) {
        // The row is highlighted only in point mode and only when it is the selected one.
        this.drawRow(s, n2, n3, n4, b && this.menu.cursor == n);
        // Outside point mode taps are ignored; otherwise the left half gives 32768 and the right
        // half 65536, and since the halves do not overlap, only one of them can fire.
        if (b && GameMain.hitTest(n2, n3, n4 / 2, this.rowHeight())) {
            this.menu.cursor = n;
            GameMain.pendingAction = 32768;
        }
        else if (b && GameMain.hitTest(n2 + n4 / 2, n3, n4 / 2, this.rowHeight())) {
            this.menu.cursor = n;
            GameMain.pendingAction = 65536;
        }
    }
    
    // state 30: base attributes with the points being added, free points, derived values
    public void drawAttributePoints() {
        final CharacterMenu menu = this.menu;
        int n = this.drawScreen(UiStrings.attributeTabLabels[0]) + 4;
        for (int i = 0; i < 4; ++i) {
            // The value shown is base plus the points being added; e.g. base 10 with 3 points
            // reads "…: 13 (+3)", and the suffix is left out at 0.
            this.drawPointRow(UiStrings.attributeTable[0][i] + ": " + (menu.baseStats[i] + menu.points[i]) + ((menu.points[i] > 0) ? (" (+" + menu.points[i] + ")") : ""), i, 10, n, GameMain.screenWidth - 20, menu.pointMode);
            n += this.rowHeight();
        }
        this.drawRow(UiStrings.attributeTable[0][4] + ": " + menu.points[4], 10, n, GameMain.screenWidth - 20, false);
        n += this.rowHeight() + 8;
        for (int j = 0; j < 5; ++j) {
            // computeStat(j) is shown as a "(+k)" suffix only when it is positive; the main figure
            // is maxStats[j].
            final int computeStat = menu.computeStat(j);
            this.drawRow(UiStrings.attributeTable[1][j] + ": " + menu.maxStats[j] + ((computeStat > 0) ? (" (+" + computeStat + ")") : ""), 10, n, GameMain.screenWidth - 20, false);
            n += this.rowHeight();
        }
        // The left soft key changes with pointMode.
        this.setSoftKeys(menu.pointMode ? "L\u01b0u" : "Menu", "Tr\u1edf v\u1ec1");
    }
    
    // state 49: the map nodes at mapNodes (x, y, map id), each with its name; the current map is framed
    public void drawWorldMap() {
        this.drawScreen("B\u1ea3n \u0111\u1ed3");
        for (int i = 0; i < this.mapNodes.length; ++i) {
            final int[] array = this.mapNodes[i];
            final boolean b = i == this.menu.cursor;
            // The border is white when the node's map id equals GameMain.currentId.
            this.fillFrame(GameMain.graphics, array[0] - 10, array[1] - 6, 20, 12, b ? UiPainter.cursorColor : UiPainter.titleColor, (GameMain.currentId == array[2]) ? 16777215 : 13420203);
            // above the node, or below it every other node, so that neighbours' names do not overlap
            this.drawStringFrame(this.mapNames[i], array[0], array[1] + ((i % 2 == 0) ? -8 : 8), b ? 16777215 : 13420203, 0, (i % 2 == 0) ? 33 : 17);
            // The hit box is the node's 20 by 12 frame, and a tap selects and fires in the same
            // pass.
            if (GameMain.hitTest(array[0] - 10, array[1] - 6, 20, 12)) {
                this.menu.cursor = i;
                GameMain.pendingAction = 131072;
            }
        }
        this.setSoftKeys("Menu", "Tr\u1edf v\u1ec1");
    }
    
    // state 60: cursor 0 = the spirit, 1-6 = skill slots (skillLevels: -1 closed, 0 empty), 7-10 = points playerStats[1-4]
    public void drawSpirit() {
        final CharacterMenu menu = this.menu;
        final GameMain instance = GameMain.instance;
        int n = this.drawScreen(UiStrings.spiritStatLabels[0]) + 2;
        this.drawMenuRow(instance.skillNames[0], 0, n);
        n += this.rowHeight();
        for (int i = 1; i < 7; ++i) {
            String s;
            if (instance.skillLevels[i] == -1) {
                s = "M\u1edf ch\u1ed7 tr\u1ed1ng";
            }
            else if (instance.skillLevels[i] == 0) {
                s = "H\u1ecdc";
            }
            else {
                // A level above 0 shows the name, with a blank name when skillNames has no entry
                // for that slot; e.g. level 3 reads "<name> Lv3".
                s = ((i < instance.skillNames.length) ? instance.skillNames[i] : "") + " Lv" + instance.skillLevels[i];
            }
            // In point mode the skill rows are drawn without hit-testing, so taps reach only the
            // point rows below.
            if (!menu.pointMode) {
                this.drawMenuRow(i + ". " + s, i, n);
            }
            else {
                this.drawRow(i + ". " + s, 10, n, GameMain.screenWidth - 20, false);
            }
            n += this.rowHeight();
        }
        n += 4;
        for (int j = 7; j < 11; ++j) {
            // Cursor j = 7..10 uses attribute label j-7 and playerStats/spiritGrowth index j-6, in
            // a 2 by 2 grid; e.g. j = 8 is column 1, row 0, and j = 9 is column 0, row 1.
            this.drawPointRow(UiStrings.attributeTable[0][j - 7] + ": " + (instance.spiritGrowth[j - 6] + instance.playerStats[j - 6]) + ((instance.playerStats[j - 6] > 0) ? (" (+" + instance.playerStats[j - 6] + ")") : ""), j, 10 + (j - 7) % 2 * (GameMain.screenWidth / 2 - 10), n + (j - 7) / 2 * this.rowHeight(), GameMain.screenWidth / 2 - 10, menu.pointMode);
        }
        // Skips the two grid rows; playerStats[0] is shown under the free-points label
        // attributeTable[0][4].
        n += 2 * this.rowHeight();
        this.drawRow(UiStrings.attributeTable[0][4] + ": " + instance.playerStats[0], 10, n, GameMain.screenWidth - 20, false);
        this.setSoftKeys("Menu", "Tr\u1edf v\u1ec1");
    }
    
    // state 62: row 0 = auto-add on/off, row 1 = add
    public void drawSpiritAptitude() {
        final GameMain instance = GameMain.instance;
        int n = this.drawScreen(UiStrings.spiritStatLabels[0]) + 4;
        this.drawRow(UiStrings.spiritStatLabels[0] + ": " + instance.attributes[1], 10, n, GameMain.screenWidth - 20, false);
        n += this.rowHeight() + 4;
        this.drawMenuRow("      " + UiStrings.spiritStatLabels[1], 0, n);
        // The same check-box drawing as on the login screen, filled while autoMode is on.
        this.fillFrame(GameMain.graphics, 13, n + 3, this.rowHeight() - 6, this.rowHeight() - 6, instance.autoMode ? UiPainter.cursorColor : UiPainter.backColor, 16777215);
        n += this.rowHeight() + 2;
        this.drawMenuRow(UiStrings.spiritStatLabels[2], 1, n);
        // Labels 3 to 5 of spiritStatLabels become the help text below the rows.
        this.drawHelp(UiStrings.spiritStatLabels, 3, 6, n + this.rowHeight() + 6);
        this.setSoftKeys("Ch\u1ecdn", "Tr\u1edf v\u1ec1");
    }
    
    // texts[from..to) as lines from y down to the soft keys, scrolling by themselves when they are more
    void drawHelp(final String[] array, final int n, final int n2, final int n3) {
        final java.util.Vector vector = new java.util.Vector();
        for (int i = n; i < n2; ++i) {
            // Every text is wrapped to the row width, and all lines are gathered in order into one
            // list.
            final String[] wrapWords = UiPainter.wrapWords(array[i], GameMain.screenWidth - 20);
            for (int j = 0; j < wrapWords.length; ++j) {
                vector.addElement(wrapWords[j]);
            }
        }
        final String[] array2 = new String[vector.size()];
        vector.copyInto(array2);
        // Visible lines are the space from y down to one row above the bottom, divided by
        // fontHeight; e.g. height 320, rowHeight 20, y 200 and fontHeight 15 give 100 / 15 = 6
        // lines.
        Hud.drawListItems(array2, 10, n3, (GameMain.screenHeight - this.rowHeight() - n3) / GameMain.fontHeight, UiPainter.textColor);
    }
    
    // state 63: the four growth values (attributes[1-4]) against the cap attributes[5]; LSK adds to the selected one
    public void drawSpiritGrowth() {
        final GameMain instance = GameMain.instance;
        int n = this.drawScreen(UiStrings.spiritGrowthLabels[0]) + 4;
        for (int i = 0; i < 4; ++i) {
            // Reads like "<label> 12/50", with the value and the shared cap attributes[5].
            final String s = UiStrings.spiritGrowthLabels[i + 1] + " " + instance.attributes[i + 1] + "/" + instance.attributes[5];
            // A tap here only moves the cursor and sets no pendingAction.
            if (this.drawRow(s, 10, n, GameMain.screenWidth - 20, i == this.menu.cursor)) {
                this.menu.cursor = i;
            }
            // The row advance uses the height returned for this text at this width, rather than
            // the fixed rowHeight.
            n += this.rowHeight(s, GameMain.screenWidth - 20);
        }
        // Only label 6 is shown as help.
        this.drawHelp(UiStrings.spiritGrowthLabels, 6, 7, n + 6);
        this.setSoftKeys("Th\u00eam", "Tr\u1edf v\u1ec1");
    }
}
