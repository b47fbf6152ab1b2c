package JaldeLor;

import java.util.List;

/**
 * A comparison of an expression with one value (= != <> < <= > >= LIKE), a list (IN) or NULL (IS, IS NOT).
 */
class ComparisonFilter extends FilterSource {
  private Expression left;
  private String operator;
  private ExpressionList<Argument> rights;

  ComparisonFilter(Expression left, String operator, ExpressionList<Argument> rights) {
    super(null, null, null);
    this.left = left;
    this.operator = operator;
    this.rights = rights;
  }

  Expression getLeft() {
    return left;
  }

  String getOperator() {
    return operator;
  }

  Argument getRight() {
    return rights.isEmpty() ? null : rights.get(0);
  }

  List<Argument> getRightList() {
    return rights;
  }

  String getColumnName() {
    return left.getColumnName();
  }

  /**
   * Folds a comparison of two literals (numbers with numbers, strings with strings) to TRUE or
   * FALSE; any other comparison is UNKNOWN.
   */
  ValueNode getValue() {
    if (rights.size() != 1 || !isLiteral(left) || !isLiteral(rights.get(0)))
      return ValueNode.UNKNOWN;
    Object a = left.getValue().getObject();
    Object b = rights.get(0).getValue().getObject();
    int c;
    if (a instanceof Number && b instanceof Number)
      c = Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
    else if (a instanceof String && b instanceof String)
      c = ((String)a).compareTo((String)b);
    else
      return ValueNode.UNKNOWN;
    boolean result;
    if (operator.equals("="))
      result = c == 0;
    else if (operator.equals("!=") || operator.equals("<>"))
      result = c != 0;
    else if (operator.equals("<"))
      result = c < 0;
    else if (operator.equals("<="))
      result = c <= 0;
    else if (operator.equals(">"))
      result = c > 0;
    else if (operator.equals(">="))
      result = c >= 0;
    else
      return ValueNode.UNKNOWN;
    return ValueNode.of(Boolean.valueOf(result));
  }

  private static boolean isLiteral(Argument a) {
    return (a instanceof Constant) && !((Constant)a).isParameter();
  }
}
