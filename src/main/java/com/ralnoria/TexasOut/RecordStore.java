package com.ralnoria.TexasOut;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * A named list of byte records, numbered from 1, kept in the app's private file of the same name
 * so that it survives a restart. Every change is written to the file at once. File layout
 * (DataOutputStream): the record count, then each record as its length and its bytes.
 */
public class RecordStore {
	private Context context;
	private String name;
	private Vector<byte[]> records = new Vector<byte[]>();

	private RecordStore(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * Opens the store. A store that does not exist yet is created empty when create is set;
	 * otherwise it throws FileNotFoundException.
	 */
	public static RecordStore openRecordStore(Context context, String name, boolean create) throws IOException {
		RecordStore rs = new RecordStore(context, name);
		if (context.getFileStreamPath(name).exists()) {
			DataInputStream dis = new DataInputStream(context.openFileInput(name));
			try {
				int sum = dis.readInt();
				for (int i = 0; i < sum; i++) {
					byte[] data = new byte[dis.readInt()];
					dis.readFully(data);
					rs.records.addElement(data);
				}
			} finally {
				dis.close();
			}
		} else if (create) {
			rs.save();
		} else {
			throw new FileNotFoundException("record store " + name);
		}
		return rs;
	}

	/**
	 * Returns a copy of record id. A record that does not exist throws IOException.
	 */
	public byte[] getRecord(int id) throws IOException {
		if (id < 1 || id > records.size()) {
			throw new IOException("no record " + id + " in " + name);
		}
		return records.elementAt(id - 1).clone();
	}

	/**
	 * Replaces record id with len bytes of data from off. The id one past the last record adds it,
	 * so the first save into a new store can write record 1; any other missing id throws
	 * IOException.
	 */
	public void setRecord(int id, byte[] data, int off, int len) throws IOException {
		if (id < 1 || id > records.size() + 1) {
			throw new IOException("no record " + id + " in " + name);
		}
		byte[] record = new byte[len];
		System.arraycopy(data, off, record, 0, len);
		if (id == records.size() + 1) {
			records.addElement(record);
		} else {
			records.setElementAt(record, id - 1);
		}
		save();
	}

	private void save() throws IOException {
		DataOutputStream dos = new DataOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
		try {
			dos.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] data = records.elementAt(i);
				dos.writeInt(data.length);
				dos.write(data);
			}
		} finally {
			dos.close();
		}
	}
}
