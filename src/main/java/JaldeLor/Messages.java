package JaldeLor;

/**
 * Formats user messages; {0}, {1}, ... are replaced by the arguments.
 */
class Messages {
  static String format(String message) {
    return message;
  }

  static String format(String message, Object[] args) {
    return StringUtils.format(message, args);
  }
}
