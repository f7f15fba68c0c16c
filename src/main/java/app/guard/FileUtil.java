/*
 * Reads and writes whole files as UTF-8 text and deletes files, passing I/O failures on to the
 * caller.
 */
package app.guard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /** UTF-8 text of the file; throws when it cannot be read (missing file included). */
    public static String readString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void writeString(File file, String content, boolean append) throws IOException {
        // Try-with-resources closes the stream even when the write throws; with append false the
        // file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static boolean delete(File file) {
        // A null file gives false instead of throwing.
        return file != null && file.delete();
    }
}
