package JaldeLor;

/**
 * Receives the items of a response, one row at a time, as the request pipeline reads them.
 */
interface ResultSink {
  void collectRow(ResponseDocument document) throws FunctionException;
}
