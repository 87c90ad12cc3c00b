/*
 * Holds one short-lived bubble made from a type-11 message and placed near the right edge. It
 * shows either an icon from a seven-frame sheet with a number beside it, or a plain text label.
 * ChatBox.tick lowers lifetime once per tick and removes the bubble at zero.
 */
package unnamed;

class ChatBubble {
   final ChatBox chatBox;
   int x;
   int iconIndex;
   int frameIndex;
   int lifetime;
   String label;

   ChatBubble(ChatBox chatBox, String text) {
      super();
      this.chatBox = chatBox;
      // The position comes from the width of the whole raw text, including the bracket.
      this.x = GameMain.screenWidth - TextUtil.measureWidth(text) - Hud.highlightIndex;
      // text has the form "<icon>]<value>"; icon -1 means the rest is a plain label
      int bracketIndex = text.indexOf(93);
      // Text with no ']', or with a non-numeric part where a number is expected, makes this
      // constructor throw.
      this.iconIndex = Integer.parseInt(text.substring(0, bracketIndex));
      if (this.iconIndex != -1) {
         this.frameIndex = Integer.parseInt(text.substring(bracketIndex + 1));
      } else {
         this.label = text.substring(bracketIndex + 1);
      }

      this.lifetime = GameMain.toFrames(2);
   }

   final void draw(int y) {
      if (this.iconIndex != -1) {
         Image sheet = GameMain.loadImage(67);
         // Sheet 67 holds seven equal-width frames side by side, and iconIndex picks the column.
         int frameWidth = sheet.getWidth() / 7;
         int frameHeight = sheet.getHeight();
         int sourceX = this.iconIndex * frameWidth;
         ImageUtil.drawRegion(GameMain.graphics, sheet, sourceX, 0, frameWidth, frameHeight, 0, this.x - frameWidth - 5, y + frameHeight, 36);
         Image tag = GameMain.loadImage(41);
         int tagY = (frameHeight - tag.getHeight()) / 2 + y;
         int tagWidth = tag.getWidth() / 10;
         ImageUtil.drawNumber(GameMain.graphics, tag, this.frameIndex, this.x, tagY, tagWidth, 20);
      } else {
         GameMain.instance.ui.drawStringFrame(this.label, this.x + 5, y, 16777215, 0, 20);
      }

   }
}
