/*
 * Loads a weapon animation from one of two binary layouts: a resource named by id, or a byte array
 * with embedded images. Both constructors build source images, cut rectangular slices into the
 * shared AnimationLoader.pieceCache under text keys, record every slice key in order in sliceKeys,
 * and read frame parts into frames. draw then finds each part's slice through sliceKeys and the
 * cache and draws it transformed and offset. The cache and its area counter are static, so slices
 * are shared by all loaders.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public class WeaponLoader{
	/**
	 * Holds one key per slice in file order, including slices already cached, so a frame part's
	 * slice index maps straight to its key.
	 */
	private Vector sliceKeys = new Vector();
	/**
	 * Each row holds a slice index, an x offset, a y offset and a transform index. It stays null
	 * when loading failed, and then draw does nothing.
	 */
	private short[][] frames;
	
	public WeaponLoader(int id){
		GameMain.log("创建武器: " + id);
		DataInputStream input = null;
		try{
			input = new DataInputStream(GameMain.app.openResource(ResourcePaths.weaponPath + id + ".k"));
			// Counts throughout are read with readByte or readShort, so they are signed values.
			byte num = input.readByte();
			GameMain.log("num:  " +num);
			Image[] images = new Image[num];
			// Column 0 is the image id, which names the image file and starts every slice key;
			// column 1 is a mask image id, and negative values mean no mask.
			short[][] datas = new short[num][2];
			for(int i=0; i<num; i++){
				datas[i][0] = input.readShort();
				datas[i][1] = input.readShort();
				
				// per-image entries not used here
				byte ll = input.readByte();
				for(int j=0; j<ll; j++){
					input.readShort();
				}
				input.readByte();
				
				images[i] = ImageUtil.loadImageCached(ResourcePaths.weaponPath + datas[i][0]);
				if(datas[i][1] > -1){
					images[i] = ImageUtil.maskImage(images[i], ImageUtil.loadImageCached(ResourcePaths.weaponPath + datas[i][1]), 0xff);
				}
			}
			
			short ll = input.readShort();
			GameMain.log("切片个数:   " + ll );
			for(int i=0; i<ll; i++){
				short im = input.readByte();
				short x = (short)input.readUnsignedByte();
				short y = (short)input.readUnsignedByte();
				short w = (short)input.readUnsignedByte();
				short h = (short)input.readUnsignedByte();

				// The key joins the image id and the rectangle, so image 12 with a slice at 4,0 of
				// size 16 by 8 gives "12,4,0,16,8"; identical slices from any weapon therefore
				// share one cache entry.
				String key = datas[im][0] + ",";
				key += x + ",";
				key += y + ",";
				key += w + ",";
				key += h;
				sliceKeys.addElement(key);
				
				if(AnimationLoader.pieceCache.containsKey(key)){
					GameMain.log("------------------------过滤:  " + i + ", " + datas[im][0]);
				}else{
					Image img = ImageUtil.cropImage(images[im], x, y, w, h);
					// Only newly cropped slices add to the area; the log below reports area*4/1024
					// as K, so 256 pixels show as 1K.
					AnimationLoader.totalArea += (w * h);
					AnimationLoader.pieceCache.put(key, img);
				}
			}

			GameMain.log("所有动画用到的小碎图总数---------------------->>>   " + AnimationLoader.totalArea+", " + (AnimationLoader.totalArea*4)/(1024) + "K,,  " + AnimationLoader.pieceCache.size());

			input.readByte();
			short frm = input.readShort();
			
			GameMain.log("一共有几帧:  " +frm);
			
			for(int i=0; i<frm; i++){
				short len = input.readByte();
				// frames is replaced on each pass, so after the loop it holds the parts of the
				// last frame read.
				frames = new short[len][4];
				for(int j=0; j<len; j++){
					frames[j][0] = input.readShort();
					frames[j][1] = input.readShort();
					frames[j][2] = input.readShort();
					frames[j][3] = input.readByte();
				}
			}
			
			// trailing data not used here
			short ddd = input.readByte();
			for(int i=0; i<ddd; i++){
				short kkk = input.readByte();
				for(int j=0; j<kkk; j++){
					input.readShort();
					input.readByte();
				}
			}
			
		}catch(IOException e){
			// A missing or truncated resource is only logged; slices read before the failure stay
			// cached and frames may stay null.
			GameMain.log("没有武器:  " + id);
			e.printStackTrace();
		}finally{
			if(input != null){
				try{
					input.close();
				}catch(IOException e){
				}
			}
		}
	}
	
	/**
	 * Unlike the resource constructor, a read failure here closes the streams and rethrows the
	 * exception.
	 */
	public WeaponLoader(byte[] bts) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(bts);
		DataInputStream input = new DataInputStream(bais);
		
		try{
			short num = input.readByte();
			Image[] images = new Image[num];
			
			// Keeps each image's key so that masks find their target by key rather than by
			// position.
			short[] imgIndexs = new short[num];
			
			for(int i=0; i<num; i++){
				short keyIm = input.readShort();
				// Each image is stored as a short length followed by that many encoded bytes.
				byte[] arr = new byte[input.readShort()];
				input.readFully(arr);
				imgIndexs[i] = keyIm;
				images[i] = ImageUtil.imageFromBytes(arr);
			}
			
			// masks are applied to the image with the same key
			byte pl = input.readByte();
			for(int i=0; i<pl; i++){
				short keyIm = input.readShort();
				Image img = null;
				byte[] arrr = new byte[input.readShort()];
				input.readFully(arrr);
				img = ImageUtil.imageFromBytes(arrr);
				// A mask whose key matches no image is read and then dropped.
				for(int k=0; k<images.length; k++){
					if(keyIm == imgIndexs[k]){
						images[k] = ImageUtil.maskImage(images[k], img, 255);
						break;
					}
				}
			}
			
			// A short is skipped before the image table, and of that table only the ids are used,
			// as slice key prefixes.
			input.readShort();
			short num2 = input.readByte();
			GameMain.log("num:  " +num2);
			short[][] datas = new short[num2][2];
			for(int i=0; i<num2; i++){
				datas[i][0] = input.readShort();
				datas[i][1] = input.readShort();
				
				// per-image entries not used here
				byte ll = input.readByte();
				for(int j=0; j<ll; j++){
					input.readShort();
				}
				input.readByte();
			}

			short ll = input.readShort();
			GameMain.log("切片个数:   " + ll );
			for(int i=0; i<ll; i++){
				short im = input.readByte();
				short x = (short)input.readUnsignedByte();
				short y = (short)input.readUnsignedByte();
				short w = (short)input.readUnsignedByte();
				short h = (short)input.readUnsignedByte();

				// A slice's image index selects from both images and datas, so the two tables must
				// list images in the same order.
				String key = datas[im][0] + ",";
				key += x + ",";
				key += y + ",";
				key += w + ",";
				key += h;
				sliceKeys.addElement(key);
				
				if(AnimationLoader.pieceCache.containsKey(key)){
					GameMain.log("------------------------过滤:  " + i + ", " + datas[im][0]);
				}else{
					Image img = ImageUtil.cropImage(images[im], x, y, w, h);
					AnimationLoader.totalArea += (w * h);
					AnimationLoader.pieceCache.put(key, img);
				}
			}

			GameMain.log("所有动画用到的小碎图总数---------------------->>>   " + AnimationLoader.totalArea+", " + (AnimationLoader.totalArea*4)/(1024) + "K,,  " + AnimationLoader.pieceCache.size());

			input.readByte();
			short frm = input.readShort();
			
			GameMain.log("一共有几帧:  " +frm);
			
			for(int i=0; i<frm; i++){
				short len = input.readByte();
				frames = new short[len][4];
				for(int j=0; j<len; j++){
					frames[j][0] = input.readShort();
					frames[j][1] = input.readShort();
					frames[j][2] = input.readShort();
					frames[j][3] = input.readByte();
				}
			}
			
			// trailing data not used here
			short ddd = input.readByte();
			for(int i=0; i<ddd; i++){
				short kkk = input.readByte();
				for(int j=0; j<kkk; j++){
					input.readShort();
					input.readByte();
				}
			}
			
			input.close();
			bais.close();
		}catch(IOException e){
			input.close();
			bais.close();
			e.printStackTrace();
			throw e;
		}
	}
	
	public void draw(int x, int y, int type){
		if(frames == null){
			return;
		}
		for(int i=0; i<frames.length; i++){
			// frames[i][0] is a position in sliceKeys, and the matching piece was cached when the
			// slice was read.
			String key = (String)sliceKeys.elementAt(frames[i][0]);
			Image img = (Image)AnimationLoader.pieceCache.get(key);
			// The transform is looked up in AnimationSet.permutations by the part's transform
			// index and the requested type; the part's offset is transformed by type before x and
			// y are added.
			ImageUtil.drawAt(GameMain.graphics ,img,
							AnimationSet.permutations[frames[i][3]][type],
							ImageUtil.transformX(type, frames[i][1], frames[i][2]) + x,
							ImageUtil.transformY(type, frames[i][1], frames[i][2]) + y,
							3);
		}
	}
}
