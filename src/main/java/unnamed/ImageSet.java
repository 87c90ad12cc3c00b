/*
 * Loads a set of frame images from a packed binary stream in which each frame is a stripped-down
 * PNG, and serves them by index. loadFiltered reads shared PLTE and tRNS bytes, a frame count and
 * one int per frame. It then calls loadFrame or skipFrame for each frame; both use readFrameBytes
 * to rebuild a complete PNG from a bit-packed IHDR, the palette chunks, one IDAT and a fixed IEND.
 * The shared palette bytes are instance state that writePaletteChunks needs during loading, and
 * they are cleared when loadFiltered ends. Frames with colour-replaced variants go into a table
 * keyed by the decimal frame index, which getFrameAt checks before the plain frames array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ImageSet {
// CRC-32 lookup table
private static int[] crcTable = new int [256];

/**
 * Decoded frames by index. An entry stays null when its frame was stored as palette variants or as
 * several images, or was skipped by the filter.
 */
protected Image[] frames;

/**
 * Bytes written verbatim where a frame's own PLTE chunk would go, for frames without their own
 * palette; a zero-length array writes nothing.
 */
private byte[] paletteChunk;

/**
 * Counterpart of paletteChunk for the tRNS position, written right after it.
 */
private byte[] transparencyChunk;

/**
 * Maps String.valueOf(frameIndex) to the Image[] of recoloured variants from createPalettedImage;
 * created on the first frame that has any.
 */
private Hashtable paletteVariants;

/**
 * Maps the decimal frame index to the Image[] of separately stored images for frames whose
 * multi-image count is positive; created lazily.
 */
private Hashtable multiFrames;

/**
 * One int per frame from the stream header; held only during loadFiltered and nulled at its end.
 */
