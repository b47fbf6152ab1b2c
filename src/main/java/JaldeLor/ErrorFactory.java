package JaldeLor;

/**
 * Builds the errors that request handlers raise; code is the HTTP style status.
 */
class ErrorFactory {
  static FunctionException create(String code, String message) {
    return new FunctionException(code, message);
  }

  static FunctionException create(String code, String message, Object[] args) {
    return new FunctionException(code, StringUtils.format(message, args));
  }
}
