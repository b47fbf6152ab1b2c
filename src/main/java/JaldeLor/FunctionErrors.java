package JaldeLor;

/**
 * Builds the errors that client-side functions raise; {0}, {1}, ... in the message take the
 * arguments.
 */
class FunctionErrors {
  static SqlException create(String function, String message, Object[] args) {
    return new SqlException(function, StringUtils.format(message, args));
  }
}
