package JaldeLor;

/**
 * Special values of the row limit passed with a request.
 */
class QueryLimits {
  /**
   * Asks for the result's columns only: no rows are read.
   */
  static final int SCHEMA_ONLY = -2;

  static boolean isSchemaOnly(int limit) {
    return limit == SCHEMA_ONLY;
  }
}
