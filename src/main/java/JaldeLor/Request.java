package JaldeLor;

/**
 * A query with the parameter values it runs with.
 */
class Request {
  private Query query;
  private ParameterSet parameters;

  /** Binds the parameter values into the query's statement, so its placeholders give their values. */
  Request(Query q, ParameterSet params) {
    this.query = q;
    this.parameters = params;
    if (q.getStatement() != null && params != null)
      q.getStatement().setParameters(params);
  }

  Query getQuery() {
    return query;
  }

  ParameterSet getParameters() {
    return parameters;
  }
}
