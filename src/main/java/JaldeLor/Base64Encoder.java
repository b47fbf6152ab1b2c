package JaldeLor;

import java.util.Base64;

/**
 * Base64 (RFC 4648) encoding to ASCII bytes, on one line.
 */
class Base64Encoder {
  /**
   * @param pad whether to end with '=' padding to a multiple of 4 characters
   */
  static byte[] encode(byte[] data, boolean pad) {
    if (data == null)
      return new byte[0];
    return pad ? Base64.getEncoder().encode(data) : Base64.getEncoder().withoutPadding().encode(data);
  }
}
