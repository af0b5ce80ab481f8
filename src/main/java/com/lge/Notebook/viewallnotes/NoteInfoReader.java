/*
 * Reads either a note's metadata from noteinfo.ser or its page array from pageinfo.ser, using Java
 * deserialization through an ObjectInputStream that resolves only the classes the caller names.
 * Both readers follow the same path: open the stream, read one object, close the stream. They
 * return null for any IOException, including a rejected class, and for ClassNotFoundException.
 * Runtime exceptions and errors still propagate, after the stream has been closed.
 */
package com.lge.Notebook.viewallnotes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class NoteInfoReader {

	/**
	 * resolveClass matches each descriptor name against the allowed list, which is why
	 * pageinfo.ser needs both the array class Page[] and the element class Page listed. Any other
	 * class, and every proxy class, fails with InvalidClassException. If the ObjectInputStream
	 * constructor fails while reading the stream header, the file stream is closed here, because
	 * the caller never receives it.
	 */
	private static ObjectInputStream openObjectStream(File file, final Class<?>... allowed) throws IOException {
		final FileInputStream in = new FileInputStream(file);
		try {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				for (Class<?> type : allowed) {
					if (type.getName().equals(desc.getName())) {
						return super.resolveClass(desc);
					}
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class");
			}
		};
		} catch (IOException | RuntimeException e) {
			in.close();
			throw e;
		}
	}
	
	public static Note getNoteInfo(String NOTE_FOLDER_PATH) {
		
		File noteinfoFileLoc = new File(NOTE_FOLDER_PATH, "noteinfo.ser");
		Note note = null;
		ObjectInputStream ois;
		try {
			ois = openObjectStream(noteinfoFileLoc, Note.class);
			try {
				note = (Note)ois.readObject();
			} catch (ClassNotFoundException le) {
				le.printStackTrace();
				ois.close();
				return note;
			} catch (Throwable t) {
				ois.close();
				throw t;
			}
		} catch (IOException e) {
			note = null;
			e.printStackTrace();
			return note;
		}

		// A failure while closing after a successful read still returns what was read.
		try {
			ois.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return note;
	}
	
	public static Page[] getPageInfo(String NOTE_FOLDER_PATH) {
		File pageinfoFileLoc = new File(NOTE_FOLDER_PATH, "pageinfo.ser");
		Page[] pages = null;
		ObjectInputStream ois;
		try {
			ois = openObjectStream(pageinfoFileLoc, Page[].class, Page.class);
			try {
				pages = (Page[])ois.readObject();
			} catch (ClassNotFoundException le) {
				le.printStackTrace();
				ois.close();
				return pages;
			} catch (Throwable t) {
				ois.close();
				throw t;
			}
		} catch (IOException e) {
			pages = null;
			e.printStackTrace();
			return pages;
		}

		// A failure while closing after a successful read still returns what was read.
		try {
			ois.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pages;
	}
}
