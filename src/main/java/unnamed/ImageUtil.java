package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ImageUtil implements DefaultSpecs, AudioConfig{
	
	static byte[] headerBytes = {};
	
	  static byte[] trailerBytes = {};
	  public static Hashtable regionCache = new Hashtable();
	  
	  public static int adjustForAnchor(int posX, int width, int anchor)
	  {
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
	    if (anchor == 0) {
	      anchor = 20;
	    }
	    int digitHeight = digitImage.getHeight();
	    int value = Math.abs(number);
	    int digitCount = 1;
	    while (value > 9)
	    {
	      value /= 10;
	      digitCount++;
	    }
	    int drawX = adjustForAnchor(startX, digitWidth * digitCount, anchor);
	    int drawY = adjustPivot(startY, digitHeight, anchor);
	    for (int i = 0; i < digitCount; i++)
	    {
	      int digit = Math.abs(number % 10);
	      number /= 10;
	      drawRegion(graphics, digitImage, digit * digitWidth, 0, digitWidth, digitHeight, 0, drawX + (digitCount - 1 - i) * digitWidth, drawY, 20);
	    }
	    return digitCount * digitWidth;
	  }
	  
	  public static Image removeBackground(Image image)
	  {
	    int w = image.getWidth();
	    int h = image.getHeight();
	    int[] pixels = new int[w * h];
	    image.getRgb(pixels, 0, w, 0, 0, w, h);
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
	        pixels[i] = (rgb | (pixels[i] >> 24 & 0xFF) * alpha / 255 << 24);
	      }
	    }
	    return Image.createRgb(pixels, w, h, true);
	  }
	  
	  public static Image cropImage(Image image, int x, int y, int width, int height)
	  {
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
	    int adjustedX = adjustForAnchor(dstX, isFlipTransform(transform) ? height : width, anchor);
	    int adjustedY = adjustPivot(dstY, isFlipTransform(transform) ? width : height, anchor);
	    int imageWidth = image.getWidth();
	    int imageHeight = image.getHeight();
	    if ((transform == 0) && (x == 0) && (y == 0) && (width == imageWidth) && (height == imageHeight))
	    {
	      g.drawImage(image, adjustedX, adjustedY, 20);
	    }
	    else
	    {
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
	        cachedImage = removeBackground(Image.createSubImage(image, x, y, width, height, transform));
	        regionCache.put(cacheKey, cachedImage);
	      }
	      GameMain.drawImageCount += 1;
	      g.drawImage(cachedImage, adjustedX, adjustedY, 20);
	    }
	  }
	  
	  public static final boolean isFlipTransform(int transform)
	  {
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
	    return (rgb == 0) || (rgb == 65280) || (rgb == 16777215) || (rgb == 16579836) || (rgb == 16317688);
	  }
	  
	  public static final int transformX(int transform, int x, int y)
	  {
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
	    int[] pixels = new int[width * height];
	    for (int i = 0; i < pixels.length; i++) {
	      pixels[i] = color;
	    }
	    return Image.createRgb(pixels, width, height, true);
	  }

}
