package JaldeLor;

import java.nio.charset.StandardCharsets;

/**
 * Converts between byte arrays and strings; text is UTF-8.
 */
class StringCodec {
  /**
   * Returns a copy, so later changes to the caller's array do not reach the copy; null stays null.
   */
  static byte[] convertBytes(byte[] data) {
    if (data == null)
      return null;
    byte[] copy = new byte[data.length];
    System.arraycopy(data, 0, copy, 0, data.length);
    return copy;
  }

  /**
   * Decodes UTF-8; null gives null.
   */
  static String fromBytes(byte[] data) {
    return (data == null) ? null : new String(data, StandardCharsets.UTF_8);
  }
}
