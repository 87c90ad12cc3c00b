/*
 * Loads a tile map from binary data, loads the tilesets and animations it uses, and draws the
 * ground, objects and sprites each frame relative to the static view origin viewX/viewY. Map data
 * comes in through loadMap or loadData. readMap then parses the tile grid and packed object list,
 * loads each referenced tileset with loadTileset, and buildObjects sorts the objects into render
 * lists. Each frame, render paints the ground either straight to the screen or through a wrapping
 * off-screen cache kept current by updateCache, then drawLayers paints objects, hotspots, path
 * marks and depth-sorted sprites in layer order. The view size and cache come from setSize, and
 * image sets, records and animations are looked up by the decimal string of their id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instance state covers one map at a time; reset empties the caches and render lists but leaves
 * tileGrid and cellData until the next readMap replaces them.
 */
public class TileMap implements DefaultSpecs, AudioConfig {
	/**
	 * When false, updateCache repaints the whole visible tile range into the cache and sets it to
	 * true; setSize, flush and readMap set it to false to force that repaint.
	 */
	boolean needsRedraw;
	Image cacheImage;
	int cacheWidth, cacheHeight;
	/**
	 * Tile range last painted into the cache; updateCache compares it with the current view so it
	 * repaints only newly exposed rows and columns.
	 */
	int cachedTop, cachedBottom, cachedLeft, cachedRight;
	boolean cacheEnabled;
	/**
	 * Cell indices (row * mapColumns + col) of the hotspots drawn by drawHotspots; objectLabels
	 * holds the matching text at the same index and objectCount says how many entries are in use.
	 */
	public short[] objectCells;
	String[] objectLabels;
	public byte objectCount;
	/**
	 * tilesetCache maps an id string to its ImageSet, and tileObjects maps the same key to the
	 * tileset record, whose posX and posY hold the tileset's width and height.
	 */
	Hashtable tilesetCache;
	Hashtable tileObjects;
	Hashtable animationCache;
	/**
	 * foregroundObjects come from addForegroundObject and are drawn over the sprites;
	 * dynamicObjects are packed objects with no cached image set, drawn through their animation.
	 */
	Vector foregroundObjects;
	Vector dynamicObjects;
	short[] tilesetIds;
	/**
	 * Row-major tile words. Bit 31 blocks movement, bits 28-30 hold the transform, bits 21-27 the
	 * object id and bits 13-20 the frame index. -1 means an empty black tile.
	 */
	int[][] tileGrid;
	boolean flagUnused;
	Vector pendingObjects;
	/**
	 * Both lists are rebuilt by collectVisible: sortedSprites is kept in ascending posY order and
	 * animatedSprites holds flagged units.
	 */
	Vector sortedSprites;
	Vector animatedSprites;
	/**
	 * Packed map objects: bits 0-11 hold the object id, bits 12-14 the transform and bits 15-27
	 * the cell index, so 0x2A025 decodes as id 37, transform 2, cell 5.
	 */
	long[] cellData;
	/**
	 * Camera origin in map pixels; being static, it is shared by all instances.
	 */
	static int viewX;
	static int viewY;
	/**
	 * Scale used by toScreen, the debug grid and the black empty-tile fill; layout otherwise uses
	 * the per-instance tileSizeShort.
	 */
	public static byte tileSize;
	int mapColumns;
	int mapRows;
	short pixelWidth;
	short pixelHeight;
	Image tileImage;
	short fillTile;
	int viewWidth;
	int viewHeight;
	public String name;
	short tileCount;
	byte partA;
	byte partB;
	/**
	 * Pixel size of one tile for this map, used for cell-to-pixel conversions and the cache
	 * layout.
	 */
	short tileSizeShort;
	byte layerIndex;
	Graphics cacheGraphics;
	GameMain owner;

	static {
		TileMap.viewX = 0;
		TileMap.viewY = 0;
		TileMap.tileSize = 16;
	}

	/**
	 * The tile size fixes the pixel layout for the life of the map; the view size and cache are
	 * set later by setSize.
	 */
	public TileMap(final int tileSize, final GameMain owner) {
		this.needsRedraw = true;
		this.tilesetCache = new Hashtable();
		this.tileObjects = new Hashtable();
		this.animationCache = new Hashtable();
		this.foregroundObjects = new Vector();
		this.dynamicObjects = new Vector();
		this.tilesetIds = null;
		this.flagUnused = false;
		this.pendingObjects = new Vector();
		this.sortedSprites = new Vector();
		this.animatedSprites = new Vector();
		this.partA = 0;
		this.partB = 0;
		this.tileSizeShort = (short) tileSize;
		this.owner = owner;
	}

	/**
	 * Copies a rectangle of the off-screen cache, untransformed, to the screen graphics at the
	 * given position.
	 */
	private void blitCache(final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
		ImageUtil.drawRegion(GameMain.graphics, this.cacheImage, srcX, srcY, width, height, 0, destX, destY, 0x14);
	}

