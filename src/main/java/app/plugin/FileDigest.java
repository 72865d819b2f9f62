/*
 * Computes MD5 digests as 32-character lowercase hex strings from an asset or file path, a File,
 * an InputStream or a byte array. The path and File variants open a stream and pass it to
 * md5OfStream, which reads it to the end and closes it. Each entry point returns an empty string
 * on null input or on a caught failure.
 */
package app.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {
  public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
      'c', 'd', 'e', 'f'};

  public static String toHex(byte[] data) {
    int l = data.length;
    char[] out = new char[l << 1];
    for (int i = 0, j = 0; i < l; i++) {
      // Masking with 0xF0 before the unsigned shift drops the sign extension of negative bytes:
      // byte 0xAB (int -85) gives 0xA0, then 0xA, so 'a', and the next line gives 'b'.
      out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
      out[j++] = HEX_DIGITS[0x0F & data[i]];
    }
    return new String(out);
  }

  public static String md5OfPath(final Context context, final String filePath) {
    if (null != context && null != filePath) {
      InputStream isFile;
      try {
        if (filePath.startsWith("asset://")) {
          String ascPath = filePath.replace("asset://", "");
          isFile = context.getAssets().open(ascPath);
        } else {
          isFile = new FileInputStream(new File(filePath));
        }
        return md5OfStream(isFile);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  public static String md5OfFile(File file) {
    if (null == file) {
      return "";
    }
    try {
      return md5OfStream(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String md5OfStream(InputStream is) {
    if (null == is) {
      return "";
    }
    try {
      byte[] buffer = new byte[1024];
      MessageDigest digest = MessageDigest.getInstance("MD5");

      int numRead = 0;
      // Reads 1024-byte chunks until read returns -1; a zero-length read adds nothing and loops
      // again.
      while (numRead != -1) {
        numRead = is.read(buffer);
        if (numRead > 0) {
          digest.update(buffer, 0, numRead);
        }
      }

      return toHex(digest.digest());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  public static String md5OfBytes(byte[] input) {
    if (null == input) {
      return "";
    }
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(input);
      return toHex(digest.digest());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
