package JaldeLor;

import java.util.List;
import java.util.Vector;

/**
 * A parsed statement: the kind of operation, the tables it names, the values it writes and the
 * parameters it runs with.
 */
class QueryStatement extends TableSource implements ParameterBinder {
  private OperationType operationType;
  private Vector<ColumnRef> tables = new Vector<ColumnRef>();
  private ExpressionList<Expression> values = new ExpressionList<Expression>();
  private ParameterSet parameters = new ParameterSet();
  private Vector<Constant> placeholders = new Vector<Constant>();
  private ExpressionList<SelectItem> joins = new ExpressionList<SelectItem>();
  private boolean distinct;

  QueryStatement(OperationType operationType) {
    this.operationType = operationType;
  }

  OperationType getOperationType() {
    return operationType;
  }

  List<ColumnRef> getTables() {
    return tables;
  }

  /** INSERT values in column order, or UPDATE SET values; their columns are getColumns(). */
  ExpressionList<Expression> getValues() {
    return values;
  }

  public ParameterSet getParameters() {
    return parameters;
  }

  /** Sets the parameter values and binds each placeholder of the statement to its value. */
  void setParameters(ParameterSet p) {
    parameters = p;
    for (int i = 0; i < placeholders.size(); i++)
      placeholders.get(i).bind(ParameterResolver.findParameter(p, placeholders.get(i).getName()));
  }

  void addPlaceholder(Constant c) {
    placeholders.add(c);
  }

  /** The JOIN alias IN path items after the FROM table. */
  ExpressionList<SelectItem> getJoins() {
    return joins;
  }

  boolean isDistinct() {
    return distinct;
  }

  void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  void setEntity(EntitySet entity) {
    this.entity = entity;
    tables.add(new ColumnRef(entity.getName()));
  }

  void setFilter(FilterSource filter) {
    this.filter = filter;
  }

  void setLimit(int limit) {
    this.limit = limit;
  }
}
