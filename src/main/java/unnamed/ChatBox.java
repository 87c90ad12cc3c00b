/*
 * Keeps the game's chat state: a log of messages per tab, a queue of popup pages drawn on a
 * translucent panel, short-lived bubbles, centred pending notices and one line of overhead text
 * that scrolls across the screen. receiveMessage reads each incoming packet and routes it by type
 * into these stores. tick ages the timers and drops expired pages and bubbles, and the draw
 * methods render whatever remains each frame. The key handlers move a cursor over the log tabs,
 * the emoticon grid or the colour list and add text to game.request. setOutgoing, trimOutgoing and
 * sendOutgoing then shape that text and write it out as packet 2601. All three handlers share
 * selectedRow and selectedCol, so each screen gives that cursor its own meaning.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ChatBox implements DefaultSpecs {
   public static final byte[] tabFilterTypes = new byte[]{3, 6, 5};
   /**
    * Message type shown by each log tab, index-aligned with messagesByType. Tab 0 also receives
    * every logged message, whatever its type.
    */
   public static final byte[] tabTypes = new byte[]{0, 2, 3, 1, 6, 5};
   /**
    * Maximum entries kept per tab, aligned with tabTypes. When a tab is full, its oldest (last)
    * entry is removed before the new one goes in at index 0.
    */
   public static final byte[] tabCapacities = new byte[]{20, 15, 20, 20, 20, 15};
   /**
    * Cursor shared by the log, emoticon and colour screens; on the log screen, selectedCol is the
    * tab and selectedRow is the message within it.
    */
   public int selectedRow;
   public int selectedCol;
   String labelText;
   String secondLabelText;
   int labelCode;
   int secondLabelCode;
   /**
    * Counts up by one per tick and stops at 60. sendOutgoing refuses any non-type-7 message until
    * it reaches 60, then resets it to 0.
    */
   public short sendCooldown;
   public Image backgroundImage;
   /**
    * Ticks left before tick advances past the front page in messagePages.
    */
   public int pageTimer;
   /**
    * Number of columns in the 20-slot emoticon grid; handleEmoticonKey divides by it, so it must
    * be non-zero before that handler runs.
    */
   public byte columns;
   /**
    * Started by ChatMessage when a private message arrives from someone else; counts down once per
    * tick and drives drawBlinkIndicator.
    */
   short blinkTimer;
   /**
    * How far, in pixels, the overhead text has scrolled in from the right edge.
    */
   private short textWidthOffset;
   /**
    * One Vector of ChatMessage per tab, newest at index 0.
    */
   public Vector[] messagesByType = new Vector[6];
   /**
    * Notice texts, paired by index with the countdowns in pendingDelays; the two Vectors are
    * always added to and removed from together.
    */
   Vector pendingTexts = new Vector();
   Vector pendingDelays = new Vector();
   Vector bubbles = new Vector();
   /**
    * Each element is a String[] of lines. Only element 0 is drawn, and backgroundImage caches its
    * rendered form.
    */
   Vector messagePages = new Vector();
   int mode = 0;
   public String overheadText = new String();
   public String outgoingTarget = "";
   public byte outgoingType = 3;
   String outgoingBuffer = "";
   GameMain game;

   public ChatBox(GameMain game) {
      this.game = game;

      for(int i = 0; i < this.messagesByType.length; ++i) {
         this.messagesByType[i] = new Vector();
      }

   }

   /**
    * Turns a network message type into the Hud.formatTag code that colours its line. For example,
    * type 2 gives 1, while type 4 and any unknown type give 11.
    */
   public static final byte mapMessageType(int networkType) {
      switch(networkType) {
      case 1:
         return 12;
      case 2:
         return 1;
      case 3:
         return 16;
      case 4:
      default:
         return 11;
      case 5:
         return 4;
      case 6:
         return 2;
      case 7:
         return 5;
      }
   }

   /**
    * Draws the lines in the fallback colour on an opaque black panel with an outline, then reads
    * the pixels back and recreates the image with alpha, so the black areas can be replaced.
    */
   private void buildPageImage(String[] lines) {
      GameMain.setDrawLock(false);
      int width = Hud.buttonBaseX;
      // Rows are fontHeight apart, and the extra 10 pixels give a 5-pixel margin above and below
      // the text.
      int height = lines.length * GameMain.fontHeight + 10;
      this.backgroundImage = Image.create(width, height);
      Graphics graphics = this.backgroundImage.getGraphics();
      graphics.setFont(DEFAULT_SPEC);
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(13420203);
      graphics.drawRect(0, 0, width, height);

      for(int i = 0; i < lines.length; ++i) {
         GameMain.setDrawLock(false);
         Hud.drawTextWithSymbols(graphics, lines[i], 10, GameMain.fontHeight * i + 5, graphics.getColor());
      }

      int[] pixels = new int[width * height];
      this.backgroundImage.getRgb(pixels, 0, width, 0, 0, width, height);

      // black background pixels become a translucent fill
      for(int i = 0; i < width * height; ++i) {
         if ((pixels[i] & 16777215) == 0) {
            pixels[i] = -1072362238;
         }
      }

      this.backgroundImage = Image.createRgb(pixels, width, height, true);
      // A page that is alone in the queue stays up for toFrames(5). When more pages are waiting it
      // stays only toFrames(1), so a backlog moves on quickly.
      this.pageTimer = GameMain.toFrames(this.messagePages.size() == 1 ? 5 : 1);
      GameMain.setDrawLock(true);
   }

   /**
    * The first call after a page change only builds the image and draws nothing; later calls draw
    * it anchored at baseX, baseY. The returned Y is moved up by the panel height, so the caller
    * can stack its next element above the panel.
    */
   public int drawPage(int baseX, int baseY) {
      if (this.messagePages.size() > 0) {
         if (this.backgroundImage == null) {
            this.buildPageImage((String[])GameMain.instance.chatBox.messagePages.elementAt(0));
         } else {
            ImageUtil.drawAnchored(GameMain.graphics, this.backgroundImage, baseX, baseY, 36);
            if (this.backgroundImage != null) {
               baseY -= this.backgroundImage.getHeight();
            }
         }
      }

      return baseY;
   }

   /**
    * Runs once per frame. It advances the send cooldown, the blink timer and the page timer, and
    * ages the bubbles.
    */
   public void tick() {
      if (++this.sendCooldown > 60) {
         this.sendCooldown = 60;
      }

      if (this.blinkTimer > 0) {
         --this.blinkTimer;
      }

      // Only the front page's timer runs. When it expires, the queue is trimmed and the timer is
      // restarted for whatever page now leads.
      if (this.messagePages.size() > 0 && --this.pageTimer <= 0) {
         if (this.messagePages.size() == 1) {
            this.messagePages.removeElementAt(0);
         } else {
            for(int i = 0; i < this.messagePages.size() - 1; ++i) {
               this.messagePages.removeElementAt(0);
            }
         }

         this.pageTimer = GameMain.toFrames(this.messagePages.size() == 1 ? 5 : 1);
         // Dropping the cached image makes the next drawPage render the new front page.
         this.backgroundImage = null;
      }

      // Each bubble loses one tick of lifetime. After a removal, i-- keeps the index on the
      // element that shifted into that slot.
      for(int i = 0; i < this.bubbles.size(); ++i) {
         --((ChatBubble)this.bubbles.elementAt(i)).lifetime;
         if (((ChatBubble)this.bubbles.elementAt(i)).lifetime <= 0) {
            this.bubbles.removeElementAt(i--);
         }
      }

   }

   public boolean isOpen() {
      // State 23 is the log screen, whose cursor receiveMessage keeps in step with new messages;
      // 114 is the compose state that setOutgoing enters.
      return GameMain.gameState == 23 || GameMain.gameState == 114;
   }

   /**
    * Sets the compose type and target and enters state 114. Types 0 and 2 are sent as 3. A private
    * (type 1) request with an empty target is ignored and changes nothing.
    */
   public void setOutgoing(byte type, String target, boolean resetBuffer) {
      if (type == 0 || type == 2) {
         type = 3;
      }

      if (type != 1 || !target.equals("")) {
         this.game.request.type = (byte)type;
         this.outgoingTarget = target;
         // A reset clears the draft. Otherwise the kept draft is cut to its first 100 characters.
         if (resetBuffer) {
            this.game.request.text = "";
         } else if (this.game.request.text.length() >= 100) {
            this.game.request.text = this.game.request.text.substring(0, 100);
         }

         this.game.changeState(114);
      }
   }

   /** The compose line's target as shown: a private line to a log line's sender id names that sender. */
   public String outgoingName() {
      // The outer loop only runs for private type 1. It searches every tab for a message whose id,
      // as a string, equals the target and has non-empty text. For example, target "42" matches a
      // message with id 42.
      for(int i = 0; this.game.request.type == 1 && i < this.messagesByType.length; ++i) {
         for(int j = 0; j < this.messagesByType[i].size(); ++j) {
            ChatMessage chatMessage = (ChatMessage)this.messagesByType[i].elementAt(j);
            if (this.outgoingTarget.equals("" + chatMessage.id) && !chatMessage.text.equals("")) {
               return chatMessage.text;
            }
         }
      }

      return this.outgoingTarget;
   }

   /**
    * Reads a byte type, a UTF sender, an int id and a UTF body in that order. Type 20 queues a
    * centred notice, 11 adds a bubble, 12 replaces the overhead text, and 10 is an announcement.
    * Every other type becomes a popup page and a log entry.
    */
   public void receiveMessage(DataInputStream in) throws IOException {
      byte type = in.readByte();
      String sender = in.readUTF();
      int id = in.readInt();
      String message = in.readUTF();
      GameMain.log("\u6536\u5230\u804a\u5929\u4fe1\u606f:  " + type + ", " + sender + ": " + id + "," + message);
      byte wrappedType;
      int announceFlag;
      int tabIndex;
      int maxLines;
      if (type == 20) {
         this.pendingTexts.addElement(message);
         // flushPending counts this value down on every draw and removes the notice once it goes
         // below zero.
         this.pendingDelays.addElement(new Integer(16));
      } else {
         ChatBubble chatBubble;
         if (type == 11) {
            // At most six bubbles are kept: the oldest is dropped when more than five are already
            // present.
            if (this.bubbles.size() > 5) {
               this.bubbles.removeElementAt(0);
            }

            chatBubble = new ChatBubble(this, message);
            this.bubbles.addElement(chatBubble);
         } else {
            String dividerText = Hud.formatTag(11);
            wrappedType = type;
            // An announcement is handled as type 2 and also sets the overhead text.
            if (type == 10) {
               wrappedType = 2;
               announceFlag = 1;
            } else {
               announceFlag = 0;
            }

            if (wrappedType != 12) {
               // The displayed line is a colour tag, the first character of the type's prefix
               // label in brackets, the sender (omitted for type 2), a full-width colon and the
               // body.
               String chatLine = Hud.formatTag(mapMessageType(wrappedType)) + "[" + UiStrings.prefixLabels[wrappedType].substring(0, 1) + "]" + (wrappedType == 2 ? "" : sender) + "\uff1a" + message;
               if (announceFlag != 0) {
                  message = GameMain.replaceTokens(message, dividerText);
                  this.overheadText = TextUtil.wrapTextWithTags(message, 10000, GameMain.chatWidth, new Vector())[0];
                  // Type 10 always reaches this point as type 2, so announcements never produce a
                  // page or a log entry.
                  if (wrappedType == 2) {
                     return;
                  }
               }

               // Setting slot 8 reduces the popup height. A value of 0 allows 3 lines, and 3 or
               // more turns the popup off, although the message is still logged.
               maxLines = 3 - SaveData.settingsBuffer[8];
               String[] lines;
               if (maxLines > 0) {
                  GameMain.setDrawLock(false);
                  lines = TextUtil.split(chatLine, Hud.buttonBaseX - 20);
                  GameMain.setDrawLock(true);
                  String[] displayLines;
                  // Text that wraps to more lines than allowed keeps only the first maxLines
                  // lines, with "..." added to the last one.
                  if (lines.length > maxLines) {
                     displayLines = new String[maxLines];

                     for(int i = 0; i < maxLines; ++i) {
                        int lastIndex = 0;
                        if (i == maxLines - 1) {
                           lines[i] = lines[i].substring(0, lines[i].length() + lastIndex) + "...";
                        }

                        displayLines[i] = lines[i];
                        GameMain.log("\u804a\u5929:  " + displayLines[i] + ", " + message);
                     }
                  } else {
                     displayLines = lines;
                  }

                  // A lone page that has already counted down to toFrames(4) or less is replaced
                  // at once by the new one with a full toFrames(5). When several pages are queued
                  // the front one is cut to toFrames(1); otherwise the timer restarts at
                  // toFrames(5).
                  if (this.messagePages.size() == 1 && this.pageTimer <= GameMain.toFrames(4)) {
                     this.messagePages.removeAllElements();
                     this.backgroundImage = null;
                     this.pageTimer = GameMain.toFrames(5);
                  } else if (this.messagePages.size() > 1) {
                     for(int i = 1; i < this.messagePages.size(); ++i) {
                        this.messagePages.removeElementAt(i);
                     }

                     this.pageTimer = GameMain.toFrames(1);
                  } else {
                     this.pageTimer = GameMain.toFrames(5);
                  }

                  this.messagePages.addElement(displayLines);
               }

               // The log entry gets the bare body, not chatLine; ChatMessage builds its own tagged
               // and wrapped lines.
               ChatMessage chatMessage = new ChatMessage(this, wrappedType, id, sender, message);
               tabIndex = -1;

               // Looks up the tab whose type matches. When none matches, tabIndex stays -1 and the
               // message only goes into tab 0.
               for(int i = 0; i < tabTypes.length; ++i) {
                  if (wrappedType == tabTypes[i]) {
                     tabIndex = i;
                     break;
                  }
               }

               if (this.messagesByType[0].size() >= tabCapacities[0]) {
                  this.messagesByType[0].removeElementAt(this.messagesByType[0].size() - 1);
               }

               this.messagesByType[0].insertElementAt(chatMessage, 0);
               // While the log screen shows this tab, the new entry pushes every row down by one.
               // Incrementing selectedRow keeps the cursor on the same message, clamped to the
               // last row.
               if (GameMain.gameState == 23 && this.selectedCol == 0) {
                  ++this.selectedRow;
                  if (this.selectedRow >= this.messagesByType[this.selectedCol].size()) {
                     this.selectedRow = this.messagesByType[this.selectedCol].size() - 1;
                  }
               }

               if (tabIndex != -1) {
                  if (this.messagesByType[tabIndex].size() >= tabCapacities[tabIndex]) {
                     this.messagesByType[tabIndex].removeElementAt(this.messagesByType[tabIndex].size() - 1);
                  }

                  this.messagesByType[tabIndex].insertElementAt(chatMessage, 0);
                  // Returns early unless the log screen is showing this tab, so the cursor is only
                  // moved for the visible tab.
                  if (GameMain.gameState != 23 || this.selectedCol != tabIndex) {
                     return;
                  }

                  ++this.selectedRow;
                  if (this.selectedRow >= this.messagesByType[this.selectedCol].size()) {
                     this.selectedRow = this.messagesByType[this.selectedCol].size() - 1;
                  }
               }
            } else {
               // Type 12 only replaces the overhead text, indented by three spaces, and is not
               // logged.
               message = "   " + GameMain.replaceTokens(message, dividerText);
               String[] tooltipLines = TextUtil.wrapTextWithTags(message, 10000, GameMain.chatWidth, new Vector());
               this.overheadText = tooltipLines[0];
            }
         }
      }

   }

   /**
    * Called once per draw. It shows the oldest pending notice centred on screen and lowers its
    * count. A notice queued with 16 is drawn at counts 16 down to 0, so 17 times, before it is
    * removed.
    */
   public void flushPending() {
      if (!this.pendingTexts.isEmpty()) {
         int centerY = GameMain.screenHeight >> 1;
         String message = (String)this.pendingTexts.elementAt(0);
         int countdown = (Integer)this.pendingDelays.elementAt(0);
         GameMain.instance.ui.drawTooltip(GameMain.screenWidth >> 1, centerY, message, 17);
         --countdown;
         this.pendingDelays.setElementAt(new Integer(countdown), 0);
         if (countdown < 0) {
            this.pendingTexts.removeElementAt(0);
            this.pendingDelays.removeElementAt(0);
         }

      }
   }

   /**
    * Stacks the bubbles upward from baseY, fontHeight + 2 pixels apart, with the newest nearest
    * baseY. For example, with three bubbles, row 2 is drawn one step above baseY and row 0 three
    * steps above. Nothing is drawn in state 21.
    */
   public void layoutBubbles(int baseY) {
      for(int row = 0; row < this.bubbles.size(); ++row) {
         ChatBubble bubble = (ChatBubble)this.bubbles.elementAt(row);
         if (GameMain.gameState != 21) {
            bubble.draw(baseY - (GameMain.fontHeight + 2) * (this.bubbles.size() - row));
         }
      }

   }

   /**
    * Scrolls the overhead text from right to left on a panel just below the screen centre.
    */
   public void drawOverhead() {
      int centerY = GameMain.screenHeight / 2;
      int textY = GameMain.fontHeight + centerY;
      if (this.overheadText != null && !this.overheadText.equals("")) {
         String segments = Hud.formatTag(11) + this.overheadText;
         // The text keeps moving until its offset reaches the screen width plus the text width,
         // meaning it has fully left the screen; then it is cleared. For example, with step 3, a
         // 240-pixel screen and 100-pixel text, it is drawn 114 times and the 115th call clears
         // it.
         if (this.textWidthOffset < GameMain.screenWidth + TextUtil.measureWidth(segments)) {
            // The speed setting in slot 15 adds 3 pixels per step; the step is 3 when no settings
            // are loaded.
            int step = SaveData.settingsBuffer == null ? 3 : 3 + SaveData.settingsBuffer[15] * 3;
            this.textWidthOffset = (short)(step + this.textWidthOffset);
            int textX = GameMain.screenWidth - this.textWidthOffset;
            GameMain.instance.ui.drawPanel(0, textY, GameMain.screenWidth, GameMain.fontHeight + 4);
            Hud.drawText(segments, textX, textY + 2, Hud.fallbackColor);
         } else {
            this.textWidthOffset = 0;
            this.overheadText = null;
         }
      } else {
         this.textWidthOffset = 0;
      }

   }

   /**
    * Flashes the icon on and off in phases of four ticks. It returns true for the whole countdown,
    * including the off phases, so the caller keeps the slot reserved.
    */
   public boolean drawBlinkIndicator(int baseY) {
      boolean drawn = false;
      if (this.blinkTimer > 0) {
         if (this.blinkTimer / 4 % 2 == 0) {
            GameMain.instance.ui.drawIconCell(GameMain.screenWidth - 5, baseY, 0, 53, 24);
         }

         drawn = true;
      }

      return drawn;
   }

   /**
    * Applies the same 100-character cap as setOutgoing and returns to compose state 114, keeping
    * the current type and target.
    */
   public void trimOutgoing() {
      if (this.game.request.text.length() >= 100) {
         this.game.request.text = this.game.request.text.substring(0, 100);
      }

      this.game.changeState(114);
   }

   /**
    * Draws secondLabelText with its code right-aligned at screenWidth - 22. The digits shown are
    * code % 10000, taken from the 10-glyph digit sheet 40. Codes of 10000 or more add one icon;
    * lower codes draw two icons instead. For example, 12345 shows 2345 and the single icon.
    */
   public boolean drawLabel2(int y) {
      boolean drawn;
      if (this.secondLabelCode > 0 && this.secondLabelText != null) {
         Image numbers = GameMain.loadImage(40);
         int glyphWidth = numbers.getWidth() / 10;
         int labelY = y + (GameMain.fontHeight - 10) / 2;
         int rightEdge = GameMain.screenWidth - 22;
         // drawNumber returns the width it used, so the text position moves left past the digits
         // and then a further 50 pixels.
         rightEdge -= ImageUtil.drawNumber(GameMain.graphics, numbers, this.secondLabelCode % 10000, rightEdge, GameMain.isLandscape() ? labelY : labelY + 2, glyphWidth, 24);
         rightEdge -= 50;
         Hud.drawText(this.secondLabelText, rightEdge, labelY - (GameMain.fontHeight - 10) / 2, Hud.fallbackColor);
         if (this.secondLabelCode / 10000 > 0) {
            GameMain.instance.ui.drawIconCell(GameMain.screenWidth - 10, labelY, 0, 51, 24);
         } else {
            for(int c = 0; c < 2; ++c) {
               GameMain.instance.ui.drawIconCell(GameMain.screenWidth - 2 - c * 10, labelY, 0, 23 - c, 24);
            }
         }

         drawn = true;
      } else {
         drawn = false;
      }

      return drawn;
   }

   /**
    * Draws the label the same way as drawLabel2, but with a 13-pixel gap. It returns the X of the
    * label text, or screenWidth - 10 when no label is set, so the caller can place content to its
    * left.
    */
   public int drawLabel1(int y) {
      int labelX;
      if (this.labelCode > 0 && this.labelText != null) {
         Image numbers = GameMain.loadImage(40);
         int glyphWidth = numbers.getWidth() / 10;
         int labelY = y + (GameMain.fontHeight - 10) / 2;
         labelX = GameMain.screenWidth - 22;
         labelX -= ImageUtil.drawNumber(GameMain.graphics, numbers, this.labelCode % 10000, labelX, GameMain.isLandscape() ? labelY : labelY + 2, glyphWidth, 24);
         labelX -= 13;
         Hud.drawText(this.labelText, labelX, labelY + 1 - (GameMain.fontHeight - 10) / 2, Hud.fallbackColor);
         if (GameMain.isTestMode() && this.labelText.endsWith("#021")) {
            Image frame = GameMain.getFrame(0, 21);
            if (GameMain.hitTest(labelX, labelY + 1, frame.getWidth(), frame.getHeight())) {
               GameMain.touchX = 0;
               GameMain.touchY = 0;
               GameMain.session.handleGeneralRequest(GameMain.session, "S:15917&1");
            }
         }

         if (this.labelCode / 10000 > 0) {
            GameMain.instance.ui.drawIconCell(GameMain.screenWidth - 10, labelY, 0, 51, 24);
         } else {
            for(int c = 0; c < 2; ++c) {
               GameMain.instance.ui.drawIconCell(GameMain.screenWidth - 2 - c * 10, labelY, 0, 23 - c, 24);
            }
         }
      } else {
         labelX = GameMain.screenWidth - 10;
      }

      return labelX;
   }

   public void resetSelection() {
      this.selectedRow = 0;
      this.selectedCol = 0;
   }

   /**
    * Clears every message store and both labels. The cursor, timers and compose target are left as
    * they are.
    */
   public void clearAll() {
      for(int any = 0; any < this.messagesByType.length; ++any) {
         this.messagesByType[any].removeAllElements();
      }

      this.messagePages.removeAllElements();
      this.pendingTexts.removeAllElements();
      this.pendingDelays.removeAllElements();
      this.bubbles.removeAllElements();
      this.overheadText = "";
      this.backgroundImage = null;
      this.labelText = "";
      this.secondLabelText = "";
      this.labelCode = 0;
      this.secondLabelCode = 0;
   }

   /**
    * Moves the cursor over 20 emoticon slots laid out in rows of columns slots; the last row may
    * be partial.
    */
   public void handleEmoticonKey(int key) {
      int visibleRows = 20 / this.columns;
      // Row count rounded up. With 6 columns, for example, that is 3 full rows plus one row
      // holding slots 18 and 19, so 4 rows.
      int lastVisibleRow = visibleRows + (20 % this.columns > 0 ? 1 : 0);
      int slot;
      switch(key) {
      case 8192:
         --this.selectedRow;
         if (this.selectedRow < 0) {
            this.selectedRow = (byte) (lastVisibleRow - 1);
         }

         slot = this.selectedRow * this.columns + this.selectedCol;
         // Moving up can wrap into a column the partial last row lacks; stepping up one more row
         // lands on a full row.
         if (slot >= 20) {
            --this.selectedRow;
         }
         break;
      case 16384:
         ++this.selectedRow;
         if (this.selectedRow > lastVisibleRow - 1) {
            this.selectedRow = 0;
         }

         slot = this.selectedRow * this.columns + this.selectedCol;
         if (slot >= 20) {
            this.selectedCol = 0;
         }
         break;
      case 32768:
         --this.selectedCol;
         if (this.selectedCol < 0) {
            this.selectedCol = (byte) (this.columns - 1);
         }

         slot = this.selectedRow * this.columns + this.selectedCol;
         if (slot >= 20) {
            // Wrapping left on a partial row clamps the cursor to that row's last real slot. With
            // 6 columns on row 3, that is column 20 - 18 - 1 = 1.
            this.selectedCol = (byte) (20 - this.selectedRow * this.columns - 1);
         }
         break;
      case 65536:
         ++this.selectedCol;
         if (this.selectedCol > this.columns - 1) {
            this.selectedCol = 0;
         }

         slot = this.selectedRow * this.columns + this.selectedCol;
         if (slot >= 20) {
            this.selectedCol = 0;
         }
         break;
      case 131072:
      case 262144:
         if (GameMain.altInput) {
            if (this.game.request.text.length() <= 97) {
               int rowStart = this.selectedRow * this.columns;
               int slotIndex = this.selectedCol + rowStart;
               this.game.request.text = this.game.request.text + "";
               // Appends '#', the digit 3 and the slot number padded to two digits, so slot 7
               // gives "#307" and slot 12 gives "#312". Nothing is appended once the draft is
               // longer than 97 characters.
               this.game.request.text = this.game.request.text + '#' + 3 + (slotIndex <= 9 ? "0" : "") + slotIndex;
            }

            this.setOutgoing(this.game.request.type, this.outgoingTarget, false);
         } else {
            // Without alternate input, the code goes into the third form field and form 9 is
            // reopened instead of the compose state.
            int rowStart = this.selectedRow * this.columns;
            int slotIndex = this.selectedCol + rowStart;
            String[] textSlots = this.game.fields;
            textSlots[2] = textSlots[2] + "";
            textSlots[2] = textSlots[2] + '#' + 3 + (slotIndex <= 9 ? "0" : "") + slotIndex;
            this.game.openForm((byte)9);
         }

         this.selectedCol = 2;
         break;
      case 524288:
         GameMain.show(ScreenBuilder.currentForm);
      }

   }

   public void sendOutgoing() {
      // Type 7 skips the cooldown. Any other type sent before sendCooldown reaches 60 only shows
      // the notice and leaves the draft unsent.
      if (this.game.request.type != 7 && this.sendCooldown < 60) {
         this.game.showNotice("T\u1ea7n su\u1ea5t b\u1ea3n g\u1eedi tin nh\u1eafn chat qu\u00e1 nhanh, xin h\u00e3y \u0111\u1ee3i trong gi\u00e2y l\u00e1t r\u1ed3i g\u1eedi l\u1ea1i! ", true);
      } else {
         this.sendCooldown = 0;
         this.game.request.text = GameMain.sanitizeText(this.game.request.text);
         // each "/-1" the bag left in the line is the item link picked there
         for(int i = 0; i < GameMain.chatLinks.size() && this.game.request.text.indexOf("/-1") != -1; ++i) {
            int at = this.game.request.text.indexOf("/-1");
            this.game.request.text = this.game.request.text.substring(0, at) + GameMain.chatLinks.elementAt(i) + this.game.request.text.substring(at + 3);
         }

         // The chat links are used in order, one for each placeholder, and the list is cleared
         // even when some links went unused.
         GameMain.chatLinks.removeAllElements();
         // The packet carries the type byte, the target string and the text, in that order.
         ByteArrayOutputStream stream = GameMain.session.beginPacket(2601);
         GameMain.session.writeByte(stream, this.game.request.type);
         GameMain.session.writeString(stream, this.outgoingTarget);
         GameMain.session.writeString(stream, this.game.request.text);
         GameMain.log("\u804a\u5929:" + this.game.request.type + " ,  " + this.outgoingTarget + ", " + this.game.request.text);
         GameMain.session.flushPacket(stream);
      }
   }

   /**
    * Handles keys on the log screen: reply, switch tab, move row, open or act on a menu, and back.
    */
   public void handleLogKey(int key) {
      String id;
      switch(key) {
      case 2: {
         // A reply starts from the tab's own type. On the private tab, the selected message's id
         // becomes the target. On tab 0, the message's own type is used, with its id when that
         // type is private. setOutgoing then changes types 0 and 2 to 3.
         byte chatType = tabTypes[this.selectedCol];
         id = "";
         if (this.selectedRow < this.messagesByType[this.selectedCol].size()) {
            ChatMessage chatMessage = (ChatMessage)this.messagesByType[this.selectedCol].elementAt(this.selectedRow);
            if (chatType == 1) {
               id = "" + chatMessage.id;
            } else if (this.selectedCol == 0) {
               for(int i = 0; i < tabTypes.length; ++i) {
                  if (chatMessage.type == tabTypes[i]) {
                     chatType = chatMessage.type;
                     if (chatType == 1) {
                        id = "" + chatMessage.id;
                     }
                     break;
                  }
               }
            }
         }

         this.game.chatBox.setOutgoing(chatType, id, true);
         break;
      }
      case 2048:
         --this.selectedCol;
         if (this.selectedCol < 0) {
            // The six tabs wrap around, and switching tabs puts the cursor back on the first row.
            this.selectedCol = 5;
         }

         this.selectedRow = 0;
         break;
      case 4096:
         ++this.selectedCol;
         if (this.selectedCol > 5) {
            this.selectedCol = 0;
         }

         this.selectedRow = 0;
         break;
      case 8192:
         --this.selectedRow;
         if (this.selectedRow < 0) {
            this.selectedRow = 0;
         }
         break;
      case 16384:
         ++this.selectedRow;
         if (this.selectedRow > this.messagesByType[this.selectedCol].size() - 1) {
            // Stays at row 0 when the tab is empty.
            this.selectedRow = Math.max(0, this.messagesByType[this.selectedCol].size() - 1);
         }
         break;
      case 131072:
      case 262144:
         // With the context menu open, the chosen option is applied; the labels are checked in
         // order and the first match wins. With no menu open, the menu for the selected row is
         // shown, or the channel option when the row is past the end.
         if (!GameMain.menuOpen || GameMain.contextMenuOpen) {
            if (GameMain.contextMenuOpen) {
               if (this.game.hasOption("Ph\u00e1t ng\u00f4n k\u00eanh")) {
                  this.game.sendCommand(UiStrings.codeKey114, "" + tabTypes[this.selectedCol]);
               } else if (this.selectedRow < this.messagesByType[this.selectedCol].size()) {
                  ChatMessage chatMessage = (ChatMessage)this.messagesByType[this.selectedCol].elementAt(this.selectedRow);
                  if (this.game.hasOption("Ki\u1ec3m tra th\u00f4ng tin")) {
                     id = "";

                     for(int i = 0; i < chatMessage.lines.length; ++i) {
                        id = id + chatMessage.lines[i];
                     }

                     this.game.sendCommand(UiStrings.codeKey32, id);
                  } else if (this.game.hasOption("Chat ri\u00eang")) {
                     this.game.sendCommand(UiStrings.codeKey27, "" + chatMessage.id);
                  } else if (this.game.hasOption("M\u1eddi l\u1eadp \u0111\u1ed9i")) {
                     this.game.sendCommand("S:12903&0&", "" + chatMessage.id);
                  } else if (this.game.hasOption("Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y")) {
                     this.game.sendCommand("S:12215&12&", "" + chatMessage.id);
                  } else if (this.game.hasOption("Th\u00eam b\u1ea1n")) {
                     this.game.sendCommand("S:12207&0&0", "" + chatMessage.id);
                  } else if (this.game.hasOption("Th\u00eam v\u00e0o danh s\u00e1ch \u0111en")) {
                     this.game.sendCommand("S:12207&1&0", "" + chatMessage.id);
                  } else if (this.game.hasOption("Ki\u1ec3m tra v\u1eadt ph\u1ea9m") && chatMessage.optionNames != null) {
                     GameMain.pendingEquip = null;
                     this.game.showMenu(chatMessage.optionNames, 0);
                  }

                  GameMain.contextMenuOpen = false;
               }
            } else if (this.selectedCol == 0) {
               if (this.selectedRow >= this.messagesByType[this.selectedCol].size()) {
                  this.game.showMenu(new String[]{"Ph\u00e1t ng\u00f4n k\u00eanh"}, 0);
               } else {
                  ChatMessage chatMessage = (ChatMessage)this.messagesByType[this.selectedCol].elementAt(this.selectedRow);

                  for(int i = 0; i < tabTypes.length; ++i) {
                     if (chatMessage.type == tabTypes[i]) {
                        this.game.showMenu(UiStrings.chatMenuOptions[i], this.selectedRow);
                        break;
                     }
                  }
               }
            } else {
               String[] options = this.selectedRow >= this.messagesByType[this.selectedCol].size() ? new String[]{"Ph\u00e1t ng\u00f4n k\u00eanh"} : UiStrings.chatMenuOptions[this.selectedCol];
               this.game.showMenu(options, this.selectedRow);
            }
         } else if (this.game.popupIndex < this.game.popupItems.length - 1 && this.selectedRow < this.messagesByType[this.selectedCol].size()) {
            ChatMessage chatMessage = (ChatMessage)this.messagesByType[this.selectedCol].elementAt(this.selectedRow);
            if (chatMessage != null && chatMessage.optionValues != null && this.game.popupIndex < chatMessage.optionValues.length) {
               String target = chatMessage.optionValues[this.game.popupIndex];
               GameMain.session.handleGeneralRequest(GameMain.session, "S:12215&0&2&" + target);
            }
         }

         break;
      case 524288:
         GameMain.menuOpen = false;
         if (GameMain.contextMenuOpen) {
            GameMain.contextMenuOpen = false;
         } else {
            // Closes any open context menu first; otherwise the back key sends the draft.
            this.game.sendOutgoing();
         }
      }

   }

   public void handleColorKey(int key) {
      // Number of 22-pixel rows that fit on screen once 60 pixels are taken off. Up and down move
      // a whole page, but only when the full step stays in range; otherwise the cursor does not
      // move.
      int visibleRows = (GameMain.visibleAreaHeight - 60) / 22;
      String buffer;
      switch(key) {
      case 8192:
         this.selectedRow = this.selectedRow - visibleRows < 0 ? this.selectedRow : (short)(this.selectedRow - visibleRows);
         break;
      case 16384:
         this.selectedRow = this.selectedRow + visibleRows >= GameMenuScreen.colorNames.length ? this.selectedRow : (short)(this.selectedRow + visibleRows);
         break;
      case 32768:
         this.selectedRow = --this.selectedRow < 0 ? 0 : this.selectedRow;
         break;
      case 65536:
         this.selectedRow = ++this.selectedRow >= GameMenuScreen.colorNames.length ? (short)(GameMenuScreen.colorNames.length - 1) : this.selectedRow;
         break;
      case 131072:
      case 262144:
         buffer = this.game.request.text;
         // Appends the formatting tag of the highlighted entry to the draft and returns to compose
         // without resetting it.
         this.game.request.text = buffer + Hud.formatTag(Hud.fontSizes[this.selectedRow]);
         this.setOutgoing(this.game.request.type, this.outgoingTarget, false);
         break;
      case 524288:
         GameMain.show(ScreenBuilder.currentForm);
      }

   }
}
