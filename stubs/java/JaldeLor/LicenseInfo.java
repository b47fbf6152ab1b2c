package JaldeLor;

import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * A plain stand-in for the licence details: it only names this machine.
 */
class LicenseInfo {
  /**
   * An id of this machine: the first eight bytes of the SHA-256 of its host name, in hex
   * upper case.
   */
  static String LIC_GETNODEID() {
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (Exception ex) {
      host = "localhost";
    }
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(host.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < 8; i++)
        sb.append(String.format("%02X", hash[i] & 0xff));
      return sb.toString();
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }
}
