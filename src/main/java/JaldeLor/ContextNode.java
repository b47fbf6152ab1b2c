package JaldeLor;

/**
 * One handler in a connection's chain. A handler that does not take a query returns null from
 * execute; the connection then asks the next handler.
 */
abstract class ContextNode {
  private ContextNode next;

  ContextNode getNext() throws Exception {
    return next;
  }

  void setNext(ContextNode next) {
    this.next = next;
  }

  abstract QueryResult execute(CosmosConnection conn, Query query, ParameterSet params) throws Exception;
}