private int[] frameTable;
  
  static
  {
    // Builds the standard table-driven CRC-32 with reflected polynomial 0xEDB88320: each entry is
    // its byte value shifted right eight times, XORing in the polynomial whenever the bit shifted
    // out was set.
    for (int i = 0; i < 256; i++) {
      int j = i;
      int k = 8;
      while (--k >= 0) {
        if ((j & 0x1) != 0) {
          j = j >>> 1 ^ 0xEDB88320;
        }
        else {
          j >>>= 1;
        }
      }
      crcTable[i] = j;
    }
  }
  
  private static long crc32(byte[] arr, int offset, int length)
  {
    // Starts from all ones and inverts at the end, as PNG chunk CRCs require. The mask widens to
    // an unsigned long, so casting back to int keeps the same 32 bits; for the bytes IEND this
    // gives 0xAE426082, the CRC hardcoded in readFrameBytes.
    int crc = -1;
    while (--length >= 0) {
      crc = crc >>> 8 ^ crcTable[((arr[(offset++)] ^ crc) & 0xFF)];
    }
    return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
  }
  
  private final void skipFrame(DataInputStream d, int frameIndex)
    throws IOException
  {
    // Must consume exactly the bytes loadFrame reads so the next frame starts in the right place;
    // the rebuilt PNG is discarded.
    readFrameBytes(d);
    
    // A positive count means palette variants follow: one entry-count byte, that many source
    // colours, then count times that many target colours, four bytes each. E.g. 2 variants of 3
    // entries skip 12 and then 24 bytes.
    byte dataBlockCount = d.readByte();
    if (dataBlockCount > 0) {
      byte dataEntryCount = d.readByte();
      d.skipBytes(dataEntryCount * 4);
      d.skipBytes(dataBlockCount * dataEntryCount * 4);
    }
    
    // Then a count of extra full frames, each rebuilt and thrown away.
    byte segmentCount = d.readByte();
    if (segmentCount > 0) {
      for (int i = 0; i < segmentCount; i++) {
    	  readFrameBytes(d);
    	}
    }
  }
  
  private void copyDataChunk(DataInputStream in, DataOutputStream out)
    throws IOException
  {
    // The stream holds an unsigned 16-bit length, the raw data, then a 4-byte CRC. The data goes
    // after a four-byte gap that receives the IDAT type, so a 100-byte payload gives a 104-byte
    // array and a written length of 100.
    int readLength = in.readUnsignedShort();
    byte[] chunk = new byte[readLength + 4];
    
    in.readFully(chunk, 4, chunk.length - 4);
    System.arraycopy(new byte[] {'I', 'D', 'A', 'T'}, 0, chunk, 0, 4);
    
    out.writeInt(chunk.length - 4);
    out.write(chunk);
    // The CRC is copied from the stream, not recomputed.
    out.writeInt(in.readInt());
  }
  
  // Writes the PLTE and tRNS chunks: the shared ones, or the frame's own read from the stream, each followed by its CRC
  private void writePaletteChunks(boolean ownPalette, DataInputStream in, DataOutputStream out)
    throws IOException
  {
    // ownPalette comes from bit 13 of the header word that writeHeaderChunk has just read, so this
    // must run directly after it.
    if (!ownPalette)
    {
      if (this.paletteChunk != null) {
        out.write(this.paletteChunk);
      }
      if (this.transparencyChunk != null) {
        out.write(this.transparencyChunk);
      }
    }
    else
    {
      // Own palette: a signed 16-bit length and that many bytes. Type and data are CRC'd together,
      // while the written length counts only the data.
      int headerLength = in.readShort();
      byte[] headerData = new byte[headerLength];
      in.readFully(headerData);
      
      byte[] headerWithSize = new byte[headerData.length + 4];
      System.arraycopy(new byte[] {'P', 'L', 'T', 'E'}, 0, headerWithSize, 0, 4);
      System.arraycopy(headerData, 0, headerWithSize, 4, headerData.length);
      int headerCRC = (int)crc32(headerWithSize, 0, headerWithSize.length);
      
      out.writeInt(headerData.length);
      out.write(headerWithSize);
      out.writeInt(headerCRC);
      
      // The tRNS length is a single signed byte, not a short. A zero length still emits an empty
      // tRNS chunk.
      int footerLength = in.readByte();
      byte[] footerData = new byte[footerLength];
      in.readFully(footerData);
      
      byte[] footerWithSize = new byte[footerData.length + 4];
      System.arraycopy(new byte[] {'t', 'R', 'N', 'S'}, 0, footerWithSize, 0, 4);
      System.arraycopy(footerData, 0, footerWithSize, 4, footerData.length);
      int footerCRC = (int)crc32(footerWithSize, 0, footerWithSize.length);
      
      out.writeInt(footerData.length);
      out.write(footerWithSize);
      out.writeInt(footerCRC);
    }
  }
  
  private final void loadFrame(DataInputStream in, int frameIndex)
  {
    // Start index of the multi-image loop; it stays 0, so every slot is filled.
    int snapshotCount = 0;
    try
    {
      // The base PNG is always rebuilt first, even when only its recoloured variants are kept.
      byte[] frameData = readFrameBytes(in);
      byte snapshotFlag = in.readByte();
      
      // A positive byte is the number of palette variants; frames[frameIndex] is then left null
      // and only the variants are stored.
      if (snapshotFlag > 0)
      {
        if (this.paletteVariants == null) {
          this.paletteVariants = new Hashtable();
        }
        byte pixelDataCount = in.readByte();
        // Source colours shared by all variants; each variant then reads its own list of target
        // colours of the same length.
        int[] args = new int[pixelDataCount];
        for (int i = 0; i < args.length; i++) {
          args[i] = in.readInt();
        }
        Image[] variants = new Image[snapshotFlag];
        for (int snapshotIdx = 0; snapshotIdx < snapshotFlag; snapshotIdx++)
        {
          int[] snapshotPixels = new int[pixelDataCount];
          for (int j = 0; j < snapshotPixels.length; j++) {
            snapshotPixels[j] = in.readInt();
          }
          // createPalettedImage edits a copy, so every variant starts from the same unmodified
          // frameData.
          variants[snapshotIdx] = ImageUtil.createPalettedImage(frameData, args, snapshotPixels);
        }
        String snapshotKey = "" + frameIndex;
        this.paletteVariants.put(snapshotKey, variants);
      }
      else
      {
        this.frames[frameIndex] = Image.decode(frameData, 0, frameData.length);
      }
      
      // A positive count means the frame is made of several separately stored PNGs, and any plain
      // decoded image is dropped.
      byte multiDataFlag = in.readByte();
      if (multiDataFlag > 0)
      {
        this.frames[frameIndex] = null;
        if (this.multiFrames == null) {
          this.multiFrames = new Hashtable();
        }
        String multiKey = String.valueOf(frameIndex);
        Image[] multiImages = new Image[multiDataFlag];
        for (int k = snapshotCount; k < multiDataFlag; k++)
        {
          byte[] multiFrameData = readFrameBytes(in);
          multiImages[k] = Image.decode(multiFrameData, 0, multiFrameData.length);
        }
        this.multiFrames.put(multiKey, multiImages);
      }
    }
    catch (Exception ex)
    {
      // The failure is printed and swallowed, and loadFiltered goes on to the next frame.
      ex.printStackTrace();
    }
  }
  
  // Unpacks the frame's bit-packed header fields and writes them as a chunk with its CRC
  private boolean writeHeaderChunk(DataInputStream in, DataOutputStream out)
    throws IOException
  {
    // Bit layout: 0 size mode, 1-4 bit depth, 5-8 colour type, 9-11 filter, 12 interlace, 13 own
    // palette, 14-22 width, 23-31 height. E.g. 0x08040070 decodes to depth 8, type 3, 16x16,
    // shared palette.
    int packedFlags = in.readInt();
    int bitDepth = packedFlags >> 1 & 0xF;
    int colorType = packedFlags >> 5 & 0xF;
    int filterMethod = packedFlags >> 9 & 0x7;
    int interlaceMethod = packedFlags >> 12 & 0x1;
    boolean ownPalette = (packedFlags >> 13 & 0x1) == 1;
    
    int width = 0;
    int height = 0;
    // Bit 0 clear: width and height are nine bits each, at most 511. Bit 0 set: width is 16 bits
    // taken from bit 14 up, and height is a separate short.
    if ((packedFlags & 0x1) == 0)
    {
      width = packedFlags >> 14 & 0x1FF;
      height = packedFlags >> 23 & 0x1FF;
    }
    else
    {
      width = 0xFFFF & packedFlags >> 14;
      height = in.readShort();
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    
    // Only type and fields go into this buffer and its CRC; the length 13 was already written as
    // the last four bytes of the signature array.
    dos.write(new byte[] {'I', 'H', 'D', 'R'});
    dos.writeInt(width);
    dos.writeInt(height);
    dos.writeByte(bitDepth);
    dos.writeByte(colorType);
    // Compression method is always written as 0.
    dos.writeByte(0);
    dos.writeByte(filterMethod);
    dos.writeByte(interlaceMethod);
    
    dos.flush();
    baos.flush();
    byte[] arrayData = baos.toByteArray();
    
    dos.close();
    baos.close();
    out.write(arrayData);
    out.writeInt((int)crc32(arrayData, 0, arrayData.length));
    // Returned so readFrameBytes can pass it to writePaletteChunks.
    return ownPalette;
  }
  
  // Rebuilds the complete PNG of one frame from the packed stream
  private byte[] readFrameBytes(DataInputStream fromBuffer) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    
    // 8-byte PNG signature followed by the IHDR length 13, whose type and body writeHeaderChunk
    // writes next.
    dos.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D});
    // The call order follows the stream layout (header, optional own palette, data), so reordering
    // these would misparse the stream.
    boolean ownPalette = writeHeaderChunk(fromBuffer, dos);
    writePaletteChunks(ownPalette, fromBuffer, dos);
    copyDataChunk(fromBuffer, dos);
    // Fixed empty IEND chunk with its precomputed CRC.
    dos.write(new byte[] {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82});
    
    dos.flush();
    baos.flush();
    
    byte[] data = baos.toByteArray();
    dos.close();
    baos.close();
    return data;
  }
  
  public int getFrameCount()
  {
    return this.frames != null ? this.frames.length : 0;
  }
  
  public final Image getFrame(int index)
  {
    Image result = null;
    try
    {
      // On any exception, such as an out-of-range index, falls back to frame 0 with variant 0.
      result = getFrameAt(index, 0);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      result = getFrameAt(0, 0);
    }
    return result;
  }
  
  public final Image getFrameAt(int frameIndex, int variantIndex)
  {
    Image result = null;
    if (this.frames != null)
    {
      // A frame missing from the variant table returns its plain image. An out-of-range
      // variantIndex also falls back to frames[frameIndex], which is null for frames stored only
      // as variants.
      if (this.paletteVariants != null)
      {
        String key = String.valueOf(frameIndex);
        if (!this.paletteVariants.containsKey(key)) {
          return this.frames[frameIndex];
        }
        Object data = this.paletteVariants.get(key);
        if (data != null)
        {
          Image[] multiImages = (Image[])data;
          if ((variantIndex < multiImages.length) && (variantIndex >= 0)) {
            result = multiImages[variantIndex];
          } else {
            result = this.frames[frameIndex];
          }
        }
        else
        {
          result = this.frames[frameIndex];
        }
      }
      else
      {
        result = this.frames[frameIndex];
      }
    }
    return result;
  }
  
  public final void setFrame(int frameIndex, Image image)
  {
    // Indices outside frames are ignored silently; frames itself must be non-null.
    if ((frameIndex >= 0) && (frameIndex < this.frames.length)) {
      this.frames[frameIndex] = image;
    }
  }
  
  public final void setFrames(Image[] images)
  {
    this.frames = images;
  }
  
  public void splitFrames(Image sheet, int frameWidth)
  {
    // Cuts a horizontal strip into square frames, with frameWidth as the height as well. A
    // 100-pixel sheet with width 32 gives 3 frames and drops the last 4 columns.
    this.frames = new Image[sheet.getWidth() / frameWidth];
    for (int i = 0; i < this.frames.length; i++)
    {
      this.frames[i] = Image.create(frameWidth, frameWidth);
      ImageUtil.drawRegion(this.frames[i].getGraphics(), sheet, i * frameWidth, 0, frameWidth, frameWidth, 0, 0, 0, 20);
    }
  }
  
  public final void load(DataInputStream dataStream)
    throws IOException
  {
    // A null filter loads every frame.
    loadFiltered(dataStream, null);
  }
  
  public final void loadFiltered(DataInputStream dataStream, int[] requestedFrames)
    throws IOException
  {
    // The shared palette bytes come first because frames without their own palette copy them.
    int paletteLength = dataStream.readShort();
    this.paletteChunk = new byte[paletteLength];
    dataStream.readFully(this.paletteChunk);
    
    int transparencyLength = dataStream.readShort();
    this.transparencyChunk = new byte[transparencyLength];
    dataStream.readFully(this.transparencyChunk);
    
    int frameCount = dataStream.readShort();
    this.frames = new Image[frameCount];
    this.frameTable = new int[frameCount];
    
    for (int i = 0; i < frameCount; i++) {
    	this.frameTable[i] = dataStream.readInt();
    }
    
    boolean[] frameFilter = null;
    if (requestedFrames != null)
    {
      frameFilter = new boolean[frameCount];
      for (int j = 0; j < requestedFrames.length; j++)
      {
        // Requested numbers are 1-based; out-of-range entries are ignored and duplicates just set
        // the same flag again. E.g. {1, 3} marks indices 0 and 2.
        int frameIndex = requestedFrames[j] - 1;
        if ((frameIndex >= 0) && (frameIndex < frameFilter.length)) {
          frameFilter[frameIndex] = true;
        }
      }
    }
    // Frames are stored back to back, so unrequested ones are still parsed by skipFrame to reach
    // the frames after them.
    for (int k = 0; k < frameCount; k++) {
      if (frameFilter == null)
      {
        loadFrame(dataStream, k);
      }
      else if (frameFilter[k])
      {
        loadFrame(dataStream, k);
      }
      else
      {
        skipFrame(dataStream, k);
      }
    }
    // Shared palette state is cleared once every frame has been read.
    this.paletteChunk = (this.transparencyChunk = null);
    this.frameTable = null;
  }
}
