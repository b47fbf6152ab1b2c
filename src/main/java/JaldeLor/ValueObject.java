package JaldeLor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time, in milliseconds since 1970-01-01 UTC.
 */
class ValueObject {
  private long millis;

  ValueObject(long millis) {
    this.millis = millis;
  }

  long getTime() {
    return millis;
  }

  /**
   * Formats with a java.text.SimpleDateFormat pattern in the local time zone.
   */
  String format(String javaPattern) {
    return format(javaPattern, false);
  }

  String format(String javaPattern, boolean utc) {
    SimpleDateFormat f = new SimpleDateFormat(javaPattern);
    f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
    return f.format(new Date(millis));
  }
}
