/*
 * Static helpers for drawing and preparing images: anchor-aware drawing of whole images, regions
 * and digit strips, and pixel passes that clear a fixed set of colours or scale alpha. drawRegion,
 * drawAnchored and drawNumber resolve the anchor to a top-left corner with adjustForAnchor and
 * adjustPivot, then draw with anchor 20. createPalettedImage copies PNG bytes, finds the PLTE
 * chunk, rewrites matching entries and recomputes that chunk's CRC before decoding. regionCache is
 * shared static state holding small whole-image transformed copies, keyed by the image's string
 * form plus region and transform. The rest covers resource and record loading, string replacement
 * and point-in-rectangle tests.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ImageUtil implements DefaultSpecs, AudioConfig{
	
	static byte[] headerBytes = {};
	
	  static byte[] trailerBytes = {};
	  /**
	   * Filled by drawRegion, which adds entries and never removes them.
	   */
	  public static Hashtable regionCache = new Hashtable();
	  
	  public static int adjustForAnchor(int posX, int width, int anchor)
	  {
	    // Anchors 3, 17 and 33 move x left by half the width (integer division), 24 and 40 by the
	    // full width, and others leave it. E.g. x 100, width 31, anchor 17 gives 85.
	    switch (anchor)
	    {
	    case 3: 
	    case 17: 
	    case 33: 
	      posX -= width / 2;
	      break;
	    case 24: 
	    case 40: 
	      posX -= width;
	    }
	    
	    return posX;
	  }
	  
	  public static final int drawNumber(Graphics graphics, Image digitImage, int number, int startX, int startY, int digitWidth, int anchor)
	  {
	    if (digitImage == null) {
	      return 0;
	    }
	    // Anchor 0 is treated as 20, which neither adjust method shifts.
	    if (anchor == 0) {
	      anchor = 20;
	    }
	    int digitHeight = digitImage.getHeight();
	    // The digit count comes from the absolute value, so no sign is drawn and 0 counts as one
	    // digit.
	    int value = Math.abs(number);
	    int digitCount = 1;
	    while (value > 9)
	    {
	      value /= 10;
	      digitCount++;
	    }
	    int drawX = adjustForAnchor(startX, digitWidth * digitCount, anchor);
	    int drawY = adjustPivot(startY, digitHeight, anchor);
	    // Digits come out least significant first and are placed right to left; digit d is taken
	    // from source column d*digitWidth. E.g. -307 with width 8 draws 7 at +16, 0 at +8 and 3 at
	    // +0, with Math.abs keeping negative remainders positive.
	    for (int i = 0; i < digitCount; i++)
	    {
	      int digit = Math.abs(number % 10);
	      number /= 10;
	      drawRegion(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight, 0, drawX + (digitCount - 1 - i) * digitWidth, drawY, 20);
	    }
	    // Returns the drawn width, 24 in that example.
	    return digitCount * digitWidth;
	  }
	  
	  public static Image removeBackground(Image image)
	  {
	    int w = image.getWidth();
	    int h = image.getHeight();
	    int[] pixels = new int[w * h];
	    image.getRgb(pixels, 0, w, 0, 0, w, h);
	    // Only the RGB part is compared, so alpha is ignored; matching pixels become 0 and the
	    // others keep their alpha.
	    for (int i = 0; i < pixels.length; i++) {
	      if (isBackgroundColor(pixels[i] & 0xFFFFFF)) {
	        pixels[i] = 0;
	      }
	    }
	    return Image.createRgb(pixels, w, h, true);
	  }
	  
	  public static Image withAlpha(Image image, int alpha)
	  {
	    if (image == null) {
	      return null;
	    }
	    int w = image.getWidth();
	    int h = image.getHeight();
	    int[] pixels = new int[w * h];
	    image.getRgb(pixels, 0, w, 0, 0, w, h);
	    for (int i = 0; i < pixels.length; i++)
	    {
	      int rgb = pixels[i] & 0xFFFFFF;
	      if (isBackgroundColor(rgb)) {
	        pixels[i] = 0;
	      } else {
	        // Background colours are cleared first; other pixels keep RGB and have their alpha
	        // scaled by alpha/255, e.g. source alpha 255 with alpha 128 gives 128.
	        pixels[i] = (rgb | (pixels[i] >> 24 & 0xFF) * alpha / 255 << 24);
	      }
	    }
	    return Image.createRgb(pixels, w, h, true);
	  }
	  
	  public static Image cropImage(Image image, int x, int y, int width, int height)
	  {
	    // The whole image at offset 0 is returned as it is, without clearing colours; any other
	    // region is copied and cleared.
	    if ((x != 0) || (y != 0) || (width != image.getWidth()) || (height != image.getHeight()))
	    {
	      int[] pixels = new int[width * height];
	      image.getRgb(pixels, 0, width, x, y, width, height);
	      for (int i = 0; i < pixels.length; i++) {
	        if (isBackgroundColor(pixels[i] & 0xFFFFFF)) {
	          pixels[i] = 0;
	        }
	      }
	      image = Image.createRgb(pixels, width, height, true);
	    }
	    return image;
	  }
	  
	  public static Image maskImage(Image baseImage, Image mask, int opacity)
	  {
	    int[] basePixels = new int[baseImage.getWidth() * baseImage.getHeight()];
	    int[] maskPixels = new int[mask.getWidth() * mask.getHeight()];
	    baseImage.getRgb(basePixels, 0, baseImage.getWidth(), 0, 0, baseImage.getWidth(), baseImage.getHeight());
	    mask.getRgb(maskPixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
	    // The loop runs over the mask's pixel count, so the mask must not hold more pixels than
	    // the base. The mask's lowest byte, scaled by opacity/255 unless either is 255, becomes an
	    // alpha that is ANDed into the base: mask 200 with opacity 128 gives at most 100.
	    for (int i = 0; i < maskPixels.length; i++)
	    {
	      maskPixels[i] &= 0xFF;
	      if ((maskPixels[i] != 255) && (opacity != 255)) {
	        maskPixels[i] = (maskPixels[i] * opacity / 255);
	      }
	      maskPixels[i] <<= 24;
	      maskPixels[i] |= 0xFFFFFF;
	      basePixels[i] &= maskPixels[i];
	    }
	    return Image.createRgb(basePixels, baseImage.getWidth(), baseImage.getHeight(), true);
	  }
	  
	  public static final Image loadImage(String path)
	  {
	    Image result = null;
	    try
	    {
	      // Paths are made absolute with a leading slash; on failure null is returned after
	      // printing.
	      if (!path.startsWith("/")) {
	        path = "/" + path;
	      }
	      result = Image.loadResource(path);
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	      System.out.println("ssss");
	    }
	    return result;
	  }
	  
	  public static final Image renderText(String text, int textColor, int borderColor)
	  {
	    if ((text != null) && (text.length() >= 1))
	    {
	      // The image is two pixels taller than the font height. The text is drawn at four
	      // one-pixel offsets in the border colour, then in textColor on top, over a 0 fill that
	      // removeBackground clears.
	      int textWidth = DEFAULT_SPEC.stringWidth(text);
	      int textHeight = DEFAULT_SPEC.getHeight() + 2;
	      Image image = Image.create(textWidth, textHeight);
	      Graphics g = image.getGraphics();
	      g.setFont(DEFAULT_SPEC);
	      g.setColor(0);
	      g.fillRect(0, 0, textWidth, textHeight);
	      g.setColor(borderColor + 3);
	      g.drawString(text, 1, 0, 20);
	      g.drawString(text, 0, 1, 20);
	      g.drawString(text, -1, 0, 20);
	      g.drawString(text, 0, -1, 20);
	      g.setColor(textColor);
	      g.drawString(text, 0, 0, 20);
	      return removeBackground(image);
	    }
	    return null;
	  }
	  
	  public static final Image imageFromBytes(byte[] imageData)
	  {
	    Image result = null;
	    try
	    {
	      result = Image.load(new DataInputStream(new ByteArrayInputStream(imageData)));
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return result;
	  }
	  
	  public static final void drawAnchored(Graphics g, Image image, int x, int y, int anchor)
	  {
	    if (image != null)
	    {
	      // Draws with 20 after resolving the corner itself, and counts the call in
	      // GameMain.drawImageCount.
	      int drawX = adjustForAnchor(x, image.getWidth(), anchor);
	      int drawY = adjustPivot(y, image.getHeight(), anchor);
	      GameMain.drawImageCount += 1;
	      g.drawImage(image, drawX, drawY, 20);
	    }
	  }
	  
	  public static final void drawAt(Graphics g, Image image, int transform, int x, int y, int anchor)
	  {
	    if (image != null) {
	      drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	    }
	  }
	  
	  public static final void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int dstX, int dstY, int anchor)
	  {
	    if (image == null) {
	      return;
	    }
	    // For transforms 4 to 7 the drawn width and height are swapped, so anchoring uses the
	    // source height horizontally and the source width vertically.
	    int adjustedX = adjustForAnchor(dstX, isFlipTransform(transform) ? height : width, anchor);
	    int adjustedY = adjustPivot(dstY, isFlipTransform(transform) ? width : height, anchor);
	    int imageWidth = image.getWidth();
	    int imageHeight = image.getHeight();
	    // A full untransformed image takes the plain drawImage path.
	    if ((transform == 0) && (x == 0) && (y == 0) && (width == imageWidth) && (height == imageHeight))
	    {
	      g.drawImage(image, adjustedX, adjustedY, 20);
	    }
	    else
	    {
	      // The source rectangle is clamped to the image: x -5 becomes 0 without shrinking width,
	      // and width is trimmed if it then runs past the edge. An empty result draws nothing.
	      if (x < 0) {
	        x = 0;
	      }
	      if (y < 0) {
	        y = 0;
	      }
	      if (x + width > imageWidth) {
	        width = imageWidth - x;
	      }
	      if (y + height > imageHeight) {
	        height = imageHeight - y;
	      }
	      if ((width <= 0) || (height <= 0)) {
	        return;
	      }
	      // Caching applies only when it is enabled and the region is the whole image with under
	      // 1025 pixels, so 32x32 qualifies and 33x32 does not; every other case goes straight to
	      // g.drawRegion.
	      if ((!GameMain.regionCacheEnabled) || (width * height >= 1025) || (x != 0) || (y != 0) || (width != imageWidth) || (height != imageHeight))
	      {
	        GameMain.drawRegionCount += 1;
	        g.drawRegion(image, x, y, width, height, transform, adjustedX, adjustedY, 20);
	        return;
	      }
	      // Small whole-image transforms are cached as pre-transformed images
	      String cacheKey = image + "," + x + "," + y + "," + width + "," + height + "," + transform;
	      Image cachedImage = (Image)regionCache.get(cacheKey);
	      if (cachedImage == null)
	      {
	        // Built once per key with background colours cleared, unlike the direct g.drawRegion
	        // path.
	        cachedImage = removeBackground(Image.createSubImage(image, x, y, width, height, transform));
	        regionCache.put(cacheKey, cachedImage);
	      }
	      GameMain.drawImageCount += 1;
	      g.drawImage(cachedImage, adjustedX, adjustedY, 20);
	    }
	  }
	  
	  public static final boolean isFlipTransform(int transform)
	  {
	    // True only for 4 to 7, the values for which drawRegion swaps width and height.
	    switch (transform)
	    {
	    case 4: 
	    case 5: 
	    case 6: 
	    case 7: 
	      return true;
	    }
	    return false;
	  }
	  
	  public static byte[] readStream(InputStream inputStream, boolean decrypt)
	  {
	    byte[] buffer = null;
	    try
	    {
	      // The buffer is sized once from available(), so the stream must report its full length
	      // up front; with decrypt set each byte is XORed with 0xF. Returns null if sizing fails.
	      buffer = new byte[inputStream.available()];
	      int offset = 0;
	      int byteRead;
	      while ((byteRead = inputStream.read()) != -1)
	      {
	        if (decrypt) {
	          buffer[(offset++)] = ((byte)(byteRead ^ 0xF));
	        } else {
	          buffer[(offset++)] = ((byte)byteRead);
	        }
	      }
	      inputStream.close();
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return buffer;
	  }
	  
	  public static int adjustPivot(int pivotX, int size, int anchor)
	  {
	    switch (anchor)
	    {
	    case 3: 
	      pivotX -= size / 2;
	      break;
	    case 33: 
	    case 36: 
	    case 40: 
	      pivotX -= size;
	    }
	    return pivotX;
	  }
	  
	  public static final Image loadImageCached(String path)
	  {
	    try
	    {
	      if (!path.startsWith("/")) {
	        path = "/" + path;
	      }
	      if (!path.endsWith(".png")) {}
	      // Non-.png paths are read XOR-decoded and placed at offset 8 of a buffer 20 bytes
	      // longer, with headerBytes at the start and trailerBytes in the last 12 bytes, then
	      // decoded. If that fails, the path is retried with .png appended; paths already ending
	      // in .png return null.
	      if (!path.endsWith(".png"))
	      {
	        path = path + "";
	        try
	        {
	          byte[] imageData = readStream(GameMain.app.openResource(path), true);
	          int headerSize = imageData.length;
	          byte[] serializedImage = new byte[20 + headerSize];
	          System.arraycopy(headerBytes, 0, serializedImage, 0, headerBytes.length);
	          System.arraycopy(imageData, 0, serializedImage, 8, headerSize);
	          System.arraycopy(trailerBytes, 0, serializedImage, serializedImage.length - 12, trailerBytes.length);
	          return Image.decode(serializedImage, 0, headerSize + 20);
	        }
	        catch (Exception ex)
	        {
	          if (!path.endsWith(".png"))
	          {
	            path = path + ".png";
	            return Image.loadResource(path);
	          }
	          GameMain.log("本地没和图片:  " + path);
	          ex.printStackTrace();
	        }
	      }
	    }
	    catch (Exception ex)
	    {
	      GameMain.log("" + path);
	      ex.printStackTrace();
	    }
	    return null;
	  }
	  
	  private static boolean isBackgroundColor(int rgb)
	  {
	    // Exact match against five fixed RGB values; callers strip alpha first.
	    return (rgb == 0) || (rgb == 65280) || (rgb == 16777215) || (rgb == 16579836) || (rgb == 16317688);
	  }
	  
	  public static final int transformX(int transform, int x, int y)
	  {
	    // Maps an offset under the transform codes drawRegion uses: 0, 1 and unknown codes keep x,
	    // 2 and 3 negate it, and 4 to 7 take y or -y. E.g. transform 5 with (3, 4) gives -4.
	    switch (transform)
	    {
	    case 1: 
	      return x;
	    case 2: 
	    case 3: 
	      return -x;
	    case 4: 
	    case 6: 
	      return y;
	    case 5: 
	    case 7: 
	      return -y;
	    }
	    return x;
	  }
	  
	  public static final int transformY(int transform, int x, int y)
	  {
	    // Companion of transformX: 1 and 3 negate y, 2 keeps it, 4 and 5 give x, and 6 and 7 give
	    // -x, so transform 6 with (3, 4) gives -3.
	    switch (transform)
	    {
	    case 1: 
	    case 3: 
	      return -y;
	    case 2: 
	      return y;
	    case 4: 
	    case 5: 
	      return x;
	    case 6: 
	    case 7: 
	      return -x;
	    }
	    return y;
	  }
	  
	  public static Image createSolidImage(int width, int height, int color)
	  {
	    // color is used as the whole pixel value, top byte included.
	    int[] pixels = new int[width * height];
	    for (int i = 0; i < pixels.length; i++) {
	      pixels[i] = color;
	    }
	    return Image.createRgb(pixels, width, height, true);
	  }

  static int counterA = 0;
  static int counterB = 0;
  
  public static final int indexOf(int key, int[] group) {
    // Linear search that returns the first match, or -1.
    int len = group.length;
    for (int i = 0; i < len; i++) {
      if (key == group[i]) {
        return i;
      }
    }
    return -1;
  }
  
  private static final int readBigEndianInt(byte[] buffer, int offset) {
    // Each byte is masked to 0-255 before shifting so sign extension cannot spill into higher
    // bits; bytes 00 00 03 00 give 768.
    return ((buffer[offset] & 0xFF) << 24)
    | ((buffer[offset+1] & 0xFF) << 16)
    | ((buffer[offset+2] & 0xFF) << 8)
    | ((buffer[offset+3] & 0xFF) << 0);
  }
  
  public static final Image createPalettedImage(byte[] imgData, int[] startRgb, int[] endRgb) {
    // Works on a copy, so the caller's PNG bytes stay unchanged between variants.
    byte[] imageBytes = new byte[imgData.length];
    System.arraycopy(imgData, 0, imageBytes, 0, imgData.length);
    
    // Filled by locatePalette with the PLTE data start, the offset just past the data where its
    // CRC sits, and the entry count.
    int[] palette = new int[3];
    locatePalette(imageBytes, palette);
    
    // startRgb and endRgb pair up by index, so endRgb must be at least as long; each pair changes
    // at most one entry.
    for (int i = 0; i < startRgb.length; ++i) replacePaletteColor(imageBytes, palette, startRgb[i], endRgb[i]);
    
    // Rewrites the PLTE CRC so it matches the edited palette data.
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
      // Opens the named store without creating it and reads record eventId into memory, so the
      // stream still works after finally closes the store. Any failure returns null.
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
    // Searching resumes after each match, so matches never overlap. E.g. "ab" to "x" in "cabab"
    // appends "c", "x", "", "x", "" and gives "cxx".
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
    // Walks chunks from just after the 8-byte signature; each step skips length plus 12 (length
    // field, type and CRC), e.g. IHDR of 13 moves from 8 to 33. The data must contain a PLTE chunk
    // for the walk to stop.
    int offset = 8;
    while (imgData[offset+4] != 'P' ||
           imgData[offset+5] != 'L' ||
           imgData[offset+6] != 'T' ||
           imgData[offset+7] != 'E') {
      offset += readBigEndianInt(imgData, offset) + 4 + 8;
    }
    int length = readBigEndianInt(imgData, offset);
    // Three bytes per RGB entry.
    paletteInfo[2] = length / 3;
    
    // Skips the length and type fields to reach the first palette byte.
    offset += 8;
    paletteInfo[0] = offset;
    
    offset += length;
    paletteInfo[1] = offset;
  }
  
  private static final void replacePaletteColor(byte[] imgData, int[] paletteInfo, int find, int replace) {
    // Only the RGB bytes of find and replace are used; the top byte is ignored, and only the first
    // matching entry changes.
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
    // Inclusive on every edge, so a rect at 0 with width 10 accepts x from 0 to 10.
    return fromX >= rectX && fromX <= rectX + rectWidth && fromY >= rectY && fromY <= rectY + rectHeight;
  }
  
  public static final boolean isPointInOffsetRect(int fromX, int fromY, int offX, int offY, int rectX, int rectY, int rectWidth, int rectHeight) {
    // Strict comparisons, with the left and top edges pulled out by offX and offY; rectX 10 with
    // offX 4 accepts x from 7 to rectX + rectWidth - 1.
    return fromX > rectX - offX && fromX < rectX + rectWidth && fromY > rectY - offY && fromY < rectY + rectHeight;
  }

  private static final void writePaletteChecksum(byte[] imgData, int[] paletteInfo) {
    // The CRC covers the four type bytes plus the palette data, starting four bytes before the
    // data, and is stored big-endian right after the data.
    int crc = GeneralUtil.crc32Int(imgData, paletteInfo[0] - 4, paletteInfo[2]*3 + 4);
    imgData[paletteInfo[1]+0] = (byte)((crc >> 24) & 0xFF);
    imgData[paletteInfo[1]+1] = (byte)((crc >> 16) & 0xFF);
    imgData[paletteInfo[1]+2] = (byte)((crc >> 8) & 0xFF);
    imgData[paletteInfo[1]+3] = (byte)((crc >> 0) & 0xFF);
  }

}
