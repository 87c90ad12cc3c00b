/*
 * Static helpers for integer math, random ranges, CRC-32 checksums, UTF-8 encoding and resource
 * loading. The checksum methods share one lazily built lookup table. crc32 builds the table on
 * first use, and a null buffer discards it so the next call rebuilds it. crc32Int only narrows
 * crc32's result, distance relies on isqrt, and loadResourceBytes reads through GameMain.app.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

public class GeneralUtil {
  
  /**
   * Holds 256 CRC remainders, one per byte value. It is null until the first checksum, and null
   * again after crc32 is called with a null buffer.
   */
  private static int[] crcTable;
  
  private static final short[] sqrtTable = {
    0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
    70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
    127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167,
    171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204,
    207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232,
    233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249,
    250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 256, 256, 256
  };
  
  /**
   * Returns the integer square root of v.
   */
  public static final int isqrt(int v) {
    int root = 0;
    // Computes the square root bit by bit: bit walks down the powers of four from 2^20, root
    // builds the answer and v keeps the remainder. For v = 10 nothing fits until bit = 4 (v
    // becomes 6, root 4); then bit = 1 gives trial 5, root 2 + 1 = 3 and v 1, so the result is 3,
    // the floor of the root.
    for (int bit = 0x100000; bit != 0; bit >>= 2) {
      int trial = root + bit;
      // Halving root before the test keeps it aligned with the next smaller bit, so after the last
      // step it holds the root itself rather than a shifted value.
      root >>= 1;
      if (trial <= v) {
        v -= trial;
        root += bit;
      }
    }
    return root;
  }
  
  private static final Random random = new Random();
  
  public static final int randomRange(int min, int max) {
    // Splits the absolute value of a random int into max - min + 1 buckets; adding one to the
    // divisor keeps the quotient below the bucket count. For min 25 and max 50 the divisor is
    // 2147483647 / 26 + 1 = 82595525, so the quotient is 0..25 and the result is 25..50.
    return Math.abs(random.nextInt()) / (java.lang.Integer.MAX_VALUE / (max - min + 1) + 1) + min;
  }
  
  public static final int distance(int x1, int y1, int x2, int y2) {
    // Returns the straight-line distance rounded down, e.g. (0,0) to (3,4) gives isqrt(25) = 5.
    return isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
  }
  
  public static long crc32(byte[] buf, int offset, int length) {
    // A null buffer drops the cached table and returns 0, so the next call rebuilds the table.
    if (buf == null) {
      crcTable = null;
      return 0;
    }
    
    if (crcTable == null) {
      initCrcTable();
    }
    
    // The register starts at all ones, each byte picks a table entry through the low register
    // byte, and the final XOR inverts all 32 bits.
    long crc = 0xffffffffL;
    for (int i = offset; i < offset + length; ++i) {
      // Masking the int table entry with 0xffffffffL stops sign extension from filling the upper
      // half of the long.
      crc = (crcTable[(int)((buf[i] ^ crc) & 0xFF)] & 0xffffffffL) ^ (crc >>> 8); // unsigned, as CRC-32 is
    }
    crc ^= 0xffffffffL;
    return crc;
  }
  
  private static final void initCrcTable() {
    crcTable = new int[256];
    for (int i = 0; i < 256; ++i) {
      int index = i;
      // Each entry is its byte value shifted right eight times, with the reversed polynomial
      // 0xEDB88320 XORed in whenever a 1 bit drops off the low end.
      for (int j = 0; j < 8; ++j) {
        if ((index & 1) == 1) {
          index = (index >>> 1) ^ 0xEDB88320;
        } else {
          index = (index >>> 1);
        }
      }
      crcTable[i] = index;
    }
  }
  
  /**
   * Encodes each UTF-16 char on its own into one, two or three bytes, chosen by its value. A null
   * string throws inside the try and yields null.
   */
  public static final byte[] toUtf8Bytes(String str) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    
    try {
      int len = str.length();
      int code = 0;
      
      for (int i = 0; i < len; i++) {
        code = 0;
        code |= str.charAt(i) & 0xffff;
        
        if (code >= 0 && code < 0x80) {
          buf.write((byte)((code >> 0) & 0xff));
        } else if (code > 0x7f && code < 0x800) {
          // Two-byte form: 110 plus the top 5 bits, then 10 plus the low 6 bits, so 'é' (0xE9)
          // becomes 0xC3 0xA9.
          buf.write((byte)(0xc0 | ((code >>> 6) & 0x1f)));
          buf.write((byte)(0x80 | ((code >>> 0) & 0x3f)));
        } else if (code > 0x7ff && code < 0x10000) {
          // Three-byte form for the rest of the char range, surrogate halves included, because
          // each char is encoded without its partner.
          buf.write((byte)(0xe0 | ((code >>> 12) & 0xf)));
          buf.write((byte)(0x80 | ((code >>> 6) & 0x3f)));
          buf.write((byte)(0x80 | ((code >>> 0) & 0x3f)));
        } else if (code > 0xffff && code < 0xfffff) {
          buf.write((byte)(0xf0 | ((code >>> 18) & 0x7)));
          buf.write((byte)(0x80 | ((code >>> 12) & 0x3f)));
          buf.write((byte)(0x80 | ((code >>> 6) & 0x3f)));
          buf.write((byte)(0x80 | ((code >>> 0) & 0x3f)));
        }
        
      }
      buf.flush();
      byte[] b = buf.toByteArray();
      
      return b;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (buf != null) {
        try {
          buf.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Takes the larger axis difference, so (0,0) to (3,5) gives 5.
   */
  public static final int chebyshevDistance(int x1, int y1, int x2, int y2) {
    return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
  }
  
  // CRC-32 truncated to an int
  public static int crc32Int(byte[] buff, int start, int len) {
    // The cast keeps the low 32 bits, so checksums of 2^31 and above come back negative.
    return (int) crc32(buff, start, len);
  }

  /**
   * Loads raw bytes from a resource.
   *
   * @param path resource path
   * @return the raw file bytes, or null if the resource could not be opened or read
   */
  public static byte[] loadResourceBytes(String path) {
    byte[] buf = null;
    InputStream res = null;
    try {
      res = GameMain.app.openResource(path);
      if (res != null) {
        // The buffer is sized from available(), and readFully reads exactly that many bytes. On
        // any exception the stream is still closed and null is returned.
        byte[] data = new byte[res.available()];
        new java.io.DataInputStream(res).readFully(data);
        buf = data;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (res != null) {
          res.close();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return buf;
  }

}
