package JaldeLor;

/**
 * Base of the scalar functions that take their arguments as text and give text; the function is
 * known by the name StringUtils.functionName gives it.
 */
abstract class ScalarFunctionBase {
  String getName() {
    return StringUtils.functionName(this);
  }

  abstract String evaluate(String[] args) throws SqlException;
}
