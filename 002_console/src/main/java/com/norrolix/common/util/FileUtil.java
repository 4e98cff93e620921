package com.norrolix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads and writes whole text files.
 */
public class FileUtil {

	/**
	 * Writes text to the file, replacing its content. An existing file keeps the encoding it had;
	 * a new one gets the system encoding.
	 */
	public static void writeText(File file, String text) throws IOException {
		String encoding = file.isFile() ? getFileEncode(file) : SystemUtil.CURRENT_OS_ENCODING;
		Files.write(file.toPath(), text.getBytes(encoding));
	}

	/** The lines of the file without line ends; a leading byte order mark is dropped. */
	public static List<String> readLines(File file, String encoding) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), Charset.forName(encoding));
		if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
			lines.set(0, lines.get(0).substring(1));
		}
		return lines;
	}

	/**
	 * Guesses the encoding of a text file: from a byte order mark, else UTF-8 when all bytes decode
	 * as UTF-8, else the system encoding (GB18030 when the system encoding is itself UTF-8).
	 */
	public static String getFileEncode(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (bytes.length >= 2 && ((bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF)
				|| (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE))) {
			return "UTF-16";
		}
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			String os = SystemUtil.CURRENT_OS_ENCODING;
			return Charset.forName(os).equals(StandardCharsets.UTF_8) ? "GB18030" : os;
		}
	}

	/** Deletes the file; null or a missing file is ignored. */
	public static boolean delete(File file) {
		return file != null && file.delete();
	}
}
