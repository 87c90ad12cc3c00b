/*
 * Routes key input and painting for a set of game states by switching on GameMain.gameState in
 * handleKey and paint, with one private handler per state and drawing delegated mostly to game.ui.
 * All states share the same cursor, tab, editing, subIndex and pointMode fields, so onEnter calls
 * reset() first and then seeds the cursor for the state being entered. Character-slot data arrives
 * through loadState, which fills three-entry parallel arrays allocated by resetLists and then
 * switches to state 9. Point-allocation data arrives through loadPoints, is edited in
 * handlePointsKey, sent by savePoints and weighed by computeStat against statTable.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The class extends nothing, so unqualified constants such as screenWidthConst and
 * screenHeightConst must come from the implemented interfaces.
 */
public class CharacterMenu implements DefaultSpecs, Paintable, ScreenLayout, AudioConfig, ByteConstants {
    
    /**
     * Indexed as [player.params[0] % 3][point index 0..3][stat column 0..5] by computeStat; filled
     * in the static initializer at the bottom of the class.
     */
    public static final byte[][][] statTable;
    /**
     * Set to 10 by handleSubmenuKey on every move or tab switch and cleared by reset(); nothing in
     * this class reads it.
     */
    int cooldown;
    /**
     * Only used in state 8: when true, keys 32768/65536 cycle tab over 0..1, otherwise they cycle
     * cursor over 0..2.
     */
    boolean toggled;
    /**
     * Shared selection index whose meaning depends on the state: a character slot in 9, a map node
     * in 49, a stat row 0..10 in 60, a points index 0..3 in 30, a menu row elsewhere.
     */
    int cursor;
    int tab;
    /**
     * True while the state 9 popup for the selected character is open; handleListKey then routes
     * keys to the popup instead of the list.
     */
    boolean editing;
    /**
     * Popup choice 0..2 in state 9; choice 0 is the only one that sends anything to the server.
     */
    byte subIndex;
    /**
     * Parallel arrays, one entry per character slot, all filled by loadState; an empty string in
     * names marks a free slot, which the list handlers turn into a jump to state 8.
     */
    String[] names;
    byte[] ids;
    byte[] kinds;
    byte[] levels;
    short[] values;
    byte[] slots;
    byte[] ranks;
    byte[] costs;
    /**
     * When true for a slot, the popup shows messages 3 and 4 around that slot's tiers value, and
     * neither entering nor popup choice 0 sends the name.
     */
    boolean[] locked;
    byte[] tiers;
    /**
     * Read from the end of the character-list packet in loadState and restored into cursor and tab
     * when state 8 is entered.
     */
    int savedCursor;
    int savedTab;
    /**
     * Point-editing mode shared by states 30 and 60; while set, movement keys shift points instead
     * of moving between rows.
     */
    public boolean pointMode;
    /**
     * Filled by loadPoints; only index 4 is used here, as the starting size of the unspent pool
     * points[4].
     */
    public short[] baseStats = new short[5];
    /**
     * Indices 0..3 hold allocated points and index 4 the unspent pool; handlePointsKey moves
     * single units between them, so their sum stays at the value loadPoints set.
     */
    public short[] points = new short[5];
    /**
     * Filled by loadPoints and not read anywhere in this class.
     */
    public short[] maxStats = new short[5];
    GameMain game;

    public CharacterMenu(GameMain gameMain) {
        game = gameMain;
    }

    /**
     * Draws sprite 44 as the selection highlight behind one column of showChoiceMenu, once near
     * the top and, when the column is taller than the sprite, once more near the bottom. A hit
     * anywhere on the column queues pendingAction 131072, the code the key handlers treat as
     * confirm.
     */
    private void drawConfirmBox(int x, int y, int height) {
        Image sprite = GameMain.loadSprite(44);
        ImageUtil.drawAnchored(GameMain.graphics, sprite, x, y + 5, 20);
        if (height > sprite.getHeight()) {
            ImageUtil.drawAnchored(GameMain.graphics, sprite, x, y + height - 5, 36);
        }
        if (GameMain.hitTest(x, y, sprite.getWidth(), height)) {
            GameMain.pendingAction = 131072;
        }
    }

    /**
     * State 8 handler: 8192 and 16384 only flip which of tab or cursor the arrow keys move; 262144
     * enters state 115 and 524288 returns to the character list (state 9).
     */
    private void handleToggleKey(int key) {
        switch (key) {
            case 8192:
            case 16384:
                toggled = !toggled;
                return;
            case 32768:
                if (toggled) {
                    // tab wraps within 0..1 and cursor within 0..2, so stepping past either end
                    // lands on the other end.
                    if (++tab > 1) {
                        tab = 0;
                        break;
                    }
                } else {
                    if (++cursor > 2) {
                        cursor = 0;
                        break;
                    }
                }
                break;
            case 65536:
                if (toggled) {
                    if (--tab < 0) {
                        tab = 1;
                        break;
                    }
                } else {
                    if (--cursor < 0) {
                        cursor = 2;
                        break;
                    }
                }
                break;
            case 262144:
                game.enterState(115);
                break;
            case 524288:
                game.changeState(9);
                break;
            default:
                break;
        }

    }

    /**
     * State 112 handler. cursor runs from 0 to loginMenuItems.length + 2 and wraps at both ends;
     * with six menu items that gives rows 0..8, matching the confirm cases below.
     */
    private void handleMainKey(int key) {
        switch (key) {
            case 8192:
            case 32768:
                if (--cursor < 0) {
                    cursor = (byte) (UiStrings.loginMenuItems.length + 2);
                    break;
                }
                break;
            case 16384:
            case 65536:
                if (++cursor > UiStrings.loginMenuItems.length + 2) {
                    cursor = 0;
                    break;
                }
                break;
            case 131072:
            case 262144:
                // Row 3 logs in straight away only when the saved name and password both have at
                // least two characters and rememberPassword is set; in every other case it falls
                // back to opening form 1, like rows 0 and 1.
                switch (cursor) {
                    case 0:
                    case 1:
                        game.openForm((byte) 1);
                        return;
                    case 2:
                        // Row 2 flips the remember flag and persists it immediately, so the choice
                        // survives even if the login is never completed.
                        SaveData.rememberPassword = !SaveData.rememberPassword;
                        SaveData.savePlayer();
                        return;
                    case 3:
                        if (SaveData.playerName.length() >= 2 && SaveData.password.length() >= 2 && SaveData.rememberPassword) {
                        	GameMain.loginPending = true;
                            SaveData.savePlayer();
                            GameLoader.handlePacket(true, (byte) 3, true, true, null);
                            return;
                        }

                        game.openForm((byte) 1);
                        return;
                    case 4:
                        game.openForm((byte) 0);
                        return;
                    case 5:
                        game.showMessage("Ch\u1ee9c n\u0103ng n\u00e0y v\u1eabn ch\u01b0a m\u1edf\uff01", (byte) 0);
                        return;
                    case 6:
                        game.openForm((byte) 2);
                        return;
                    case 7:
                        game.changeState(11);
                        return;
                    case 8:
                        game.changeState(12);
                        return;
                    default:
                        break;
                }
                break;
            case 524288:
                game.changeState(1);
                return;
            default:
                // Any key not listed above, while the cursor is on row 0 or 1, opens form 1 so
                // text entry can start from those rows.
                if (cursor < 2) {
                    game.openForm((byte) 1);
                }
                return;
        }

    }

