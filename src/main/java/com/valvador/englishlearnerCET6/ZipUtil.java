/*
 * Turns strings into gzip bytes and back, using UTF-8 both ways, for the web pages cached in the
 * database.
 */
package com.valvador.englishlearnerCET6;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Web translation pages are cached gzip-compressed (UTF-8) in the word_detail table.
 */
public class ZipUtil {
	public static byte[] compress(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		// Closing writes the gzip trailer; reading the buffer before this would give incomplete
		// data.
		gzip.close();
		return out.toByteArray();
	}

	public static String decompressByte(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies 4 KB at a time until read returns -1 at the end of the stream.
		while ((n = gzip.read(buffer)) > 0)
			out.write(buffer, 0, n);
		gzip.close();
		return out.toString("UTF-8");
	}
}
