/*
 * OptionMenu is one menu item that draws and drives many kinds of game screen, chosen by itemType:
 * dialogs, text pages, titled lists, a bag grid, a plain grid, tab pages and scroll lists.
 * attachScreen binds it to a PageManager and prepares per-type state from label and title.
 * handleKey routes each key code to a per-type handler, which moves cursorRow, cursorColumn,
 * scrollOffset or selectionIndex, or opens a popup of options filtered by the chosen cell.
 * runCommand then interprets the chosen option's command string. The static currentItem and many
 * GameMain flags (amountInput, pendingTrade, fieldMode, linkMode) carry state between these calls.
 */
package unnamed;

import core.game.yn2.GameApp;

import java.util.Vector;

public class OptionMenu
extends MenuItem
implements CommandHandler,
ScreenLayout {
    /**
     * Static, so it is shared by every OptionMenu: it holds the cell that the next command applies
     * to. It is set when a cell is chosen, read by runCommand to append the cell's text to
     * requests, and cleared by resetState.
     */
    public static MenuItem currentItem;
    public static final int[] defaultSizes = new int[]{20, 24, 17};
    /**
     * runCommand compares against this same literal: "F:0" means jump to the page whose number is
     * the selected cell's text, and its length of 3 is the offset where an explicit page number
     * starts.
     */
    final String defaultCode = "F:0";
    /**
     * Either set through setSubItems or, for types 2, 19 and 26, filled by attachScreen with the
     * label wrapped into lines. parseDisplayName reads it as column headers to find which
     * '&'-separated field holds a name.
     */
    public String[] subLabels;
    /**
     * For types 7, 21 and 17 this is parsed from the label's "used/total" text. It bounds the grid
     * handlers, so the cursor never rests on a slot numbered itemTotal or higher.
     */
    public short itemTotal = 0;
    public short usedCount = 0;
    /**
     * These are the option entries. Each label is shown to the user, and each text is a command
     * string handed to runCommand or sent as is.
     */
    public Vector items = new Vector();
    /**
     * This is the subset of items shown in the open popup. openPopup rebuilds it, and
     * selectionIndex indexes it while popupOpen is true.
     */
    public Vector visibleItems = new Vector();
    /**
     * These are the content entries (grid slots, list rows, strip icons) that commands act on.
     * Their text is what gets appended to requests.
     */
    public Vector cells = new Vector();
    public Vector pending = new Vector();
    /**
     * In the bag (type 7) and tab (type 23) screens, rows 0 to 2 are a top strip with four
     * columns, and rows from 3 on are the item grid. handleListKey also uses -1 for a header row.
     */
    public byte cursorRow;
    public byte scrollOffset;
    public byte cursorColumn;
    public byte itemCount;
    /**
     * This indexes visibleItems while a popup is open, or items in dialogs. Setting it to -1
     * before runCommand makes the composed-request branch use the command string verbatim.
     */
    public byte selectionIndex;
    /**
     * resetState sets all five entries to -1. selectOption writes the popup's cell index to slot 0
     * and the index of a matched cell to slot 1.
     */
    public byte[] selected = new byte[5];
    public PageManager pageManager;
    /**
     * This is the index of the cell the popup was opened for, or -1 when the popup lists every
     * option with no cell. handlePopupKey sends the option directly when it is -1. Type 23 takes
     * it from its config line.
     */
    int menuMode;
    int extraValue;
    public short selectionState;
    public short columnWidth;
    public short listHeight;
    private byte[] data;
    public boolean popupOpen;
    /**
     * The source slot picked by the "S:12803" option. handleItemEvent uses it as the "from" index
     * when fieldMode sends the move.
     */
    private byte lastSentIndex;
    /**
     * These are the commands of the two soft keys, run by key codes 2048 and 4096. When either is
     * set, draw also shows a page-switch hint.
     */
    String leftCommand;
    String rightCommand;
    int count;
    String[] wrappedLines;
    static String[] optionLabels = new String[0];
    static String[] optionHints = new String[0];

    /**
     * The superclass receives null in the name slot and zero for its four numeric arguments, so
     * all layout numbers come from later setup.
     */
    public OptionMenu(byte type, String name, String command, String text) {
        super(type, null, command, text, 0, 0, 0, 0);
    }

    /**
     * The label is split at each '&'. Every segment before the last '&' goes through drawLine: the
     * first uses anchor 20 at the given x, and later ones use anchor 17. The tail after the last
     * '&' goes to painter.drawStringRight. For "A&B&C", "A" is drawn at x, "B" at screenHeight /
     * 2, and "C" by drawStringRight.
     */
    public void drawWrappedText(Graphics graphics, String label, int x, int y, int maxWidth) {
        int idx = label.indexOf(38);
        int prevIdx = 0;
        int cursor = 0;
        while (idx != -1) {
            // from the second segment on, text is drawn centred
            if (cursor == 1) {
                x = GameMain.screenHeight / 2;
            }
            this.drawLine(graphics, label.substring(prevIdx, idx), x, y, maxWidth, cursor == 0 ? 20 : 17);
            prevIdx = idx + 1;
            idx = label.indexOf(38, idx + 1);
            ++cursor;
        }
        // drawStringRight receives screenHeight - 30 as its second argument, or 10 less in
        // landscape. With screenHeight 320 in landscape, that is 280.
        int finalY = GameMain.screenHeight - 30;
        if (GameMain.isLandscape()) {
            finalY -= 10;
        }
        this.pageManager.game.painter.drawStringRight(label.substring(prevIdx), finalY, y, 24, maxWidth);
    }

    /**
     * The text width is measured first, so ImageUtil.adjustForAnchor can shift x to match the
     * anchor. The text is then drawn 2 pixels below y, clipped to maxWidth.
     */
    private void drawLine(Graphics graphics, String content, int x, int y, int maxWidth, int align) {
        int px = TextUtil.measureWidth(content);
        int posX = ImageUtil.adjustForAnchor(x, px, align);
        UiPainter.drawText(content, posX, y + 2, maxWidth);
    }

    /**
     * The box width is the first item's label length times (fontHeight + 2), so it scales with
     * character count rather than measured width. The height is one title row when the title is
     * non-empty, plus one row per item, plus 4. With a title, 3 items and fontHeight 12, that is
     * 14 + 42 + 4 = 60.
     */
    private void drawPopup(int x, int y, Graphics graphics) {
        int labelExtra = !this.title.equals("") ? GameMain.fontHeight + 2 : 0;
        int boxWidth = ((MenuItem)this.items.elementAt(0)).label.length() * (GameMain.fontHeight + 2);
        int boxHeight = labelExtra + this.items.size() * (GameMain.fontHeight + 2) + 4;
        this.pageManager.game.painter.drawPanel(x, y, boxWidth, boxHeight, true);
        if (!this.title.equals("")) {
            this.pageManager.game.painter.drawString(this.title, x + boxWidth / 2, y + 2, 17, UiPainter.textColor);
            y += GameMain.fontHeight + 2;
        }
        graphics.setColor(UiPainter.textColor);
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.cursorRow) {
                graphics.setColor(UiPainter.highlightColor);
            }
            MenuItem mi = (MenuItem)this.items.elementAt(i);
            this.pageManager.game.painter.drawString(mi.label, x + boxWidth / 2, y + (GameMain.fontHeight + 2) * i, 17, UiPainter.textColor);
        }
        // A cursorRow of -1 (the header row in type 8 lists) is moved to 0 before it is used as an
        // index, so the cursor bar always sits on an item.
        if (this.cursorRow == -1) {
            this.cursorRow = 0;
        }
        MenuItem cur = (MenuItem)this.items.elementAt(this.cursorRow);
        this.pageManager.game.painter.drawCursor(x + 2, y + (GameMain.fontHeight + 2) * this.cursorRow, boxWidth - 4);
    }

    /**
     * Stores the column headers that parseDisplayName searches, and the byte array, as given.
     */
    public void setSubItems(String[] labels, byte[] data) {
        this.subLabels = labels;
        this.data = data;
    }

    /**
     * Opening a popup ends link mode and resets selectionIndex to the first visible option. When
     * item is null or index is -1, every option is listed; otherwise the item's actionMask filters
     * them. With mask 5 (binary 101), options 0 and 2 are shown.
     */
    private void openPopup(int index, MenuItem item) {
        this.menuMode = index;
        OptionMenu.currentItem = item;
        this.selectionIndex = 0;
        this.visibleItems.removeAllElements();
        GameMain.linkMode = false;
        // The width starts from the first option's label plus two characters and only grows. With
        // charWidth 6, and visible labels of 4 and 6 characters, it goes 36 and then 48. The
        // height is rows * (fontHeight + 2) + 4.
        this.columnWidth = (short)((((MenuItem)this.items.elementAt(0)).label.length() + 2) * GameMain.charWidth);
        for (int i = 0; i < this.items.size(); ++i) {
            MenuItem m = (MenuItem)this.items.elementAt(i);
            // bit i of the item's mask enables option i
            if (item != null && index != -1 && (item.actionMask & 1 << i) <= 0) continue;
            this.visibleItems.addElement(m);
            if ((m.label.length() + 2) * GameMain.charWidth <= this.columnWidth) continue;
            this.columnWidth = (short)((m.label.length() + 2) * GameMain.charWidth);
        }
        this.listHeight = (short)(this.visibleItems.size() * (GameMain.fontHeight + 2) + 4);
        this.popupOpen = true;
    }

    /**
     * Type 17 screens draw a frame, the label at a fixed place, the usedCount/itemTotal counter,
     * and the soft keys with actions enabled.
     */
    private void drawStorage(Graphics graphics) {
        this.pageManager.game.painter.drawFrame(graphics, this, "", 98);
        this.pageManager.game.painter.drawString(this.label, 12, 38, 20, UiPainter.textColor);
        this.pageManager.game.painter.drawCounter(10, 58, this.usedCount, this.itemTotal, true);
        this.drawSoftKeys(true);
    }

    /**
     * A command is one letter, a colon and a payload: B runs the payload through the app, F jumps
     * to a local page, L runs a numbered local action, and S sends a server request. An empty
     * string returns at once. Any exception thrown inside, including a one-character command
     * failing at charAt(1), is printed and closes the box.
     */
    private void runCommand(GameSocketClient session, String cmd) {
        try {
            if (cmd.equals("")) {
                return;
            }
            // The command line is cleared before the format is checked, so even a command without
            // a colon clears it.
            GameMain.instance.commandLine = "";
            char set = cmd.charAt(0);
            if (cmd.charAt(1) != ':') {
                return;
            }
            switch (set) {
                case 'B': {
                    // Here the exception is caught locally, so a failing B command is only printed
                    // and does not close the box.
                    try {
                        GameMain.app.execute(cmd.substring(2, cmd.length()));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 'F': {
                    int page;
                    // For an explicit page number, everything after the third character is parsed:
                    // "F:07" gives page 7. Numbers outside the page list still show the local
                    // message but leave currentPageIndex unchanged.
                    if (cmd.equals("F:0")) {
                        page = Integer.parseInt(((MenuItem)this.cells.elementAt(this.cursorRow)).text);
                    } else {
                        page = Integer.parseInt(cmd.substring("F:0".length(), cmd.length()));
                    }
                    GameMain.showLocalMessage("\u672c\u5730\u8df3: " + page);
                    if (page >= 0 && page < this.pageManager.pages.size()) {
                        this.pageManager.currentPageIndex = (byte)page;
                    }
                    break;
                }
                case 'L': {
                    int id = Integer.parseInt(cmd.substring(2, cmd.length()));
                    // Each id picks a local action. Ids without their own case reach the default,
                    // which always calls handleLocalCommand; for a server-list title with id 1, it
                    // first refreshes the list.
                    switch (id) {
                        case 4: {
                            GameMain.autoRunning = false;
                            this.pageManager.game.closeBox();
                            break;
                        }
                        case 24: {
                            if (GameMain.keyLocked) {
                                this.pageManager.game.closeBox();
                                break;
                            }
                            GameMain.openForm(24);
                            break;
                        }
                        // Nothing happens when no cell has been chosen. Otherwise, the request
                        // input opens with the chosen cell's text.
                        case 27: {
                            if (OptionMenu.currentItem == null) break;
                            this.pageManager.game.request.open((byte)1, OptionMenu.currentItem.text, true);
                            break;
                        }
                        case 33: {
                            this.pageManager.game.openPanel((byte)1);
                            break;
                        }
                        case 34: {
                            this.pageManager.game.openPanel((byte)2);
                            break;
                        }
                        // The name comes from the selected cell's label through parseDisplayName.
                        // The flag passed to openPrivateChat is true only for the two title
                        // literals that handleSelectKey and drawSoftKeys also test.
                        case 36: {
                            String text2 = "";
                            if (this.cells.size() > this.cursorRow) {
                                text2 = this.parseDisplayName(((MenuItem)this.cells.elementAt(this.cursorRow)).label);
                            }
                            if (this.title.startsWith("H\u1ea3o h\u1eefu") || this.title.startsWith("Danh s\u00e1ch \u0111en")) {
                                this.pageManager.game.openPrivateChat(text2, true);
                                break;
                            }
                            this.pageManager.game.openPrivateChat(text2, false);
                            break;
                        }
                        case 52: {
                            this.pageManager.game.openPanel((byte)20);
                            break;
                        }
                        // This sets awaitingInput and opens a numeric box with a limit of 1000.
                        // The type 10 branch below later reads goldInfo.amount for request code
                        // 2706.
                        case 70: {
                            GameMain.awaitingInput = true;
                            GameMain.instance.showInputBox("\u8bf7\u8f93\u5165\u4f60\u8981\u8d2d\u4e70\u7684\u9ec4\u91d1\u6570\u91cf(1Q\u5e01=100\u9ec4\u91d1):", "", 1000);
                            break;
                        }
                        case 71: {
                            GameApp.showBox(GameMain.instance, OptionMenu.currentItem.text, (short)166);
                            break;
                        }
                        // 72 differs from 71 by using showBoxOnce and then closing the current box
                        // right away.
                        case 72: {
                            GameApp.showBoxOnce(GameMain.instance, OptionMenu.currentItem.text, (short)166);
                            GameMain.instance.closeBox();
                            break;
                        }
                        case 73: {
                            break;
                        }
                        case 119: {
                            this.pageManager.game.openPanel((byte)0);
                            break;
                        }
                        case 120: {
                            this.pageManager.game.openForm((byte)11);
                            break;
                        }
                        case 123: {
                            MenuItem option = (MenuItem)this.cells.elementAt(this.cursorRow);
                            this.pageManager.game.viewDetail(option.text);
                            break;
                        }
                        case 150: {
                            OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                            this.pageManager.game.openPrivateChat(OptionMenu.currentItem.label, false);
                            break;
                        }
                        case 210: 
                        case 213: {
                            this.pageManager.game.openForm(id == 213 ? (byte)37 : (byte)15);
                            break;
                        }
                        // selectOption runs first, so the selection (and, when needed, its S:13460
                        // request) is recorded before form 16 or form 36 opens.
                        case 211: 
                        case 212: {
                            this.selectOption();
                            this.pageManager.game.openForm(id == 211 ? (byte)16 : (byte)36);
                            break;
                        }
                        // The form id is offset by the current row, so row 0 opens form 22 and row
                        // 3 opens form 25.
                        case 251: {
                            this.pageManager.game.openForm((byte)(this.cursorRow + 22));
                            break;
                        }
                        case 260: {
                            this.pageManager.game.openPrivateChat("", true);
                            break;
                        }
                        default: {
                            if (this.title.startsWith(UiStrings.serverLabels[0]) && id == 1) {
                                this.pageManager.game.refreshList();
                            }
                            this.pageManager.game.handleLocalCommand(id);
                            break;
                        }
                    }
                    break;
                }
                case 'S': {
                    // A request whose third character is '0' is sent as written. It skips
                    // composition, the checks below and the waiting flag.
                    if (cmd.charAt(2) == '0') {
                        GameMain.session.handleGeneralRequest(session, cmd);
                        break;
                    }
                    // "S:12210" resets the saved grid position. "S:14400&0" is refused with a
                    // message, and never sent, while the player's tile (position divided by
                    // tileSize) is not passable.
                    if (!cmd.startsWith("S:13516")) {
                        if (cmd.startsWith("S:12210")) {
                            this.pageManager.game.savedRow = 0;
                            this.pageManager.game.savedColumn = 0;
                        } else if (cmd.startsWith("S:14400&0") && !GameMain.mapData.isPassable(GameMain.player.posX / Const.tileSize, GameMain.player.posY / Const.tileSize)) {
                            GameMain.instance.showMessage("N\u01a1i n\u00e0y c\u1ea5m xu\u1ed1ng th\u00fa! H\u00e3y di chuy\u1ec3n t\u1edbi ch\u1ed7 tr\u1ed1ng \u0111\u1ec3 xu\u1ed1ng!", (byte)0);
                            break;
                        }
                    }
                    switch (this.itemType) {
                        case 3: 
                        case 10: 
                        case 16: 
                        case 17: 
                        case 19: 
                        // In these types, the chosen option's command is extended with the current
                        // cell's text (unless that text is empty or "DYREQ&"). When the cell
                        // carries options, the entry at the chosen option's index in items is
                        // appended too. Option "S:12001", cell text "55" and options[2] "x", with
                        // items[2] chosen, give "S:12001&55&x".
                        case 21: {
                            String fullCmd;
                            if (this.selectionIndex >= 0) {
                                // An index past the visible list falls back to the full items list
                                // at the same index.
                                MenuItem mi = this.selectionIndex >= this.visibleItems.size() ? (MenuItem)this.items.elementAt(this.selectionIndex) : (MenuItem)this.visibleItems.elementAt(this.selectionIndex);
                                // When no cell was chosen, the cell under the cursor is used, or
                                // cell 0 when the cursor is past the end.
                                if (OptionMenu.currentItem == null && this.cells.size() >= 1) {
                                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow < this.cells.size() ? this.cursorRow : 0);
                                }
                                fullCmd = mi.text;
                                if (OptionMenu.currentItem != null) {
                                    if (!OptionMenu.currentItem.text.equals("") && !OptionMenu.currentItem.text.equals("DYREQ&")) {
                                        fullCmd = fullCmd + "&" + OptionMenu.currentItem.text;
                                    }
                                    if (OptionMenu.currentItem.options != null && this.selectionIndex >= 0 && this.selectionIndex < this.visibleItems.size()) {
                                        for (int i = 0; i < this.items.size(); ++i) {
                                            if (!this.items.elementAt(i).equals(this.visibleItems.elementAt(this.selectionIndex))) continue;
                                            fullCmd = fullCmd + "&" + OptionMenu.currentItem.options[i];
                                            break;
                                        }
                                    }
                                }
                            } else {
                                fullCmd = cmd;
                            }
                            // For type 10, the code between ':' + 2 and the first '&' is checked.
                            // In "S:12706&55" that is "2706", so the typed amount is appended:
                            // with 300 typed, the request becomes "S:12706&55&300". Without an '&'
                            // the parse throws and the command goes unchanged.
                            if (this.itemType == 10) {
                                int start = fullCmd.indexOf(":") + 2;
                                int end = fullCmd.indexOf("&");
                                try {
                                    cmd = Integer.parseInt(fullCmd.substring(start, end)) == 2706 ? fullCmd + "&" + (int)GameMain.instance.goldInfo.amount : fullCmd;
                                }
                                catch (Exception e) {
                                    cmd = fullCmd;
                                }
                                GameMain.instance.goldInfo.amount = 0;   // an amount typed (L:70) serves the purchase it was typed for
                            } else {
                                cmd = fullCmd;
                            }
                            GameMain.session.handleGeneralRequest(session, cmd);
                            // A null currentItem also throws here and takes the early return.
                            try {
                                this.pageManager.game.selectedTarget = Integer.parseInt(OptionMenu.currentItem.text);
                            }
                            catch (Exception e) {
                                // no numeric target: leave without setting the waiting flag
                                return;
                            }
                            break;
                        }
                        // In the bag, the popup option's prefix selects the action. "S:12805" asks
                        // for an amount when the stack holds more than 1, or else sends quantity
                        // 1. "S:12813" asks for an amount of at most quantity - 1. "S:12803"
                        // starts a move. "S:12804" sends the option with "&0".
                        case 7: {
                            if (this.selectionIndex < this.visibleItems.size()) {
                                MenuItem m = (MenuItem)this.visibleItems.elementAt(this.selectionIndex);
                                if (cmd.startsWith("S:12805")) {
                                    int quantity = OptionMenu.currentItem.quantity;
                                    if (quantity > 1) {
                                        this.pageManager.game.showInputBox(UiStrings.deleteItemMessages[0], UiStrings.deleteItemMessages[1], quantity);
                                    } else {
                                        GameMain.session.handleGeneralRequest(session, m.text + "&" + OptionMenu.currentItem.text + "&1");
                                        GameMain.waitingResponse = true;
                                    }
                                } else if (cmd.startsWith("S:12813")) {
                                    int quantity = OptionMenu.currentItem.quantity;
                                    if (quantity > 1) {
                                        this.pageManager.game.showInputBox(UiStrings.splitItemMessages[0], UiStrings.splitItemMessages[1], --quantity);
                                    }
                                } else if (cmd.startsWith("S:12803")) {
                                    // The source slot is columns * (cursorRow - 3) + cursorColumn.
                                    // With 5 columns, row 4, column 2, that is slot 7. fieldMode
                                    // makes the next selection in handleItemEvent send the move.
                                    this.lastSentIndex = (byte)(this.pageManager.game.painter.columns * (this.cursorRow - 3) + this.cursorColumn);
                                    GameMain.fieldMode = true;
                                    this.popupOpen = false;
                                } else if (cmd.startsWith("S:12804")) {
                                    String fullCmd = m.text + "&0";
                                    GameMain.session.handleGeneralRequest(session, fullCmd);
                                } else {
                                    // This branch breaks out to the shared tail, so of all the
                                    // type 7 paths only this one sets the waiting flag.
                                    cmd = m.text + "&" + OptionMenu.currentItem.text;
                                    GameMain.session.handleGeneralRequest(session, cmd);
                                    break;
                                }
                            }
                            // handled here: the waiting flag below is not set
                            return;
                        }
                        // Type 23 always uses the first option's command with the current cell's
                        // text. A null currentItem throws here and is caught below, closing the
                        // box.
                        case 23: {
                            cmd = ((MenuItem)this.items.elementAt(0)).text + "&" + OptionMenu.currentItem.text;
                            GameMain.session.handleGeneralRequest(session, cmd);
                            break;
                        }
                        default: {
                            GameMain.session.handleGeneralRequest(session, cmd);
                        }
                    }
                    // The test runs on the composed string, so any request that ends up starting
                    // with "S:12215" leaves waitingResponse unchanged.
                    if (cmd.startsWith("S:12215")) break;
                    GameMain.waitingResponse = true;
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.pageManager.game.closeBox();
        }
    }

    /**
     * The first '|' and the two characters after it are cut away, together with everything before
     * them: "ab|xyName" gives "Name". A string without '|' is returned unchanged.
     */
    private String stripPrefix(String value) {
        int idx = value.indexOf(124);
        if (idx != -1) {
            value = value.substring(idx += 3);
        }
        return value;
    }

    /**
     * The patterns are tried in order, and the first match wins: text before "/n"; text between
     * ']' and a quest-dialog marker; text between ']' and a full-width colon found past index 4; a
     * field chosen from an '&'-separated row; and finally text around '(' or '|'. The result is a
     * display name for chat, mail or server records.
     */
    public String parseDisplayName(String candidate) {
        if (candidate.indexOf("/n") != -1) {
            candidate = candidate.substring(0, candidate.indexOf("/n"));
        } else if (candidate.indexOf("[" + UiStrings.prefixLabels[1] + "]") != -1 && candidate.indexOf(UiStrings.questDialogLabels[0]) != -1) {
            candidate = candidate.substring(candidate.indexOf(93) + 1, candidate.indexOf(UiStrings.questDialogLabels[0]));
        } else if (candidate.indexOf("[" + UiStrings.prefixLabels[1] + "]" + UiStrings.questDialogLabels[1]) != -1 && candidate.indexOf(UiStrings.questDialogLabels[2]) != -1) {
            candidate = candidate.substring(candidate.indexOf(UiStrings.questDialogLabels[3]) + 1, candidate.indexOf(UiStrings.questDialogLabels[2]));
        } else if (candidate.indexOf(93) != -1 && candidate.indexOf(0xFF1A) > 4) {
            candidate = candidate.substring(candidate.indexOf(93) + 1, candidate.indexOf("\uff1a"));
        } else {
            // The column used is the last header equal to either name marker, or field 0 when none
            // matches. For "12&|abBob&5" with the marker in column 1, the field "|abBob" goes
            // through stripPrefix and gives "Bob". Field 0 and the last field are returned without
            // stripPrefix.
            if (candidate.indexOf(38) != -1 && this.subLabels != null) {
                // the column whose label marks the name picks the '&'-separated field
                int length = 0;
                for (int i = 0; i < this.subLabels.length; ++i) {
                    if (!this.subLabels[i].equals(UiStrings.questDialogLabels[4]) && !this.subLabels[i].equals(UiStrings.questDialogLabels[5])) continue;
                    length = i;
                }
                int idx = candidate.indexOf(38);
                int count = 0;
                int k = 0;
                while (idx != -1) {
                    if (count == length) {
                        if (length == 0) {
                            candidate = candidate.substring(k, idx);
                            return candidate;
                        }
                        candidate = this.stripPrefix(candidate.substring(k + 1, idx));
                        return candidate;
                    }
                    int next = candidate.indexOf(38, idx + 1);
                    ++count;
                    k = idx;
                    idx = next;
                }
                // This is reached when the chosen column is the last field, after the final '&'. A
                // column past the last field falls through to the rules below.
                if (count == length) {
                    candidate = candidate.substring(k + 1, candidate.length());
                    return candidate;
                }
            }
            // These run when nothing above returned: text between ']' and '(', or text before '(',
            // or the text after '|' and two more characters, minus the last three. "|xyBobabc"
            // gives "Bob".
            if (candidate.indexOf(93) != -1 && candidate.indexOf(40) != -1) {
                candidate = candidate.substring(candidate.indexOf(93) + 1, candidate.indexOf("("));
            } else if (candidate.indexOf(40) != -1) {
                candidate = candidate.substring(0, candidate.indexOf("("));
            } else if (candidate.indexOf(124) != -1) {
                candidate = candidate.substring(candidate.indexOf(124) + 3, candidate.length() - 3);
            }
        }
        return candidate;
    }

    /**
     * pageManager must be assigned before resetState, which marks it dirty. The wrap width starts
     * at screenWidth - sideMargin.
     */
    public void attachScreen(PageManager pageManager) {
        this.pageManager = pageManager;
        int maxWidth = GameMain.screenWidth - LayoutMetrics.sideMargin;
        this.resetState(true);
        switch (this.itemType) {
            // Type 22 has no break, so it narrows by the icon width and then continues into the
            // dialog setup. Type 1 narrows by the portrait width instead, restores the dialog
            // option into scrollOffset and puts the player's label where "(N)" appears.
            case 22: {
                maxWidth -= LayoutMetrics.iconWidth;
            }
            case 1: 
            case 18: {
                if (this.itemType == 1) {
                    this.scrollOffset = (byte)DialogState.selectedOption;
                    maxWidth -= LayoutMetrics.portraitWidth;
                    this.label = TextUtil.replaceAllText(this.label, "(N)", GameMain.player.label);
                }
                GameMain.amountInput = false;
                GameMain.pendingBuy = false;
                this.wrappedLines = TextUtil.split(this.label, maxWidth);
                for (int i = 0; i < this.wrappedLines.length; ++i) {
                }
                break;
            }
            case 2: {
                this.subLabels = TextUtil.split(this.label, maxWidth);
                break;
            }
            case 7: 
            case 21: {
                // The label must read "used/total" with both numbers within byte range. "12/40"
                // gives usedCount 12 and itemTotal 40, and anything over 127 throws from here.
                // Type 7 adds 3 to the saved row because its grid starts at row 3.
                String[] parts = TextUtil.split(this.label, "/");
                this.usedCount = (short)Byte.parseByte(parts[0]);
                this.itemTotal = (short)Byte.parseByte(parts[1]);
                if (this.itemType == 7) {
                    this.cursorRow = (byte)(this.pageManager.game.savedRow + 3);
                    this.cursorColumn = this.pageManager.game.savedColumn;
                } else {
                    this.cursorRow = this.pageManager.game.savedRow;
                    this.cursorColumn = this.pageManager.game.savedColumn;
                }
                this.pageManager.game.prepareInventory();
                break;
            }
            // Exactly three characters before '/' are read, and the last seven characters of the
            // label are cut whether or not a '/' was found. "Box012/100" gives usedCount 12,
            // itemTotal 100 and the label "Box".
            case 17: {
                int slash = this.label.indexOf(47);
                if (slash != -1) {
                    this.usedCount = (short)Integer.parseInt(this.label.substring(slash - 3, slash));
                    this.itemTotal = (short)Integer.parseInt(this.label.substring(slash + 1, this.label.length()));
                }
                this.label = this.label.substring(0, this.label.length() - 7);
                break;
            }
            case 19: 
            case 26: {
                this.wrappedLines = TextUtil.split(this.title, maxWidth);
                this.subLabels = TextUtil.split(this.label, maxWidth);
                break;
            }
            case 16: {
                GameMain.pendingTrade = false;
                break;
            }
            case 20: {
                this.pageManager.game.prepareInventory();
                break;
            }
            // The first cell is a comma-separated config line that needs at least seven numbers.
            // It is removed so that the remaining cells line up with the strip. Values 6, 5, 2 and
            // 3 size the grid, value 0 goes to menuMode and value 1 goes to extraValue.
            case 23: {
                String[] parts = TextUtil.split(((MenuItem)this.cells.elementAt(0)).label, ",");
                int[] val = new int[parts.length];
                for (int i = 0; i < val.length; ++i) {
                    val[i] = Integer.parseInt(parts[i]);
                }
                this.cells.removeElementAt(0);
                this.pageManager.game.setupGrid((byte)val[6], (byte)val[5], (byte)val[2], (byte)val[3], (byte)-1);
                this.menuMode = val[0];
                this.extraValue = val[1];
            }
        }
    }

    /**
     * Nothing responds while GameMain.busy is set. The soft-key codes 2048 and 4096 are handled
     * for every type and set selectionIndex to -1, so runCommand takes their commands verbatim.
     */
    public void handleKey(GameSocketClient session, int keyCode) {
        if (GameMain.busy) {
            return;
        }
        switch (keyCode) {
            case 2048: {
                if (this.leftCommand != null && !this.leftCommand.equals("")) {
                    this.selectionIndex = -1;
                    this.runCommand(session, this.leftCommand);
                }
                return;
            }
            case 4096: {
                if (this.rightCommand != null && !this.rightCommand.equals("")) {
                    this.selectionIndex = -1;
                    this.runCommand(session, this.rightCommand);
                }
                return;
            }
        }
        // A pending buy amount takes every other key. A positive result sends "S:1" + requestType
        // + "&" + requestArg + "&" + amount: type 2500, arg 7 and amount 3 give "S:12500&7&3". A
        // result of 0 cancels, and a negative result keeps the entry open.
        if (GameMain.amountInput && GameMain.pendingBuy) {
            int baseCmd = this.pageManager.game.handleAmountKey(keyCode);
            if (baseCmd > 0) {
                this.pageManager.game.selectedCount = (short)baseCmd;
                GameMain.amountInput = false;
                GameMain.pendingBuy = false;
                session.handleGeneralRequest(session, "S:1" + this.pageManager.game.requestType + "&" + this.pageManager.game.requestArg + "&" + baseCmd);
            } else if (baseCmd == 0) {
                GameMain.amountInput = false;
                GameMain.pendingBuy = false;
            }
            return;
        }
        switch (this.itemType) {
            case 2: {
                this.handleSimpleKey(session, keyCode);
                break;
            }
            case 7: {
                // The typed amount completes a bag request: the chosen popup option, the current
                // cell's text and the amount, joined by '&'.
                if (GameMain.amountInput) {
                    int baseCmd = this.pageManager.game.handleAmountKey(keyCode);
                    if (baseCmd > 0) {
                        MenuItem item = (MenuItem)this.visibleItems.elementAt(this.selectionIndex);
                        String fullCmd = item.text + "&" + OptionMenu.currentItem.text + "&" + baseCmd;
                        GameMain.session.handleGeneralRequest(session, fullCmd);
                        GameMain.amountInput = false;
                    } else if (baseCmd == 0) {
                        GameMain.amountInput = false;
                    }
                    break;
                }
                if (this.popupOpen) {
                    this.handlePopupKey(session, keyCode);
                    break;
                }
                this.handleBagKey(session, keyCode);
                break;
            }
            case 23: {
                this.handleTabKey(session, keyCode);
                break;
            }
            case 21: {
                if (this.popupOpen) {
                    this.handlePopupKey(session, keyCode);
                    break;
                }
                this.handleGridKey(session, keyCode);
                break;
            }
            case 1: 
            case 18: 
            case 22: {
                this.handleDialogKey(session, keyCode);
                break;
            }
            case 8: {
                this.handleListKey(session, keyCode);
                break;
            }
            case 20: {
                this.handleScrollKey(session, keyCode);
                break;
            }
            case 19: 
            case 26: {
                if (this.popupOpen) {
                    this.handlePopupKey(session, keyCode);
                    break;
                }
                this.handleScrollListKey(session, keyCode);
                break;
            }
            default: {
                this.handleDefaultKey(session, keyCode);
            }
        }
    }

    /**
     * Four modes are checked in order: a pending mail attachment, link mode for chat, a bag move
     * in progress (fieldMode), and otherwise opening the option popup for the item.
     */
    public void handleItemEvent(GameSocketClient session, int index, MenuItem item) {
        GameMain.Slot attachment = this.pageManager.game.mailAttachment;
        if (attachment.mode == 1 && item.text.indexOf(38) > 0) {
            // the item attached to the mail being written: back to the mail screen (state 36)
            attachment.mode = 0;
            attachment.itemId = Integer.parseInt(item.text.substring(0, item.text.indexOf(38)));
            attachment.label = this.parseDisplayName(item.label);
            this.pageManager.game.changeState(36);
        } else if (GameMain.linkMode) {
            if (item.text.length() > 0) {
                // item link for the chat line: {#<category><value>name^code}
                String prefix = new StringBuilder().append("{").append("#").append(item.iconSet)
                        .append(item.iconIndex < 10 ? "0" + (int)item.iconIndex : "" + (int)item.iconIndex).toString();
                String code = item.text.substring(0, item.text.indexOf(38));
                String link = prefix + this.parseDisplayName(item.label) + "^" + code + "}";
                // Each stored link counts as 10 characters. With chat text of 20, two links stored
                // and a new 15-character link, 20 + 20 + 15 = 55 is under 100, so the link is
                // added, and "/-1" marks its place in the text. The form reopens either way.
                int length = this.pageManager.game.request.text.length() + GameMain.chatLinks.size() * 10 + link.length();
                if (item.text.length() != 0 && length < 100) {
                    GameMain.chatLinks.addElement(link);
                    ChatInput chatInput = this.pageManager.game.request;
                    chatInput.text = chatInput.text + "/-1";
                }
            }
            this.pageManager.game.request.showForm();
        } else if (GameMain.fieldMode) {
            // The move is sent only when the cursor is on the grid (row 3 or more), the target is
            // a real slot and it differs from the source. fieldMode stays set here; resetState
            // clears it.
            int target = this.pageManager.game.painter.columns * (this.cursorRow - 3) + this.cursorColumn;
            if (this.cursorRow > 2 && target < this.itemTotal && this.lastSentIndex != target) {
                GameMain.session.handleGeneralRequest(session, "S:12803&" + (int)this.lastSentIndex + "&" + target);
            }
        } else {
            this.openPopup(index, item);
        }
    }

    /**
     * The position is saved before the key moves it, so savedRow and savedColumn hold the cell as
     * it was before this key. With itemTotal 22 and 5 columns, displayRows is 4 + 1 = 5, so grid
     * rows 3 to 7, and the last row holds slots 20 and 21 only.
     */
    private void handleBagKey(GameSocketClient session, int keyCode) {
        this.pageManager.game.savedRow = (byte)(this.cursorRow - 3);
        this.pageManager.game.savedColumn = this.cursorColumn;
        int gridRows = this.itemTotal / this.pageManager.game.painter.columns;
        int displayRows = gridRows + (int)(this.itemTotal % this.pageManager.game.painter.columns > 0 ? 1 : 0);
        int maxVisibleRows = Math.max(6, displayRows);
        switch (keyCode) {
            // Moving up from row 0 wraps to the last grid row. On the partial last row, the column
            // is pulled back to the last filled slot: column 4 on row 7 in the example becomes 1.
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = (byte)(3 + displayRows - 1);
                }
                if (this.cursorRow == 2) {
                    this.cursorColumn = 0;
                }
                if (this.cursorRow == displayRows + 3) {
                    GameMain.fieldMode = false;
                }
                if (this.cursorRow == displayRows + 2 && this.cursorColumn + (this.cursorRow - 3) * this.pageManager.game.painter.columns >= this.itemTotal) {
                    this.cursorColumn = (byte)(this.itemTotal - (this.cursorRow - 3) * this.pageManager.game.painter.columns - 1);
                }
                GameMain.idleTimer = 30;
                break;
            }
            // Moving past the last grid row wraps to row 0, or to row 3 in landscape so the top
            // strip is skipped. Entering row 0 or row 3 resets the column.
            case 16384: {
                ++this.cursorRow;
                if (this.cursorRow > displayRows + 3 - 1) {
                    this.cursorRow = 0;
                    if (GameMain.isLandscape()) {
                        this.cursorRow = 3;
                    }
                }
                if (this.cursorRow == 0) {
                    this.cursorColumn = 0;
                }
                if (this.cursorRow == displayRows + 3) {
                    GameMain.fieldMode = false;
                }
                if (this.cursorRow == 3) {
                    this.cursorColumn = 0;
                }
                if (this.cursorRow == displayRows + 2 && this.cursorColumn + (this.cursorRow - 3) * this.pageManager.game.painter.columns >= this.itemTotal) {
                    this.cursorColumn = (byte)(this.itemTotal - (this.cursorRow - 3) * this.pageManager.game.painter.columns - 1);
                }
                GameMain.idleTimer = 30;
                break;
            }
            // In the strip (rows 0 to 2), columns wrap over 0 to 3. On grid rows they wrap over
            // the painter's column count, with the same clamp on the partial last row.
            case 32768: {
                if (this.cursorRow < 3) {
                    --this.cursorColumn;
                    if (this.cursorColumn < 0) {
                        this.cursorColumn = 3;
                    }
                } else {
                    --this.cursorColumn;
                    if (this.cursorColumn < 0) {
                        this.cursorColumn = (byte)(this.pageManager.game.painter.columns - 1);
                    }
                }
                if (this.cursorRow == displayRows + 2 && this.cursorColumn + (this.cursorRow - 3) * this.pageManager.game.painter.columns >= this.itemTotal) {
                    this.cursorColumn = (byte)(this.itemTotal - (this.cursorRow - 3) * this.pageManager.game.painter.columns - 1);
                }
                GameMain.idleTimer = 30;
                break;
            }
            case 65536: {
                if (this.cursorRow < 3) {
                    ++this.cursorColumn;
                    if (this.cursorColumn > 3) {
                        this.cursorColumn = 0;
                    }
                } else {
                    ++this.cursorColumn;
                    if (this.cursorColumn > this.pageManager.game.painter.columns - 1) {
                        this.cursorColumn = 0;
                    }
                }
                // Moving right off the filled part of the last row wraps to column 0 instead of
                // clamping.
                if (this.cursorRow == displayRows + 2 && this.cursorColumn + (this.cursorRow - 3) * this.pageManager.game.painter.columns >= this.itemTotal) {
                    this.cursorColumn = 0;
                }
                GameMain.idleTimer = 30;
                break;
            }
            case 131072: 
            case 262144: {
                // Strip cells take indexes 0 to 11: columns 0 to 2 give row * 3 + column, and
                // column 3 gives row + 9. Row 1, column 3 is cell 10.
                if (this.cursorRow < 3) {
                    int index = this.cursorColumn < 3 ? this.cursorRow * 3 + this.cursorColumn : this.cursorRow + 9;
                    MenuItem item = (MenuItem)this.cells.elementAt(index);
                    this.handleItemEvent(session, index, item);
                    break;
                }
                // Grid slots start at cell 12 and are offset by whole pages of max(6, displayRows)
                // rows per scrollOffset. With 5 columns, row 4, column 2 and offset 0, the cell is
                // 5 + 12 + 2 = 19. Selections past itemTotal are ignored.
                if (this.cursorRow <= 2 || this.pageManager.game.painter.columns * (this.cursorRow - 3) + this.cursorColumn + this.pageManager.game.painter.columns * maxVisibleRows * this.scrollOffset >= this.itemTotal) break;
                int cmd_index = this.pageManager.game.painter.columns * (this.cursorRow - 3) + 12 + this.cursorColumn;
                cmd_index += this.pageManager.game.painter.columns * maxVisibleRows * this.scrollOffset;
                MenuItem item = (MenuItem)this.cells.elementAt(cmd_index);
                this.handleItemEvent(session, cmd_index, item);
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * In text pages (type 2), cursorRow is clamped to 0 through itemCount - 1 with no wrap. With
     * itemCount 0, a press of 16384 leaves it at -1.
     */
    private void handleSimpleKey(GameSocketClient session, int keyCode) {
        if (this.popupOpen) {
            this.handlePopupKey(session, keyCode);
            return;
        }
        switch (keyCode) {
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow >= 0) break;
                this.cursorRow = 0;
                break;
            }
            case 16384: {
                ++this.cursorRow;
                if (this.cursorRow <= this.itemCount - 1) break;
                this.cursorRow = (byte)(this.itemCount - 1);
                break;
            }
            // A single option runs directly, without a popup. Several options open a popup with no
            // cell, so all of them are listed.
            case 262144: 
            case 131072: {
                if (this.items.size() == 1) {
                    this.runCommand(session, "" + ((MenuItem)this.items.elementAt(this.selectionIndex)).text);
                    break;
                }
                if (this.items.size() <= 1) break;
                this.openPopup(0, null);
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * While a trade add is pending, the slot picker takes every key. 262144 sends the slot's item
     * as "S:15833&0&2&id", and 131072 sends "S:12215&0&1&id&count". An empty slot returns with
     * both flags still set, so another slot can be picked.
     */
    private void handleDialogKey(GameSocketClient session, int keyCode) {
        if (GameMain.pendingTrade && GameMain.pendingAdd) {
            if (keyCode == 262144 || keyCode == 131072) {
                if (GameMain.pendingAdd) {
                    int row = this.pageManager.game.handleSlotKey(keyCode);
                    int itemId = this.pageManager.game.slots[row].itemId;
                    short count = this.pageManager.game.slots[row].count;
                    if (itemId <= 0) {
                        return;
                    }
                    String cmd = keyCode == 262144 ? "S:15833&" + "0" + "&2&" + itemId : "S:12215&" + "0" + "&1&" + itemId + "&" + count;
                    session.handleGeneralRequest(session, cmd);
                }
                GameMain.pendingTrade = false;
                GameMain.pendingAdd = false;
            } else {
                this.pageManager.game.handleSlotKey(keyCode);
            }
            return;
        }
        // 8192 and 16384 cycle selectionIndex through the options, and 32768 and 65536 cycle
        // cursorRow through itemCount rows. Both wrap at the ends.
        switch (keyCode) {
            case 8192: {
                if (this.items.size() <= 0) break;
                --this.selectionIndex;
                if (this.selectionIndex >= 0) break;
                this.selectionIndex = (byte)(this.items.size() - 1);
                break;
            }
            case 16384: {
                ++this.selectionIndex;
                if (this.selectionIndex <= this.items.size() - 1) break;
                this.selectionIndex = 0;
                break;
            }
            case 32768: {
                --this.cursorRow;
                if (this.cursorRow >= 0) break;
                this.cursorRow = (byte)(this.itemCount - 1);
                break;
            }
            case 65536: {
                ++this.cursorRow;
                if (this.cursorRow <= this.itemCount - 1) break;
                this.cursorRow = 0;
                break;
            }
            // With no options, 262144 runs the item's own command. It has no break, so it also
            // falls into 131072, which runs the selected option when there is one.
            case 262144: {
                if (this.items.size() == 0) {
                    this.runCommand(session, this.text);
                }
            }
            case 131072: {
                if (this.items.size() <= 0 || this.selectionIndex >= this.items.size()) break;
                this.runCommand(session, ((MenuItem)this.items.elementAt(this.selectionIndex)).text);
                // The waiting flag is set here only for type 1 dialogs, and only when the option
                // chosen is not index 1.
                if (this.itemType != 1 || this.selectionIndex == 1) break;
                GameMain.waitingResponse = true;
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * The grid always counts at least 3 rows. Each move compares against the last row index,
     * reached by pre-decrementing displayRows. With itemTotal 10 and 4 columns, there are 3 rows;
     * landing on row 2, column 3 (slot 11) clamps the column to 10 - 8 - 1 = 1.
     */
    private void handleGridKey(GameSocketClient session, int keyCode) {
        this.pageManager.game.savedRow = this.cursorRow;
        this.pageManager.game.savedColumn = this.cursorColumn;
        int gridRows = this.itemTotal / this.pageManager.game.painter.columns;
        int displayRows = Math.max(3, gridRows + (int)(this.itemTotal % this.pageManager.game.painter.columns > 0 ? 1 : 0));
        switch (keyCode) {
            case 8192: {
                GameMain.idleTimer = 30;
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = (byte)(displayRows - 1);
                }
                if (this.cursorRow != --displayRows || this.cursorRow * this.pageManager.game.painter.columns + this.cursorColumn < this.itemTotal) break;
                this.cursorColumn = (byte)(this.itemTotal - this.cursorRow * this.pageManager.game.painter.columns - 1);
                break;
            }
            case 16384: {
                GameMain.idleTimer = 30;
                ++this.cursorRow;
                if (this.cursorRow >= displayRows) {
                    this.cursorRow = 0;
                }
                if (this.cursorRow != --displayRows || this.cursorRow * this.pageManager.game.painter.columns + this.cursorColumn < this.itemTotal) break;
                this.cursorColumn = (byte)(this.itemTotal - this.cursorRow * this.pageManager.game.painter.columns - 1);
                break;
            }
            case 32768: {
                GameMain.idleTimer = 30;
                --this.cursorColumn;
                if (this.cursorColumn < 0) {
                    this.cursorColumn = (byte)(this.pageManager.game.painter.columns - 1);
                }
                if (this.cursorRow != --displayRows || this.cursorRow * this.pageManager.game.painter.columns + this.cursorColumn < this.itemTotal) break;
                this.cursorColumn = (byte)(this.itemTotal - this.cursorRow * this.pageManager.game.painter.columns - 1);
                break;
            }
            case 65536: {
                GameMain.idleTimer = 30;
                ++this.cursorColumn;
                if (this.cursorColumn > this.pageManager.game.painter.columns - 1) {
                    this.cursorColumn = 0;
                }
                if (this.cursorRow != --displayRows || this.cursorRow * this.pageManager.game.painter.columns + this.cursorColumn < this.itemTotal) break;
                this.cursorColumn = 0;
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
                break;
            }
            // The chosen cell becomes currentItem, and the popup lists only the options its
            // actionMask allows.
            case 131072: 
            case 262144: {
                int index = this.cursorColumn + this.cursorRow * this.pageManager.game.painter.columns;
                if (index >= this.cells.size()) break;
                OptionMenu.currentItem = (MenuItem)this.cells.elementAt(index);
                this.openPopup(index, OptionMenu.currentItem);
            }
        }
    }

    /**
     * The slot picker for a pending trade sends one of three requests, chosen by the mode flag
     * that handlePopupKey set from options "S:12214&3", "&6" or "&7". Each carries the current
     * cell's text, the slot's item id and selectedCount. Picking an empty slot returns with all
     * flags kept; otherwise all five flags are cleared.
     */
    private void handleDefaultKey(GameSocketClient session, int keyCode) {
        if (GameMain.pendingTrade) {
            if (keyCode == 262144 || keyCode == 131072) {
                int target;
                if (GameMain.sellMode) {
                    target = this.pageManager.game.slots[this.pageManager.game.handleSlotKey(keyCode)].itemId;
                    if (target <= 0) {
                        return;
                    }
                    session.handleGeneralRequest(session, "S:14508&" + OptionMenu.currentItem.text + "&" + target + "&" + this.pageManager.game.selectedCount);
                } else if (GameMain.repairMode) {
                    target = this.pageManager.game.slots[this.pageManager.game.handleSlotKey(keyCode)].itemId;
                    if (target <= 0) {
                        return;
                    }
                    session.handleGeneralRequest(session, "S:14499&" + "0" + "&" + OptionMenu.currentItem.text + "&" + target + "&" + this.pageManager.game.selectedCount);
                } else if (GameMain.upgradeMode) {
                    target = this.pageManager.game.slots[this.pageManager.game.handleSlotKey(keyCode)].itemId;
                    if (target <= 0) {
                        return;
                    }
                    session.handleGeneralRequest(session, "S:14402&" + "0" + "&" + OptionMenu.currentItem.text + "&" + target + "&" + this.pageManager.game.selectedCount);
                }
                GameMain.pendingTrade = false;
                GameMain.amountInput = false;
                GameMain.sellMode = false;
                GameMain.repairMode = false;
                GameMain.upgradeMode = false;
            } else {
                this.pageManager.game.handleSlotKey(keyCode);
            }
            return;
        }
        // On a title starting with "Auto" with a buy pending, keys only move the slot picker.
        if (this.title.startsWith("Auto") && GameMain.pendingBuy) {
            this.pageManager.game.handleSlotKey(keyCode);
            return;
        }
        if (this.popupOpen) {
            this.handlePopupKey(session, keyCode);
            return;
        }
        this.selectionState = -10;
        this.handleSelectKey(session, keyCode);
    }

    /**
     * Row -1 is a header. There, 131072 cycles selectionIndex through itemCount and does nothing
     * else. Rows cycle from -1 to items.size() - 1 in both directions.
     */
    private void handleListKey(GameSocketClient session, int keyCode) {
        if (this.cursorRow == -1 && keyCode == 131072) {
            ++this.selectionIndex;
            if (this.selectionIndex > this.itemCount - 1) {
                this.selectionIndex = 0;
            }
        }
        switch (keyCode) {
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow >= -1) break;
                this.cursorRow = (byte)(this.items.size() - 1);
                break;
            }
            case 16384: {
                ++this.cursorRow;
                if (this.cursorRow < this.items.size()) break;
                this.cursorRow = -1;
                break;
            }
            case 131072: 
            case 262144: {
                if (this.cursorRow == -1) break;
                this.runCommand(session, ((MenuItem)this.items.elementAt(this.cursorRow)).text);
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
            }
        }
    }

    private void handleScrollKey(GameSocketClient session, int keyCode) {
        switch (keyCode) {
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow >= 0) break;
                this.cursorRow = 0;
                break;
            }
            case 16384: {
                // The window shows (height - 80) / (fontHeight + 2) rows: height 200 with
                // fontHeight 10 gives 10 rows. Scrolling down happens only when there are more
                // cells than rows, and is clamped to cells - rows before the extra wrapped lines
                // are added.
                int displayRows = (this.height - 80) / (GameMain.fontHeight + 2);
                int maxCol = this.cells.size();
                if (maxCol <= displayRows) break;
                ++this.cursorRow;
                if (this.cursorRow > maxCol - displayRows) {
                    this.cursorRow = (byte)(maxCol - displayRows);
                }
                // entries that wrap over several lines move the window further
                int offset = 0;
                // With 15 cells and 10 rows, the clamp is 5. If two entries in rows 5 to 14 wrap
                // to two lines each, cursorRow becomes 7, and the next press clamps back to 5
                // before adding again.
                int i = this.cursorRow;
                while (i < this.cursorRow + displayRows) {
                    String[] lines = TextUtil.split(((MenuItem)this.cells.elementAt(i)).label, GameMain.screenWidth - LayoutMetrics.sideMargin);
                    offset += lines.length - 1;
                    ++i;
                }
                this.cursorRow = (byte)(this.cursorRow + offset);
                break;
            }
            // Only 262144 acts on a single option here; the screen has no popup.
            case 262144: {
                if (this.items.size() != 1) break;
                this.runCommand(session, ((MenuItem)this.items.elementAt(0)).text);
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * On tab screens (type 23), rows run from 0 to itemCount + 3 without wrapping. scrollOffset
     * follows cursorRow - 3, kept between 0 and itemCount - 1. Left and right move only inside the
     * four-column strip.
     */
    private void handleTabKey(GameSocketClient session, int keyCode) {
        switch (keyCode) {
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = 0;
                }
                if (this.cursorRow == 2) {
                    this.cursorColumn = 0;
                }
                this.scrollOffset = (byte)(this.cursorRow - 3);
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                GameMain.idleTimer = 30;
                break;
            }
            case 16384: {
                ++this.cursorRow;
                if (this.cursorRow > this.itemCount + 3) {
                    this.cursorRow = (byte)(this.itemCount + 3);
                }
                if (this.cursorRow == 0) {
                    this.cursorColumn = 0;
                }
                this.scrollOffset = (byte)(this.cursorRow - 3);
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                if (this.scrollOffset > this.itemCount - 1) {
                    this.scrollOffset = (byte)(this.itemCount - 1);
                }
                GameMain.idleTimer = 30;
                break;
            }
            case 32768: {
                if (this.cursorRow < 3) {
                    --this.cursorColumn;
                    if (this.cursorColumn < 0) {
                        this.cursorColumn = 3;
                    }
                }
                GameMain.idleTimer = 30;
                break;
            }
            case 524288: {
                this.runCommand(session, this.text);
                break;
            }
            case 65536: {
                if (this.cursorRow < 3) {
                    ++this.cursorColumn;
                    if (this.cursorColumn > 3) {
                        this.cursorColumn = 0;
                    }
                }
                GameMain.idleTimer = 30;
                break;
            }
            // Selection works only in the strip, using the same cell numbering as the bag. A cell
            // whose iconIndex is 0 is ignored. A cell with a label runs the first option, which
            // the type 23 branch of runCommand extends with the cell's text; an empty label runs
            // the item's own command.
            case 131072: 
            case 262144: {
                MenuItem action = (MenuItem)this.items.elementAt(0);
                if (this.cursorRow < 3) {
                    int cmd_index = this.cursorColumn < 3 ? this.cursorRow * 3 + this.cursorColumn : this.cursorRow + 9;
                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(cmd_index);
                    if (OptionMenu.currentItem.iconIndex == 0) break;
                    if (!OptionMenu.currentItem.label.equals("")) {
                        this.runCommand(session, action.text);
                        break;
                    }
                    this.runCommand(session, this.text);
                    break;
                }
            }
        }
    }

    /**
     * The list counts the wrapped label lines plus one line per cell. Type 26 uses scrollOffset as
     * the selected cell and wraps both ways. Type 19 does the same when everything fits; otherwise
     * it scrolls by lines, up to lineCount - visibleRows. With 4 label lines, 6 cells and 8
     * visible rows, the most is 2.
     */
    private void handleScrollListKey(GameSocketClient session, int keyCode) {
        int optionCount = this.cells.size();
        int lineCount = this.subLabels.length + optionCount;
        byte visibleRows = this.pageManager.game.painter.visibleRows;
        switch (keyCode) {
            case 0x4000: {
                if (this.itemType == 26) {
                    if (++this.scrollOffset <= this.cells.size() - 1) break;
                    this.scrollOffset = 0;
                    break;
                }
                if (lineCount <= visibleRows) {
                    if (++this.scrollOffset <= this.cells.size() - 1) break;
                    this.scrollOffset = 0;
                    break;
                }
                ++this.scrollOffset;
                if (this.scrollOffset > lineCount - visibleRows) {
                    this.scrollOffset = (byte)(lineCount - visibleRows);
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
                break;
            }
            case 0x2000: {
                if (this.itemType == 26) {
                    if (--this.scrollOffset >= 0) break;
                    this.scrollOffset = (byte)(this.cells.size() - 1);
                    break;
                }
                if (--this.scrollOffset >= 0) break;
                this.scrollOffset = 0;
                break;
            }
            case 0x8000: {
                this.cursorRow = (byte)(this.cursorRow - 1);
                if (this.cursorRow >= 0) break;
                this.cursorRow = (byte)(this.itemCount - 1);
                break;
            }
            case 0x10000: {
                this.cursorRow = (byte)(this.cursorRow + 1);
                if (this.cursorRow <= this.itemCount - 1) break;
                this.cursorRow = 0;
                break;
            }
            // A single option is sent directly, without the waiting flag. When characters 3 to 6
            // read 2703 ("S:12703"), the first cell's text is appended. Type 26 opens the popup
            // for the cell at scrollOffset; type 19 opens it with every option, with menuMode -1.
            case 0x40000: {
                if (this.items.size() == 1) {
                    String cmd = ((MenuItem)this.items.elementAt(this.selectionIndex)).text;
                    if (Integer.parseInt(cmd.substring(3, 7)) == 2703 && this.cells.size() > 0) {
                        cmd = cmd + "&" + ((MenuItem)this.cells.elementAt(0)).text;
                    }
                    GameMain.session.handleGeneralRequest(session, cmd);
                    break;
                }
                if (this.items.size() <= 1) {
                    this.runCommand(session, this.text);
                    break;
                }
                if (this.itemType == 26) {
                    this.openPopup(this.scrollOffset, (MenuItem)this.cells.elementAt(this.scrollOffset));
                    break;
                }
                this.openPopup(-1, null);
                break;
            }
            // Type 26 runs "S:14100&2&" + leftCommand + "&" + cell text. Type 19 picks the cell on
            // the last visible line: offset 2 with 8 rows and 4 label lines gives 2 + 7 - 4 = 5.
            // When everything fits, it picks the cell at scrollOffset, then sends "S:12215&" + its
            // text directly.
            case 0x20000: {
                if (this.itemType == 26) {
                    if (this.cells.size() <= this.scrollOffset) break;
                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.scrollOffset);
                    if (OptionMenu.currentItem == null || this.leftCommand == null || this.leftCommand.equals("")) break;
                    this.runCommand(session, "S:14100&2&" + this.leftCommand + "&" + OptionMenu.currentItem.text);
                    break;
                }
                int cmd_index = this.scrollOffset + (visibleRows - 1) - this.subLabels.length;
                if (lineCount <= visibleRows) {
                    cmd_index = this.scrollOffset;
                }
                if (this.cells.size() <= 0 || cmd_index < 0 || cmd_index >= this.cells.size()) break;
                MenuItem mi = (MenuItem)this.cells.elementAt(cmd_index);
                String cmd = "S:12215&" + mi.text;
                GameMain.session.handleGeneralRequest(session, cmd);
                break;
            }
            case 0x80000: {
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * Moving up from row 0 wraps to the last cell, or stays at 0 when there are no cells. Moving
     * down wraps to 0.
     */
    private void handleSelectKey(GameSocketClient session, int keyCode) {
        switch (keyCode) {
            case 8192: {
                --this.cursorRow;
                if (this.cursorRow >= 0) break;
                this.cursorRow = (byte)(this.cells.size() - 1);
                if (this.cursorRow >= 0) break;
                this.cursorRow = 0;
                break;
            }
            case 16384: {
                ++this.cursorRow;
                if (this.cursorRow < this.cells.size()) break;
                this.cursorRow = 0;
                break;
            }
            case 262144: 
            case 131072: {
                // For the server list, the chosen server's display name is recorded. For the two
                // exact titles checked here with a single option, the parsed name is copied into
                // form field 1.
                if (!this.title.equals("Ng\u01b0\u1eddi ch\u01a1i l\u00e2n c\u1eadn") && !this.title.equals("H\u1ea3o h\u1eefu")) {
                    if (this.title.startsWith(UiStrings.serverLabels[0])) {
                        OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                        SaveData.lastServerName = this.parseDisplayName(OptionMenu.currentItem.label);
                    }
                } else if (this.items.size() == 1) {
                    if (this.cursorRow >= this.cells.size()) break;
                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                    String name = this.parseDisplayName(OptionMenu.currentItem.label);
                    if (name == null) break;
                    this.pageManager.game.fields[1] = name;
                }
                // For these two titles, the popup holds only the last option. It opens unless
                // there are cells and just one option. With no cells it gets a fixed size of six
                // characters by one row, and the key ends there.
                if (this.title.startsWith("H\u1ea3o h\u1eefu") || this.title.startsWith("Danh s\u00e1ch \u0111en")) {
                    this.visibleItems.removeAllElements();
                    this.visibleItems.addElement(this.items.lastElement());
                    this.popupOpen = this.cells.size() != 0 && this.items.size() == 1 ? false : true;
                    if (this.cursorRow >= this.cells.size() && this.cells.size() == 0) {
                        this.columnWidth = (short)(GameMain.charWidth * 6);
                        this.listHeight = (short)(GameMain.fontHeight + 4);
                        break;
                    }
                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                }
                if (this.title.startsWith("\u9884\u8bbe\u8bed\u53e5") && !this.cells.isEmpty()) {
                    OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                    this.pageManager.game.presetPhrase = OptionMenu.currentItem.text;
                }
                // Several options open the popup filtered by the cell under the cursor. A single
                // option runs directly when that cell has text. Off the list, it runs only when
                // there is no current cell or the cell's mask has bit 0 set, and the title does
                // not start with the current page's line.
                if (this.items.size() > 1 && this.cursorRow >= 0 && this.cursorRow < this.cells.size()) {
                    MenuItem selectedItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                    this.openPopup(this.cursorRow, selectedItem);
                    break;
                }
                if (this.items.size() == 1) {
                    if (this.cursorRow >= 0 && this.cursorRow < this.cells.size()) {
                        OptionMenu.currentItem = (MenuItem)this.cells.elementAt(this.cursorRow);
                        if (OptionMenu.currentItem.text.equals("")) break;
                        this.runCommand(session, ((MenuItem)this.items.elementAt(0)).text);
                        break;
                    }
                    if (OptionMenu.currentItem != null && (OptionMenu.currentItem.actionMask & 1) <= 0 || this.title.startsWith(this.wrappedLines[this.pageManager.currentPageIndex])) break;
                    this.runCommand(session, ((MenuItem)this.items.elementAt(0)).text);
                }
                break;
            }
            // Types 16 and 3 mark the list closed. selectionIndex is set to -1 so the item's own
            // command is taken verbatim.
            case 524288: {
                if (this.itemType == 16 || this.itemType == 3) {
                    GameMain.listClosed = true;
                }
                if (GameMain.popupShown) {
                    GameMain.popupShown = false;
                }
                this.selectionIndex = -1;
                this.runCommand(session, this.text);
            }
        }
    }

    /**
     * Moves wrap over the visible options, and 524288 only closes the popup. Selection closes the
     * popup before the command runs, so a command that opens a new popup is not undone afterwards.
     */
    private void handlePopupKey(GameSocketClient session, int keyCode) {
        switch (keyCode) {
            case 8192: {
                --this.selectionIndex;
                if (this.selectionIndex >= 0) break;
                this.selectionIndex = (byte)(this.visibleItems.size() - 1);
                break;
            }
            case 16384: {
                ++this.selectionIndex;
                if (this.selectionIndex < this.visibleItems.size()) break;
                this.selectionIndex = 0;
                break;
            }
            case 524288: {
                this.popupOpen = false;
                break;
            }
            case 131072: 
            case 262144: {
                // On the preset-phrase screen, the chosen phrase is added to form field 2 and the
                // mail form opens. With three options, choices 0 and 1 append to the field. With
                // two options, choice 0 replaces it. One fixed label is treated as empty text.
                if (this.title.equals("\u9884\u8bbe\u8bed\u53e5")) {
                    if (this.items.size() == 3) {
                        if (this.selectionIndex == 1 || this.selectionIndex == 0) {
                            String tempStr = OptionMenu.currentItem.label;
                            if (tempStr.equals("\u81ea\u5b9a\u4e49")) {
                                tempStr = "";
                            }
                            String[] chatFields = this.pageManager.game.fields;
                            chatFields[2] = chatFields[2] + tempStr;
                            GameMain.openForm(FormIds.mailForm);
                        }
                    } else if (this.items.size() == 2 && this.selectionIndex == 0) {
                        String tempStr = OptionMenu.currentItem.label;
                        if (tempStr.equals("\u81ea\u5b9a\u4e49")) {
                            tempStr = "";
                        }
                        this.pageManager.game.fields[2] = "";
                        String[] chatFields = this.pageManager.game.fields;
                        chatFields[2] = chatFields[2] + tempStr;
                        GameMain.openForm(FormIds.mailForm);
                    }
                } else if (this.title.equals("Danh sa\u0301ch linh khi\u0301")) {
                    MenuItem opt = (MenuItem)this.visibleItems.elementAt(this.selectionIndex);
                    String tops = opt.label;
                    String sub = opt.text;
                    // These flags pick which request handleDefaultKey sends once a slot is chosen
                    // in the pending trade picker.
                    if (sub.equals("S:12214&3")) {
                        GameMain.sellMode = true;
                    } else if (sub.equals("S:12214&6")) {
                        GameMain.repairMode = true;
                    } else if (sub.equals("S:12214&7")) {
                        GameMain.upgradeMode = true;
                    }
                }
                if (this.itemType == 21 && this.selectionIndex == 0) {
                }
                this.popupOpen = false;
                if (this.selectionIndex >= this.visibleItems.size()) break;
                String fullCommand = ((MenuItem)this.visibleItems.elementAt(this.selectionIndex)).text;
                if (this.title.equals("Ki\u1ec3m tra th\u00f4ng tin chat") && this.selectionIndex == 1) {
                    fullCommand = fullCommand + "&" + "27";
                }
                // A popup opened with no cell sends its option as is. Otherwise runCommand
                // composes it with the current cell.
                if (this.menuMode == -1) {
                    GameMain.session.handleGeneralRequest(session, fullCommand);
                    break;
                }
                this.runCommand(session, fullCommand);
            }
        }
    }

    /**
     * For the two list titles with no cells and the popup open, the popup is drawn one font row
     * above contentBottom. In link mode, or without actions or options, only "Back" is offered.
     */
    public void drawSoftKeys(boolean showActions) {
        if (this.title.startsWith("H\u1ea3o h\u1eefu") || this.title.startsWith("Danh s\u00e1ch \u0111en")) {
            if (this.cells.size() == 0 && this.popupOpen) {
                this.pageManager.game.painter.drawPopupMenu(this, 0, GameMain.contentBottom - GameMain.fontHeight + 0);
                return;
            }
        }
        if (GameMain.linkMode || !showActions || this.items.size() <= 0) {
            this.pageManager.game.painter.setSoftKeys((String)null, "Back");
            return;
        }
        // The popup's bottom lines up with contentBottom: 3 options with fontHeight 12 and
        // contentBottom 300 start at 300 - 42 = 258. Without a popup, a single option shows its
        // own label, and several show "Menu".
        if (this.popupOpen) {
            GameMain.selectedTab = 0;
            this.pageManager.game.painter.drawPopupMenu(this, 0, GameMain.contentBottom - this.visibleItems.size() * (GameMain.fontHeight + 2) + 0);
        } else if (this.items.size() > 0) {
            String tmp = ((MenuItem)this.items.elementAt(0)).label;
            this.pageManager.game.painter.setSoftKeys(this.items.size() == 1 ? tmp : "Menu", "Back");
        } else {
            this.pageManager.game.painter.setSoftKeys("X\u00e1c nh\u1eadn", "Back");
        }
    }

    public void setLines(String[] lines) {
        this.wrappedLines = lines;
    }

    /**
     * True for the eleven types listed. Every other type, including 1, 8, 18 and 22, gives false.
     */
    public boolean isInteractive() {
        switch (this.itemType) {
            case 2: 
            case 3: 
            case 7: 
            case 10: 
            case 16: 
            case 17: 
            case 19: 
            case 20: 
            case 21: 
            case 23: 
            case 26: {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is drawn while GameMain.busy is set. Each type draws through its own painter
     * routine, type 17 and type 8 use this class's own drawing, and other types get only the UI
     * refresh.
     */
    public void draw() {
        if (GameMain.busy) {
            return;
        }
        GameMain.refreshUi(true);
        if (this.leftCommand != null && !this.leftCommand.equals("") || this.rightCommand != null && !this.rightCommand.equals("")) {
            GameMain.instance.commandLine = "*/#\u0110\u1ed5i trang";
        }
        switch (this.itemType) {
            case 10: {
                this.pageManager.game.painter.drawFrame(GameMain.graphics, this, this.label, 32);
                break;
            }
            case 2: {
                this.pageManager.game.painter.drawTextPage(this);
                break;
            }
            case 16: {
                this.pageManager.game.painter.drawTradeList(this);
                break;
            }
            case 17: {
                this.drawStorage(GameMain.graphics);
                break;
            }
            case 20: {
                this.pageManager.game.painter.drawScrollText(this);
                break;
            }
            case 3: {
                this.pageManager.game.painter.drawTitledList(this, this.title);
                break;
            }
            case 19: 
            case 26: {
                this.pageManager.game.painter.drawScrollList(this, this.itemType);
                break;
            }
            case 1: 
            case 18: 
            case 22: {
                this.pageManager.game.painter.drawDialog(this, this.itemType == 1, this.itemType == 22);
                break;
            }
            case 21: {
                this.pageManager.game.painter.drawGrid(this);
                break;
            }
            case 7: {
                this.pageManager.game.painter.drawInventory(this);
                break;
            }
            case 23: {
                this.pageManager.game.painter.drawTabs(this);
                break;
            }
            case 8: {
                this.drawPopup(0, 0, GameMain.graphics);
            }
        }
    }

    /**
     * currentItem is static, so resetting one menu forgets the chosen cell for every menu.
     * pageManager must already be set. Type 7 starts on row 3, the first bag-grid row. popupOpen
     * is cleared only when clearList is true.
     */
    public void resetState(boolean clearList) {
        OptionMenu.currentItem = null;
        this.menuMode = 0;
        this.selectionIndex = 0;
        this.itemCount = 0;
        LayoutMetrics.scrollPosition = 0;
        if (clearList) {
            this.popupOpen = false;
        }
        this.visibleItems.removeAllElements();
        this.pageManager.dirty = true;
        switch (this.itemType) {
            case 7: {
                this.cursorRow = 3;
                this.cursorColumn = 0;
                GameMain.idleTimer = 30;
                break;
            }
            default: {
                this.cursorRow = 0;
                this.cursorColumn = 0;
            }
        }
        this.scrollOffset = 0;
        for (int i = 0; i < this.selected.length; ++i) {
            this.selected[i] = -1;
        }
        GameMain.fieldMode = false;
    }

    /**
     * currentItem must be set before the call, even for type 21, because its text is read first.
     * For type 21, the cell at menuMode holds "id" or "id&count": "305&4" gives item 305 and count
     * 4.
     */
    public void selectOption() {
        String searchText;
        int start = OptionMenu.currentItem.text.indexOf(38);
        if (this.itemType == 21) {
            MenuItem option = (MenuItem)this.cells.elementAt(this.menuMode);
            int sep = option.text.indexOf(38);
            if (sep == -1) {
                GameMain.selectedItemId = Integer.parseInt(option.text);
            } else {
                GameMain.selectedItemId = Integer.parseInt(option.text.substring(0, sep));
                GameMain.instance.selectedCount = (short)Integer.parseInt(option.text.substring(sep + 1));
            }
            this.selected[0] = (byte)this.menuMode;
            return;
        }
        // When currentItem.text is "a&b", the cells are searched for text equal to b. On a match,
        // selected holds menuMode and the match's index, and nothing is sent.
        if (start != -1) {
            searchText = OptionMenu.currentItem.text.substring(start + 1);
            for (byte b = 0; b < this.cells.size(); b = (byte)(b + 1)) {
                if (!((MenuItem)this.cells.elementAt(b)).text.equals(searchText)) continue;
                this.selected[0] = (byte)this.menuMode;
                this.selected[1] = b;
                return;
            }
        }
        // With no match, a request is sent instead: cell text "88&x", itemType 3 and menuMode 2
        // give "S:13460&0&3&88&2". Slot 1 is then set to -1.
        this.selected[0] = (byte)this.menuMode;
        GameSocketClient bridge = GameMain.session;
        String action = "S:13460&" + "0" + "&" + this.itemType + "&" + (start == -1 ? OptionMenu.currentItem.text : OptionMenu.currentItem.text.substring(0, start)) + "&" + this.menuMode;
        bridge.handleGeneralRequest(GameMain.session, action);
        this.selected[1] = -1;
    }
}
