package JaldeLor;

/**
 * An error in a SQL statement or its execution. The name tells the operation where it arose; the error
 * gives the vendor code and SQLSTATE reported through JDBC.
 */
class SqlException extends FunctionException {
  private SqlError error = SqlError.GENERAL_ERROR;

  SqlException(String operation, String message) {
    super(operation, message);
  }

  SqlException(String operation, String message, Throwable cause) {
    super(operation, message, cause);
  }

  SqlException(SqlError error, String message) {
    this("", message);
    this.error = error;
  }

  SqlError getError() {
    return error.withMessage(getMessage());
  }
}
