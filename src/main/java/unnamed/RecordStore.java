/*
 * Keeps every record of a store in memory as a byte array. The whole file is read when the store
 * opens and rewritten after each change. The file is an int record count followed, for each
 * record, by an int length and that many bytes. A record's id is its list position plus one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// MIDP record store: one file per store under the app's files/rms/, written through.
public class RecordStore {
	private File file;
	private ArrayList records = new ArrayList();

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws IOException {
		File dir = new File(ContextHolder.getContext().getFilesDir(), "rms");
		RecordStore store = new RecordStore(new File(dir, name));
		// An existing file is loaded whatever create says. A missing one is created empty, holding
		// a count of 0, only when create is true.
		if (store.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] d = new byte[in.readInt()];
					in.readFully(d);
					store.records.add(d);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			dir.mkdirs();
			store.save();
		} else {
			throw new FileNotFoundException(name);
		}
		return store;
	}

	/**
	 * Rewrites the whole file each time, so the cost of one write grows with the store's total
	 * size.
	 */
	private void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] d = (byte[]) records.get(i);
				out.writeInt(d.length);
				out.write(d);
			}
		} finally {
			out.close();
		}
	}

	public int size() {
		return records.size();
	}

	// Adds a record; ids start at 1
	public int write(byte[] d, int off, int len) throws IOException {
		byte[] copy = new byte[len];
		// The range is copied, so the caller may reuse its buffer. Since records are only appended
		// here, the returned size is the new record's id; the first write into an empty store
		// returns 1.
		System.arraycopy(d, off, copy, 0, len);
		records.add(copy);
		save();
		return records.size();
	}

	public void write(int id, byte[] d, int off, int len) throws IOException {
		byte[] copy = new byte[len];
		System.arraycopy(d, off, copy, 0, len);
		// An id outside 1..size() makes ArrayList.set throw IndexOutOfBoundsException before
		// anything is saved.
		records.set(id - 1, copy);
		save();
	}

	public byte[] read(int id) throws IOException {
		if (id < 1 || id > records.size()) {
			throw new IOException("no record " + id);
		}
		// Returns the stored array itself, so changing it alters the in-memory record, which the
		// next save then writes out.
		return (byte[]) records.get(id - 1);
	}

	/**
	 * Nothing is held open, because each load and save closes its stream.
	 */
	public void close() {
	}
}
