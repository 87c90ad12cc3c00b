/*
 * Loads, caches and draws sprite animations for the game. Image cropping is the shared core:
 * rectangles are cut from larger images and stored in pieceCache under "id,x,y,w,h" keys. The
 * rectangles come either from the built-in group tables (findPiece, and loadPieces via cutPieces)
 * or from a piece table read out of a resource stream (loadPieceTable, loadCutPieces).
 * AnimationSet objects are loaded from files (loadAnimation) or byte arrays (parseAnimation). The
 * play, setKeys, isReady and canPlay helpers forward to them after a null check. All state is
 * static, so every caller shares the caches, the tables and the lazily built weapon and effect
 * sets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AnimationLoader {
    /**
     * The two sets read from "r.k" by initialize; filled only on its first call.
     */
    public static AnimationSet[] sharedAnimations;
    /**
     * Running sum, in pixels, of width × height of every piece newly cropped by the table loaders;
     * used only for the size log.
     */
    public static int totalArea;
    /**
     * Weapon effect sets, built on first demand by drawWeapon: three when multi-effect mode is on,
     * otherwise one.
     */
    public static AnimationSet[] effectAnimations;
    /**
     * loadPieces matches imageId / 100 against these; positions 0 and 1 select pieceTable groups 0
     * and 1, and positions 2 and 3 both select group 2.
     */
    public static final byte[] groupIds = {(byte)70, (byte)71, (byte)11, (byte)12};

    /**
     * Indexed [animIndex][state][pieceType]: 22 rows, 2 states and 3 image ids each. findPiece
     * looks the image id up here, and loadTileTable can overwrite entries in place.
     */
    public static short[][][] tileIndexTable;
    /**
     * Three groups of rectangles, each {x, y, width, height}. The group index is the same
     * pieceType used as the last index of tileIndexTable, so only 0 to 2 are valid.
     */
    public static final short[][][] pieceTable;

    /**
     * Maps "imageId,x,y,w,h" to the cropped Image, or to an empty String for images 2001 and 2015,
     * which the table loaders never crop.
     */
    public static Hashtable pieceCache = new Hashtable();
    /**
     * Maps the decimal string of an imageId to its WeaponLoader; filled by getWeapon.
     */
    public static Hashtable bitmapCache = new Hashtable();
    /**
     * Receives every piece key read by initialize, repeats included.
     */
    public static Vector loadedKeys = new Vector();

    static {
        tileIndexTable = new short[][][]{
            {{7001, 7101, 1101}, {7001, 7101, 1201}},
            {{7002, 7102, 1101}, {7002, 7102, 1201}},
            {{7003, 7103, 1103}, {7003, 7103, 1203}},
            {{7004, 7104, 1104}, {7004, 7104, 1204}},
            {{7005, 7105, 1105}, {7006, 7105, 1205}},
            {{7007, 7105, 1106}, {7008, 7105, 1206}},
            {{7010, 7106, 1107}, {7010, 7106, 1207}},
            {{7009, 7107, 1108}, {7009, 7107, 1208}},
            {{7011, 7108, 1109}, {7011, 7108, 1109}},
            {{7012, 7105, 1101}, {7012, 7105, 1201}},
            {{7014, 7109, 1101}, {7014, 7109, 1201}},
            {{7015, 7105, 1110}, {7015, 7105, 1210}},
            {{7016, 7105, 1111}, {7016, 7105, 1111}},
            {{7017, 7105, 1112}, {7017, 7105, 1112}},
            {{7018, 7105, 1113}, {7018, 7105, 1213}},
            {{7019, 7105, 1114}, {7019, 7105, 1214}},
            {{7020, 7105, 1115}, {7020, 7105, 1215}},
            {{7021, 7105, 1116}, {7021, 7105, 1116}},
            {{7022, 7105, 1117}, {7022, 7105, 1117}},
            {{7023, 7105, 1118}, {7023, 7105, 1118}},
            {{7024, 7105, 1119}, {7024, 7105, 1219}},
            {{7025, 7105, 1120}, {7025, 7105, 1120}}
        };

        pieceTable = new short[][][]{
            {{2, 0, 19, 12}, {0, 12, 21, 13}, {0, 25, 22, 19}, {24, 0, 19, 12}, {23, 12, 21, 13}, {23, 25, 23, 19}, {5, 44, 11, 8}},
            {{8, 0, 9, 11}, {17, 0, 8, 11}, {0, 0, 7, 11}, {25, 0, 8, 8}},
            {{0, 0, 30, 33}, {30, 0, 30, 33}, {60, 0, 30, 33}}
        };
    }

    /**
     * Returns null when load reports false or throws; a throw also logs the filename.
     */
    public static AnimationSet loadAnimation(String filename) {
        AnimationSet animation = null;

        try {
            animation = new AnimationSet();

            if (!animation.load(filename)) {
                animation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameMain.log("" + "找不到动画资源:  " + filename);

            animation = null;
        }

        return animation;
    }

    //加载
    public static AnimationSet parseAnimation(byte[] data) throws IOException {
        // Byte layout: a signed byte bitmap count, then per bitmap a short id, a short length and
        // that many image bytes; the same block again for pieces; one short that is read and
        // ignored; and the rest is consumed by AnimationSet.loadWith. Null data or any exception
        // gives null.
        if (data == null) {
            return null;
        } else {
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dis = null;
            AnimationSet anim = null;

            try {
                byteArrayInputStream = new ByteArrayInputStream(data);
                dis = new DataInputStream(byteArrayInputStream);

                //读取大图
                byte numBitmap = dis.readByte();
                // Counts are signed bytes and lengths signed shorts, so one block holds at most
                // 127 images of at most 32767 bytes each.
                Image[] bitmaps = new Image[numBitmap];
                short[] bitmapIds = new short[numBitmap];

                for(int i = 0; i < numBitmap; ++i) {
                    bitmapIds[i] = dis.readShort();
                    int len = dis.readShort();
                    byte[] buffer = new byte[len];
                    dis.readFully(buffer);
                    bitmaps[i] = ImageUtil.imageFromBytes(buffer);
                }

                //读取小图
                byte numPieces = dis.readByte();
                Image[] pieces = new Image[numPieces];
                short[] pieceIds = new short[numPieces];

                for(int i = 0; i < numPieces; ++i) {
                    pieceIds[i] = dis.readShort();
                    int len = dis.readShort();
                    byte[] buffer = new byte[len];
                    dis.readFully(buffer);
                    pieces[i] = ImageUtil.imageFromBytes(buffer);
                }

                // This short sits between the piece block and the animation data, and it must be
                // consumed so that loadWith starts at the right offset.
                short reserved = dis.readShort();
                anim = new AnimationSet();
                // loadWith reads the remainder of the stream, so it must come after both image
                // blocks.
                anim.loadWith(bitmaps, bitmapIds, pieces, pieceIds, dis);
                dis.close();
                byteArrayInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                anim = null;
            } finally {
                dis.close();
                byteArrayInputStream.close();
            }

            return anim;
        }
    }

    /**
     * Cached per imageId. Ids whose last two decimal digits exceed 6 are built with imageId +
     * 10000: 107 gives WeaponLoader(10107) and 105 gives WeaponLoader(105), each cached under its
     * own id ("107", "105").
     */
    public static WeaponLoader getWeapon(int imageId) {
        String key = imageId + "";
        WeaponLoader image = (WeaponLoader)bitmapCache.get(key);

        if (image == null) {
            if (imageId % 100 > 6) {
                image = new WeaponLoader(imageId + 10000);
                bitmapCache.put(key, image);
            } else {
                image = new WeaponLoader(imageId);
                bitmapCache.put(key, image);
            }
        }

        return image;
    }

    /**
     * Draws the set with key {0, 1, 0} at (15, 57) onto a fresh 30 × 30 image, passing data to
     * drawTo, and returns the image after ImageUtil.removeBackground.
     */
    public static Image renderAnimation(AnimationSet anim, byte[] data) {
        if (data[1] == 1) {
        }
        Image bg = Image.create(30, 30);
        anim.drawTo(bg.getGraphics(), 15, 57, new short[] {0, 1, 0}, true, data);

        return ImageUtil.removeBackground(bg);
    }

    //加载大图
    public static Image findPiece(String key, byte pieceType, byte animIndex, byte state) {
        // Crops every rectangle of pieceTable[pieceType] from the image named by
        // tileIndexTable[animIndex][state][pieceType] and caches each one. It then returns
        // whatever is cached under key, which is null if key names none of them. Example:
        // animIndex 0, state 1 and pieceType 2 load image 1201 and cache "1201,0,0,30,33",
        // "1201,30,0,30,33" and "1201,60,0,30,33".
        Image piece = null;
        // pieceType indexes both tables, so it must be 0 to 2; animIndex must be 0 to 21 and state
        // 0 or 1.
        Image bitmap = ImageUtil.loadImageCached(ResourcePaths.aniImagePath + tileIndexTable[animIndex][state][pieceType]);

        // A missing image returns null and caches nothing.
        if (bitmap != null) {
            for (int i = 0; i < pieceTable[pieceType].length; ++i) {
                piece = ImageUtil.cropImage(bitmap, pieceTable[pieceType][i][0], pieceTable[pieceType][i][1], pieceTable[pieceType][i][2], pieceTable[pieceType][i][3]);
                String pieceKey = tileIndexTable[animIndex][state][pieceType] + "," + pieceTable[pieceType][i][0] + "," + pieceTable[pieceType][i][1] + "," + pieceTable[pieceType][i][2] + "," + pieceTable[pieceType][i][3];
                pieceCache.put(pieceKey, piece);
            }

            piece = (Image)pieceCache.get(key);
        }

        return piece;
    }

    /**
     * Draws the weapon, then, when key is zero or more, its effect. The call that first finds
     * effectAnimations null only loads the sets, so effects are drawn from the next call on.
     */
    public static void drawWeapon(int imageId, int x, int y, int key, int flag) {
        WeaponLoader weapon = getWeapon(imageId);

        if (weapon != null) {
            weapon.draw(x, y, flag);
            if (key >= 0) {
                int index;

                if (effectAnimations == null) {
                    if (GameMain.isMultiEffect()) {
                        effectAnimations = new AnimationSet[3];

                        // The multi-effect sets come from 3050.k, 3051.k and 3052.k, in that
                        // order.
                        for (index = 0; index < 3; ++index) {
                            effectAnimations[index] = loadAnimation(ResourcePaths.aniPath + (3050 + index) + ".k");
                        }
                    } else {
                        effectAnimations = new AnimationSet[1];
                        effectAnimations[0] = loadAnimation(ResourcePaths.aniPath + "3040.k");
                    }
                } else {
                    index = 0;
                    AnimationSet effect;

                    if (GameMain.isMultiEffect()) {
                        // The hundreds digit picks the set: imageId 205 gives index 1, the set
                        // from 3051.k. imageId / 100 must therefore be 1 to 3.
                        index = imageId / 100 - 1;
                        effect = effectAnimations[index];
                    } else {
                        effect = effectAnimations[index];
                    }

                    // key and flag are passed on as playAt's zoom and layer.
                    playAt(effect, x, y, key, flag);
                }
            }
        }
    }

    /**
     * Finds the group whose id equals imageId / 100 and caches that group's rectangles, cut from
     * image, under "imageId,x,y,w,h". For example, imageId 7105 gives 71, which is group 1, and
     * yields four pieces keyed like "7105,8,0,9,11". An unmatched id or a null image caches
     * nothing.
     */
    private static void loadPieces(int imageId, Image image) {
        byte groupIndex = -1;

        for (int p = 0; p < groupIds.length; ++p) {
            if (imageId / 100 == groupIds[p]) {
                // Position 3 (id 12) shares group 2 with position 2, because pieceTable has only
                // three groups.
                groupIndex = (byte) (p > 2 ? 2 : p);
                break;
            }
        }

        if (image != null && groupIndex != -1) {
            for (int i = 0; i < pieceTable[groupIndex].length; ++i) {
                Image piece = ImageUtil.cropImage(image, pieceTable[groupIndex][i][0], pieceTable[groupIndex][i][1], pieceTable[groupIndex][i][2], pieceTable[groupIndex][i][3]);
                String key = imageId + "," + pieceTable[groupIndex][i][0] + "," + pieceTable[groupIndex][i][1] + "," + pieceTable[groupIndex][i][2] + "," + pieceTable[groupIndex][i][3];
                pieceCache.put(key, piece);
            }
        }
    }

    /**
     * Data is a short length followed by that many image bytes; the decoded image is split by
     * loadPieces. Errors are printed and swallowed, and the streams are closed on both paths.
     */
    public static void cutPieces(int imageId, byte[] data) throws IOException {
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byteArrayInputStream);

            try {
                int bitmapLen = dis.readShort();
                byte[] bitmapBytes = new byte[bitmapLen];
                dis.readFully(bitmapBytes);
                loadPieces(imageId, ImageUtil.imageFromBytes(bitmapBytes));
                dis.close();
                byteArrayInputStream.close();
            } catch (Exception e) {
                dis.close();
                byteArrayInputStream.close();
                e.printStackTrace();
            }
        }
    }

    public static void play(AnimationSet anim, int x, int y) {
        if (anim != null) {
            anim.draw(x, y);
        }
    }

    /**
     * Forwards z as the layer, with zoom 0.
     */
    public static void playWithOffset(AnimationSet anim, int x, int y, int z) {
        if (anim != null) {
            playAt(anim, x, y, 0, z);
        }
    }

    public static void playAt(AnimationSet anim, int x, int y, int zoom, int layer) {
        if (anim != null) {
            anim.drawFrame(x, y, zoom, layer);
        }
    }

    public static void playFrames(AnimationSet anim, int x, int y, short[] key, boolean loop) {
        if (anim != null) {
            anim.drawAt(x, y, key, loop);
        }
    }

    /**
     * Draws to the shared GameMain.graphics, unlike renderAnimation, which draws to its own image.
     */
    public static void playWithData(AnimationSet anim, int x, int y, short[] key, boolean loop, byte[] data) {
        if (anim != null) {
            anim.drawTo(GameMain.graphics, x, y, key, loop, data);
        }
    }

    /**
     * state is narrowed to a short before setState.
     */
    public static void setKeys(AnimationSet anim, short[] key, int state) {
        if (anim != null) {
            anim.setState(key, (short) state);
        }
    }

    /**
     * Reads an image table and a piece table from dis, crops each new piece into pieceCache, and
     * appends every piece key to keys. The image table is a signed byte count, then per image a
     * short id, a short trailer id, a byte count of shorts to skip and an unsigned alpha byte. The
     * piece table is a short count, then five unsigned bytes per piece: image index, x, y, width
     * and height. An IOException is printed and stops reading, and pieces already cached are kept.
     */
    public static void loadPieceTable(DataInputStream dis, Vector keys) {
        try {
            int count;
            int i;

            count = dis.readByte();
            GameMain.log("" + "num:  " + count);

            short[] imageIds = new short[count];
            Image[] bigImages = new Image[count];

            for (i = 0; i < count; ++i) {
                imageIds[i] = dis.readShort();
                short trailerId = dis.readShort();
                byte mask = dis.readByte();

                for (int v = 0; v < mask; ++v) {
                    dis.readShort();
                }

                int alpha = dis.readUnsignedByte();

                // Images 2001 and 2015 are not loaded; their pieces are cached as empty strings
                // below.
                if (imageIds[i] != 2001 && imageIds[i] != 2015) {
                    bigImages[i] = ImageUtil.loadImageCached(ResourcePaths.aniImagePath + imageIds[i]);
                }

                // A trailer id of 0 or more masks the image with that second image at the read
                // alpha. Otherwise an alpha from 11 to 239 is applied on its own, and values
                // outside that range leave the image as loaded.
                if (trailerId > -1) {
                    bigImages[i] = ImageUtil.maskImage(bigImages[i], ImageUtil.loadImageCached(ResourcePaths.aniImagePath + trailerId), alpha);
                } else if (alpha < 240 && alpha > 10) {
                    bigImages[i] = ImageUtil.withAlpha(bigImages[i], alpha);
                }
            }

            short pieceCount = dis.readShort();
            GameMain.log("" + "切片个数:   " + pieceCount);

            //从大图切小图
            for (count = 0; count < pieceCount; ++count) {
                // The index refers to the image table above, so it must be below that table's
                // count.
                short imageIndex = (short)dis.readUnsignedByte();
                short x = (short)dis.readUnsignedByte();
                short y = (short)dis.readUnsignedByte();
                short width = (short)dis.readUnsignedByte();
                short height = (short)dis.readUnsignedByte();

                String pieceKey = imageIds[imageIndex] + ",";
                pieceKey = pieceKey + x + ",";
                pieceKey = pieceKey + y + ",";
                pieceKey = pieceKey + width + ",";
                pieceKey = pieceKey + height;
                // The key is added even when the piece is already cached, so keys can hold
                // repeats.
                keys.addElement(pieceKey);

                if (imageIds[imageIndex] != 2001 && imageIds[imageIndex] != 2015) {
                    if (!pieceCache.containsKey(pieceKey)) {
                        Image cropped = ImageUtil.cropImage(bigImages[imageIndex], x, y, width, height);
                        // Only newly cropped pieces add to the area; a 30 × 33 piece adds 990.
                        totalArea += width * height;
                        pieceCache.put(pieceKey, cropped);
                    } else {
                        GameMain.log("" + "------------------------过滤:  " + count + ", " + imageIds[imageIndex]);
                    }
                } else {
                    pieceCache.put(pieceKey, "");
                }
            }

            // totalArea * 4 / 1024 estimates kilobytes at four bytes per pixel, so 2048 pixels
            // logs 8K.
            GameMain.log("" + "所有动画用到的小碎图总数---------------------->>>   " + totalArea + ", " + totalArea * 4 / 1024 + "K," + "," + "  " + pieceCache.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as loadPieceTable, but the images come from the caller: bigImages and imageIds
     * are parallel arrays, as are masks and maskIds. An entry with a mask id above 0 replaces, in
     * the caller's bigImages array, every image whose id matches the entry with a masked copy. The
     * alpha byte is used only for that masking.
     */
    public static void loadCutPieces(Image[] bigImages, short[] imageIds, Image[] masks, short[] maskIds, DataInputStream dis, Vector keys) {
        try {
            short count = dis.readByte();
            GameMain.log("" + "num:  " + count);
            short[] buffer = new short[count];

            for (int i = 0; i < count; ++i) {
                buffer[i] = dis.readShort();
                short maskId = dis.readShort();
                byte skipCount = dis.readByte();

                for (int k = 0; k < skipCount; ++k) {
                    dis.readShort();
                }

                int alpha = dis.readUnsignedByte();

                if (maskId > 0) {
                    for (int m = 0; m < maskIds.length; ++m) {
                        if (maskId == maskIds[m]) {
                            for (int n = 0; n < imageIds.length; ++n) {
                                if (buffer[i] == imageIds[n]) {
                                    bigImages[n] = ImageUtil.maskImage(bigImages[n], masks[m], alpha);
                                }
                            }
                        }
                    }
                }
            }

            short pieceCount = dis.readShort();
            GameMain.log("" + "切片个数:   " + pieceCount);

            for (int p = 0; p < pieceCount; ++p) {
                // Unlike loadPieceTable, the image index here is read as a signed byte.
                short imageIndex = (short)dis.readByte();
                short x = (short)dis.readUnsignedByte();
                short y = (short)dis.readUnsignedByte();
                short width = (short)dis.readUnsignedByte();
                short height = (short)dis.readUnsignedByte();
                String pieceKey = buffer[imageIndex] + ",";
                pieceKey = pieceKey + x + ",";
                pieceKey = pieceKey + y + ",";
                pieceKey = pieceKey + width + ",";
                pieceKey = pieceKey + height;
                keys.addElement(pieceKey);

                if (buffer[imageIndex] != 2001 && buffer[imageIndex] != 2015) {
                    if (!pieceCache.containsKey(pieceKey)) {
                        // The first image with a matching id is cropped. If none matches, the key
                        // is still added but nothing is cached.
                        for (int j = 0; j < imageIds.length; ++j) {
                            if (imageIds[j] == buffer[imageIndex]) {
                                Image cropped = ImageUtil.cropImage(bigImages[j], x, y, width, height);
                                totalArea += width * height;
                                pieceCache.put(pieceKey, cropped);
                                break;
                            }
                        }
                    } else {
                        GameMain.log("" + "------------------------过滤:  " + p + ", " + buffer[imageIndex]);
                    }
                } else {
                    pieceCache.put(pieceKey, "");
                }
            }

            GameMain.log("" + "所有动画用到的小碎图总数---------------------->>>   " + totalArea + ", " + totalArea * 4 / 1024 + "K,,  " + pieceCache.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * False for a null set, otherwise the result of AnimationSet.isLast with key.
     */
    public static boolean isReady(AnimationSet anim, short[] key) {
        return anim == null ? false : anim.isLast(key);
    }

    /**
     * Overwrites tileIndexTable from data: a byte row count, then for each row two states of three
     * shorts. More than 22 rows throws inside the try; the error is printed and the rows read so
     * far stay in place.
     */
    public static void loadTileTable(byte[] data) throws IOException {
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byteArrayInputStream);

            try {
                byte rows = dis.readByte();

                for (int y = 0; y < rows; ++y) {
                    for (int x = 0; x < 2; ++x) {
                        for (int j = 0; j < 3; ++j) {
                            tileIndexTable[y][x][j] = dis.readShort();
                        }
                    }
                }

                dis.close();
                byteArrayInputStream.close();
            } catch (Exception e) {
                dis.close();
                byteArrayInputStream.close();
                e.printStackTrace();
            }
        }
    }

    /**
     * False for a null set, otherwise the result of AnimationSet.advance.
     */
    public static boolean canPlay(AnimationSet anim, short[] key) {
        return anim == null ? false : anim.advance(key);
    }

    /**
     * Fills the static sharedAnimations once. It reads the piece table of "r.k" into loadedKeys,
     * skips one byte, then reads both sets' frames in order from the same stream. The array is
     * assigned before any reading, so after a failure later calls do not retry.
     */
    public final void initialize() {
        DataInputStream dis = null;
        try {
            if (sharedAnimations == null) {
                sharedAnimations = new AnimationSet[2];
                dis = new DataInputStream(GameMain.app.openResource(ResourcePaths.aniPath + "r.k"));
                loadPieceTable(dis, loadedKeys);
                // Read only to advance the stream to the frame data.
                short version = dis.readByte();

                for (int i = 0; i < sharedAnimations.length; ++i) {
                    sharedAnimations[i] = new AnimationSet();
                    sharedAnimations[i].readFrames(dis);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
