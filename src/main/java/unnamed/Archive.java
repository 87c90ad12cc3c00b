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
public class Archive {
	private File file;
	private ArrayList records = new ArrayList();

	private Archive(File file) {
		this.file = file;
	}

	public static Archive openRecord(String name, boolean create) throws IOException {
		return open(name, create);
	}

	public static Archive open(String name, boolean create) throws IOException {
		File dir = new File(ContextHolder.getContext().getFilesDir(), "rms");
		Archive archive = new Archive(new File(dir, name));
		if (archive.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(archive.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] d = new byte[in.readInt()];
					in.readFully(d);
					archive.records.add(d);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			dir.mkdirs();
			archive.save();
		} else {
			throw new FileNotFoundException(name);
		}
		return archive;
	}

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
		System.arraycopy(d, off, copy, 0, len);
		records.add(copy);
		save();
		return records.size();
	}

	public void write(int id, byte[] d, int off, int len) throws IOException {
		byte[] copy = new byte[len];
		System.arraycopy(d, off, copy, 0, len);
		records.set(id - 1, copy);
		save();
	}

	public byte[] read(int id) throws IOException {
		if (id < 1 || id > records.size()) {
			throw new IOException("no record " + id);
		}
		return (byte[]) records.get(id - 1);
	}

	public byte[] readEntry(int id) throws IOException {
		return read(id);
	}

	public void close() {
	}
}
