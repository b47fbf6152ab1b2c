package JaldeLor;

/**
 * Reads numbers given to client-side functions as text.
 */
class NumberParser {
  /**
   * Parses a decimal number (sign, digits, point, exponent) into result[0]; false when the text is
   * not one.
   */
  static boolean tryParseDouble(String s, double[] result) {
    if (!StringUtils.isNumeric(s))
      return false;
    result[0] = Double.parseDouble(s.trim());
    return true;
  }

  static void reportInvalidNumber(String function, String value) throws SqlException {
    throw FunctionErrors.create(function, "The value '{1}' given to {0} is not a valid number.", new Object[] { function, value });
  }
}