    /**
     * State 9 handler with two modes: while editing is set, keys drive the popup for the selected
     * slot, otherwise they move through and act on the character list.
     */
    private void handleListKey(int key) {
        if (editing) {
            switch (key) {
                case 8192:
                    // subIndex wraps within 0..2, and the popup text is refreshed after each move
                    // so it always shows the current choice; a locked slot keeps showing its tiers
                    // message whatever the choice.
                    if (editing && --subIndex < 0) {
                        subIndex = 2;
                    }
                    if (!locked[cursor]) {
                        game.showText(UiStrings.deleteCharacterMessages[subIndex], true);
                    } else {
                        game.showText(UiStrings.deleteCharacterMessages[3] + tiers[cursor] + UiStrings.deleteCharacterMessages[4], true);
                    }
                    return;
                case 16384:
                    if (editing && ++subIndex > 2) {
                        subIndex = 0;
                    }
                    if (!locked[cursor]) {
                        game.showText(UiStrings.deleteCharacterMessages[subIndex], true);
                    } else {
                        game.showText(UiStrings.deleteCharacterMessages[3] + tiers[cursor] + UiStrings.deleteCharacterMessages[4], true);
                    }
                    return;
                // Confirm closes the popup; only choice 0 on an unlocked slot sends the slot's
                // name and starts packet 5, while the other choices and locked slots just show a
                // message.
                case 131072:
                case 262144:
                    editing = false;
                    switch (subIndex) {
                        case 0:
                            if (!locked[cursor]) {
                                GameMain.session.sendName(names[cursor], false);
                                GameLoader.handlePacket(true, (byte) 5, true, true, null);
                                GameLoader.status = UiStrings.loadingStatusLabels[14];
                            } else {
                                game.showMessage(UiStrings.characterDeleteMessages[0], (byte) 2);
                            }
                            break;
                        case 1:
                            game.showMessage(UiStrings.characterDeleteMessages[1], (byte) 2);
                            break;
                        case 2:
                            game.showMessage(UiStrings.characterDeleteMessages[2], (byte) 2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 524288:
                    break;
                default:
                    return;
            }
            // Reached after confirm or 524288; every other key returns above, leaving the popup
            // open.
            editing = false;
        } else {
            switch (key) {
                case 32768:
                    // cursor wraps over names.length, which is 3 after resetLists, and the preview
                    // is refreshed for the newly selected slot.
                    if (++cursor > names.length - 1) {
                        cursor = 0;
                    }
                    if (cursor < names.length) {
                        game.showCharacter(kinds[cursor], levels[cursor], slots[cursor], ranks[cursor], costs[cursor]);
                    }
                    break;
                case 65536:
                    if (--cursor < 0) {
                        cursor = (byte) (names.length - 1);
                    }
                    if (cursor < names.length) {
                        game.showCharacter(kinds[cursor], levels[cursor], slots[cursor], ranks[cursor], costs[cursor]);
                    }
                    break;
                case 131072:
                    // An empty name is a free slot, so confirming it clears pendingName and opens
                    // character creation (state 8) instead of entering the game.
                    if (names[cursor].equals("")) {
                        game.pendingName = "";
                        game.changeState(8);
                        break;
                    }
                    if (!locked[cursor]) {
                        // Player fields and GameLoader flags are set from the slot's arrays before
                        // handlePacket runs, so the load for packet 5 sees the chosen character's
                        // id, level and kind.
                        GameLoader.loadState = 5;
                        GameMain.session.sendName(names[cursor], false);
                        GameMain.player.itemId = ids[cursor];
                        GameMain.player.params[1] = levels[cursor];
                        GameMain.player.params[0] = kinds[cursor];
                        GameLoader.ready = false;
                        GameLoader.handlePacket(true, (byte) 5, true, true,
                                                null);
                    }
                    break;
                case 262144:
                    // Same free-slot check as the 131072 case, but with null checks on the array
                    // and the entry.
                    if (names != null && names[cursor] != null && names[cursor].equals("")) {
                        game.pendingName = "";
                        game.changeState(8);
                        break;
                    }
                    editing = true;
                    subIndex = (byte) game.deleteIndex; // the popup opens on the choice whose text it shows
                    if (!locked[cursor]) {
                        game.showText(UiStrings.deleteCharacterMessages[game.deleteIndex], true);
                        break;
                    }
                    game.showText(UiStrings.deleteCharacterMessages[3] + tiers[cursor] + UiStrings.deleteCharacterMessages[4], true);
                    break;
                case 524288:
                    // Tears the session down in order: both message queues cleared, connection
                    // closed and dropped, worker thread stopped. Any exception is only printed, so
                    // the reconnect below still runs.
                    try {
                        if (GameMain.session.receivedMessages != null) {
                            GameMain.session.receivedMessages.removeAllElements();
                        }

                        if (GameMain.session.pendingMessages != null) {
                            GameMain.session.pendingMessages.removeAllElements();
                        }

                        if (GameMain.session.connection != null) {
                            GameMain.session.connection.close();
                        }
                        GameMain.session.connection = null;
                        GameMain.session.stopThread();
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    // After teardown the session is pointed back at serverHost, waits 100 ms and
                    // resends the login info; the final handlePacket call shows a loader with no
                    // packet id.
                    GameMain.session.parseAddress(GameMain.serverHost);
                    GameMain.session.sleepQuietly(100L);
                    GameMain.session.sendLoginInfo();
                    GameLoader.handlePacket(false, (byte) -1, false, false, null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * State 49 handler: mapLinks[cursor] holds four neighbour node indices, one for each of keys
     * 8192, 16384, 32768 and 65536, with -1 meaning no neighbour in that direction, in which case
     * the cursor stays put.
     */
    private void handleMapKey(int key) {
        switch (key) {
            case 8192:
                if (game.ui.mapLinks[cursor][0] != -1) {
                    cursor = game.ui.mapLinks[cursor][0];
                    return;
                }
                break;
            case 16384:
                if (game.ui.mapLinks[cursor][1] != -1) {
                    cursor = game.ui.mapLinks[cursor][1];
                    return;
                }
                break;
            case 32768:
                if (game.ui.mapLinks[cursor][2] != -1) {
                    cursor = game.ui.mapLinks[cursor][2];
                    return;
                }
                break;
            case 65536:
                if (game.ui.mapLinks[cursor][3] != -1) {
                    cursor = game.ui.mapLinks[cursor][3];
                    return;
                }
                break;
            case 131072:
            // Column 2 of mapNodes is the node's id. With the option menu open, the id is sent
            // through sendSpecial or sendCommand depending on which of the two option labels
            // hasOption reports, and nothing is sent when the node is already currentId. With the
            // menu closed, 131072 sends it directly through sendCmd and 262144 opens the
            // two-option menu.
            case 262144:
                if (GameMain.menuOpen) {
                    if (game.hasOption("T\u00ecm \u0111\u01b0\u1eddng")) { // 寻路
                        if (GameMain.currentId != game.ui.mapNodes[cursor][2]) {
                            GameMain.session.sendSpecial("" + game.ui.mapNodes[cursor][2]);
                        }
                    } else if ( game.hasOption("Chuy\u1ec3n")) {
                        if (GameMain.currentId != game.ui.mapNodes[cursor][2]) {
                            GameMain.session.sendCommand("" + game.ui.mapNodes[cursor][2]);
                        }
                    }
                } else if (key == 131072) {
                    GameMain.session.sendCmd("" + game.ui.mapNodes[cursor][2]);
                } else {
                    game.showMenu(new String[]{"T\u00ecm \u0111\u01b0\u1eddng", "Chuy\u1ec3n"}, 0);
                }
                break;
            case 524288:
                // Back closes the option menu if it is open, and otherwise leaves the map by
                // setting state 24 directly.
                if (GameMain.menuOpen) {
                    GameMain.menuOpen = false;
                } else {
                    GameMain.gameState = 24;
                }
                return;
            default:
                return;
        }

    }

    /**
     * State 0 intro animation driven by frameCounter. Each pair of sprites shows visibleHeight =
     * min(h, h - 30 + frameCounter) rows, so the pair opens over the first 30 frames: with h = 100
     * and frameCounter = 10, 80 rows are shown. The upper sprite shows its top rows and the lower
     * one its bottom rows.
     */
    private void drawIntro() {
        if (GameMain.frameCounter <= 400) {
            GameMain.graphics.setColor(16777215);
            GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            int x = (GameMain.screenWidth - 180) / 2;
            int y = GameMain.screenHeight / 2;
            Image img1 = GameMain.loadSprite(20);
            int leftVisibleHeight = Math.min(img1.getHeight(), img1.getHeight() - 30 + GameMain.frameCounter);
            ImageUtil.drawRegion(GameMain.graphics, img1, 0, 0, img1.getWidth(), leftVisibleHeight, 0, x, y, 36);
            Image img2 = GameMain.loadSprite(21);
            ImageUtil.drawRegion(GameMain.graphics, img2, 0, img2.getHeight() - leftVisibleHeight, img2.getWidth(), leftVisibleHeight,
                                 0, x, y, 20);
            x += img2.getWidth();
            Image img4 = GameMain.loadSprite(22);
            int rightVisibleHeight = Math.min(img4.getHeight(), img4.getHeight() - 30 + GameMain.frameCounter);
            ImageUtil.drawRegion(GameMain.graphics, img4, 0, 0, img4.getWidth(), rightVisibleHeight, 0, x, y, 36);
            Image img3 = GameMain.loadSprite(23);
            ImageUtil.drawRegion(GameMain.graphics, img3, 0, img3.getHeight() - rightVisibleHeight, img3.getWidth(), rightVisibleHeight,
                                 0, x, y, 20);
            // From frame 30 onward this method itself advances frameCounter by 20 per paint. The
            // last two sprites slide in from the right: with screenWidth 240, sprite width 40 and
            // frameCounter 50, targetX is 260, and Math.max stops them once they reach the sprites
            // already drawn.
            if (GameMain.frameCounter >= 30) {
                GameMain.frameCounter += 20;
                x += img3.getWidth();
                Image img5 = GameMain.loadSprite(24);
                int targetX = GameMain.screenWidth - GameMain.frameCounter + 30 + img5.getWidth();
                x = Math.max(targetX, x);
                ImageUtil.drawAnchored(GameMain.graphics, img5, x, y - 30, 40);
                Image img6 = GameMain.loadSprite(25);
                ImageUtil.drawAnchored(GameMain.graphics, img6, x, y + 30, 24);
            }
        }

        // Past frame 400 the splash image is shown only while frameCounter is at most 429 and
        // pendingText is non-empty. In any other case past 400 the splash is dropped and state 13
        // is entered.
        if (GameMain.frameCounter > 400 && GameMain.pendingText != null && !GameMain.pendingText.equals("") && GameMain.splashImage != null
                && GameMain.frameCounter <= 429) {
            GameMain.graphics.setColor(16777215);
            GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            // Subtraction binds tighter than >>, so the y argument is (canvasHeight - splash
            // height) / 2, which centres the image vertically.
            ImageUtil.drawAnchored(GameMain.graphics, GameMain.splashImage, GameMain.canvasWidth >> 1,
                                   GameMain.canvasHeight - GameMain.splashImage.getHeight() >> 1, 17);
        } else if (GameMain.frameCounter > 400) {
            GameMain.splashImage = null;
            game.changeState(13);
        }
    }

    /**
     * State 1 handler: tab 0 has rows 0..2 and tab 1 has rows 0..4, and the cursor wraps within
     * the current tab's range.
     */
    private void handleSubmenuKey(int key) {
        int limit;
        if (tab == 0) {
            limit = 2;
        } else {
            limit = 4;
        }
        switch (key) {
            case 8192:
            case 32768:
                if (--cursor < 0) {
                    cursor = limit;
                }
                cooldown = 10;
                break;
            case 16384:
            case 65536:
                if (++cursor > limit) {
                    cursor = 0;
                }
                cooldown = 10;
                break;
            case 131072:
            case 262144:
                if (tab == 0) {
                    switch (cursor) {
                        case 0:
                            // pendingEnter stays set so that loadState will enter the last-used
                            // character automatically once the list arrives. If no saved player
                            // loads, a message is shown and the cursor moves to row 1.
                            GameMain.pendingEnter = true;
                            if (SaveData.loadPlayer()) {
                                GameMain.loginPending = true;
                                GameLoader.handlePacket(true, (byte) 3, true, true,
                                                        null);
                                // gameState is assigned directly here, while row 1 goes through
                                // changeState(112).
                                GameMain.gameState = 112;
                            } else {
                                game.showMessage(UiStrings.exitMessages[0], (byte) 0);
                                cursor = 1;
                            }
                            break;
                        case 1:
                            GameMain.pendingEnter = false;
                            game.changeState(112);
                            break;
                        case 2:
                            game.openForm((byte) 0);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (cursor) {
                        case 0:
                            game.showMessage(UiStrings.exitMessages[1], (byte) 2);
                            break;
                        case 1:
                            SaveData.loadPlayer();
                            // Request 14302 carries the freshly loaded playerName and the
                            // session's state value; both flags are set after it is queued.
                            GameMain.session.handleGeneralRequest(GameMain.session, "S:14302&0&" +
                                                                  SaveData.playerName + "&" + GameMain.session.state);
                            GameMain.requestSent = true;
                            GameMain.requestPending = true;
                            break;
                        case 2:
                            game.openForm((byte) 26);
                            break;
                        case 3:
                            game.changeState(5);
                            break;
                        case 4:
                            game.changeState(3);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 524288:
                cooldown = 10;
                // Back flips between the two tabs (++tab % 2 turns 1 into 0) and restarts the
                // cursor at row 0.
                tab = ++tab % 2;
                cursor = 0;
                break;
            default:
                break;
        }

    }

    private void refreshView() {
        game.ui.drawAttributePoints();
    }

    /**
     * State 60 handler. Rows are 0 for the top entry, 1..6 for the entries backed by
     * skillLevels[1..6], and 7..10 for point rows, which are reachable only in pointMode, where
     * row r edits playerStats[r - 6] and playerStats[0] is the free pool.
     */
    private void handleStatKey(int key) {
        int fallback = 7;
        // In slot-selection mode every key except the two confirm codes goes to handleSlotKey.
        if (GameMain.selectMode && key != 262144 && key != 131072) {
            game.handleSlotKey(key);
            return;
        }
        switch (key) {
            case 8192:
                if (pointMode) {
                    // Decrement clamped at 7: from 7 the cursor goes to 6 and is reset to fallback
                    // (7), so 8192 never leaves the point rows.
                    cursor = --cursor >= 7 ? cursor : fallback;
                }
                GameMain.idleTimer = 30;
                break;
            case 16384:
                if (pointMode) {
                    // Increment clamped at 10, the last point row.
                    cursor = ++cursor > 10 ? 10 : cursor;
                }
                GameMain.idleTimer = 30;
                break;
            case 32768:
                if (pointMode) {
                    // In pointMode, a cursor below 6 just leaves point mode; otherwise one point
                    // moves from playerStats[cursor - 6] back into the pool at playerStats[0], and
                    // only while that stat is above zero. Outside pointMode the cursor moves from
                    // rows 1..6 toward row 0.
                    if (cursor < 6) {
                        pointMode = false;
                    } else if (game.playerStats[cursor - 6] > 0) {
                        game.playerStats[cursor - 6]--;
                        game.playerStats[0]++;
                    }
                } else if (cursor > 0 && cursor < 7) {
                    cursor--;
                }
                GameMain.menuOpen = false;
                break;
            case 65536:
                // Mirror of the case above: one point moves from the pool into playerStats[cursor
                // - 6] while the pool is positive. Outside pointMode the cursor steps up to row 6
                // at most.
                if (pointMode) {
                    if (cursor < 6) {
                        pointMode = false;
                    } else if (game.playerStats[0] > 0) {
                        game.playerStats[cursor - 6]++;
                        game.playerStats[0]--;
                    }
                } else if (cursor >= 0 && cursor < 6) {
                    cursor++;
                }
                GameMain.menuOpen = false;
                break;
            case 131072:
            case 262144:
                if (GameMain.selectMode) {
                    // handleSlotKey(131072) yields the chosen slot index. Only a slot with itemId
                    // > 0 sends a request (14508 when useFood is set, 14507 otherwise) and clears
                    // the selection flags; an empty slot leaves selection mode active.
                    int index = game.handleSlotKey(131072);
                    if (game.slots[index].itemId > 0) {
                        if (GameMain.useFood) {
                        	GameMain.session.handleGeneralRequest(GameMain.session, "S:14508&" +
                                                                  game.playerStats[5] + "&" +
                                                                  game.slots[index].itemId + "&" + cursor);
                        } else {
                        	GameMain.session.handleGeneralRequest(GameMain.session, "S:14507&0&3&" +
                                                                  game.playerStats[5] + "&" +
                                                                  game.slots[index].itemId + "&" + cursor);
                        }
                        GameMain.selectMode = false;
                        GameMain.selectConfirm = false;
                        GameMain.useFood = false;
                        GameMain.itemMode = false;
                        GameMain.spiritMode = false;
                    }
                } else if (GameMain.menuOpen) {
                    GameMain.menuOpen = false;
                    if (cursor < game.attributes.length && game.hasOption("Ki\u1ec3m tra")) {
                    	GameMain.session.handleGeneralRequest(GameMain.session, "S:13524&2&0&" +
                                                              game.attributes[cursor] + "&" +
                                                              game.playerStats[5]);
                    } else if (game.hasOption("M\u1edf ch\u1ed7 tr\u1ed1ng ")) {
                        // Takes the text of skillNames[0] before its first space and places it
                        // between spiritSkillMessages[0] and [1].
                        String skillName = game.skillNames[0].substring(0,
                                                             game.skillNames[0].indexOf(" "));
                        game.showMessage(UiStrings.spiritSkillMessages[0] + skillName +
                                         UiStrings.spiritSkillMessages[1], (byte) 2);
                        GameMain.bagOpen = true;
                    } else if (game.hasOption("Thay \u0111\u1ed5i") || game.hasOption("H\u1ecdc")) {
                        GameMain.requestSent = true;
                    	GameMain.session.handleGeneralRequest(GameMain.session, "S:12214&2");
                    } else if (game.hasOption("L\u01b0u") &&
                               game.playerStats[0] < game.skillLevels[7]) {
                        GameMain.session.sendSpiritPoints();
                    } else if (game.hasOption("\u0110\u1ed3 \u0103n cho v\u1eadt nu\u00f4i")) {
                        GameMain.requestSent = true;
                        GameMain.useFood = true;
                        GameMain.session.handleGeneralRequest(GameMain.session, "S:12214&3");
                    } else if (game.hasOption("Ph\u1ed1i \u0111i\u1ec3m")) {
                        // Entering point mode puts the cursor on row 7, the first point row.
                        pointMode = true;
                        cursor = (byte) 7;
                    } else if (game.hasOption("Thi\u1ebft l\u1eadp l\u1ea1i")) {
                        game.showMessage(UiStrings.spiritSkillMessages[2], (byte) 2);
                    }
                } else if (cursor == 0) {
                    game.showMenu(new String[]{"Thi\u1ebft l\u1eadp l\u1ea1i", "Ph\u1ed1i \u0111i\u1ec3m"}, -1);
                } else if (cursor < 7) {
                    if (game.skillLevels[cursor] == -1) {
                        game.showMenu(new String[]{"M\u1edf ch\u1ed7 tr\u1ed1ng "}, -1);
                    } else if (game.skillLevels[cursor] > 0) {
                        game.showMenu(new String[]{"Ki\u1ec3m tra", "Thay \u0111\u1ed5i"}, -1);
                    } else {
                        game.showMenu(new String[]{"H\u1ecdc"}, -1);
                    }
                } else if (cursor >= 7 && pointMode) {
                    game.showMenu(new String[]{"L\u01b0u"}, -1);
                }
                break;
            case 524288:
                // Back unwinds one level at a time: slot selection, then the editing flag, then
                // point mode, and only then leaves for state 24.
                if (GameMain.selectMode) {
                    GameMain.selectMode = false;
                    GameMain.useFood = false;
                    GameMain.itemMode = false;
                    GameMain.spiritMode = false;
                } else if (editing) {
                    editing = false;
                } else if (pointMode) {
                    // Leaving point mode discards the unsaved allocation by restoring the pool to
                    // skillLevels[7] and zeroing playerStats[1..4]; a cursor on a point row
                    // returns to row 0.
                    pointMode = false;
                    if (cursor >= 7) {
                        cursor = 0;
                    }
                    game.playerStats[0] = game.skillLevels[7];
                    for (int i = 1; i < 5; ++i) {
                        game.playerStats[i] = 0;
                    }
                } else {
                    GameMain.gameState = 24;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 63 handler: cursor wraps within 0..3 and selects attributes[cursor + 1]; only key
     * 262144 confirms here.
     */
    private void handleCounterKey(int key) {
        switch (key) {
            case 8192:
                if (--cursor < 0) {
                    cursor = 3;
                    break;
                }
                break;
            case 16384:
                if (++cursor > 3) {
                    cursor = 0;
                    break;
                }
                break;
            case 262144:
                // attributes[5] is the cap: when the selected attribute has reached it, a message
                // is shown instead of sending request 14404.
                if (game.attributes[cursor + 1] >= game.attributes[5]) {
                    game.showMessage("\u0110i\u1ec3m tr\u01b0\u1edfng th\u00e0nh thu\u1ed9c t\u00ednh n\u00e0y \u0111\u00e3 \u0111\u1ea1t t\u1edbi gi\u1edbi h\u1ea1n, kh\u00f4ng th\u1ec3 t\u0103ng th\u00eam n\u1eefa!",
                                     (byte) 0);
                } else
                	GameMain.session.handleGeneralRequest(GameMain.session, "S:14404&0&" + game.attributes[0] + "&1&" +
                                                          cursor);
                break;
            case 524288:
                game.changeState(21);
                break;
            default:
                break;
        }
    }

    /**
     * State 62 handler with two rows that wrap within 0..1; back returns to state 21.
     */
    private void handleSwitchKey(int key) {
        int fallbackValue = 0;
        switch (key) {
            case 8192:
                if (--cursor < 0) {
                    cursor = 1;
                    break;
                }
                break;
            case 16384:
                if (++cursor > 1) {
                    cursor = 0;
                    break;
                }
                break;
            case 524288:
                game.changeState(21);
                break;
            case 131072:
            case 262144:
                switch (cursor) {
                    case 0:
                        // Row 0 flips autoMode, and a request goes out only when the flip turns it
                        // on while cooldownTimer is not positive.
                        game.autoMode = !game.autoMode;
                        if (game.autoMode && game.cooldownTimer <= 0) {
                        	GameMain.session.handleGeneralRequest(GameMain.session, "S:14403&0&" + game.attributes[0] + "&1&" +
                                                                  game.attributes[1] + "&" + game.attributes[2]);

                        }
                        break;
                    case 1:
                    	// Row 1 always sends; the last field is attributes[2] with autoMode on and
                    	// 0 with it off.
                    	GameMain.session.handleGeneralRequest(GameMain.session, "S:14403&0&" + game.attributes[0] + "&2&" +
                                                              game.attributes[1] + "&" +
                                                              (game.autoMode ? game.attributes[2] : fallbackValue));
                        break;
                    default:
                        break;
                }
            default:
                break;
        }

    }

    /**
     * State 30 handler. A confirm while the option menu is open is handled first, acting on the
     * chosen label and closing the menu; every other key goes through the switch below.
     */
    private void handlePointsKey(int key) {
        if (GameMain.menuOpen && (key == 131072 || key == 262144)) {
            if (game.hasOption("Ph\u1ed1i \u0111i\u1ec3m")) {
                pointMode = true;
            } else if (game.hasOption("T\u1ea9y T\u1ee7y")) {
            	GameMain.session.handleGeneralRequest(GameMain.session, "S:12811&0");
            }
            GameMain.menuOpen = false;
        } else {
            switch (key) {
                case 8192:
                    // The cursor moves only in pointMode and wraps within 0..3, the allocatable
                    // indices of points.
                    if (pointMode && --cursor < 0) {
                        cursor = (byte) 3;
                    }
                    return;
                case 16384:
                    if (pointMode && ++cursor > 3) {
                        cursor = 0;
                    }
                    return;
                case 2048:
                	// Outside pointMode, 2048 and 4096 open state 21 and then set bagState.mode to
                	// 3 or 1; the mode is set after changeState.
                	if(!pointMode) {
	                	game.changeState(21);
	                	game.bagState.mode = 3;
                	}
                    return;
                case 4096:
                	if(!pointMode) {
	                	game.changeState(21);
	                	game.bagState.mode = 1;
                	}
                    return;
                case 32768:
                    if (pointMode) {
                        // Moves one unit from points[cursor] back into the pool points[4]; the
                        // 65536 case does the reverse. Example: {0,0,0,0,5} with cursor 2 and key
                        // 65536 gives {0,0,1,0,4}.
                        if (points[cursor] > 0) {
                            points[cursor]--;
                            points[4]++;
                        }
                    }
                    return;
                case 65536:
                    if (pointMode) {
                        if (points[4] > 0) {
                            points[cursor]++;
                            points[4]--;
                        }
                    }
                    return;
                case 131072:
                case 262144:
                    if (pointMode) {
                        // Confirm in pointMode sums points[0..3]: any allocation asks the save
                        // question and keeps pointMode on, while an empty allocation just leaves
                        // pointMode. Outside pointMode it opens the two-option menu.
                        int total = 0;
                        for (int j = 0; j < 4; ++j) {
                            total += points[j];
                        }
                        if (total > 0) {
                            game.showMessage("L\u01b0u \u0111i\u1ec3m thu\u1ed9c t\u00ednh hay kh\u00f4ng?", (byte) 2);
                            return;
                        }
                        pointMode = false;
                    } else {
                    	game.showMenu(new String[]  {"Ph\u1ed1i \u0111i\u1ec3m", "T\u1ea9y T\u1ee7y"}, -1);
                    }
                    return;
                case 524288:
                    // Back leaves pointMode without clearing points, and outside pointMode leaves
                    // for state 24.
                    if (pointMode) {
                        pointMode = false;
                        return;
                    }
                    GameMain.gameState = 24;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * State 13 handler for the prompt drawn by drawSoundPrompt: either confirm code sets
     * confirmFlag and calls updateSound(true), back clears the flag, and both go to state 1. Other
     * keys do nothing.
     */
    private void handleConfirmKey(int key) {
        switch (key) {
            case 131072:
            case 262144:
                GameMain.confirmFlag = true;
                GameMain.updateSound(true);
                game.changeState(1);
                break;
            case 524288:
                GameMain.confirmFlag = false;
                game.changeState(1);
                break;
        }
    }

    /**
     * Draws items as vertical text columns laid right to left, so item 0 is the rightmost column,
     * each fontHeight + 8 wide. The value named boxHeight is passed to drawPanel as its width and
     * boxWidth as its height. Returns selected, replaced by the last row whose column is under a
     * hit.
     */
    public int showChoiceMenu(int x, int y, int selected, String[] items, boolean showHeader) {
        int boxHeight = items.length * GameMain.fontWidth + 53;
        // boxWidth is the larger of 3 * fontHeight + 20 and the longest item's length * fontHeight
        // + 20: with fontHeight 12 and a five-character longest item, that is 80.
        int boxWidth = GameMain.fontHeight * 3 + 20;
        for (int index = 0; index < items.length; index++) {
            if (boxWidth < items[index].length() * GameMain.fontHeight + 20) {
                boxWidth = items[index].length() * GameMain.fontHeight + 20;
            }
        }
        drawPanel(x, y, boxHeight, boxWidth, true);
        if (showHeader) {
            GameMenuScreen ui = game.ui;
            int headerY = boxWidth / 2 + y;
            headerY -= 5;
            // drawPanel has already used boxHeight, so adding 15 only enlarges the header box.
            boxHeight += 15;
            ui.drawOptionBox(true, x - 7, headerY, boxHeight);
        }
        int rowX = x + 15;
        // The highlight column for selected uses the same x formula as the text below, minus 4:
        // with three items and selected 0 it sits at 2 * (fontHeight + 8) + x + 11.
        drawConfirmBox((items.length - selected - 1) * (GameMain.fontHeight + 8) + rowX - 4, y, boxWidth);
        int textY = boxWidth / 2 + y;
        for (int row = 0; row < items.length; row++) {
            GameMain.graphics.setColor(selected == row ? 0x00FFFFFF : 0x00000000);
            for (int col = 0; col < items[row].length(); col++) {
                // Characters are drawn one at a time down the column, fontWidth + 1 apart, centred
                // on textY.
                TextUtil.drawGameText(items[row].substring(col, col + 1), (items.length - row - 1) * (GameMain.fontHeight + 8) + rowX,
                                      (GameMain.fontWidth + 1) * col + textY - items[row].length() * (GameMain.fontWidth + 1) / 2, 20);
            }
            if (GameMain.hitTest((items.length - row - 1) * (GameMain.fontHeight + 8) + rowX, y, GameMain.fontHeight, boxWidth)) {
                selected = row;
            }
        }
        return selected;
    }

    /**
     * Clears pointMode and sends packet 2114 with points[0..3] as four ints; the remaining pool
     * points[4] is not sent.
     */
    void savePoints() {
        pointMode = false;
        ByteArrayOutputStream stream = GameMain.session.beginPacket(2114);
        for (int index = 0; index < 4; ++index) {
            GameMain.session.writeInt(stream, points[index]);
        }
        GameMain.session.flushPacket(stream);
    }

    /**
     * Dispatches by gameState to the matching handler; keys in unlisted states are ignored, and
     * state 1 ignores keys while GameMain.busy is set.
     */
    public void handleKey(int key) {
        switch (GameMain.gameState) {
            case 1:
                if (GameMain.busy) return;
                handleSubmenuKey(key);
                return;
            case 8:
                handleToggleKey(key);
                return;
            case 9:
                handleListKey(key);
                return;
            case 13:
                handleConfirmKey(key);
                return;
            case 30:
                handlePointsKey(key);
                return;
            case 49:
                handleMapKey(key);
                return;
            case 60:
                handleStatKey(key);
                return;
            case 62:
                handleSwitchKey(key);
                return;
            case 63:
                handleCounterKey(key);
                return;
            case 112:
                handleMainKey(key);
                return;
            default:
        }
    }

    /**
     * Draws a '+' and then value using image 41 sliced into cells one tenth of its width, starting
     * 10 px to the right.
     */
    public void drawCursorIcon(int x, int y, int value) {
        game.ui.drawCharSymbol('+', x, y, 20);
        Image icon = GameMain.loadImage(41);
        ImageUtil.drawNumber(GameMain.graphics, icon, value, x + 10, y, icon.getWidth() / 10, 20);
    }

    /**
     * Fills the rectangle with a solid colour, clip limited to it, then tiles sprite 43 along both
     * long edges. Vertical panels are tiled down the left and right sides, horizontal ones along
     * the top and bottom, with transform codes mirroring each pair. The last tile is cropped to
     * the remaining length: height 100 with 32 px tiles gives tiles at 0, 32, 64 and a 4 px piece
     * at 96.
     */
    public void drawPanel(int x, int y, int width, int height, boolean vertical) {
        GameMain.graphics.setColor(0x00ede4cf);
        GameMain.graphics.setClip(x, y, width, height);
        GameMain.graphics.fillRect(x, y, width, height);
        Image tile = GameMain.loadSprite(43);
        if (vertical) {
            for (int pos = y; pos < y + height; pos += tile.getWidth()) {
                int min = Math.min(tile.getWidth(), y + height - pos);
                ImageUtil.drawRegion(GameMain.graphics, tile, 0, 0, min, tile.getHeight(), 6, x, pos, 20);
                ImageUtil.drawRegion(GameMain.graphics, tile, 0, 0, min, tile.getHeight(), 5, x + width + 1, pos, 24);
            }
        } else {
            for (int pos = x; pos < x + width; pos += tile.getWidth()) {
                int min = Math.min(tile.getWidth(), x + width - pos);
                ImageUtil.drawRegion(GameMain.graphics, tile, 0, 0, min, tile.getHeight(), 2, pos, y, 20);
                ImageUtil.drawRegion(GameMain.graphics, tile, 0, 0, min, tile.getHeight(), 3, pos, y + height + 1, 36);
            }
        }
        // Leaves this colour set for whatever the caller draws next; the clip also stays at the
        // panel rectangle.
        GameMain.graphics.setColor(0x00000004);
    }

    /**
     * Draws a frame 80 high at y across the full constant width, a black 5 px strip just above
     * sprite 47, sprite 47 along the bottom edge, and sprite 45 in both bottom corners (the right
     * one with transform 2) and once at y. The title is centred in white and raised 4 px while a
     * pendingDialog exists.
     */
    public void drawTitleBar(int y, String title) {
        game.ui.drawFrame(0, y, screenWidthConst, 80);
        Image sprite = GameMain.loadSprite(47);
        GameMain.graphics.setColor(0x00d16262);
        GameMain.graphics.setClip(0, screenHeightConst - sprite.getHeight() - 6, GameMain.canvasWidth, 6);
        GameMain.graphics.setColor(0);
        GameMain.graphics.fillRect(0, screenHeightConst - sprite.getHeight() - 6, GameMain.canvasWidth - 1, 5);
        ImageUtil.drawRegion(GameMain.graphics, sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, 0,
                             screenHeightConst - sprite.getHeight(), 20);
        Image sprite2 = GameMain.loadSprite(45);
        ImageUtil.drawRegion(GameMain.graphics, sprite2, 0, 0, sprite2.getWidth(), sprite2.getHeight(), 0, 0,
                             screenHeightConst - 5, 36);
        ImageUtil.drawRegion(GameMain.graphics, sprite2, 0, 0, sprite2.getWidth(), sprite2.getHeight(), 2, screenWidthConst,
                             screenHeightConst - 5, 40);
        ImageUtil.drawRegion(GameMain.graphics, sprite2, 0, 0, sprite2.getWidth(), sprite2.getHeight(), 0, 0, y, 36);
        int textY = game.pendingDialog != null ? y - 4: y;
        game.ui.drawCenteredText(title, 0, textY, 36, 16777215);
    }

    /**
     * Reads the character-list packet: server id byte, slot count byte, then one record per slot,
     * then savedCursor and savedTab. The server id and count are persisted through SaveData before
     * the arrays are rebuilt.
     */
    public void loadState(DataInputStream stream) throws IOException {
        byte count = 3;
        GameMain.session.serverId = stream.readByte();
        byte sex = stream.readByte();
        SaveData.characterCount = sex;
        SaveData.lastServerId = GameMain.session.serverId;
        SaveData.savePlayer();
        resetLists();
        // At most three records are read because resetLists allocates three slots; a count above 3
        // stays 3, and zero or a negative count reads no records.
        if (sex <= 3) {
            count = sex;
        }
        for (int index = 0; index < count; ++index) {
            names[index] = stream.readUTF();
            ids[index] = stream.readByte();
            levels[index] = stream.readByte();
            kinds[index] = stream.readByte();
            values[index] = stream.readShort();
            slots[index] = stream.readByte();
            // A slot or rank byte of -1 is stored as 0 so showCharacter never receives -1.
            if (slots[index] == (byte) -1) {
                slots[index] = 0;
            }
            ranks[index] = stream.readByte();
            if (ranks[index] == (byte) -1) {
                ranks[index] = 0;
            }
            costs[index] = stream.readByte();
            locked[index] = stream.readBoolean();
            tiers[index] = stream.readByte();
            GameMain.log("角色列表:  " + names[index] + "," + levels[index] + ", " + kinds[index] + "," + ranks[index] + "," + slots[index] + "," + costs[index]);
        }
        savedCursor = stream.readByte();
        savedTab = stream.readByte();
        // changeState(9) runs first so that, through onEnter(9), cursor already points at the
        // last-used character before the quick-enter check below.
        game.changeState(9);
        // Quick enter needs the pendingEnter flag set by state 1, a non-empty saved name, and the
        // selected slot holding that name; pendingEnter is cleared afterwards either way.
        if (GameMain.pendingEnter && !SaveData.lastCharacterName.equals("") && names[cursor].equals(SaveData.lastCharacterName)) {
            handleListKey(131072); // quick enter: the last character used, which onEnter(9) selected
        }
        GameMain.pendingEnter = false;
    }

    /**
     * State 13 prompt: shows sprite 4 with a question label, then either images or two text labels
     * at the bottom corners depending on isSoundOn. A hit on the bottom-left third of the screen
     * queues 262144 and one on the bottom-right third queues 524288, the two codes
     * handleConfirmKey acts on.
     */
    public void drawSoundPrompt() {
        GameMain.graphics.setColor(16777215);
        GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        int y = GameMain.screenHeight * 5 / 8;
        Image promptImage = GameMain.loadSprite(4);
        ImageUtil.drawAnchored(GameMain.graphics, promptImage, GameMain.screenWidth / 2, y, 33);
        game.ui.drawLabel("M\u1edf nh\u1ea1c hay kh\u00f4ng?", GameMain.screenWidth / 2, y + 5, 17, 0);
        if (GameMain.isSoundOn()) {
            Image barImage = GameMain.loadSprite(45);
            ImageUtil.drawAnchored(GameMain.graphics, barImage, GameMain.screenWidth - 5, GameMain.screenHeight - 5, 40);
            ImageUtil.drawAt(GameMain.graphics, barImage, 2, 5, GameMain.screenHeight - 5, 36);
            Image yesImage = GameMain.loadSprite(46);
            ImageUtil.drawAnchored(GameMain.graphics, yesImage, 30, GameMain.screenHeight - 15, 36);
            Image noImage = GameMain.loadSprite(47);
            ImageUtil.drawAnchored(GameMain.graphics, noImage, GameMain.screenWidth - 55, GameMain.screenHeight - 15, 36);
        } else {
            game.ui.drawLabel("C\u00f3", 10, GameMain.screenHeight - 5, 36, 0);
            game.ui.drawLabel("Kh\u00f4ng", GameMain.screenWidth - 10, GameMain.screenHeight - 5, 40, 0);
        }
        if (GameMain.hitTest(0, GameMain.screenHeight * 2 / 3, GameMain.screenWidth / 3, GameMain.screenHeight / 3)) {
            GameMain.pendingAction = 262144;
        } else if (GameMain.hitTest(GameMain.screenWidth * 2 / 3, GameMain.screenHeight * 2 / 3, GameMain.screenWidth / 3,
                                    GameMain.screenHeight / 3)) {
            GameMain.pendingAction = 524288;
        }
    }

    /**
     * Called when a state is entered; reset() runs first, so any state not seeded below starts
     * with cursor 0, tab 0 and pointMode off.
     */
    public void onEnter(int state) {
        int index = 0;
        reset();
        switch (state) {
            case 0:
                GameMain.frameCounter = 0;
                return;
            case 1:
                GameMain.frameCounter = 0;
                // State 1 returns to the login server when the session is connected to any host
                // other than serverHost.
                if (!GameMain.session.host.equals(GameMain.serverHost)) {
                	GameMain.instance.returnToLoginServer();
                }
                return;
            case 8:
                cursor = savedCursor;
                tab = savedTab;
                return;
            case 9:
                GameMain.resetFlag = false;
                if (SaveData.lastCharacterName.equals("")) {
                    cursor = 0;
                } else {
                    // Selects the slot whose name equals the last character used; if several match
                    // the last one wins, and if none match the cursor stays 0 from reset(). names
                    // must already be allocated by resetLists.
                    for (int slot = 0; slot < names.length; slot++, slot = (byte) slot) {
                        if (names[slot].equals(SaveData.lastCharacterName)) {
                            cursor = slot;
                        }
                    }
                }
                GameLoader.ready = false;
                // Marks the loader finished before showing the selected character's preview.
                GameLoader.progress = 100;
                if (cursor < names.length) {
                    game.showCharacter(kinds[cursor], levels[cursor], slots[cursor], ranks[cursor], costs[cursor]);
                }
                return;
            case 30:
                game.resetView();
                return;
            case 49:
                // Places the map cursor on the node whose id (column 2) equals currentId, or
                // leaves it on node 0 if none matches.
                for (; index < game.ui.mapNodes.length; ++index) {
                    if (GameMain.currentId == game.ui.mapNodes[index][2]) {
                        cursor = index;
                        break;
                    }
                }
                return;
            case 60:
                pointMode = false;
                return;
            case 112:
                // State 112 opens on row 3, the row that logs in directly with the saved
                // credentials.
                cursor = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Reads five base shorts and five max shorts, clears the allocation and fills the pool
     * points[4] with baseStats[4], so each allocation session starts from the server's free-point
     * total.
     */
    public void loadPoints(DataInputStream stream) throws IOException {
        for (int index = 0; index < 5; ++index) {
            baseStats[index] = stream.readShort();
        }
        for (int index = 0; index < 5; ++index) {
            maxStats[index] = stream.readShort();
        }
        for (int index = 0; index < 5; ++index) {
            points[index] = 0;
        }
        points[4] = baseStats[4];
    }

    /**
     * Sums statTable[class][i][stat] * points[i] over i = 0..3, with class = params[0] % 3.
     * Example: class 0, stat 2 has column values {0, 20, 0, 0}, so the result is 20 * points[1];
     * params[0] = 4 uses block 1.
     */
    public int computeStat(int stat) {
        int total = 0;
        for (int index = 0; index < 4; ++index) {
            total += statTable[GameMain.player.params[0] % 3][index][stat] * points[index];
        }
        return total;
    }

    /**
     * Allocates fresh three-slot arrays. Numeric and boolean arrays start at zero or false, and
     * names are set to "" so every slot reads as free until loadState fills it.
     */
    public void resetLists() {
        names = new String[3];
        ids = new byte[3];
        kinds = new byte[3];
        levels = new byte[3];
        values = new short[3];
        slots = new byte[3];
        ranks = new byte[3];
        costs = new byte[3];
        locked = new boolean[3];
        tiers = new byte[3];
        for (int index = 0; index < 3; index++) {
            names[index] = "";
        }
    }

    /**
     * State 1 screen: the quick menu plus a fixed white label at the bottom-left.
     */
    public void drawVersion() {
        game.ui.drawQuickMenu();
        game.ui.drawStringFrame("Phi\u00ean b\u1ea3n6.01", 0, GameMain.screenHeight - 3, 16777215, 0, 36);
    }

    /**
     * Paints the screen for the current gameState, using the same state numbers as handleKey
     * except that 0 draws the intro, which takes no keys here.
     */
    public void paint() {
        switch (GameMain.gameState) {
            case 0:
                drawIntro();
                return;
            case 1:
                drawVersion();
                return;
            case 8:
                game.ui.drawCreateCharacter();
                return;
            case 9:
                game.ui.drawCharacterList();
                return;
            case 13:
                drawSoundPrompt();
                return;
            case 30:
                refreshView();
                return;
            case 49:
                game.ui.drawWorldMap();
                return;
            case 60:
                game.ui.drawSpirit();
                return;
            case 62:
                game.ui.drawSpiritAptitude();
                return;
            case 63:
                game.ui.drawSpiritGrowth();
                return;
            case 112:
                game.ui.drawLoginScreen();
                return;
            default:
        }
    }

    /**
     * Clears the sprite cache and special animations and drops five of the ten slot arrays;
     * resetLists (run by loadState) must recreate them before state 9 code reads names again.
     */
    public void release() {
        GameMain.cachedSprites.clear();
        GameMain.clearSpecialAnimations();
        names = null;
        ids = null;
        kinds = null;
        levels = null;
        values = null;
        GameMain.log(" 清空一些特殊界面用到的资源  ");
    }

    /**
     * Clears only the per-screen navigation state; toggled, savedCursor, savedTab and the point
     * arrays keep their values.
     */
    public void reset() {
        cooldown = 0;
        cursor = 0;
        tab = 0;
        editing = false;
        subIndex = 0;
        pointMode = false;
    }

    static {
        // Three class blocks of four rows by six stat columns; row 3 is the same in all three
        // blocks, adding 15 per point only to stat column 4.
        statTable = new byte[][][]{{{2, 0, 0, 0, 0, 0}, {1, 0, 20, 0, 3, 0}, {0, 1, 0, 30, 0, 12}, {0, 0, 0, 0, 15, 0}}, {{1, 1, 0, 0, 0, 4}, {0, 0, 30, 0, 0, 0}, {2, 0, 0, 20, 0, 12}, {0, 0, 0, 0, 15, 0}}, {{0, 1, 0, 0, 0, 0}, {2, 0, 10, 0, 0, 0}, {1, 0, 0, 50, 0, 12}, {0, 0, 0, 0, 15, 0}}};

    }
}
