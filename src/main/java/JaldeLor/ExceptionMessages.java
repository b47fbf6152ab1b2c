/*
 * Gets an exception's message text through StringUtils.getMessage.
 */
package JaldeLor;

class ExceptionMessages {
  static String getMessage(Throwable ex) {
    return StringUtils.getMessage(ex);
  }
}
