package JaldeLor;

/**
 * The HTTP verbs of the Cosmos DB REST API.
 */
enum HttpMethod {
  GET,
  POST,
  PUT,
  DELETE
}
