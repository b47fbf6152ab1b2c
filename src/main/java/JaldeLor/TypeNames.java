package JaldeLor;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names of java.sql.Types codes, and the codes of the short type names metadata definitions use.
 */
class TypeNames {
  /**
   * The JDBC name of the type, such as VARCHAR; null for a code JDBC does not know.
   */
  static String getName(int sqlType) {
    try {
      return JDBCType.valueOf(sqlType).getName();
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }

  /**
   * string, int, long, short, boolean, double, decimal, date, time, timestamp (ignoring case);
   * anything else is VARCHAR.
   */
  static int getType(String name) {
    String n = StringUtils.nullToEmpty(name).toLowerCase();
    if (n.equals("int") || n.equals("integer")) return Types.INTEGER;
    if (n.equals("long")) return Types.BIGINT;
    if (n.equals("short")) return Types.SMALLINT;
    if (n.equals("boolean") || n.equals("bool")) return Types.BOOLEAN;
    if (n.equals("double")) return Types.DOUBLE;
    if (n.equals("decimal")) return Types.DECIMAL;
    if (n.equals("date")) return Types.DATE;
    if (n.equals("time")) return Types.TIME;
    if (n.equals("timestamp") || n.equals("datetime")) return Types.TIMESTAMP;
    return Types.VARCHAR;
  }
}
