package JaldeLor;

/**
 * Reads column values of the current row of a result; columns are numbered as by the source.
 */
interface ResultSetReader {
  /**
   * The value as stored, or null.
   */
  Object getValue(int column) throws Exception;

  /**
   * The value converted to the given java.sql.Types type (12, VARCHAR, gives a String), or null.
   */
  Object getValueAs(int column, int sqlType) throws Exception;
}
