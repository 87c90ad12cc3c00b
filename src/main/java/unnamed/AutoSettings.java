/*
 * Holds the auto-play settings screen: five slot entries, a list of monster toggles and a block of
 * option values. readSettings loads them from the server, and saveAndSend or requestQuery send
 * them back through writeState. handleKey and handleSelection edit this state from key codes;
 * cursor 0–4 addresses the slot row and cursor 5 upward addresses list rows at option index cursor
 * - 4. getOptionLabel, getOptionState and getHelpText share one row layout: 0 and itemNames.length
 * + 1 are headers, the rows between them are monster toggles, and the rows after the second header
 * index optionValues.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AutoSettings {
   /**
    * Five parallel slot arrays, indexed by cursor while it sits on the slot row (0–4).
    */
   short[] slotIds = new short[5];
   byte[] slotTypes = new byte[5];
   String[] slotNames = new String[5];
   short[] slotLevels = new short[5];
   short[] slotCounts = new short[5];
   short[] slotFlags = new short[5];
   /**
    * Each byte is the current choice index into UiStrings.autoOptions[i]; the wrap-around in
    * handleKey keeps it in range.
    */
   byte[] optionValues = new byte[10];
   /**
    * First visible list row, kept between 0 and optionCount - pageSize - 5 by handleKey.
    */
   byte scroll = 0;
   String[] itemNames;
   /**
    * Parallel to itemNames and itemEnabled; only readSettings assigns it and initOptions leaves it
    * unset, so writeState needs a server load first.
    */
   short[] itemIds;
   boolean[] itemEnabled;
   /**
    * Row total, itemNames.length + optionValues.length + 6; with the four default items that is 4
    * + 10 + 6 = 20.
    */
   byte optionCount;
   byte pageSize;
   byte cursor;
   /**
    * Set when help is opened on a row; the next key press does nothing except clear it.
    */
   boolean pendingOpen;

   /**
    * Init hardcoded default options.
    */
   public void initOptions() {
      // Skipped once itemNames exists, so a list loaded by readSettings is not replaced by these
      // defaults.
      if (this.itemNames == null) {
         this.itemNames = new String[]{"小丽丽", "ZZH(任务)", "大浴缸", "大师兄"};

         this.itemEnabled = new boolean[]{true, false, false, true};

         this.optionCount = (byte) (this.itemNames.length + this.optionValues.length + 6);
         this.cursor = 1;
      }
   }

   /**
    * Target the monster at the given index.
    */
   public void selectTarget(int monsterIndex) {
      // Does nothing while the player is busy or no monster list exists; monsterIndex is used
      // without a range check.
      if (!GameMain.player.busy && Monster.monsters != null) {
         Monster target = Monster.monsters[monsterIndex];

         // Reuses a one-point path array if present and otherwise allocates one, so the goal is a
         // single [currentId, tile] pair.
         if (GameMain.player.pathPoints == null || GameMain.player.pathPoints.length != 1) {
            GameMain.player.pathPoints = new int[1][2];
         }

         GameMain.player.pathPoints[0][0] = GameMain.currentId;

         // Tile index is column + row * mapColumns by integer division; with tileSize 24, posX
         // 100, posY 50 and 40 columns this gives 4 + 2 * 40 = 84, cast to short.
         GameMain.player.pathPoints[0][1] = (short) (target.posX / TileMap.tileSize
                 + target.posY / TileMap.tileSize * GameMain.mapData.mapColumns);

         GameMain.player.refreshPath(false);

         GameMain.targetIndex = target.index;
         GameMain.player.clearTarget();
      }
   }

   /**
    * Write all auto settings state and monster selections to the output stream.
    */
   public void writeState(ByteArrayOutputStream out) {

      // Wire layout: five slot-id shorts, a count byte, then an id short and a 0/1 byte per
      // toggle, then one byte per option value. This differs from the layout readSettings reads.
      for (int i = 0; i < this.slotIds.length; i++) {
         GameMain.session.writeShort(out, this.slotIds[i]);
      }

      GameMain.session.writeByte(out, this.itemEnabled.length);

      for (int i = 0; i < this.itemEnabled.length; i++) {
         GameMain.session.writeShort(out, this.itemIds[i]);
         GameMain.session.writeByte(out, this.itemEnabled[i] ? 1 : 0);
      }

      for (int i = 0; i < this.optionValues.length; i++) {
         GameMain.session.writeByte(out, this.optionValues[i]);
      }
   }

   /**
    * Read an auto-execute command from the stream and target the monster.
    */
   public void readCommand(DataInputStream in) throws IOException {
      GameMain.log("开始执行挂机操作");

      // The short read from the stream is used directly as an index into Monster.monsters.
      this.selectTarget(in.readShort());
   }

   /**
    * Return the label for the option at the given index.
    */
   public String getOptionLabel(int optionIndex) {
      // With four items, indices 0 and 5 are headers and 1–4 are item names. Indices 6 up to
      // optionCount - 6 map to autoSettingLabels from 0, and everything else yields an empty
      // string.
      return optionIndex == 0 ? "|00Chọn quái vật mục tiêu:"
              : (optionIndex == this.itemNames.length + 1 ? "|00Chọn mục thiết lập auto:"
              : (optionIndex >= 1 && optionIndex <= this.itemNames.length ? "|00" + this.itemNames[optionIndex - 1]
              : (optionIndex < this.itemNames.length + 2 || optionIndex >= this.optionCount - 5
              ? ""
              : UiStrings.autoSettingLabels[optionIndex - 2 - this.itemNames.length])));
   }

   public void requestSettings() {
      ByteArrayOutputStream out = GameMain.session.beginPacket(2131);
      GameMain.session.flushPacket(out);
   }

   /**
    * Read auto setting data from the server and open the auto settings UI.
    */
   public void readSettings(DataInputStream in) throws IOException {
      // Clears the flag set by requestOpen.
      GameMain.settingsPending = false;

      // Five slot records in fixed order: id, type, UTF name, level and flags.
      for (int i = 0; i < this.slotTypes.length; i++) {
         this.slotIds[i] = in.readShort();
         this.slotTypes[i] = in.readByte();
         this.slotNames[i] = in.readUTF();
         this.slotLevels[i] = in.readShort();
         this.slotFlags[i] = in.readShort();
      }

      // The count is a signed byte, so a value above 127 arrives negative and the array
      // allocations below throw.
      byte count = in.readByte();

      this.itemNames = new String[count];
      this.itemEnabled = new boolean[count];
      this.itemIds = new short[count];

      for (int i = 0; i < this.itemNames.length; i++) {
         this.itemIds[i] = in.readShort();
         this.itemNames[i] = in.readUTF();
         this.itemEnabled[i] = in.readByte() == 1;
      }

      for (int i = 0; i < this.optionValues.length; i++) {
         this.optionValues[i] = in.readByte();
      }

      this.optionCount = (byte) (this.itemNames.length + this.optionValues.length + 6);
      // The cursor starts on the first list row (option index 1), scrolling returns to the top,
      // any popup closes, and screen state 320 is entered.
      this.cursor = 5;
      this.scroll = 0;
      GameMain.instance.popupDepth = 0;
      GameMain.instance.changeState(320);
   }

   /**
    * Return the state string shown next to each value option.
    */
   public String getOptionState(int optionIndex) {
      String state = null;
      // Headers and negative indices leave the result null.
      if (optionIndex >= 0 && optionIndex != this.itemNames.length + 1) {
         if (optionIndex <= 0 || optionIndex > this.itemNames.length) {
            if (optionIndex >= this.itemNames.length + 2 && optionIndex < this.optionCount - 5) {
               int idx = optionIndex - 2 - this.itemNames.length;
               // idx picks both the option's set of choices and the current choice within it.
               state = UiStrings.autoOptions[idx][this.optionValues[idx]];
            }
         } else {
            state = this.itemEnabled[optionIndex - 1] ? "Mở" : "Đóng";
         }
      }

      return state;
   }

   public void requestOpen() {
      GameMain.settingsPending = true;
      ByteArrayOutputStream out = GameMain.session.beginPacket(2134);
      GameMain.session.flushPacket(out);
   }

   /**
    * Return the help text for the option at the given index.
    */
   public String getHelpText(int optionIndex) {
      // Unlike getOptionLabel, this is bounded by optionCount rather than optionCount - 5. A null
      // result means there is no help, and handleKey then skips toggling pendingOpen.
      return optionIndex > 0 && optionIndex <= this.itemNames.length
              ? "Thiết lập trong khi auto có giết quái vật này hay không, <Mở>giết,<Đóng>không giết. Đánh dấu(Quái vật)nhiệm vụ là quái vật mục tiêu nhiệm vụ."
              : (optionIndex >= this.itemNames.length + 2 && optionIndex < this.optionCount
              ? UiStrings.autoHelpTexts[optionIndex - 2 - this.itemNames.length]
              : null);
   }

   /**
    * Save settings and send them to the server.
    */
   public void saveAndSend() {
      // Clears the player's target before sending packet 2130 with the writeState body.
      GameMain.player.clearTarget();
      ByteArrayOutputStream out = GameMain.session.beginPacket(2130);
      this.writeState(out);
      GameMain.session.flushPacket(out);
   }

   public void requestQuery() {
      // Same body as saveAndSend under packet 2135, without clearing the target or closing the
      // menu.
      ByteArrayOutputStream out = GameMain.session.beginPacket(2135);
      this.writeState(out);
      GameMain.session.flushPacket(out);
   }

   /**
    * Route input key to the appropriate handler based on the current popup depth and selected row.
    */
   public void handleKey(int keyFlags) {
      // While help is open a key only closes it, and while a popup is open keys go to
      // handleSelection.
      if (this.pendingOpen) {
         this.pendingOpen = false;
      } else if (GameMain.instance.popupDepth > 0) {
         this.handleSelection(keyFlags);
      } else {
         switch (keyFlags) {
            case 4096:
               this.saveAndSend();
               GameMain.instance.closeMenu();
               break;
            case 8192:
               // Acts only from list rows; from cursor 5 it steps up into the slot row at 4, and
               // scroll drops with it but not below 0.
               if (this.cursor > 4) {
                  this.cursor--;
                  if (this.cursor <= 0) {
                     this.cursor = 0;
                  }

                  if (this.scroll > 0) {
                     this.scroll--;
                     if (this.scroll <= 0) {
                        this.scroll = 0;
                     }
                  }
               }
               break;
            case 16384:
               // From the slot row it jumps to 5, and it stops at optionCount - 2, the last value
               // row (18 with default sizes).
               this.cursor++;
               if (this.cursor <= 4) {
                  this.cursor = 5;
               }

               if (this.cursor >= this.optionCount - 1) {
                  this.cursor = (byte) (this.optionCount - 2);
               } else {
                  // With pageSize 6, cursor 10 is row 6, so scroll rises, capped at optionCount -
                  // pageSize - 5.
                  if (this.cursor - 4 >= this.pageSize) {
                     this.scroll++;

                     if (this.scroll >= this.optionCount - this.pageSize - 5) {
                        this.scroll = (byte) (this.optionCount - this.pageSize - 5);
                     }
                  }
               }
               break;
            case 32768:
               // On the slot row this moves one slot toward 0; on list rows it toggles a monster
               // or steps a value back, and headers are ignored.
               if (this.cursor <= 4 && this.cursor > 0) {
                  this.cursor--;
               } else if (this.cursor - 4 != 0 && this.cursor - 4 != this.itemNames.length + 1) {
                  if (this.cursor - 4 > 0 && this.cursor - 4 <= this.itemNames.length) {
                     // Row cursor - 4 in 1..itemNames.length maps to item cursor - 5.
                     this.itemEnabled[this.cursor - 1 - 4] = !this.itemEnabled[this.cursor - 1 - 4];
                  } else if (this.cursor - 4 >= this.itemNames.length + 2
                          && this.cursor < this.optionCount) {
                     // For example, with four items and cursor 12: 12 - 2 - 4 - 4 = 2.
                     int idx = this.cursor - 2 - 4 - this.itemNames.length;
                     // Option 8 and up needs vipLevel 2, and 5 and up needs vipLevel 1; a refusal
                     // shows a message and leaves the value unchanged.
                     if (idx >= 8 && GameMain.player.vipLevel < 2) {
                        GameMain.instance.showMessage(
                                "Xin lỗi, bạn không phải là vip cao cấp, không có quyền hạn dùng chức năng thiết lập này", true);
                        break;
                     }
                     if (idx >= 5 && GameMain.player.vipLevel < 1) {
                        GameMain.instance
                                .showMessage("Xin lỗi, bạn không phải là vip, không có quyền hạn dùng chức năng thiết lập này ",
                                        true);
                        break;
                     }

                     this.optionValues[idx]--;
                     // Wraps below 0 to the last choice, so with three choices 0 becomes 2.
                     if (this.optionValues[idx] < 0) {
                        this.optionValues[idx] = (byte) (UiStrings.autoOptions[idx].length - 1);
                     }
                  }
               }
               break;
            case 65536:
               // Mirror of the 32768 case: moves toward slot 4, or toggles and steps values
               // forward under the same VIP rules.
               if (this.cursor < 4 && this.cursor >= 0) {
                  this.cursor++;
               } else if (this.cursor - 4 != 0 && this.cursor - 4 != this.itemNames.length + 1) {
                  if (this.cursor - 4 > 0 && this.cursor - 4 <= this.itemNames.length) {
                     this.itemEnabled[this.cursor - 1 - 4] = !this.itemEnabled[this.cursor - 1 - 4];
                  } else if (this.cursor - 4 >= this.itemNames.length + 2
                          && this.cursor < this.optionCount) {
                     int idx = this.cursor - 2 - 4 - this.itemNames.length;
                     if (idx >= 8 && GameMain.player.vipLevel < 2) {
                        GameMain.instance.showMessage(
                                "Xin lỗi, bạn không phải là vip cao cấp, không có quyền hạn dùng chức năng thiết lập này", true);
                        break;
                     }
                     if (idx >= 5 && GameMain.player.vipLevel < 1) {
                        GameMain.instance.showMessage(
                                "Xin lỗi, bạn không phải là vip, không có quyền hạn dùng chức năng thiết lập này ",
                                true);
                        break;
                     }

                     this.optionValues[idx]++;
                     // Wraps past the last choice back to 0.
                     if (this.optionValues[idx] >= UiStrings.autoOptions[idx].length) {
                        this.optionValues[idx] = 0;
                     }
                  }
               }
               break;
            case 131072:
               // When a slot menu is waiting, the chosen option decides the action: a request
               // carrying slotIds[cursor], the settings request, or save and close.
               if (GameMain.waitingAction) {
                  GameMain.waitingAction = false;
                  if (GameMain.instance.hasOption("Kiểm tra")) {
                     GameMain.session.handleGeneralRequest(GameMain.session, "S:12215&3&" + this.slotIds[this.cursor]);
                  } else if (GameMain.instance.hasOption("Cài đặt")) {
                     GameMain.session.handleGeneralRequest(GameMain.session, "S:13451&1");
                  } else if (GameMain.instance.hasOption("Auto")) {
                     this.saveAndSend();
                     GameMain.instance.closeMenu();
                  }
               } else if (this.getHelpText(this.cursor - 4) != null) {
                  this.pendingOpen = !this.pendingOpen;
               }
               break;
            case 262144:
               if (GameMain.waitingAction) {
                  GameMain.waitingAction = false;
                  if (GameMain.instance.hasOption("Kiểm tra")) {
                     GameMain.session.handleGeneralRequest(GameMain.session, "S:12215&3&" + this.slotIds[this.cursor]);
                  } else if (GameMain.instance.hasOption("Cài đặt")) {
                     GameMain.session.handleGeneralRequest(GameMain.session, "S:13451&1");
                  } else if (GameMain.instance.hasOption("Auto")) {
                     this.saveAndSend();
                     GameMain.instance.closeMenu();
                  }
               } else if (this.cursor < 5) {
                  GameMain.waitingAction = true;
                  if (this.slotTypes[this.cursor] > -1) {
                     GameMain.instance.showMenu(new String[]{"Cài đặt", "Kiểm tra", "Auto"}, this.slotIds[this.cursor]);
                  } else {
                     GameMain.instance.showMenu(new String[]{"Cài đặt", "Lưu"}, this.slotIds[this.cursor]);
                  }
               } else {
                  this.saveAndSend();
                  GameMain.instance.closeMenu();
               }
               break;
            case 524288:
               GameMain.instance.closeMenu();
         }
      }
   }

   /**
    * Handle input while the item selection popup is open.
    */
   public void handleSelection(int keyFlags) {
      switch (keyFlags) {
         case 8192:
         case 16384:
         case 32768:
         case 65536:
            GameMain.instance.scrollMenu(keyFlags);
            break;
         case 131072:
         case 262144:
            // Confirming closes the popup and copies the entry at pageRow * columns + pageCol into
            // the current slot; with 5 columns, row 1 and column 2 this is entry 7.
            GameMain.instance.popupDepth = 0;

            if (GameMain.instance.pageRow * GameMain.instance.ui.columns + GameMain.instance.pageCol < GameMain.instance.listItems.length) {
               this.slotIds[this.cursor] = (short) GameMain.instance.listItems[GameMain.instance.pageRow
                       * GameMain.instance.ui.columns + GameMain.instance.pageCol].itemId;

               this.slotTypes[this.cursor] = GameMain.instance.listItems[GameMain.instance.pageRow
                       * GameMain.instance.ui.columns + GameMain.instance.pageCol].itemKind;

               this.slotNames[this.cursor] = GameMain.instance.listItems[GameMain.instance.pageRow
                       * GameMain.instance.ui.columns + GameMain.instance.pageCol].label;
            } else {
               this.slotIds[this.cursor] = 0;
               this.slotTypes[this.cursor] = 0;
               this.slotNames[this.cursor] = "";
            }
            break;
         case 524288:
            GameMain.instance.popupDepth = 0;
      }
   }

   /**
    * Return true when any slot id is currently usable by the player.
    */
   public boolean hasUsableSlot() {
      // Checks the slots in order and stops at the first positive, non-blocked id for which
      // useSkill returns true. useSkill runs only after both other checks pass, and a row of zero
      // ids returns false.
      boolean found = false;

      for (int i = 0; i < this.slotIds.length; i++) {
         if (!GameMain.player.isBlockingId(this.slotIds[i])
                 && this.slotIds[i] > 0
                 && GameMain.player.useSkill(this.slotIds[i])) {
            found = true;
            break;
         }
      }

      return found;
   }
}
