/*
 * String helpers and text drawing for the game's inline markup. Wrapping and measuring read these
 * tags: '#' plus three digits is an icon looked up by GameMain.getFrame, '|' plus two digits
 * indexes Hud.colorPalette, {key^value} is a key/value pair, and "/n" is a line break. Every
 * drawing method uses GameMain.instance.styledRenderer when GameMain.useGlyphRenderer is set and
 * the renderer exists, and plain Graphics calls otherwise; character widths follow the same
 * switch.
 */
package unnamed;

import java.util.Vector;

public class TextUtil {

  public static String stripLineBreaks(String str) {
    // Keeps only the text before the first "/n", then trims it; after one cut no "/n" is left, so
    // the loop ends. "ab /ncd" gives "ab".
    int index = str.indexOf("/n");
    while (index != -1) {
      str = str.substring(0, index).trim();
      index = str.indexOf("/n");
    }
    return str;
  }
  
  public static String replaceAllText(String text, String change, String with) {
    int index = 0;
    String newText = "";
    int textLength = change.length();
    String newTextStr = "";
    int lastIndex = 0;
    
    while (index < text.length()) {
      
      // Finds matches left to right without overlap. "aaa" with "aa" replaced by "b" gives "ba",
      // and the last "a" is copied by the tail append.
      if (text.substring(index).startsWith(change)) {
        newTextStr = text.substring(lastIndex, index) + with;
        newText = newText + newTextStr;
        index = index + textLength;
        lastIndex = index;
      } else {
        ++ index;
      }
    }
    newText = newText + text.substring(lastIndex);
    return newText;
  }
  
  public static void drawText(Graphics g, String text, int x, int y, int anchor) {
    if (GameMain.useGlyphRenderer && GameMain.instance.styledRenderer != null) {
      GameMain.instance.styledRenderer.drawString(g, text, x, y, g.getColor(), 1, anchor);
    } else {
      g.drawString(text, x, y, anchor);
    }
  }

  /**
   * The fallback passes bg to drawOutlinedText as the outline color, where 1 means no outline.
   */
  public static final void drawStyledText(Graphics graphics, String text, int x, int y, int fg, int bg, int anchor) {
    if (GameMain.useGlyphRenderer && GameMain.instance.styledRenderer != null) {
      GameMain.instance.styledRenderer.drawString(graphics, text, x, y, fg, bg, anchor);
    } else {
      drawOutlinedText(graphics, text, x, y, fg, bg, anchor);
    }
  }
  
  public static void drawGameText(String text, int x, int y, int anchor) {
    if (GameMain.useGlyphRenderer && GameMain.instance.styledRenderer != null) {
      GameMain.instance.styledRenderer.drawString(GameMain.graphics, text, x, y, GameMain.graphics.getColor(), 1, anchor);
    } else {
      GameMain.graphics.drawString(text, x, y, anchor);
    }
  }
  
  public static void drawGameTextColored(String text, int x, int y, int anchor, int color) {
    if (GameMain.useGlyphRenderer && GameMain.instance.styledRenderer != null) {
      GameMain.instance.styledRenderer.drawString(GameMain.graphics, text, x, y, color, 1, anchor);
    } else {
      // The fallback sets the color on the shared GameMain.graphics, and that color stays set
      // after the call.
      GameMain.graphics.setColor(color);
      GameMain.graphics.drawString(text, x, y, anchor);
    }
  }
  
  public static final String[] split(String chars, int masterWidth) {
    // Trims the whole text first, then wraps it without collecting key/value pairs.
    chars = chars.trim();
    return wrapTextWithTags(chars, masterWidth, GameMain.symbolWidth, null);
  }
  
