/*
 * Copies streams and files. copyStream moves data in 1 KB chunks until end of stream and leaves
 * both streams open. copyFile opens both files, copies, and closes them quietly, and does nothing
 * when the source is missing.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];

    while (true) {
      int count = in.read(buffer);

      // -1 marks end of stream; a read of 0 writes nothing and loops again.
      if (count == -1) {
        break;
      }

      out.write(buffer, 0, count);
    }
  }

  public static void copyFile(File srcFile, File dstFile) throws IOException {
    // A missing source returns silently and leaves the destination untouched.
    if (srcFile.exists()) {
      InputStream in = new FileInputStream(srcFile);
      OutputStream out = null;
      try {
        out = new FileOutputStream(dstFile);
        IoUtils.copyStream(in, out);
      } finally {
        // Runs even if opening the output failed; out is then null, which closeQuietly skips.
        closeQuietly(in);
        closeQuietly(out);
      }
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // Any Throwable from close is swallowed.
        closeable.close();
      } catch (Throwable ignored) {
      }
    }
  }
}
