package JaldeLor;

import java.sql.Types;

/**
 * An item of a statement: a column reference, a function call or a constant, with its optional alias.
 */
abstract class Expression implements Argument, ResultValue {
  protected String name;
  protected String alias;
  protected EntitySet table;

  Expression(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  String getAlias() {
    return (alias == null) ? getName() : alias;
  }

  void setAlias(String alias) {
    this.alias = alias;
  }

  /** The name without a table qualifier. */
  String getSimpleName() {
    return name;
  }

  EntitySet getTable() {
    return table;
  }

  String getColumnName() {
    return null;
  }

  int getDataType() {
    return Types.VARCHAR;
  }

  public ValueNode getValue() {
    return ValueNode.UNKNOWN;
  }

  public String toString() {
    return getName();
  }
}
