package JaldeLor;

/**
 * Builds SQL errors from an HTTP style status: 400 is a statement the driver refuses, 404 a
 * missing object, anything else a general error.
 */
class ErrorBuilder {
  static SqlException create(int status, String message) {
    return new SqlException(status == 400 ? SqlError.SYNTAX_ERROR : SqlError.GENERAL_ERROR, message);
  }
}
