package JaldeLor;

import java.util.List;

/**
 * A call of a function by name (as written, keeping a udf. prefix) with its arguments.
 */
class FunctionCall extends Expression {
  private ExpressionList<Argument> arguments;

  FunctionCall(String name, ExpressionList<Argument> arguments) {
    super(name);
    this.arguments = arguments;
  }

  List<Argument> getArguments() {
    return arguments;
  }
}