	/**
	 * Reads fields in order: a byte count of shorts naming the tilesets, then a byte count of
	 * frame lists (each an owner byte, a length byte and that many frame bytes), then column and
	 * row bytes, rows*cols tile ints, and a short count of packed longs. A read error is printed
	 * and loading carries on with whatever was read.
	 */
	private void readMap(final DataInputStream input, final String path) {
		byte[][] frameLists = null;
		byte[] frameOwners = null;
		try {
			final byte idCount = input.readByte();
			final Vector ids = new Vector();
			for (int i = 0; i < idCount; ++i) {
				final short id = input.readShort();
				ids.addElement(new Integer(id));
			}
			this.tilesetIds = new short[ids.size()];
			for (int i = 0; i < this.tilesetIds.length; ++i) {
				this.tilesetIds[i] = ((Integer) ids.elementAt(i)).shortValue();
			}
			frameLists = new byte[input.readByte()][];
			frameOwners = new byte[frameLists.length];
			for (int i = 0; i < frameLists.length; ++i) {
				frameOwners[i] = input.readByte();
				frameLists[i] = new byte[input.readByte()];
				for (int j = 0; j < frameLists[i].length; ++j) {
					frameLists[i][j] = input.readByte();
				}
			}
			// The counts are signed bytes, so a map holds at most 127 columns and 127 rows.
			this.mapColumns = input.readByte();
			this.mapRows = input.readByte();
			this.pixelWidth = (short) (this.mapColumns * this.tileSizeShort);
			this.pixelHeight = (short) (this.mapRows * this.tileSizeShort);
			final int[] dimensions = {this.mapRows, this.mapColumns};
			// Builds a mapRows by mapColumns int array, indexed as tileGrid[row][col].
			this.tileGrid = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
			for (byte row = 0; row < this.mapRows; ++row) {
				for (int col = 0; col < this.mapColumns; ++col) {
					this.tileGrid[row][col] = input.readInt();
				}
			}
			this.cellData = new long[input.readShort()];
			for (int i = 0; i < this.cellData.length; ++i) {
				this.cellData[i] = input.readLong();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		// Each tileset is read from path/<id>.bin and skipped when it is missing or no longer than
		// one byte, in which case its id stays in tilesetIds.
		this.tilesetCache.clear();
		for (int i = 0; i < this.tilesetIds.length; ++i) {
			final short tilesetId = this.tilesetIds[i];
			final byte[] data = GeneralUtil.loadResourceBytes(path + "/" + tilesetId + ".bin");
			if (data != null) {
				if (data != null) {
					if (data.length <= 1) {
						continue;
					}
				}
				final String key = "" + this.tilesetIds[i];
				final ImageSet imageSet = this.loadTileset(key, data);
				// When an animation exists under the same id, the image set is dropped from
				// tilesetCache in favour of the animation, so buildObjects sends that tileset's
				// objects to dynamicObjects.
				final AnimationSet animation = GameMain.loadAnimation(tilesetId);
				if (animation != null) {
					this.tilesetCache.remove(key);
					this.animationCache.put("" + tilesetId, animation);
				}
				// Each frame list whose owner byte equals this tileset id sets the listed frames
				// of the image set to null.
				for (int j = 0; j < frameOwners.length; ++j) {
					if (this.tilesetIds[i] == frameOwners[j]) {
						if (imageSet != null) {
							for (int k = 0; k < frameLists[j].length; ++k) {
								imageSet.setFrame(frameLists[j][k], null);
							}
						}
					}
				}
				// Marks this id as loaded; entries that still hold a real id are tilesets whose
				// data was not found.
				this.tilesetIds[i] = -1;
			}
		}
		// Objects are built only after the tilesets, because buildObjects routes each one by what
		// tilesetCache and tileObjects hold for its id.
		this.buildObjects();
		// With the cache on, this makes the next updateCache repaint the whole view.
		if (this.isCached()) {
			this.needsRedraw = false;
		}
	}

	// Redraws the given tile range into the wrapping cache image
	private void redrawCacheRegion(final int left, final int top, final int right, final int bottom) {
		// Painting starts one row and one column before the range. Positions wrap modulo the cache
		// size, so with 16-pixel tiles and cacheHeight 272, top 20 starts at (19*16)%272 = 32. For
		// top 0 the start is negative, but cellIndex rejects row -1 and the next step gives 0.
		int cacheY = (top - 1) * this.tileSizeShort % this.cacheHeight;
		for (int row = top - 1; row <= bottom; ++row, cacheY = (this.tileSizeShort + cacheY) % this.cacheHeight) {
			int cacheX = (left - 1) * this.tileSizeShort % this.cacheWidth;
			for (int col = left - 1; col <= right; ++col, cacheX = (cacheX + this.tileSizeShort) % this.cacheWidth) {
				// cellIndex returns -1 outside the map, so only in-map cells reach tileGrid; the
				// short cast holds since 127*127 cells fit.
				final short cell = (short) this.cellIndex(col, row);
				if (cell != -1) {
					this.drawTileId(cacheX, cacheY, cell, this.tileGrid[row][col]);
				}
			}
		}
	}

	/**
	 * Scales a value given for 16-pixel tiles to the current tileSize; with tileSize 24, a value
	 * of 10 becomes 24*10/16 = 15.
	 */
	public static short toScreen(final int value) {
		return (short) (TileMap.tileSize * value / 16);
	}

	/**
	 * Paints the ground only once a grid exists, either straight to the screen or through the
	 * cache.
	 */
	private void renderFrame() {
		if (this.tileGrid == null) {
			return;
		}
		if (!this.cacheEnabled) {
			this.drawUncached();
		} else {
			this.updateCache();
		}
	}

	private boolean isCached() {
		return this.cacheEnabled;
	}

	/**
	 * While the player is moving along a path, puts a 3x3 red dot at the centre of each visible
	 * tile that the path contains. Path entries are [column, row] pairs, and the inner loop stops
	 * at the first match.
	 */
	private void drawPathMarks() {
		final int viewHeight = this.viewHeight;
		final int viewWidth = this.viewWidth;
		final int startCol = TileMap.viewX / this.tileSizeShort;
		final int startRow = TileMap.viewY / this.tileSizeShort;
		int row = startRow;
		// The range spans the tiles in view plus two more columns and rows, so partial tiles at
		// the right and bottom edges are covered.
		while (row < startRow + viewHeight / this.tileSizeShort + 2) {
			int col = startCol;
			while (col < startCol + viewWidth / this.tileSizeShort + 2) {
				if (col >= 0) {
					if (row >= 0) {
						if (row < this.mapRows) {
							if (col < this.mapColumns) {
								final int x = this.tileSizeShort * col - TileMap.viewX;
								final int y = this.tileSizeShort * row - TileMap.viewY;
								if (GameMain.player != null && PlayerRole.moving && GameMain.player.path != null) {
									GameMain.graphics.setColor(16711680);
									for (int i = 0; i < GameMain.player.path.length; ++i) {
										if (GameMain.player.path[i][0] == col) {
											if (GameMain.player.path[i][1] == row) {
												GameMain.graphics.fillRect(x + this.tileSizeShort / 2 - 1, y + this.tileSizeShort / 2 - 1, 3, 3);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				++col;
			}
			++row;
		}
	}

	/**
	 * Keeps the wrapping cache in step with the view and copies it to the screen. The visible
	 * range runs from leftCol to rightCol, one tile more than the view width holds, and likewise
	 * for rows.
	 */
	private void updateCache() {
		final int leftCol = TileMap.viewX / this.tileSizeShort;
		final int rightCol = this.viewWidth / this.tileSizeShort + leftCol + 1;
		final int topRow = TileMap.viewY / this.tileSizeShort;
		final int bottomRow = this.viewHeight / this.tileSizeShort + topRow + 1;
		if (!this.needsRedraw) {
			this.redrawCacheRegion(leftCol, topRow, rightCol, bottomRow);
			this.cachedLeft = leftCol;
			this.cachedTop = topRow;
			this.cachedRight = rightCol;
			this.cachedBottom = bottomRow;
			this.needsRedraw = true;
		}
		// A horizontal move repaints only the exposed columns: moving right paints from one past
		// the old right edge to the new one, and moving left paints from the new left edge to one
		// before the old one.
		if (this.cachedLeft != leftCol) {
			int fromCol;
			int toCol;
			if (this.cachedLeft < leftCol) {
				fromCol = this.cachedRight + 1;
				toCol = rightCol;
			} else {
				fromCol = leftCol;
				toCol = this.cachedLeft - 1;
			}
			this.redrawCacheRegion(fromCol, topRow, toCol, bottomRow);
			this.cachedLeft = leftCol;
			this.cachedRight = rightCol;
		}
		// Rows are painted across the new column range after the column update, so a diagonal move
		// also fills the corner.
		if (this.cachedTop != topRow) {
			int fromRow;
			int toRow;
			if (this.cachedTop < topRow) {
				fromRow = this.cachedBottom + 1;
				toRow = bottomRow;
			} else {
				fromRow = topRow;
				toRow = this.cachedTop - 1;
			}
			this.redrawCacheRegion(leftCol, fromRow, rightCol, toRow);
			this.cachedTop = topRow;
			this.cachedBottom = bottomRow;
		}
		// These are cache coordinates of the view's edges; an end at or before its start means the
		// view straddles the cache edge. With cacheWidth 272, view width 240 and viewX 100, startX
		// is 100 and endX 68, so 172 pixels come from x 100 and the other 68 from x 0, placed at
		// screen x 172.
		final int startX = TileMap.viewX % this.cacheWidth;
		final int startY = TileMap.viewY % this.cacheHeight;
		final int endX = (TileMap.viewX + this.viewWidth) % this.cacheWidth;
		final int endY = (TileMap.viewY + this.viewHeight) % this.cacheHeight;
		this.owner.trace("移画布前...");
		// The cache wraps around, so the view may need up to four blits
		if (endX > startX) {
			if (endY > startY) {
				this.blitCache(startX, startY, this.viewWidth, this.viewHeight, 0, 0);
			} else {
				this.blitCache(startX, startY, this.viewWidth, this.viewHeight - endY, 0, 0);
				this.blitCache(startX, 0, this.viewWidth, endY, 0, this.viewHeight - endY);
			}
		} else if (endY > startY) {
			this.blitCache(startX, startY, this.viewWidth - endX, this.viewHeight, 0, 0);
			this.blitCache(0, startY, endX, this.viewHeight, this.viewWidth - endX, 0);
		} else {
			this.blitCache(startX, startY, this.viewWidth - endX, this.viewHeight - endY, 0, 0);
			this.blitCache(startX, 0, this.viewWidth - endX, endY, 0, this.viewHeight - endY);
			this.blitCache(0, startY, endX, this.viewHeight - endY, this.viewWidth - endX, 0);
			this.blitCache(0, 0, endX, endY, this.viewWidth - endX, this.viewHeight - endY);
		}
	}

	/**
	 * Takes a cell index to its column by remainder, clamped into 0..mapColumns-1; with 20
	 * columns, cell 47 gives 7, and a negative cell gives 0.
	 */
	public int clampColumn(int cell) {
		cell %= this.mapColumns;
		if (cell <= 0) {
			cell = 0;
		}
		if (cell >= this.mapColumns - 1) {
			cell = this.mapColumns - 1;
		}
		return cell;
	}

	/**
	 * Gives the row-major index of an in-map cell, or -1 when either coordinate is outside the
	 * map; column 3 of row 2 on a 20-column map is 43.
	 */
	public int cellIndex(final int col, final int row) {
		if (col >= 0) {
			if (col < this.mapColumns) {
				if (row >= 0) {
					if (row < this.mapRows) {
						return this.mapColumns * row + col;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Reads a tileset record: an int of flag bits, width and height shorts, then palettes (a byte
	 * count, each a byte length of ints), then image data shaped by getObjectType of the flags.
	 * The record and image set are stored under key only after all reads succeed; on an error it
	 * logs and returns null without storing either.
	 */
	public ImageSet loadTileset(final String key, final byte[] data) {
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		final MapEntity mapEntity = new MapEntity();
		final ImageSet imageSet = new ImageSet();
		try {
			mapEntity.itemId = dataInputStream.readInt();
			final short width = dataInputStream.readShort();
			mapEntity.posX = width;
			final short height = dataInputStream.readShort();
			mapEntity.posY = height;
			final int[][] palettes = new int[dataInputStream.readByte()][];
			for (int i = 0; i < palettes.length; ++i) {
				palettes[i] = new int[dataInputStream.readByte()];
				for (int j = 0; j < palettes[i].length; ++j) {
					palettes[i][j] = dataInputStream.readInt();
				}
			}
			// Type 1 reads no image data, so its image set stays empty.
			switch (this.getObjectType(mapEntity.itemId)) {
			case 3: {
				// Recolors an already loaded tileset with another palette
				final short sourceId = dataInputStream.readShort();
				// The stored byte plus two selects the target palette, so 0 picks palettes[2];
				// each source pixel is found in palettes[0] and replaced by the colour at the same
				// position.
				final byte paletteIndex = (byte) (dataInputStream.readByte() + 1);
				// The source tileset must already be in tilesetCache; its first frame is read as
				// width by height pixels.
				final Image frame = ((ImageSet) this.tilesetCache.get("" + sourceId)).getFrame(0);
				final int[] pixels = new int[width * height];
				frame.getRgb(pixels, 0, width, 0, 0, width, height);
				for (int k = 0; k < pixels.length; ++k) {
					pixels[k] = palettes[paletteIndex + 1][ImageUtil.indexOf(pixels[k], palettes[0])];
				}
				imageSet.setFrames(new Image[]{Image.createRgb(pixels, width, height, true)});
				break;
			}
			case 0: {
				imageSet.load(dataInputStream);
				// A type 0 image is cut into tile-sized frames, so a frame index later picks one
				// tile of the sheet.
				imageSet.splitFrames(imageSet.getFrame(0), this.tileSizeShort);
				break;
			}
			case 2: {
				imageSet.load(dataInputStream);
				break;
			}
			}
			this.tilesetCache.put(key, imageSet);
			this.tileObjects.put(key, mapEntity);
			GameMain.log("加载图素, setId=" + this.getTilesetId(mapEntity.itemId) + ", 数据长度=" + data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
			GameMain.log("error tilesetid=" + key);
			return null;
		} finally {
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return imageSet;
	}

	// Rebuilds the map objects and the whole tile cache once a tileset has arrived from the server
	public void flush() {
		// Removes the entities that buildObjects added earlier, found by their _TS_ label. It
		// walks backwards so removals do not shift entries it has yet to visit; without this step
		// the rebuild would add duplicates.
		for (int i = GameMain.entities.size() - 1; i >= 0; --i) {
			final String label = ((MapEntity) GameMain.entities.elementAt(i)).label;
			if (label != null && label.startsWith("_TS_")) {
				GameMain.entities.removeElementAt(i);
			}
		}
		this.dynamicObjects.removeAllElements();
		this.buildObjects();
		// Forces a full cache repaint on the next frame.
		this.needsRedraw = false;
	}

	/**
	 * Draws everything above the ground back to front: packed objects, dynamic objects, hotspot
	 * markers, path dots, the player's selection, depth-sorted sprites, foreground objects and
	 * flagged animated sprites. Then it runs the paint pass and the UI flush, so a layer moved
	 * later in this order ends up on top.
	 */
	public void drawLayers() {
		if (this.cellData != null) {
			// Each entry packs the object id, transform and cell index
			for (int i = 0; i < this.cellData.length; ++i) {
				final long packed = this.cellData[i];
				// Every packed entry goes to drawObjectAt each frame, which culls those that are
				// off screen.
				this.drawObjectAt((int) (0xFFFL & packed), (int) (packed >> 12 & 0x7L), (int) (packed >> 15 & 0x1FFFL));
			}
			GameMain.instance.trace("---" + this.cellData.length + "前景层");
		}
		if (!this.dynamicObjects.isEmpty()) {
			for (int j = 0; j < this.dynamicObjects.size(); ++j) {
				final MapEntity mapEntity = (MapEntity) this.dynamicObjects.elementAt(j);
				// Dynamic objects pass kind as the animation frame argument; buildObjects fills
				// kind with the transform bits.
				this.drawMapObject(mapEntity, mapEntity.posX - TileMap.viewX, mapEntity.posY - TileMap.viewY, mapEntity.kind);
			}
		}
		GameMain.instance.trace("动态层");
		this.drawHotspots(false);
		GameMain.instance.trace("绘制物件后");
		this.drawPathMarks();
		GameMain.player.drawSelection();
		this.updateAnimations();
		if (!this.foregroundObjects.isEmpty()) {
			for (int k = 0; k < this.foregroundObjects.size(); ++k) {
				final MapEntity mapEntity2 = (MapEntity) this.foregroundObjects.elementAt(k);
				this.drawMapObject(mapEntity2, mapEntity2.posX - TileMap.viewX, mapEntity2.posY - TileMap.viewY, 0);
			}
		}
		for (int l = 0; l < this.animatedSprites.size(); ++l) {
			final MapEntity mapEntity3 = (MapEntity) this.animatedSprites.elementAt(l);
			if (mapEntity3 != null) {
				mapEntity3.drawItem();
			}
		}
		GameMain.instance.trace(this.sortedSprites.size() + "," + this.animatedSprites.size() + "," + this.foregroundObjects.size() + "," + this.dynamicObjects.size() + "动画后");
		this.alignSprites();
		GameMain.instance.ui.flush();
	}

	/**
	 * Draws one packed object with its bottom edge on the bottom of its cell's row, using the
	 * column and row from clampColumn and clampRow.
	 */
	protected void drawObjectAt(final int objectId, final int transform, final int cell) {
		final String key = "" + objectId;
		if (this.tileObjects != null && this.tileObjects.containsKey(key)) {
			final MapEntity mapEntity = (MapEntity) this.tileObjects.get(key);
			if (mapEntity != null) {
				final int column = this.clampColumn(cell);
				final int row = this.clampRow(cell) + 1;
				int posX = mapEntity.posX;
				int posY = mapEntity.posY;
				// Record sizes stored as negative shorts are read as unsigned bytes, so -96
				// becomes 160.
				if (posX < 0) {
					posX += 256;
				}
				if (posY < 0) {
					posY += 256;
				}
				final int x = column * this.tileSizeShort - TileMap.viewX;
				final int y = this.tileSizeShort * row - posY - TileMap.viewY;
				// The object is drawn only when it overlaps the view with 5 pixels of slack and
				// its top lies more than 45 pixels above the bottom of the view.
				if (posX + x - 5 > 0) {
					if (x + 5 < this.viewWidth) {
						if (posY + y - 5 > 0) {
							if (y + 5 < this.viewHeight - 40) {
								this.drawObject(GameMain.graphics, objectId, x, y, 0, transform);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Paints one tile word into the cache: -1 fills a black square, otherwise the bits are
	 * unpacked for drawObject, so 0x10A06000 draws object 5, frame 3, transform 1.
	 */
	protected void drawTileId(final int x, final int y, final int cell, final int tile) {
		if (tile == -1) {
			this.cacheGraphics.setColor(0);
			this.cacheGraphics.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
		} else {
			this.drawObject(this.cacheGraphics, tile >> 21 & 0x7F, x, y, tile >> 13 & 0xFF, tile >> 28 & 0x7);
		}
	}

	/**
	 * Adds an animated object drawn over the sprites, at the top-left of its cell's tile with a
	 * fixed 16 by 32 size; nothing is added when the animation does not load. kind keeps the cell
	 * index, and the animation is cached under the item id for drawMapObject.
	 */
	void addForegroundObject(final int itemId, final int cell, final boolean visible) {
		final AnimationSet animation = GameMain.loadAnimation(itemId);
		if (animation != null) {
			final MapEntity mapEntity = new MapEntity();
			mapEntity.itemId = itemId;
			mapEntity.kind = (short) cell;
			mapEntity.posX = (short) (this.clampColumn(cell) * this.tileSizeShort);
			mapEntity.posY = (short) (this.clampRow(cell) * this.tileSizeShort);
			mapEntity.width = 16;
			mapEntity.height = 32;
			mapEntity.visible = visible;
			this.foregroundObjects.addElement(mapEntity);
			this.animationCache.put("" + itemId, animation);
		}
	}

	/**
	 * Unpacks tile words as drawTileId does, but onto any graphics; the uncached path uses it.
	 */
	protected void drawTileGraphics(final Graphics graphics, final int x, final int y, final int tile) {
		if (tile == -1) {
			graphics.setColor(0);
			graphics.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
		} else {
			this.drawObject(graphics, tile >> 21 & 0x7F, x, y, tile >> 13 & 0xFF, tile >> 28 & 0x7);
		}
	}

	/**
	 * Looks up the tileset record and image set by object id and draws by the record's flag type;
	 * an id missing from either table draws nothing. Type 0 draws frame frameIndex as one tile,
	 * type 2 draws whole images, and types 1 and 3 draw nothing.
	 */
	public void drawObject(final Graphics graphics, final int objectId, final int x, final int y, final int frameIndex, final int transform) {
		System.currentTimeMillis();
		final String key = "" + objectId;
		final MapEntity mapEntity = (MapEntity) this.tileObjects.get(key);
		final Object value = this.tilesetCache.get(key);
		if (mapEntity != null) {
			if (value != null) {
				final int itemId = mapEntity.itemId;
				final short posX = mapEntity.posX;
				final short posY = mapEntity.posY;
				final int tileIndex = this.getTileIndex(itemId);
				int playerY;
				int playerX;
				// Player position in screen space, or 0,0 when there is no player.
				if (GameMain.player != null) {
					playerY = GameMain.player.posY - TileMap.viewY;
					playerX = GameMain.player.posX - TileMap.viewX;
				} else {
					playerX = (playerY = 0);
				}
				final ImageSet imageSet = (ImageSet) value;
				switch (this.getObjectType(itemId)) {
				case 0: {
					final Image frame = imageSet.getFrame(frameIndex);
					if (frame != null) {
						ImageUtil.drawRegion(graphics, frame, 0, 0, this.tileSizeShort, this.tileSizeShort, transform, x, y, 0x14);
					}
					break;
				}
				case 2: {
					// For frame index 0, the second image is drawn when there is more than one,
					// shifted down by the record height minus getTileIndex of the flags; otherwise
					// the first image is drawn unshifted.
					switch (frameIndex) {
					case 0: {
						Image frame2;
						if (imageSet.getFrameCount() > 1) {
							frame2 = imageSet.getFrame(1);
						} else {
							frame2 = imageSet.getFrame(0);
						}
						if (frame2 != null) {
							int offsetY = 0;
							if (imageSet.getFrameCount() > 1) {
								offsetY = posY - tileIndex;
							}
							ImageUtil.drawRegion(graphics, frame2, 0, 0, frame2.getWidth(), frame2.getHeight(), transform, x, y + offsetY, 0x14);
						}
						break;
					}
					// Frame index 1 draws the first image only when getTileIndex is positive. If
					// the player is then within the larger of the record's width and height,
					// player.active is set to whether the player lies outside that rectangle.
					case 1: {
						if (tileIndex > 0) {
							final Image frame3 = imageSet.getFrame(0);
							ImageUtil.drawRegion(graphics, frame3, 0, 0, frame3.getWidth(), frame3.getHeight(), transform, x, y, 0x14);
							if (GameMain.player != null) {
								final int distance = GeneralUtil.distance(x, y, playerX, playerY);
								final short maxSize = (short) ((posX > posY) ? posX : posY);
								if (distance <= maxSize) {
									GameMain.player.active = !ImageUtil.isPointInRect(playerX, playerY, x, y, posX, posY);
								}
							}
							break;
						}
						break;
					}
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * Plays the entity's cached animation, centred on its width and raised 14 pixels, only when
	 * that box is in view; entities with no cached animation are skipped.
	 */
	public void drawMapObject(final MapEntity mapEntity, final int x, final int y, final int frame) {
		final String key = "" + mapEntity.itemId;
		if (this.animationCache.containsKey(key)) {
			final int drawX = x + mapEntity.width / 2;
			final int drawY = y - 14;
			final short width = mapEntity.width;
			final short height = mapEntity.height;
			if (GameMain.isInView(mapEntity.posX + width / 2 - 1, mapEntity.posY - 14, width, height)) {
				AnimationLoader.playWithOffset((AnimationSet) this.animationCache.get("" + mapEntity.itemId), drawX, drawY, frame);
			}
		}
	}

	/**
	 * For each hotspot, x is the tile's horizontal centre and y its bottom edge on screen; with 20
	 * columns, 16-pixel tiles and the view at 0,0, cell 43 gives 56,48. Without labels a marker
	 * animation plays there, and with labels the text goes 20 pixels above the tile top.
	 */
	public void drawHotspots(final boolean showLabels) {
		for (int i = 0; i < this.objectCount; ++i) {
			final int x = this.objectCells[i] % this.mapColumns * this.tileSizeShort - TileMap.viewX + this.tileSizeShort / 2;
			final int y = this.objectCells[i] / this.mapColumns * this.tileSizeShort - TileMap.viewY + this.tileSizeShort;
			if (GameMain.isInView(x - this.tileSizeShort / 2 + TileMap.viewX, y - this.tileSizeShort / 2 + TileMap.viewY, this.tileSizeShort, this.tileSizeShort)) {
				if (!showLabels) {
					AnimationLoader.play(GameMain.loadAnimation(6003), x, y);
				} else if (this.objectLabels != null) {
					Hud.drawText(this.objectLabels[i], x, y - this.tileSizeShort - 20, 17);
				}
			}
		}
	}

	/**
	 * Ignores null or empty data and a null or empty path; otherwise it wraps the bytes for
	 * readMap, which loads tilesets from the path directory.
	 */
	public void loadData(final byte[] data, final String path) {
		if (data != null) {
			if (data.length != 0) {
				if (path != null) {
					if (!path.equals("")) {
						ByteArrayInputStream byteArrayInputStream = null;
						DataInputStream dataInputStream = null;
						InputStream inputStream = null;
						try {
							byteArrayInputStream = new ByteArrayInputStream(data);
							inputStream = byteArrayInputStream;
							dataInputStream = new DataInputStream(inputStream);
							this.readMap(dataInputStream, path);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							try {
								dataInputStream.close();
								byteArrayInputStream.close();
							} catch (Exception ex2) {
								ex2.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true once directory/<id>.bin is found and passed to loadData, even if parsing then
	 * fails; when the file is missing it calls requestResource(2, id) and returns false.
	 */
	public boolean loadMap(final MessageHandler messageHandler, final int id, final String directory, final String path) {
		boolean loaded = false;
		final byte[] data = GeneralUtil.loadResourceBytes(directory + "/" + id + ".bin");
		if (data != null) {
			this.loadData(data, path);
			loaded = true;
		} else {
			messageHandler.requestResource(2, id);
		}
		return loaded;
	}

	/**
	 * Gives the row of a cell index, clamped to 0..mapRows-1; with 20 columns, cell 47 gives row
	 * 2.
	 */
	public int clampRow(int cell) {
		cell /= this.mapColumns;
		if (cell <= 0) {
			cell = 0;
		}
		if (cell >= this.mapRows - 1) {
			cell = this.mapRows - 1;
		}
		return cell;
	}

	/**
	 * Returns 0 for a point outside the map. With 20 columns, size 16, x 40 and y 50 the result is
	 * 20*3 + 1 + 2 = 63. Because integer division truncates toward zero, y below size gives the
	 * same row factor as y from size to 2*size-1.
	 */
	public int pixelToCell(final int x, final int y, final int size) {
		int cell = 0;
		if (x >= 0) {
			if (x < this.pixelWidth) {
				if (y >= 0) {
					if (y < this.pixelHeight) {
						cell = this.mapColumns * (1 + (y - size) / size) + 1 + x / size;
					}
				}
			}
		}
		return cell;
	}

	/**
	 * Draws nothing until a player and at least one entity exist; the ground goes first because
	 * drawLayers paints over it.
	 */
	public void render() {
		if (GameMain.player != null) {
			if (GameMain.entities != null) {
				if (GameMain.entities.size() != 0) {
					this.renderFrame();
					GameMain.instance.trace("画完地表");
					this.drawLayers();
					// Debug overlay that fills each blocked visible tile in red, inset by one
					// pixel.
					if (GameMain.showDebugGrid) {
						final int startCol = TileMap.viewX / this.tileSizeShort;
						final int startRow = TileMap.viewY / this.tileSizeShort;
						final int viewHeight = this.viewHeight;
						final int viewWidth = this.viewWidth;
						for (int row = startRow; row < viewHeight / this.tileSizeShort + 2 + startRow; ++row) {
							for (int col = startCol; col < viewWidth / this.tileSizeShort + 2 + startCol; ++col) {
								if (col >= 0) {
									if (row >= 0) {
										if (row < this.mapRows) {
											if (col < this.mapColumns) {
												if (!this.isPassable(col, row)) {
													GameMain.graphics.setColor(16711680);
													GameMain.graphics.fillRect(TileMap.tileSize * col - TileMap.viewX + 1, TileMap.tileSize * row - TileMap.viewY + 1, TileMap.tileSize - 2, TileMap.tileSize - 2);
												}
											}
										}
									}
								}
							}
						}
					}
					GameMain.instance.trace("前景层后");
				}
			}
		}
	}

	/**
	 * Resets the camera to 0,0 and drops the old cache, calling System.gc before a new one is
	 * allocated. The cache is the view rounded up to whole tiles plus two spare tiles, so a
	 * 240-pixel view with 16-pixel tiles gives (32 + 239) / 16 * 16 + 16 = 272. With the cache on,
	 * needsRedraw stays false so the first frame paints it fully.
	 */
	public void setSize(final int viewWidth, final int viewHeight, final boolean cacheEnabled) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.cacheEnabled = cacheEnabled;
		this.cacheHeight = 0;
		this.cacheWidth = 0;
		this.cacheImage = null;
		this.cacheGraphics = null;
		this.needsRedraw = true;
		TileMap.viewY = 0;
		TileMap.viewX = 0;
		System.gc();
		if (cacheEnabled) {
			this.cacheWidth = (this.tileSizeShort * 2 + viewWidth - 1) / this.tileSizeShort * this.tileSizeShort + this.tileSizeShort;
			this.cacheHeight = (this.tileSizeShort * 2 + viewHeight - 1) / this.tileSizeShort * this.tileSizeShort + this.tileSizeShort;
			this.cacheImage = Image.create(this.cacheWidth, this.cacheHeight);
			this.cacheGraphics = this.cacheImage.getGraphics();
			this.needsRedraw = false;
		}
	}

	// The top bit of a tile marks it as blocked
	public boolean isPassable(final int col, final int row) {
		// There is no bounds check, so callers must pass an in-map column and row.
		return (this.tileGrid[row][col] >> 31 & 0x1) != 0x1;
	}

	/**
	 * Clears the view to black, then draws each in-map tile of the visible range, plus two more
	 * columns and rows, straight to the screen.
	 */
	public void drawUncached() {
		final int viewHeight = this.viewHeight;
		final int viewWidth = this.viewWidth;
		GameMain.graphics.setColor(0);
		GameMain.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
		final int startCol = TileMap.viewX / this.tileSizeShort;
		final int startRow = TileMap.viewY / this.tileSizeShort;
		int row = startRow;
		while (row < startRow + viewHeight / this.tileSizeShort + 2) {
			int col = startCol;
			while (col < startCol + viewWidth / this.tileSizeShort + 2) {
				if (col >= 0) {
					if (row >= 0) {
						if (row < this.mapRows) {
							if (col < this.mapColumns) {
								this.drawTileGraphics(GameMain.graphics, this.tileSizeShort * col - TileMap.viewX, this.tileSizeShort * row - TileMap.viewY, this.tileGrid[row][col]);
							}
						}
					}
				}
				++col;
			}
			++row;
		}
	}

	/**
	 * Returns bits 3-10 of a tileset record's flags; flags 0x2B give 5.
	 */
	public final int getTileIndex(final int flags) {
		return flags >> 3 & 0xFF;
	}

	/**
	 * Turns each packed object into an entity labelled _TS_ plus the packed value, placed at the
	 * bottom-left of its cell and sized from the tileset record when there is one. It is visible
	 * only when such a record exists.
	 */
	public void buildObjects() {
		for (int i = 0; i < this.cellData.length; ++i) {
			final MapEntity mapEntity = new MapEntity();
			final long packed = this.cellData[i];
			mapEntity.label = "_TS_" + packed;
			final int itemId = (int) packed & 0xFFF;
			mapEntity.itemId = itemId;
			mapEntity.kind = (byte) (packed >> 12 & 0x7L);
			final int cell = (int) (packed >> 15 & 0x1FFFL);
			final MapEntity template = (MapEntity) this.tileObjects.get("" + itemId);
			mapEntity.visible = (template != null);
			final Object value = this.tilesetCache.get("" + itemId);
			final short column = (short) this.clampColumn(cell);
			final short row = (short) (this.clampRow(cell) + 1);
			mapEntity.posX = (short) (column * this.tileSizeShort);
			mapEntity.posY = (short) (this.tileSizeShort * row);
			if (template != null) {
				mapEntity.width = template.posX;
				mapEntity.height = template.posY;
			}
			// Entities with a cached image set join GameMain.entities for depth sorting unless
			// that set has exactly one frame, in which case the drawObjectAt pass in drawLayers
			// draws them. Entities with no cached set go to dynamicObjects.
			if (value != null) {
				if (value instanceof ImageSet) {
					final ImageSet imageSet = (ImageSet) value;
					if (imageSet == null || imageSet.getFrameCount() != 1) {
						GameMain.entities.addElement(mapEntity);
					}
				} else {
					GameMain.entities.addElement(mapEntity);
				}
			} else {
				this.dynamicObjects.addElement(mapEntity);
			}
		}
	}

	/**
	 * Returns bits 11-19 of the flags, which loadTileset writes to its load log.
	 */
	public final int getTilesetId(final int flags) {
		return flags >> 11 & 0x1FF;
	}

	/**
	 * Calls paint on each collected sprite, passing whether its box is in view; drawLayers runs
	 * this after both sprite lists are drawn.
	 */
	public void alignSprites() {
		for (int i = 0; i < this.sortedSprites.size(); ++i) {
			final MapEntity mapEntity = (MapEntity) this.sortedSprites.elementAt(i);
			mapEntity.paint(GameMain.isInView(mapEntity.posX, mapEntity.posY, mapEntity.width, mapEntity.height));
		}
		for (int j = 0; j < this.animatedSprites.size(); ++j) {
			final MapEntity mapEntity2 = (MapEntity) this.animatedSprites.elementAt(j);
			mapEntity2.paint(GameMain.isInView(mapEntity2.posX, mapEntity2.posY, mapEntity2.width, mapEntity2.height));
		}
	}

	/**
	 * Classifies record flags in priority order: bit 0 clear gives 0, else bit 1 set gives 1, else
	 * bit 2 set gives 3, else 2. So 0x2B is type 1 and 0x5 is type 3.
	 */
	public final int getObjectType(final int flags) {
		int type = 0;
		if (this.isWalkableFlag(flags)) {
			type = 0;
		} else if (this.isBlockingFlag(flags)) {
			type = 1;
		} else if (this.isSpecialFlag(flags)) {
			type = 3;
		} else {
			type = 2;
		}
		return type;
	}

	/**
	 * Empties all tileset, record, animation and sprite tables and lists, drops the owner's
	 * mapCache and blanks a view-sized area of the cache image.
	 */
	public void reset() {
		this.tileObjects.clear();
		this.pendingObjects.removeAllElements();
		this.animationCache.clear();
		this.foregroundObjects.removeAllElements();
		this.dynamicObjects.removeAllElements();
		this.tilesetCache.clear();
		this.sortedSprites.removeAllElements();
		this.animatedSprites.removeAllElements();
		this.owner.mapCache = null;
		if (this.cacheEnabled && this.cacheGraphics != null) {
			this.cacheGraphics.setColor(0);
			this.cacheGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
		}
	}

	/**
	 * Appends in-view entities to the two sprite lists, so callers empty the lists first, as
	 * updateAnimations does. Negative widths and heights are read as unsigned bytes.
	 */
	public void collectVisible() {
		for (int i = 0; i < GameMain.entities.size(); ++i) {
			final MapEntity mapEntity = (MapEntity) GameMain.entities.elementAt(i);
			int width;
			if (mapEntity.width < 0) {
				width = mapEntity.width + 256;
			} else {
				width = mapEntity.width;
			}
			int height;
			if (mapEntity.height < 0) {
				height = mapEntity.height + 256;
			} else {
				height = mapEntity.height;
			}
			if (GameMain.isInView(mapEntity.posX + width / 2, mapEntity.posY, width, height)) {
				// Units with flag 10 go to animatedSprites, which drawLayers draws after the
				// foreground objects.
				if (mapEntity instanceof Unit && ((Unit) mapEntity).hasFlag(10)) {
					this.animatedSprites.addElement(mapEntity);
				} else {
					// Binary search keeps the list ordered by y for depth sorting
					int high = this.sortedSprites.size() - 1;
					// insertAt ends just after the last sprite with a smaller posY, so an entity
					// with an equal posY goes before existing ones: inserting 20 into [10, 20, 20,
					// 30] gives index 1.
					int insertAt = 0;
					int low = 0;
					while (low <= high) {
						final int mid = low + (high - low) / 2;
						if (((MapEntity) this.sortedSprites.elementAt(mid)).posY < mapEntity.posY) {
							low = mid + 1;
							insertAt = mid + 1;
						} else {
							high = mid - 1;
						}
					}
					this.sortedSprites.insertElementAt(mapEntity, insertAt);
				}
			}
		}
	}

	/**
	 * Tests bit 1 of the flags.
	 */
	public final boolean isBlockingFlag(final int flags) {
		return (flags >> 1 & 0x1) == 0x1;
	}

	/**
	 * Rebuilds the sprite lists only on every fourth frame, so in between, sprites are drawn from
	 * the lists as last collected. Entities labelled _TS_ are drawn without a view test and others
	 * only when in view; an exception from one entity is printed and the rest still draw.
	 */
	public void updateAnimations() {
		if (GameMain.frameCounter % 4 == 0) {
			this.sortedSprites.removeAllElements();
			this.animatedSprites.removeAllElements();
			this.collectVisible();
		}
		for (int i = 0; i < this.sortedSprites.size(); ++i) {
			try {
				final MapEntity mapEntity = (MapEntity) this.sortedSprites.elementAt(i);
				if (mapEntity != null) {
					if (mapEntity.label.startsWith("_TS_") || GameMain.isInView(mapEntity.posX, mapEntity.posY, mapEntity.width, mapEntity.height)) {
						mapEntity.drawItem();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * True when bit 0 of the flags is clear.
	 */
	public final boolean isWalkableFlag(final int flags) {
		return (flags & 0x1) != 0x1;
	}

	/**
	 * Tests bit 2 of the flags.
	 */
	public final boolean isSpecialFlag(final int flags) {
		return (flags >> 2 & 0x1) == 0x1;
	}
}
