package JaldeLor;

/**
 * Base of the client-side SQL functions that take typed values: the name, the result type
 * (-99 when describe works it out from the arguments) and how many arguments are allowed
 * (maxArgs -1 for no upper bound).
 */
abstract class FunctionBase {
  private String name;
  private int resultType;
  private int minArgs;
  private int maxArgs;

  FunctionBase(String name, int resultType, int minArgs, int maxArgs) {
    this.name = name;
    this.resultType = resultType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  String getName() {
    return name;
  }

  void validateArguments(Object[] args) throws SqlException {
    if (args.length < minArgs)
      throw FunctionErrors.create(name, "The function {0} needs at least {1} argument(s).", new Object[] { name, minArgs });
    if (maxArgs >= 0 && args.length > maxArgs)
      throw FunctionErrors.create(name, "The function {0} takes at most {1} argument(s).", new Object[] { name, maxArgs });
  }

  boolean isNullValue(Object value) {
    return value == null;
  }

  abstract Object evaluate(Object[] args) throws Exception;

  abstract ExpressionValue describe(ExpressionValue[] args) throws Exception;
}
