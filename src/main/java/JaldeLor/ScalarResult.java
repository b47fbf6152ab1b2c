package JaldeLor;

/**
 * A single value with the column that describes it, or with the SQL expression whose own type
 * describes it.
 */
class ScalarResult implements ExpressionValue {
  private ColumnInfo column;
  private Object value;
  private Expression expression;

  ScalarResult(ColumnInfo column, Object value) {
    this.column = column;
    this.value = value;
  }

  ScalarResult(Expression expression, Object value) {
    this.expression = expression;
    this.value = value;
  }

  public ColumnInfo getColumn() {
    return column;
  }

  public Expression getExpression() {
    return expression;
  }

  Object getValue() {
    return value;
  }
}
