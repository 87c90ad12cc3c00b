/*
 * Holds one chat log entry: its type, sender id, a trimmed sender name used to look up private
 * targets, its wrapped display lines, and any link options found while wrapping. A private message
 * from anyone but the player also starts ChatBox's blink indicator.
 */
package unnamed;

import java.util.Vector;

class ChatMessage {
   final ChatBox chatBox;
   byte type;
   int id;
   String text;
   String[] lines;
   String[] optionNames;
   String[] optionValues;

   ChatMessage(ChatBox chatBox, byte type, int id, String prefix, String body) {
      super();
      this.chatBox = chatBox;
      this.type = type;
      this.id = id;
      this.text = this.trimMessage(prefix);
      // Only incoming private messages blink; the player's own messages, whose id matches
      // GameMain.player.itemId, do not.
      if (this.type == 1 && GameMain.player.itemId != this.id) {
         chatBox.blinkTimer = GameMain.toFrames(10);
      }

      Vector linkOptions = new Vector();
      GameMain.setDrawLock(false);
      // wrapTextWithTags wraps the tagged line and adds a {name, value} pair to linkOptions for
      // each link it finds.
      this.lines = TextUtil.wrapTextWithTags(Hud.formatTag(ChatBox.mapMessageType(this.type)) + "[" + this.typeName() + "]" + prefix + ":" + body, Hud.buttonGapX, GameMain.chatWidth, linkOptions);
      GameMain.setDrawLock(true);
      // When links exist, both arrays get one extra last entry, an exit option with value "0";
      // handleLogKey never sends that entry.
      if (linkOptions.size() > 0) {
         this.optionNames = new String[linkOptions.size() + 1];
         this.optionValues = new String[linkOptions.size() + 1];

         for(int i = 0; i < linkOptions.size(); ++i) {
            String[] option = (String[])linkOptions.elementAt(i);
            this.optionNames[i] = option[0];
            this.optionValues[i] = option[1];
         }

         this.optionNames[linkOptions.size()] = Hud.formatTag(0) + "Tho\u00e1t";
         this.optionValues[linkOptions.size()] = "0";
      }

   }

   /**
    * Returns the tab label for this type, or "" when no tab shows it.
    */
   private String typeName() {
      String name = "";

      for(int i = 0; i < ChatBox.tabTypes.length; ++i) {
         if (ChatBox.tabTypes[i] == this.type) {
            name = UiStrings.chatTabLabels[i];
            break;
         }
      }

      return name;
   }

   /**
    * Returns the input unchanged when the marker text is absent. Otherwise it keeps from two
    * characters past the marker's start up to, but not including, the last character.
    */
   private String trimMessage(String message) {
      int index = message.indexOf("B\u1ea1n \u0111\u00fang");
      if (index != -1) {
         index += 2;
         message = message.substring(index, message.length() - 1);
      } else {
         index = message.indexOf("B\u1ea1n \u0111\u00fang");
         if (index != -1) {
            message = message.substring(0, index);
         }
      }

      return message;
   }
}
