package JaldeLor;

/**
 * A request handler the connection runs for one statement on a collection.
 */
interface ExecutionListener {
  void execute(ExecutionContext context) throws FunctionException;

  String getLabel();
}
