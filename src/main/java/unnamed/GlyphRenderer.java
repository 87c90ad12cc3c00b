/*
 * Draws text one character at a time from 12x12 one-bit bitmaps looked up in glyphData by
 * character code, with an optional one-pixel outline, and falls back to the default font when no
 * bitmap exists. drawString and drawChars measure the run, apply the anchor, then call drawChar
 * for each character; drawChar returns the advance width that moves the cursor on. Rendered glyphs
 * are kept as images in glyphCache, keyed by character and both colors, but only while the game
 * state is 4 or 24.
 */
package unnamed;

import java.util.Hashtable;

public class GlyphRenderer implements DefaultSpecs {

   private static byte glyphWidth = 12;
   public static byte charWidth;
   /**
    * Full-width punctuation paired with the ASCII form that drawChar swaps in before the bitmap
    * lookup.
    */
   private static final char[][] fullWidthPairs;
   private int[] pixelBuffer;
   private Hashtable glyphCache;
   private Hashtable glyphData;
   private boolean cacheEnabled;

   private boolean isClosingBracket(char ch) {
      switch(ch) {
      case '》':
      case '）':
         return true;
      default:
         return false;
      }
   }

   /**
    * The cast to short matters: chars from 65281 up wrap to -255..-1, so full-width forms count as
    * half-width, e.g. '（' 65288 becomes -248; 12280..12300 is a second range of brackets.
    */
   public static boolean isHalfWidth(short ch) {
      return -255 <= ch && ch <= 255 || 12280 <= ch && ch <= 12300;
   }

   private char toHalfWidth(char ch) {
      for(int i = 0; i < fullWidthPairs.length; ++i) {
         if(fullWidthPairs[i][0] == ch) {
            ch = fullWidthPairs[i][1];
            break;
         }
      }

      return ch;
   }

   public int drawChar(Graphics g, char ch, int x, int y, int color, int outlineColor, boolean useCache) {
      // Closing brackets are drawn 6 pixels further left, half of charWidth 12.
      if(this.isClosingBracket(ch)) {
         x -= charWidth / 2;
      }
      ch = this.toHalfWidth(ch);
      byte[] data = (byte[])this.glyphData.get(new Short((short)ch));

      if(data != null && data.length != 0) {
         // Caching is forced off outside game states 4 and 24, so other screens draw straight from
         // the pixel buffer.
         if(useCache && GameMain.gameState != 4 && GameMain.gameState != 24) {
            useCache = false;
         }

         String key = "" + ch + color + outlineColor;
         if(useCache) {
            Image cached = (Image)this.glyphCache.get(key);
            if(cached != null) {
               ImageUtil.drawAnchored(g, cached, x, y, 20);
               return isHalfWidth((short)ch)?charWidth / 2:charWidth;
            }
         }

         // Forces alpha to 0xFF so glyph pixels are opaque, while untouched cells keep alpha 0.
         color |= -16777216;
         // The 14x14 buffer adds a one-pixel border on every side of the 12x12 bitmap for the
         // outline; a fresh zeroed array each call is what lets the == 0 tests mean not yet
         // painted.
         int width = glyphWidth + 2;
         this.pixelBuffer = new int[width * width];

         // Each glyph is a 1-bit bitmap; set pixels get the color and a one-pixel outline around them
         for(int bit = 0; bit < glyphWidth * glyphWidth; ++bit) {
            // Bits are read lowest first within each byte, so the 144 bits take 18 bytes.
            if((data[bit / 8] >> bit % 8 & 1) == 1) {
               // Row bit/12 and column bit%12, shifted one row and one column into the border: bit
               // 0 lands at 15, bit 13 (row 1, column 1) at 30.
               int index = bit / glyphWidth * width + bit % glyphWidth + 1 + width;
               // An outlineColor of 1 means no outline; outline pixels fill only empty cells and
               // the glyph pixel is written after them unconditionally, so glyph pixels overwrite
               // earlier outline but never the reverse.
               if(outlineColor != 1) {
                  outlineColor |= -16777216;
                  if(this.pixelBuffer[index - 1] == 0) {
                     this.pixelBuffer[index - 1] = outlineColor;
                  }

                  if(this.pixelBuffer[index + 1] == 0) {
                     this.pixelBuffer[index + 1] = outlineColor;
                  }

                  if(this.pixelBuffer[index - width] == 0) {
                     this.pixelBuffer[index - width] = outlineColor;
                  }

                  if(this.pixelBuffer[index + width] == 0) {
                     this.pixelBuffer[index + width] = outlineColor;
                  }
               }

               this.pixelBuffer[index] = color;
            }
         }

         if(useCache) {
            Image img = Image.createRgb(this.pixelBuffer, width, width, true);
            this.glyphCache.put(key, img);
            ImageUtil.drawAnchored(g, img, x, y, 20);
            return isHalfWidth((short)ch)?charWidth / 2:charWidth;
         } else {
            g.drawRgb(this.pixelBuffer, 0, width, x, y, width, width, true);
            // The uncached path returns the half width here and otherwise falls through to the
            // full charWidth at the end.
            if(isHalfWidth((short)ch)) {
               return charWidth / 2;
            }
         }
      } else {
         g.setColor(color);
         // With no bitmap, draws with the default font, moving y down by the font height for
         // anchor 36, and takes the advance from the width of a wide sample character.
         g.drawChar(ch, x, DEFAULT_SPEC.getHeight() + y, 36);
         return isHalfWidth((short)ch)?DEFAULT_SPEC.stringWidth("国") / 2:DEFAULT_SPEC.stringWidth("国");
      }

      return charWidth;
   }

   /**
    * Cached images are keyed by character plus both colors, so each new color combination adds
    * entries until this is called.
    */
   public void clearCache() {
      this.glyphCache.clear();
   }

   public void drawString(Graphics g, String text, int x, int y, int color, int outlineColor, int align) {
      this.drawChars(g, text.toCharArray(), x, y, color, outlineColor, align, this.cacheEnabled);
   }

   public void drawChars(Graphics g, char[] chars, int x, int y, int color, int outlineColor, int align, boolean useCache) {
      int totalWidth = 0;

      for(int i = 0; i < chars.length; ++i) {
         totalWidth += isHalfWidth((short)chars[i])?charWidth / 2:charWidth;
      }

      // The run is summed first with the same half/full rule so the anchor can shift the start,
      // e.g. two full and one half char give 30.
      int cursorX = ImageUtil.adjustForAnchor(x, totalWidth, align);
      int cursorY = ImageUtil.adjustPivot(y, glyphWidth, align);

      for(int i = 0; i < chars.length; ++i) {
         cursorX += this.drawChar(g, chars[i], cursorX, cursorY, color, outlineColor, useCache);
      }

   }

   static {
      charWidth = glyphWidth;
      fullWidthPairs = new char[][]{{'（', '('}, {'）', ')'}, {'〈', '<'}, {'〉', '>'}, {'？', '?'}, {'！', '!'}, {'，', ','}, {'：', ':'}, {'；', ';'}};
   }

   public GlyphRenderer() {
      this.glyphCache = new Hashtable();
      this.glyphData = new Hashtable();
      this.cacheEnabled = true;
   }
}
