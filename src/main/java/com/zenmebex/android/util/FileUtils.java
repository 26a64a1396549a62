/*
 * Reads an entire input stream into a byte array.
 */
package com.zenmebex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			// read returns -1 at the end of the stream and may fill only part of the buffer, so
			// only count bytes are written.
			while ((count = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed even when read throws.
			inputStream.close();
		}
		return output.toByteArray();
	}
}
