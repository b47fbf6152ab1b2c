package JaldeLor;

/**
 * The rows a statement gives, read forward once; or, for a change, the number of rows changed.
 */
interface QueryResult {
  PropertyType[] getColumns();

  boolean next() throws Exception;

  /**
   * The value of the current row's column at index (from 0), as the java type of sqlType.
   */
  Object getValue(int index, int sqlType) throws Exception;

  void close() throws Exception;

  /**
   * -1 for a query.
   */
  int getAffectedRows();
}