  /**
   * Breaks text into lines no wider than masterWidth while honouring the markup. When vec is
   * non-null, each {key^value} pair is added to it as a two-element array. A null text gives null;
   * otherwise the remainder is always added last, so the result has at least one line, and "/n"
   * alone gives two empty lines.
   */
  public static final String[] wrapTextWithTags(String chars, int masterWidth, int imageWidth, Vector vec) {
    if (chars == null) {
      return null;
    }
    String original = chars;
    chars = "" + chars;
    int i = 0;
    int borderWidth = 0;
    Vector vector = new Vector();
    // Raising the limit to one full-width glyph lets a line hold at least one such glyph.
    if (masterWidth < GameMain.fullWidth) {
      masterWidth = GameMain.fullWidth;
    }
    
    while (chars.length() > i) {
      int fullWidth = 0;
      char ch = chars.charAt(i);
      if (!GameMain.useGlyphRenderer) {
        fullWidth = DefaultSpecs.DEFAULT_SPEC.charWidth(ch);
      } else if (GlyphRenderer.isHalfWidth((short) ch)) {
        fullWidth = GameMain.fullWidth / 2;
      } else {
        fullWidth = GameMain.fullWidth;
      }
      
      // The test uses the current character's own width before any tag is read. On overflow the
      // line ends just before that character, and scanning resumes at the same character, now
      // index 0 of the remainder.
      if (borderWidth + fullWidth > masterWidth) {
        vector.addElement(chars.substring(0, i));
        chars = chars.substring(i);
        i = 0;
        borderWidth = 0;
      }
      
      switch (ch) {
        
      case '#': {
        try {
          // The three digits split into group and index, so 205 means group 2, index 5. A found
          // frame costs this glyph's width plus symbolWidth and a missing one costs nothing; both
          // skip all four characters. Bad digits or a too-short string count '#' as a plain
          // character.
          int number = Integer.parseInt(chars.substring(i + 1, i + 4));
          byte group = (byte) (number / 100);
          byte index = (byte) (number % 100);
          Image frame = GameMain.getFrame(group, index);
          if (frame != null) {
            int symbolSpan = fullWidth + GameMain.symbolWidth;
            borderWidth += symbolSpan;
          }
          i = i + 4;
        } catch (Exception e) {
          ++ i;
          borderWidth += fullWidth;
        }
      }
          break;
          
        case '|': {
          try {
            // A two-digit index inside Hud.colorPalette takes no width and skips three characters.
            // An out-of-range or unreadable index counts '|' alone as a plain character, and the
            // digits are measured after it.
            int number = Integer.parseInt(chars.substring(i + 1, i + 3));
            if (number >= Hud.colorPalette.length) {
              borderWidth += fullWidth;
              ++ i;
            } else {
              i = i + 3;
            }
          } catch (Exception e) {
            ++ i;
            borderWidth += fullWidth;
          }
        }
          break;
          
        case '{': {
          // The tag is rewritten only when a '^' and a later '}' both exist. Otherwise '{' is
          // stepped over without adding width.
          int rul = chars.indexOf('^', i);
          int tail = chars.indexOf('}', rul);
          if (rul != -1 && tail != -1) {
            StringBuffer builder = new StringBuffer(chars);
            if (vec != null) {
              String key = chars.substring(i + 1, rul);
              String value = chars.substring(rul + 1, tail);
              vec.addElement(new String[] {key, value});
              GameMain.log("" + key + "  ==> " + value);
            }
            // Deleting '{' shifts every later index left by one, so the caret now sits at rul - 1.
            // The second delete removes the caret, the value and the closing brace, leaving the
            // key in place.
            builder.delete(i, i + 1);
            builder.delete(rul - 1, tail);
            builder.insert(rul - 1, original.substring(0, 3));
            chars = builder.toString();
            GameMain.log(chars);
          }
          ++ i;
        }
          break;
          
case '/':
          // "/n" ends the line at once: the text before it becomes a line and both marker
          // characters are dropped. A lone '/' is an ordinary character.
          if (chars.length() > i + 1 && chars.charAt(i + 1) == 'n') {
            vector.addElement(chars.substring(0, i));
            chars = chars.substring(i + 2);
            i = 0;
            borderWidth = 0;
          } else {
            ++i;
            borderWidth += fullWidth;
          }
          break;
          
        default:
          ++i;
          borderWidth += fullWidth;
          break;
      }
    }
    vector.addElement(chars);
    String[] lines = new String[vector.size()];
    vector.copyInto(lines);
    return lines;
  }
  
