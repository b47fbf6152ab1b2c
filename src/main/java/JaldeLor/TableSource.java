package JaldeLor;

/**
 * A statement on at most one table: its table, select list, WHERE tree, row limit and binding.
 */
class TableSource {
  protected EntitySet entity;
  protected FilterSource filter;
  protected ExpressionList<Expression> columns = new ExpressionList<Expression>();
  protected int limit = -1;
  private TableSourceBinding binding;

  EntitySet getEntity() {
    return entity;
  }

  String getTableName() {
    return (entity == null) ? null : entity.getName();
  }

  FilterSource getFilter() {
    return filter;
  }

  ExpressionList<Expression> getColumns() {
    return columns;
  }

  void setBinding(TableSourceBinding b) {
    binding = b;
  }

  TableSourceBinding getBinding() {
    return binding;
  }

  /** TOP n or LIMIT n, -1 when none. */
  int getLimit() {
    return limit;
  }

  /** True when the select list holds a *. */
  boolean isSelectAll() {
    for (int i = 0; i < columns.size(); i++) {
      if (columns.get(i) instanceof AllColumns)
        return true;
    }
    return false;
  }
}
