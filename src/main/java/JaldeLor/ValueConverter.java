/*
 * Converts values between Java types, each method taking a fallback default. A Number goes through
 * its own accessor, and anything else goes through its trimmed toString parsed by the target type.
 * A parse failure returns the default, and so does a null input, through the NullPointerException
 * its toString raises. toSqlType maps text to the Java type of a java.sql.Types code.
 */
package JaldeLor;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Converts values between Java types; a null or a value that does not convert gives the default.
 */
class ValueConverter {
  /**
   * A java.util.Date becomes a ValueObject of its epoch milliseconds; any other input, null
   * included, gives the default.
   */
  static ValueObject toValueObject(Object o, ValueObject defaultValue) {
    if (o instanceof ValueObject)
      return (ValueObject)o;
    if (o instanceof java.util.Date)
      return new ValueObject(((java.util.Date)o).getTime());
    return defaultValue;
  }

  static long toLong(Object o, long defaultValue) {
    if (o instanceof Number)
      return ((Number)o).longValue();
    try {
      return Long.parseLong(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static int toInt(Object o, int defaultValue) {
    // A Number is narrowed, not range-checked: a Long of 4294967297 gives 1 (its low 32 bits), and
    // toByte of 300 gives 44.
    if (o instanceof Number)
      return ((Number)o).intValue();
    try {
      return Integer.parseInt(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static byte toByte(Object o, byte defaultValue) {
    if (o instanceof Number)
      return ((Number)o).byteValue();
    try {
      return Byte.parseByte(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static float toFloat(Object o, float defaultValue) {
    if (o instanceof Number)
      return ((Number)o).floatValue();
    try {
      return Float.parseFloat(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static double toDouble(Object o, double defaultValue) {
    if (o instanceof Number)
      return ((Number)o).doubleValue();
    try {
      return Double.parseDouble(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static BigDecimal toBigDecimal(Object o, BigDecimal defaultValue) {
    try {
      if (o instanceof BigDecimal)
        return (BigDecimal)o;
      // BigDecimal.valueOf(double) uses the double's shortest decimal text, so a Double of 0.1
      // becomes exactly 0.1.
      if (o instanceof Double || o instanceof Float)
        return BigDecimal.valueOf(((Number)o).doubleValue());
      // Any other Number is taken through longValue, so a fractional part in it is dropped.
      if (o instanceof Number)
        return BigDecimal.valueOf(((Number)o).longValue());
      return new BigDecimal(o.toString().trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  static String toStringValue(Object o, String defaultValue) {
    return o == null ? defaultValue : o.toString();
  }

  /**
   * Gives text the Java type of a java.sql.Types code (INTEGER, BIGINT, DOUBLE, FLOAT/REAL,
   * DECIMAL, BOOLEAN); other types, and text that does not parse, stay text.
   */
  static Object toSqlType(String text, int sqlType) {
    if (text == null)
      return null;
    try {
      switch (sqlType) {
        case Types.INTEGER:
          return Integer.valueOf(text.trim());
        case Types.BIGINT:
          return Long.valueOf(text.trim());
        case Types.DOUBLE:
          return Double.valueOf(text.trim());
        case Types.FLOAT:
        case Types.REAL:
          return Float.valueOf(text.trim());
        case Types.DECIMAL:
          return new BigDecimal(text.trim());
        // Boolean.valueOf never throws: text other than "true" in any case, such as "yes", becomes
        // false.
        case Types.BOOLEAN:
          return Boolean.valueOf(text.trim());
      }
    } catch (NumberFormatException ex) {
      return text;
    }
    // Codes outside the switch leave the text unchanged.
    return text;
  }
}
