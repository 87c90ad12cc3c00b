/*
 * Holds a menu of up to nine cells in a 3x3 grid, filled from a stream by loadMenuData (top labels
 * with sub items) or loadQuickMenuData (one flat list). handleKey moves selectedIndex or subIndex
 * depending on topLevel and, on activation, either descends into the sub level or passes the
 * chosen value string to host.runCommand; the 524288 key goes back up or closes the box.
 * selectItem offers the same choices through the host UI menu and stores the returned index.
 * GameMain.useSubmenu chooses between the two-level and quick layouts in both paths.
 */
package unnamed;

import java.io.DataInputStream;

public class MenuPanel implements DefaultSpecs, ByteConstants {

   /**
    * Nine key flags whose position is the cell index they select, 0 through 8.
    */
   public static final int[] keyFlags = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024};
   String[] labels;
   String[][] subLabels;
   String[][] subValues;
   String[] quickLabels;
   String[] quickValues;
   /**
    * Cell index among labels at the top level, and also the item index in quick mode.
    */
   private int selectedIndex;
   /**
    * Cell within the sub items of the entry at selectedIndex.
    */
   private int subIndex;
   private boolean topLevel;

   public void selectItem() {
      if(GameMain.useSubmenu) {
         // Title, items, start index and values all come from whichever level is active; the top
         // level passes no values.
         int menu = GameMain.instance.ui.showMenu(this.topLevel?"Menu":this.labels[this.selectedIndex], this.topLevel?this.labels:this.subLabels[this.selectedIndex], this.topLevel?this.selectedIndex:this.subIndex, this.topLevel?null:this.subValues[this.selectedIndex]);
         if(this.topLevel) {
            this.selectedIndex = menu;
         } else {
            this.subIndex = menu;
         }
      } else {
         // Quick mode always shows the flat lists and keeps its position in selectedIndex.
         this.selectedIndex = GameMain.instance.ui.showMenu("Menu nhanh", this.quickLabels, this.selectedIndex, this.quickValues);
      }

   }

   public void handleKey(int key) {
      // A number key selects its cell directly and then acts like the fire key
      for(int op = 0; op < keyFlags.length; ++op) {
         if(key == keyFlags[op]) {
            if(this.topLevel) {
               this.selectedIndex = op;
            } else {
               this.subIndex = op;
            }

            key = 131072;
            break;
         }
      }

      switch(key) {
      // 8192 and 16384 move a whole row of three and stay within 0..8: from 4 they give 1 and 7.
      case 8192:
         if(this.topLevel && this.selectedIndex > 2) {
            this.selectedIndex -= 3;
         }

         if(!this.topLevel && this.subIndex > 2) {
            this.subIndex -= 3;
         }
         break;
      case 16384:
         if(this.topLevel && this.selectedIndex < 6) {
            this.selectedIndex += 3;
         }

         if(!this.topLevel && this.subIndex < 6) {
            this.subIndex += 3;
         }
         break;
      // 32768 and 65536 step by one and cross row ends, e.g. from 3 back to 2, bounded only by 0
      // and 8.
      case 32768:
         if(this.topLevel && this.selectedIndex > 0) {
            --this.selectedIndex;
         }

         if(!this.topLevel && this.subIndex > 0) {
            --this.subIndex;
         }
         break;
      case 65536:
         if(this.topLevel && this.selectedIndex < 8) {
            ++this.selectedIndex;
         }

         if(!this.topLevel && this.subIndex < 8) {
            ++this.subIndex;
         }
         break;
      case 131072:
      case 262144:
         // A command runs only when the index is inside the loaded values, since the grid reaches
         // 8 while a list may be shorter.
         if(!GameMain.useSubmenu) {
            if(this.quickValues != null && this.selectedIndex < this.quickValues.length) {
               this.host.runCommand(this.quickValues[this.selectedIndex], "");
            }
         } else if(this.topLevel) {
            this.topLevel = false;
            this.subIndex = 0;
         } else if(this.subIndex < this.subValues[this.selectedIndex].length) {
            this.host.runCommand(this.subValues[this.selectedIndex][this.subIndex], "");
         }
         break;
      // Going back keeps selectedIndex, so the top-level cursor returns to the entry it left.
      case 524288:
         if(this.topLevel) {
            this.host.closeBox();
         } else {
            this.topLevel = true;
         }
      }

   }

   /**
    * Reads a header byte, a count byte and another byte; then per entry two skipped bytes, the
    * label, two skipped strings, an int, two more skipped strings, a sub item count with
    * label/value string pairs, and a trailing byte; a read error is printed and leaves the arrays
    * partly filled.
    */
   public void loadMenuData(DataInputStream dis) {
      try {
         GameMain.loading = false;
         dis.readByte();
         // Read as a signed byte, so a count of 128 or more is negative and the array allocation
         // throws into the catch.
         byte count = dis.readByte();
         dis.readByte();
         this.labels = new String[count];
         this.subLabels = new String[count][];
         this.subValues = new String[count][];

         for(int i = 0; i < count; ++i) {
            dis.readByte();
            dis.readByte();
            this.labels[i] = dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readInt();
            dis.readUTF();
            dis.readUTF();
            byte len2 = dis.readByte();
            this.subLabels[i] = new String[len2];
            this.subValues[i] = new String[len2];

            for(int j = 0; j < len2; ++j) {
               this.subLabels[i][j] = dis.readUTF();
               this.subValues[i][j] = dis.readUTF();
               GameMain.log("\u6309\u94ae: " + j + " : " + this.subLabels[i][j] + ", " + this.subValues[i][j]);
            }

            dis.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resetState() {
      // 4 is the centre cell of the 3x3 grid.
      this.selectedIndex = 4;
      this.subIndex = 0;
      this.topLevel = true;
   }

   public void loadQuickMenuData(DataInputStream dis) {
      try {
         GameMain.loading = false;
         dis.readByte();
         byte count = dis.readByte();
         dis.readByte();

         for(int i = 0; i < count; ++i) {
            dis.readByte();
            dis.readByte();
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readInt();
            dis.readUTF();
            dis.readUTF();
            byte len2 = dis.readByte();
            // Each entry replaces the quick arrays, so after the loop they hold only the last
            // entry's items.
            this.quickLabels = new String[len2];
            this.quickValues = new String[len2];

            for(int k = 0; k < len2; ++k) {
               this.quickLabels[k] = dis.readUTF();
               this.quickValues[k] = dis.readUTF();
               GameMain.log("\u6309\u94ae: " + k + " : " + this.quickLabels[k] + ", " + this.quickValues[k]);
            }

            dis.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public MenuPanel(GameMain host) {
      this.host = host;
   }

   /**
    * Receives the chosen command strings and closes the box.
    */
   GameMain host;
}
