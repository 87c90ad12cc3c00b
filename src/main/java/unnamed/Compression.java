/*
 * Inflates a whole byte array into a new one, copying in 4 KB chunks until the stream ends; arrays
 * shorter than two bytes take the zlib path.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

// Unpacks reply frames flagged compressed: GZIP when they start 1F 8B, zlib otherwise.
public class Compression {
	public static byte[] decompress(byte[] data) throws IOException {
		InputStream in = new ByteArrayInputStream(data);
		// Both header bytes are masked so they compare as unsigned values.
		if (data.length > 1 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
			in = new GZIPInputStream(in);
		} else {
			in = new InflaterInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
