package JaldeLor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

/**
 * Reads ISO 8601 date and time text (2021-03-04, 2021-03-04T10:00:00Z, 2021-03-04 10:00:00.5,
 * with or without an offset, +01:00 or +0100) as a point in time; text without an offset is taken as UTC.
 */
class SerializationParser {
  private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?)?");

  /**
   * True when the text has the form of an ISO 8601 date or date and time.
   */
  static boolean isDate(String text) {
    return text != null && ISO_DATE.matcher(text).matches();
  }

  static ValueObject parse(String text) throws FunctionException {
    if (!isDate(text))
      throw ErrorFactory.create("400", "The value [{0}] is not a date.", new Object[]{text});
    String iso = text.replace(' ', 'T').replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2");
    try {
      if (iso.length() == 10)
        return new ValueObject(LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
      if (iso.endsWith("Z") || iso.lastIndexOf('+') > 10 || iso.lastIndexOf('-') > 10)
        return new ValueObject(OffsetDateTime.parse(iso).toInstant().toEpochMilli());
      return new ValueObject(LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli());
    }
    catch (DateTimeParseException ex) {
      throw ErrorFactory.create("400", "The value [{0}] is not a date.", new Object[]{text});
    }
  }
}
