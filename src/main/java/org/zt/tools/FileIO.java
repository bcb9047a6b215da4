/*
 * Small static helpers over java.io and java.nio for writing lines to a file and reading bytes or
 * whole files.
 */
package org.zt.tools;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileIO {

	/** Appends each element of lines to the file, one a line. */
	public static void AppendedToTheFile(String file, List lines) throws IOException {
		// The true flag opens the file in append mode and creates it if missing;
		// try-with-resources closes it even when a write fails.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			for (Object line : lines) {
				// A null element is written as "null"; the line separator is the platform's.
				w.write(String.valueOf(line) + System.lineSeparator());
			}
		}
	}

	public static String fileToString(String path, String encoding) throws IOException {
		// Reads the whole file into memory; an unknown encoding name throws
		// UnsupportedEncodingException.
		return new String(Files.readAllBytes(Paths.get(path)), encoding);
	}

	public static InputStream ByteToInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}
}
