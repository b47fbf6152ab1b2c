package JaldeLor;

/**
 * Tells parameter placeholders from literal values.
 */
class ParameterUtils {
  static boolean isParameter(Argument a) {
    return (a instanceof Constant) && ((Constant)a).isParameter();
  }
}
