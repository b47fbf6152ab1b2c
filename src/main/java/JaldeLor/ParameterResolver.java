package JaldeLor;

import java.sql.Types;
import java.util.List;

/**
 * Finds the values a WHERE tree compares a column with. Only comparisons reached through AND
 * nodes count, since a value under OR does not restrict the rows.
 */
class ParameterResolver {

  /**
   * The value compared with the column by = or LIKE. With preserveWildcard a LIKE pattern is
   * returned as is and an = string has its % _ and \ escaped with a backslash, so it reads as a
   * pattern without wildcards; without it the value is returned as written.
   */
  static Argument findArgument(FilterSource f, String column, boolean preserveWildcard) {
    ComparisonFilter cf = findComparison(f, column, false);
    if (cf == null)
      return null;
    Argument arg = cf.getRight();
    if (preserveWildcard && cf.getOperator().equals("=") && (arg instanceof Constant)) {
      Constant c = (Constant)arg;
      if (!c.isParameter() && c.getSqlType() == Types.VARCHAR)
        return new Constant(escape(c.getText()), Types.VARCHAR, escape(c.getText()));
    }
    return arg;
  }

  /** All values compared with the column: the list of an IN, or the value of an =. */
  static Argument[] findArguments(FilterSource f, String column) {
    ComparisonFilter cf = findComparison(f, column, true);
    if (cf == null)
      return null;
    List<Argument> list = cf.getRightList();
    return list.toArray(new Argument[list.size()]);
  }

  static Parameter findParameter(ParameterSet p, String name) {
    return (p == null) ? null : p.get(name);
  }

  private static ComparisonFilter findComparison(FilterSource f, String column, boolean in) {
    if (f == null || column == null)
      return null;
    if (f instanceof ComparisonFilter) {
      ComparisonFilter cf = (ComparisonFilter)f;
      String op = cf.getOperator();
      if (column.equalsIgnoreCase(cf.getColumnName()) && (op.equals("=") || op.equals(in ? "IN" : "LIKE")))
        return cf;
      return null;
    }
    if (!"AND".equals(f.getLogicalOperator()))
      return null;
    ComparisonFilter found = findComparison(f.getFirst(), column, in);
    return (found != null) ? found : findComparison(f.getSecond(), column, in);
  }

  private static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '%' || c == '_' || c == '\\')
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }
}
