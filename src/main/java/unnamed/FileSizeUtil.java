/*
 * Adds up file lengths by walking folders recursively, and shows byte counts as megabytes.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/** Sizes of files and folders. */
public class FileSizeUtil {

    /** The bytes of a file, or of all files under a folder; a missing file throws. */
    public static long getSize(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        long size = file.length();
        File[] children = file.listFiles();
        // listFiles is null for a plain file, so its own length stands. For a folder only its
        // contents count, so an empty folder gives 0.
        if (children != null) {
            size = 0;
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Megabytes with two decimals, e.g. "1.25M"; nothing for an empty folder. */
    public static String formatSize(long size) {
        // 1048576 is 1024 * 1024, so 524288 bytes gives "0.50M". Locale.ENGLISH keeps the dot as
        // the decimal mark.
        return size == 0 ? "" : String.format(Locale.ENGLISH, "%.2fM", size / 1048576.0);
    }
}