  /**
   * Cuts text at each needle. Empty pieces between needles are kept but an empty final piece is
   * not, so "a,,b," split on "," gives a, an empty string and b. A null text gives null.
   */
  public static final String[] split(String text, String needle) {
    if (text != null) {
      Vector vec = new Vector();
      int currentIndex = 0;
      
      while (true) {
        currentIndex = text.indexOf(needle);
        if (currentIndex == -1) {
          break;
        }
        int endIndex = needle.length();
        vec.addElement(text.substring(0, currentIndex));
        text = text.substring(currentIndex + endIndex, text.length());
      }
      if (text != null && !text.equals("")) {
        vec.addElement(text);
      }
      String[] lines = new String[vec.size()];
      vec.copyInto(lines);
      return lines;
    }
    return null;
  }

  /**
   * Sums character widths with the same markup as the wrapper, but an icon here costs only
   * symbolWidth.
   */
  public static final int measureWidth(String text) {
    int curLineWidth = 0;
    int length = 0;
    if (text != null) {
      int fullTileSize = GameMain.fullWidth;
      char[] chars = text.toCharArray();
      int sindex = 0;
      
      for (length = curLineWidth; length < chars.length; length++) {
        int width = 0;
        if (!GameMain.useGlyphRenderer) {
          width = DefaultSpecs.DEFAULT_SPEC.charWidth(chars[length]);
        } else if (GlyphRenderer.isHalfWidth((short) chars[length])) {
          width = GameMain.fullWidth / 2;
        } else {
          width = GameMain.fullWidth;
        }
        
        switch (chars[length]) {
          case '#':
            try {
              // A found icon adds symbolWidth and skips its three digits, with the loop adding the
              // fourth step. A missing icon adds only the '#' width, and its digits are then
              // measured as text. Bad digits fall through to the plain width.
              int ei = length + 4;
              int number = Integer.parseInt(text.substring(length + 1, ei));
              byte group = (byte) (number / 100);
              byte index = (byte) (number % 100);
              Image f = GameMain.getFrame(group, index);
              if (f != null) {
                width = GameMain.symbolWidth;
                sindex += width;
                length += 3;
              } else {
                sindex += width;
              }
              break;
            } catch (Exception e) {
            }
            sindex += width;
            break;
            
          case '{':
            int rul = text.indexOf('^', length);
            int tail = text.indexOf('}', rul);
            if (rul != -1 && tail != -1) {
              // Only the key is charged, one '{' width per key character, then the scan jumps to
              // '}'. So "{ab^xyz}" costs twice the '{' width and the value costs nothing.
              for (int i = length + 1; i < rul; ++ i) {
                sindex += width;
              }
              length = tail;
            } else {
              sindex += width;
            }
            break;
            
          case '|':
            try {
              int number = Integer.parseInt(text.substring(length + 1, length + 3));
              // An in-range palette index skips its two digits at no cost. Otherwise '|' is
              // charged and the digits follow as text.
              if (number >= Hud.colorPalette.length) {
                sindex += width;
              } else {
                length += 2;
              }
              break;
            } catch (Exception e) {
            }
            sindex += width;
            break;
            
          default:
            sindex += width;
            break;
            
        }
      }
      
      curLineWidth = sindex;
    }
    return curLineWidth;
  }
  
  public static void drawOutlinedText(Graphics g, String text, int x, int y, int frontColor, int escapeColor, int anchor) {
    g.setFont(GameMain.defaultFont);
    // Draw text border
    if (escapeColor != 1) {
      g.setColor(escapeColor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(escapeColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
    }
    // The front color is drawn last so it covers the middle of the four offset copies.
    g.setColor(frontColor);
    g.drawString(text, x, y, anchor);
  }
  
}
