package JaldeLor;

/**
 * A value taken from a query: a literal, a parameter name, a folded condition, or an unknown value.
 */
class ValueNode {
  static final ValueNode UNKNOWN = new ValueNode(ValueType.UNKNOWN, null);

  private ValueType type;
  private Object object;

  ValueNode(ValueType type, Object object) {
    this.type = type;
    this.object = object;
  }

  static ValueNode of(Object o) {
    if (o == null)
      return new ValueNode(ValueType.NULL, null);
    if (o instanceof Boolean)
      return new ValueNode(ValueType.BOOLEAN, o);
    if (o instanceof Number)
      return new ValueNode(ValueType.NUMBER, o);
    return new ValueNode(ValueType.STRING, o.toString());
  }

  ValueType getType() {
    return type;
  }

  Object getObject() {
    return object;
  }

  String asString(String defaultValue) {
    return (object == null) ? defaultValue : object.toString();
  }

  /**
   * A node equals another node of the same type and value, and a node with a value equals that
   * value itself, so a folded FALSE condition equals Boolean.FALSE.
   */
  public boolean equals(Object o) {
    if (o instanceof ValueNode) {
      ValueNode other = (ValueNode)o;
      return type == other.type && (object == null ? other.object == null : object.equals(other.object));
    }
    return object != null && object.equals(o);
  }

  public int hashCode() {
    return (object == null) ? type.hashCode() : object.hashCode();
  }

  public String toString() {
    return type + ":" + object;
  }
}
