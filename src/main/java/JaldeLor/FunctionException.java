package JaldeLor;

/**
 * An error raised while a function, formatter or request handler runs; name tells which one.
 */
class FunctionException extends Exception {
  private String name;

  FunctionException(String name, String message) {
    super(message);
    this.name = name;
  }

  FunctionException(String name, String message, Throwable cause) {
    super(message, cause);
    this.name = name;
  }

  String getName() {
    return name;
  }
}
