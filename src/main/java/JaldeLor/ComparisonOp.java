package JaldeLor;

/**
 * The comparison of a WHERE item that the query builder writes into a Cosmos DB query.
 */
enum ComparisonOp {
  EQUAL,
  NOT_EQUAL,
  SMALLER,
  SMALLER_EQUAL,
  BIGGER,
  BIGGER_EQUAL,
  IN
}
