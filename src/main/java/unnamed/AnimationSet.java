/*
 * Holds one animation: a list of sprite layouts and a table of frame sequences, each frame a
 * layout index and a duration in ticks, read by readFrames after load or loadWith has filled the
 * piece names. Callers keep their own short[] state of sequence, frame and tick, which setState,
 * advance and isLast drive and drawAt or drawTo draw. drawFrame instead picks the frame from the
 * global frame counter. Frame images come from AnimationLoader's shared piece cache, keyed by this
 * set's own names once loaded, else by AnimationLoader.loadedKeys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

class AnimationSet {
   public static final byte[] swapPairs = new byte[]{2, 3, 0, 1, 5, 4, 7, 6};
   public static final byte[][] permutations = new byte[][]{
           {0, 1, 2, 3, 4, 5, 6, 7},
           {1, 0, 3, 2, 5, 4, 7, 6},
           {2, 3, 0, 1, 6, 7, 4, 5},
           {3, 2, 1, 0, 7, 6, 5, 4},
           {4, 6, 5, 7, 0, 2, 1, 3},
           {5, 7, 4, 6, 1, 3, 0, 2},
           {6, 4, 7, 5, 2, 0, 3, 1},
           {7, 5, 6, 4, 3, 1, 2, 0}
   };
   /**
    * Indexed by the first value of each frame table entry.
    */
   SpriteLayout[] frameSets;
   /**
    * frameTable[sequence][frame] is {layout index, duration in ticks}; the index is kept as a
    * signed byte, so layouts above 127 read back negative.
    */
   private byte[][][] frameTable;
   private Vector names = new Vector();
   /**
    * Set by load and loadWith; when true, frame keys come from names rather than the shared
    * AnimationLoader.loadedKeys.
    */
   private boolean nameMode = false;

   /**
    * Reset out-of-range entries of the given [frameSetIdx, frameIdx] state array to 0.
    */
   private void clampIndex(short[] state) {
      // The sequence is fixed first because the frame index is checked against that sequence's
      // frame count.
      if (state[0] >= this.frameTable.length || state[0] < 0) {
         state[0] = 0;
      }

      if (state[1] >= this.frameTable[state[0]].length) {
         state[1] = 0;
      }
   }

   public Image getFrame(int frameIndex) {
      // The index is a position in the key list; an index past its end throws from elementAt. A
      // key not in the cache gives null.
      String key = (String) (this.nameMode ? this.names : AnimationLoader.loadedKeys).elementAt(frameIndex);
      Image img = (Image) AnimationLoader.pieceCache.get(key);
      return img == null ? null : img;
   }

   /**
    * Look up a frame image by name, trying tile variant swaps when needed.
    */
   public Image findFrame(String baseName, byte[] flags) {
      // flags[3] chooses the variant row of AnimationLoader.tileIndexTable and flags[1] its
      // column; a value of zero or less means the plain image.
      if (flags == null || flags[3] <= 0) {
         return (Image) AnimationLoader.pieceCache.get(baseName);
      }

      // A variant row the table does not have yet asks the server for the table and draws the
      // plain image meanwhile.
      if (flags[3] >= AnimationLoader.tileIndexTable.length) {
         PacketReader.requestTileTable();
         return (Image) AnimationLoader.pieceCache.get(baseName);
      }

      // For each entry of row 0 that the name starts with, the first four characters are swapped
      // for the variant's entry; the cache is tried, then findPiece, and only then are the pieces
      // requested, after which later entries are tried and the plain image is the fallback.
      for (byte i = 0; i < AnimationLoader.tileIndexTable[0][0].length; i++) {
         if (baseName.startsWith(AnimationLoader.tileIndexTable[0][flags[1]][i] + "")) {
            String variantKey = AnimationLoader.tileIndexTable[flags[3]][flags[1]][i] + baseName.substring(4);

            Image img = (Image) AnimationLoader.pieceCache.get(variantKey);
            if (img != null) {
               return img;
            }

            img = AnimationLoader.findPiece(variantKey, i, flags[3], flags[1]);
            if (img != null) {
               return img;
            }

            PacketReader.requestPieces(AnimationLoader.tileIndexTable[flags[3]][flags[1]][i]);
         }
      }

      return (Image) AnimationLoader.pieceCache.get(baseName);
   }

   /**
    * Remove this animation's frame images from the piece cache.
    */
   public void removeLoaded() {
      // Only keys in names are removed; without a load, names is empty and nothing leaves the
      // cache.
      for (int i = 0; i < this.names.size(); i++) {
         String key = (String) this.names.elementAt(i);
         AnimationLoader.pieceCache.remove(key);
      }
   }

   public void draw(int canvasX, int canvasY) {
      this.drawFrame(canvasX, canvasY, 0, 0);
   }

   /**
    * Draw the frame of the given frame set that matches the global frame counter.
    */
   public void drawFrame(int canvasX, int canvasY, int frameSetIdx, int remapPalette) {
      // No layouts or no sequences draws nothing; a sequence index past the end falls back to the
      // last sequence.
      if (this.frameSets == null || this.frameTable == null || this.frameTable.length <= 0) {
         return;
      }
      if (frameSetIdx >= this.frameTable.length) {
         frameSetIdx = this.frameTable.length - 1;
      }

      try {
         int totalTicks = 0;

         for (int i = 0; i < this.frameTable[frameSetIdx].length; i++) {
            totalTicks += this.frameTable[frameSetIdx][i][1];
         }

         // Example: durations 3, 2 and 5 total 10; frame counter 27 gives tick 7, and subtracting
         // 3, then 2, then 5 goes negative at frame 2.
         int tick = GameMain.frameCounter % totalTicks;
         // find the frame whose cumulative duration covers the current tick
         int frameIdx = 0;
         while (frameIdx < this.frameTable[frameSetIdx].length) {
            tick -= this.frameTable[frameSetIdx][frameIdx][1];
            if (tick < 0) {
               break;
            }
            frameIdx++;
         }

         if (frameIdx >= this.frameTable[frameSetIdx].length) {
            frameIdx = tick;
         }
         if (frameIdx >= this.frameTable[frameSetIdx].length) {
            frameIdx = 0;
         }
         int spriteSetIdx = this.frameTable[frameSetIdx][frameIdx][0];
         // A stored 200 reads back as -56; adding 256 restores 200.
         if (spriteSetIdx < 0) {
            spriteSetIdx += 256;
         }

         this.frameSets[spriteSetIdx].drawIndexedSprites(GameMain.graphics, canvasX, canvasY, remapPalette, this);
      } catch (Exception e) {
         // An exception while drawing, such as a bad layout index, is printed and the frame is
         // skipped.
         e.printStackTrace();
      }
   }

   /**
    * Draw the frame at the given state with optional flip.
    */
   public void drawAt(int canvasX, int canvasY, short[] state, boolean flip) {
      if (this.frameSets == null || this.frameTable == null) {
         return;
      }

      // clampIndex rewrites the caller's state, so a bad state stays corrected for later calls.
      this.clampIndex(state);

      int spriteSetIdx = this.frameTable[state[0]][state[1]][0];
      if (spriteSetIdx < 0) {
         spriteSetIdx += 256;
      }

      this.frameSets[spriteSetIdx].drawSprites(GameMain.graphics, canvasX, canvasY, flip, this);
   }

   /**
    * Draw the frame at the given state using a supplied graphics context.
    */
   public void drawTo(Graphics gfx, int canvasX, int canvasY, short[] state, boolean flip, byte[] spriteArgs) {
      if (this.frameSets == null || this.frameTable == null) {
         return;
      }

      this.clampIndex(state);

      int spriteSetIdx = this.frameTable[state[0]][state[1]][0];
      if (spriteSetIdx < 0) {
         spriteSetIdx += 256;
      }

      // The key list itself is passed so the layout resolves its images by index there.
      this.frameSets[spriteSetIdx].drawCharacterSprites(gfx, (Vector) (this.nameMode ? this.names : AnimationLoader.loadedKeys),
              canvasX, canvasY, flip, spriteArgs, this);
   }

   /**
    * Reads the frame-set layouts and frame table from the given stream.
    */
   public void readFrames(DataInputStream in) {
      try {
         // Stream layout: a short layout count; per layout an unsigned-byte sprite count and four
         // values per sprite (three shorts and a byte); then a byte sequence count and, per
         // sequence, a byte frame count and per frame a short index and a byte duration.
         short frameSetCount = in.readShort();
         GameMain.log("一共有几帧:  " + frameSetCount);

         this.frameSets = new SpriteLayout[frameSetCount];

         for (short fs = 0; fs < frameSetCount; fs++) {
            short spriteCount = (short) in.readUnsignedByte();

            this.frameSets[fs] = new SpriteLayout();

            this.frameSets[fs].spriteEntries = new short[spriteCount][4];

            for (int si = 0; si < spriteCount; si++) {
               this.frameSets[fs].spriteEntries[si][0] = in.readShort();
               this.frameSets[fs].spriteEntries[si][1] = in.readShort();
               this.frameSets[fs].spriteEntries[si][2] = in.readShort();
               this.frameSets[fs].spriteEntries[si][3] = in.readByte();
            }
         }

         short frameTableCount = in.readByte();
         this.frameTable = new byte[frameTableCount][][];

         for (short fs = 0; fs < this.frameTable.length; fs++) {
            short frameCount = in.readByte();

            this.frameTable[fs] = new byte[frameCount][2];

            for (int fi = 0; fi < this.frameTable[fs].length; fi++) {
               // Read as a short but stored in a byte, hence the +256 on use.
               this.frameTable[fs][fi][0] = (byte) in.readShort();
               this.frameTable[fs][fi][1] = in.readByte();
            }
         }
      } catch (IOException e) {
         // An IOException stops reading with the arrays filled so far; it is printed, not thrown.
         e.printStackTrace();
      }
   }

   /**
    * Transition state[0] to newSet, resetting frame index and tick count.
    */
   public void setState(short[] state, short newSet) {
      // A call with the current sequence is ignored, so calling it every tick does not restart the
      // animation.
      if (newSet >= this.frameTable.length || newSet < 0 || state[0] == newSet) {
         return;
      }

      state[0] = newSet;
      state[1] = 0;
      state[2] = 0;
   }

   public boolean load(String path) {
      // The byte after the piece table is only logged. Read errors inside readFrames are printed
      // there and do not turn success false; the stream is closed on every path.
      DataInputStream in = null;
      boolean success = true;

      try {
         this.nameMode = true;
         in = new DataInputStream(GameMain.app.openResource(path));
         AnimationLoader.loadPieceTable(in, this.names);
         GameMain.log(path + ":  " + in.readByte());
         this.readFrames(in);
      } catch (Exception e) {
         success = false;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
            }
         }
      }

      return success;
   }

   /**
    * Load frame pieces into this AnimationSet from the given tables and stream, then read the frames.
    */
   public boolean loadWith(Image[] normalTable, short[] normalIndices, Image[] altTable, short[] altIndices,
                           DataInputStream in) {
      // Unlike load, the stream is not closed here, so the caller keeps it; success turns true
      // only once readFrames returns, and any exception is swallowed.
      boolean success = false;

      try {
         this.nameMode = true;
         AnimationLoader.loadCutPieces(normalTable, normalIndices, altTable, altIndices, in, this.names);
         GameMain.log(":  " + in.readByte());
         this.readFrames(in);
         success = true;
      } catch (Exception e) {
      }

      return success;
   }

   /**
    * Advance one tick on state and return true when the animation completes a full cycle.
    */
   public boolean advance(short[] state) {
      // state[2] counts ticks within the frame and state[1] the frame; true comes back only on the
      // tick that wraps past the last frame. Example: durations 2 and 1 with state {s, 1, 0}: the
      // tick count 1 reaches duration 1, the frame 2 reaches the count 2, both reset and true is
      // returned.
      boolean completed = true;

      if (++state[2] >= this.frameTable[state[0]][state[1]][1]) {
         state[2] = 0;

         if (++state[1] >= this.frameTable[state[0]].length) {
            state[1] = 0;
            return completed;
         }
      }

      return false;
   }

   /**
    * True on the last tick of the last frame, the state on which the next advance returns true.
    */
   public boolean isLast(short[] state) {
      return state[1] + 1 >= this.frameTable[state[0]].length
              && state[2] + 1 >= this.frameTable[state[0]][state[1]][1];
   }
}
