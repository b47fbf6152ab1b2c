package JaldeLor;

import java.sql.Types;

/**
 * A literal (string, number, boolean or NULL) or a parameter placeholder such as @x.
 */
class Constant extends Expression {
  private String text;
  private int sqlType;
  private Object object;
  private boolean parameter;
  private Parameter bound;

  /** A literal: its text unquoted, its java.sql.Types type and its value. */
  Constant(String text, int sqlType, Object object) {
    super(text);
    this.text = text;
    this.sqlType = sqlType;
    this.object = object;
  }

  /** A parameter placeholder named with its @. */
  Constant(String parameterName) {
    this(parameterName, Types.VARCHAR, null);
    this.parameter = true;
  }

  String getText() {
    return text;
  }

  int getSqlType() {
    return sqlType;
  }

  int getDataType() {
    return sqlType;
  }

  boolean isParameter() {
    return parameter;
  }

  /** Gives a parameter placeholder the value it runs with; null unbinds it. */
  void bind(Parameter p) {
    bound = p;
  }

  /** A literal's value; a parameter's bound value, or its name as a PARAMETER node when unbound. */
  public ValueNode getValue() {
    if (parameter)
      return (bound != null) ? ValueNode.of(bound.getObject()) : new ValueNode(ValueType.PARAMETER, text);
    return ValueNode.of(object);
  }
}
