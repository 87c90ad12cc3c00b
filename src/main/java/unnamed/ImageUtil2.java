package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ImageUtil2 implements DefaultSpecs {
  
  static int counterA = 0;
  static int counterB = 0;
  
  public static final int indexOf(int key, int[] group) {
    int len = group.length;
    for (int i = 0; i < len; i++) {
      if (key == group[i]) {
        return i;
      }
    }
    return -1;
  }
  
  private static final int readBigEndianInt(byte[] buffer, int offset) {
    return ((int)((buffer[offset] & 0xFF) << 24))
    | ((int)((buffer[offset+1] & 0xFF) << 16))
    | ((int)((buffer[offset+2] & 0xFF) << 8))
    | ((int)((buffer[offset+3] & 0xFF) << 0));
  }
  
  public static final Image createPalettedImage(byte[] imgData, int[] startRgb, int[] endRgb) {
    byte[] imageBytes = new byte[imgData.length];
    System.arraycopy(imgData, 0, imageBytes, 0, imgData.length);
    
    int[] palette = new int[3];
    locatePalette(imageBytes, palette);
    
    for (int i = 0; i < startRgb.length; ++i) replacePaletteColor(imageBytes, palette, startRgb[i], endRgb[i]);
    
    writePaletteChecksum(imageBytes, palette);
    
    Image img = null;
    try {
      img = Image.decode(imageBytes, 0, imgData.length);
    } catch (Exception e) {
      GameMain.log("getPalettedImage  &&  "+e.toString());
      e.printStackTrace();
      img = null;
    }
    
    return img;
  }
  
  public static final DataInputStream openDataStream(String resourcePath, int eventId) {
    DataInputStream dis = null;
    RecordStore bf = null;
    
    try {
      bf = RecordStore.openRecordStore(resourcePath, false);
      byte[] buffer = bf.read(eventId);
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      dis = new DataInputStream(bais);
    } catch (Exception e) {
      e.printStackTrace();
      dis = null;
    } finally {
      if (bf != null) {
        try {
          bf.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return dis;
  }
  
  // Pure string replace, no regex or case-insensitive processing
  public static String replaceAllText(String str, String text, String to) {
    int len = text.length();
    StringBuffer builder = new StringBuffer();
    int i0 = 0;
    int i1 = str.indexOf(text);
    
    if (i1 == -1) {
      builder.append(str);
    } else {
      builder.append(str.substring(0, i1));
    }
    
    while (i1 != -1) {
      builder.append(to);
      i0 = i1;
      i1 = str.indexOf(text, i0 + len);
      if (i1 == -1) {
        builder.append(str.substring(i0 + len));
      } else {
        builder.append(str.substring(i0 + len, i1));
      }
    }
    return builder.toString();
  }
  
  private static final void locatePalette(byte[] imgData, int[] paletteInfo) {
    int offset = 8;
    while (imgData[offset+4] != 'P' ||
           imgData[offset+5] != 'L' ||
           imgData[offset+6] != 'T' ||
           imgData[offset+7] != 'E') {
      offset += readBigEndianInt(imgData, offset) + 4 + 8;
    }
    int length = readBigEndianInt(imgData, offset);
    paletteInfo[2] = length / 3;
    
    offset += 8;
    paletteInfo[0] = offset;
    
    offset += length;
    paletteInfo[1] = offset;
  }
  
  private static final void replacePaletteColor(byte[] imgData, int[] paletteInfo, int find, int replace) {
    byte r = (byte)((find >> 16) & 0xFF);
    byte g = (byte)((find >> 8) & 0xFF);
    byte b = (byte)((find >> 0) & 0xFF);
    
    int o = paletteInfo[0];
    for (int i = 0; i < paletteInfo[2]; ++i) {
      if (r == imgData[o] && g == imgData[o+1] && b == imgData[o+2]) {
        imgData[o] = (byte)((replace >> 16) & 0xFF);
        imgData[o+1] = (byte)((replace >> 8) & 0xFF);
        imgData[o+2] = (byte)((replace >> 0) & 0xFF);
        break;
      }
      o += 3;
    }
  }
  
  public static final boolean isPointInRect(int fromX, int fromY, int rectX, int rectY, int rectWidth, int rectHeight) {
    return fromX >= rectX && fromX <= rectX + rectWidth && fromY >= rectY && fromY <= rectY + rectHeight;
  }
  
  public static final boolean isPointInOffsetRect(int fromX, int fromY, int offX, int offY, int rectX, int rectY, int rectWidth, int rectHeight) {
    return fromX > rectX - offX && fromX < rectX + rectWidth && fromY > rectY - offY && fromY < rectY + rectHeight;
  }

  private static final void writePaletteChecksum(byte[] imgData, int[] paletteInfo) {
    int crc = GeneralUtil.crc32Int(imgData, paletteInfo[0] - 4, paletteInfo[2]*3 + 4);
    imgData[paletteInfo[1]+0] = (byte)((crc >> 24) & 0xFF);
    imgData[paletteInfo[1]+1] = (byte)((crc >> 16) & 0xFF);
    imgData[paletteInfo[1]+2] = (byte)((crc >> 8) & 0xFF);
    imgData[paletteInfo[1]+3] = (byte)((crc >> 0) & 0xFF);
  }

}
