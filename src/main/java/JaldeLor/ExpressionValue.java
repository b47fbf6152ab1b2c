package JaldeLor;

/**
 * An argument or result as a function's describe sees it: a column when its type is known,
 * otherwise the SQL expression it comes from.
 */
interface ExpressionValue {
  ColumnInfo getColumn();

  Expression getExpression();
}
