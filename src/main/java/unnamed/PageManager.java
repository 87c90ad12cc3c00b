/*
 * Builds a set of option pages from a server stream, keeps track of which page is shown, and sends
 * key presses and draw calls to that page. readPages clears the old pages, then reads every page
 * with its columns, action buttons and cells through addPage, addAction, addCell and
 * addDynamicCell. Each of those records the new entry's position as its index. pageType chooses
 * how keys move between pages: type 1 adds page switching before the key reaches the page.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public class PageManager {
    Vector pages;
    public byte pageType;
    public boolean pageActive;
    public boolean dirty;
    public GameMain game;
    public byte currentPageIndex;

    public PageManager() {
        this.pages = new Vector();
        this.pageType = 0;
        this.pageActive = true;
        this.game = GameMain.instance;
    }

    /**
     * The index is the cell's position in the page at the moment it is added, narrowed to a byte.
     */
    public MenuItem addCell(OptionMenu list, String commandName, String controlName, String text, int num1, int num2, int num3, int num4) {
        MenuItem it = new MenuItem(6, commandName, controlName, text, num1, num2, num3, num4);
        it.itemIndex = (byte) list.cells.size();
        list.cells.addElement(it);
        return it;
    }

    public MenuItem addDynamicCell(OptionMenu list, String commandName, String controlName, String[] options, int num1, int num2, int num3, int num4) {
        MenuItem it = new MenuItem(6, commandName, controlName, options, num1, num2, num3, num4);
        it.itemIndex = (byte) list.cells.size();
        it.text = "DYREQ&";
        list.cells.addElement(it);
        return it;
    }

    public OptionMenu currentPage() {
        return (OptionMenu) this.pages.elementAt(this.currentPageIndex);
    }

    public OptionMenu addPage(int type, String title, String larg, String rarg) {
        OptionMenu page = new OptionMenu((byte) type, title, larg, rarg);
        page.title = title;
        page.count = (byte) this.pages.size();
        page.pageManager = this;
        this.pages.addElement(page);
        return page;
    }

    /**
     * Reads the whole page set in one pass: header bytes for page type, page count and start page,
     * then each page in turn.
     */
    public void readPages(GameMain main, DataInputStream buffer) {
        try {
            String itemTitle;
            // Old pages and the player's actions are dropped first, so a read that fails part-way
            // leaves only the pages read so far.
            this.clearPages();
            if (GameMain.player != null) {
                GameMain.player.clearActions();
            }

            byte params = 0;
            this.pageType = buffer.readByte();
            byte count = buffer.readByte();
            params = buffer.readByte();
            // The start page is taken only when it lies in 0..count-1; otherwise the index stays
            // at the 0 set by clearPages.
            if (params >= 0 && params < count) {
                this.currentPageIndex = params;
            }

            String[] mapTitles;
            // For any non-zero page type every title is gathered, so that each page can later
            // receive the full list of titles.
            if (this.pageType != 0) {
                mapTitles = new String[count];
            } else {
                mapTitles = null;
            }

            int i6 = 0;

            while (i6 < count) {
                byte mType = buffer.readByte();
                byte defaultCellIdx = buffer.readByte();
                itemTitle = buffer.readUTF();
                GameMain.log("title: " + itemTitle);
                if (this.pageType != 0) {
                    mapTitles[i6] = itemTitle;
                }

                // Per page, the stream carries type, start cell, title, two UTF arguments, an int
                // kept as extraValue, then the left and right commands.
                String larg = buffer.readUTF();
                OptionMenu page = this.addPage(mType, itemTitle, larg, buffer.readUTF());
                page.cursorRow = defaultCellIdx;
                page.extraValue = buffer.readInt();
                GameMain.log((int) this.pageType + ", 页面类型: " + (int) mType + ",  " + itemTitle + ",  " + larg + ",  " + this.pages.size() + ", bindParam=" + page.extraValue);
                page.leftCommand = buffer.readUTF();
                page.rightCommand = buffer.readUTF();
                // Types 10 and 17 carry a column count, followed by a title and a byte for each
                // column.
                if (mType == 10 || mType == 17) {
                    byte count1 = buffer.readByte();
                    String[] title = new String[count1];
                    byte[] price = new byte[count1];

                    for (int j = 0; j < count1; ++j) {
                        title[j] = buffer.readUTF();
                        GameMain.log("columns[j]: " + title[j]);
                        price[j] = buffer.readByte();
                    }

                    page.setSubItems(title, price);
                }

                byte itemCount = buffer.readByte();

                int items;
                for (items = 0; items < itemCount; ++items) {
                    String controlName = buffer.readUTF();
                    String controlValue = buffer.readUTF();
                    this.addAction(page, controlName, controlValue);
                    GameMain.log("按钮: " + items + " : " + controlName + ", " + controlValue);
                }

                items = buffer.readByte();
                page.count = -1;

                for (int j = 0; j < items; ++j) {
                    String text = buffer.readUTF();
                    String itemName = buffer.readUTF();
                    GameMain.log("textStr: " + text);
                    GameMain.log("cellTitle: " + itemName);
                    MenuItem item;
                    boolean selectable = false;
                    // One long packs the cell's numbers: bits 0-2 go to iconSet, 3-11 to
                    // iconIndex, 12-29 to actionMask and 30-40 to quantity. Bit 42 is selectable
                    // and bits 43-45 become iconType; bit 41 is not read. For example, 0x3D gives
                    // iconSet 5 and iconIndex 7.
                    long menuElement = buffer.readLong();
                    int itemType = (int) (menuElement & 7L);
                    int itemParam = (int) (menuElement >> 3 & 511L);
                    int itemMenuHave = (int) (menuElement >> 12 & 262143L);
                    int xValue = (int) (menuElement >> 30 & 2047L);
                    selectable = (menuElement >> 42 & 1L) == 1L;
                    byte mode = (byte) ((int) (menuElement >> 43 & 7L));
                    String text1 = buffer.readUTF();
                    GameMain.log("第" + j + "项: " + text + ", " + text1 + ",  " + itemName + ", iconType=" + itemType + ", iconIndex=" + itemParam + ", iconValue=" + xValue + ", 按钮开关menuHave=" + itemMenuHave);
                    // A text such as "DYREQ&3" means three more UTF strings follow and become the
                    // cell's options. A non-numeric suffix throws and ends the read in the catch
                    // block.
                    if (text1.startsWith("DYREQ&")) {
                        int size = Integer.parseInt(text1.substring(text1.indexOf("DYREQ&") + "DYREQ&".length(), text1.length()));
                        String[] addrs = new String[size];

                        for (int i7 = 0; i7 < addrs.length; ++i7) {
                            addrs[i7] = buffer.readUTF();
                        }

                        item = this.addDynamicCell(page, itemName, text, addrs, itemType, itemParam, xValue, itemMenuHave);
                    } else {
                        item = this.addCell(page, itemName, text, text1, itemType, itemParam, xValue, itemMenuHave);
                    }

                    item.selectable = selectable;
                    item.iconType = mode;
                }

                page.attachScreen(this);
                // The cursor is set after attachScreen, so this value is the one that stands. Type
                // 7 pages follow savedCell plus 3 and seed savedCell from the start cell while it
                // is 0; a start cell of 2 gives savedCell 2 and cursorRow 5.
                if (page.itemType == 7) {
                    if (GameMain.instance.savedCell == 0) {
                        GameMain.instance.savedCell = defaultCellIdx;
                    }

                    page.cursorRow = (byte) (GameMain.instance.savedCell + 3);
                } else {
                    page.cursorRow = defaultCellIdx;
                }

                GameMain.log(page.title + "-defaultCellIdx=" + (int) page.cursorRow);
                ++i6;
            }

            // Runs only after all pages exist, because every page receives the whole title array.
            if (this.pageType != 0) {
                i6 = 0;

                while (i6 < count) {
                    OptionMenu page = (OptionMenu) this.pages.elementAt(i6);
                    page.setLines(mapTitles);
                    ++i6;
                }
            }
        } catch (Exception exception) {
            // Any read or parse error lands here. It clears GameMain.pending and, in debug mode
            // only, reports through handleError.
            exception.printStackTrace();
            GameMain.pending = false;
            if (GameMain.debugMode) {
                main.handleError();
            }
        }

    }

    public void addAction(OptionMenu menu, String text, String option) {
        // Action buttons are type 5 entries with the name as label and the value as text. Their
        // index is their position in menu.items.
        MenuItem item = new MenuItem(5, null, text, option, 0, 0, 0, 0);
        item.itemIndex = (byte) menu.items.size();
        menu.items.addElement(item);
    }

    public void handleKey(GameSocketClient session, int key) {
        if (!this.pages.isEmpty() && this.currentPageIndex >= 0 && this.currentPageIndex < this.pages.size()) {
            OptionMenu list = null;
            if (this.currentPageIndex < this.pages.size()) {
                list = (OptionMenu) this.pages.elementAt(this.currentPageIndex);
            }

            switch (this.pageType) {
                case 1:
                    for (int i = 0; i < this.pages.size(); ++i) {
                        // A key matching digitKeys[i] jumps to page i and returns without passing
                        // the key on.
                        if (key == GameMain.digitKeys[i]) {
                            this.currentPageIndex = (byte) i;
                            return;
                        }
                    }

                    switch (key) {
                        // Key 2048 steps back and wraps from the first page to the last; 4096
                        // steps forward and wraps from the last page to the first, so with 3 pages
                        // index 2 moves to 0. A page of type 27 switches the game state to its
                        // extraValue on arrival.
                        case 2048 -> {
                            --this.currentPageIndex;
                            if (this.currentPageIndex < 0) {
                                this.currentPageIndex = (byte) (this.pages.size() - 1);
                            }

                            list = (OptionMenu) this.pages.elementAt(this.currentPageIndex);
                            list.resetState(true);
                            if (list.itemType == 27) {
                                this.game.changeState(list.extraValue);
                            }
                        }
                        case 4096 -> {
                            ++this.currentPageIndex;
                            if (this.currentPageIndex >= this.pages.size()) {
                                this.currentPageIndex = 0;
                            }

                            list = (OptionMenu) this.pages.elementAt(this.currentPageIndex);
                            list.resetState(true);
                            if (list.itemType == 27) {
                                this.game.changeState(list.extraValue);
                            }
                        }
                        case 524288 -> {
                            list = (OptionMenu) this.pages.elementAt(this.currentPageIndex);
                            list.resetState(false);
                        }
                    }
                // Type 1 has no break, so after the page switching above the key also reaches the
                // page now selected.
                default:
                    list.handleKey(session, key);
            }
        }
    }

    /**
     * Draws the current page only when its isInteractive() matches the flag, and returns true only
     * when an interactive page was drawn. A type 27 page switches the game state on every call,
     * and errors are printed and give false.
     */
    public boolean drawCurrentPage(boolean interactive) {
        try {
            if (!this.pages.isEmpty() && this.currentPageIndex >= 0 && this.currentPageIndex < this.pages.size()) {
                OptionMenu list = (OptionMenu) this.pages.elementAt(this.currentPageIndex);
                if (list != null) {
                    if (list.itemType == 27) {
                        this.game.changeState(list.extraValue);
                    }

                    if (interactive && list.isInteractive()) {
                        list.draw();
                        return true;
                    }

                    if (!interactive && !list.isInteractive()) {
                        list.draw();
                    }
                }
            } else if (GameMain.debugMode) {
                this.game.handleError();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    public void clearPages() {
        this.pageType = 0;
        this.currentPageIndex = 0;
        this.pageActive = true;

        // Each page's items and cells are emptied before the page list itself is cleared.
        for (int i = 0; i < this.pages.size(); ++i) {
            OptionMenu list = (OptionMenu) this.pages.elementAt(i);
            list.items.removeAllElements();
            list.cells.removeAllElements();
        }

        this.pages.removeAllElements();
        GameMain.log("清空页面");
    }
}
