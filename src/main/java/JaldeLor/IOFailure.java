package JaldeLor;

/**
 * An input or output failure with a numeric code.
 */
class IOFailure extends RuntimeException {
  private int code;

  IOFailure(int code, String message) {
    super(message);
    this.code = code;
  }

  IOFailure(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }

  int getCode() {
    return code;
  }

  static String describe(Throwable ex) {
    return StringUtils.getMessage(ex);
  }
}
