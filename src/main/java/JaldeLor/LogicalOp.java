package JaldeLor;

/**
 * How a WHERE item joins the items before it; Unknown for the first item.
 */
enum LogicalOp {
  And,
  Or,
  Unknown
}
