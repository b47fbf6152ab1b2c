package JaldeLor;

/**
 * A named parameter value; the name keeps its leading @.
 */
class Parameter {
  private String name;
  private Object value;

  Parameter(String name, Object value) {
    this.name = name.startsWith("@") ? name : "@" + name;
    this.value = value;
  }

  String getName() {
    return name;
  }

  String getValue() {
    return (value == null) ? null : value.toString();
  }

  Object getObject() {
    return value;
  }
}
