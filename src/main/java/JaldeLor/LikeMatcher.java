package JaldeLor;

import java.util.regex.Pattern;

/**
 * Matches a whole string against a regular expression made from a LIKE pattern, ignoring case.
 */
class LikeMatcher {
  static boolean matches(String s, String regex) {
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches();
  }
}
