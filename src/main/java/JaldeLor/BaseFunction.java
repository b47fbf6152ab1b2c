package JaldeLor;

/**
 * Base of the formatters; a formatter is known by the name StringUtils.functionName gives it.
 */
abstract class BaseFunction {
  String getName() {
    return StringUtils.functionName(this);
  }

  abstract String evaluate(String value, String[] args) throws FunctionException;
}
