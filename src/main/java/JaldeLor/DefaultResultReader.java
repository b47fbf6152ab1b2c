package JaldeLor;

/**
 * Runs its request on the source with the request's own parameters.
 */
class DefaultResultReader implements ResultReader {
  private Request request;

  DefaultResultReader(Request request) {
    this.request = request;
  }

  public QueryResult read(MetadataSource source, int limit) throws Exception {
    return source.executeQuery(request, request.getParameters(), limit);
  }
}
