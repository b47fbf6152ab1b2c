package JaldeLor;

/**
 * A formatter: it works on a value with further string arguments and gives text.
 */
interface FunctionDefinition extends Describable {
  String evaluate(String value, String[] args) throws FunctionException;
}
