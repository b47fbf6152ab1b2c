package JaldeLor;

/**
 * A reference to a column, possibly a nested path such as address.street. A leading part that
 * names the statement's table or its alias is taken as the table qualifier once the table is known.
 */
class PropertyRef extends Expression {
  private String qualifier;

  /** name is the path as written; qualifier is its first part when the path has several, else null. */
  PropertyRef(String name, String qualifier) {
    super(name);
    this.qualifier = qualifier;
  }

  /** Drops the qualifier from the path when it names the given table or its alias. */
  void bind(EntitySet entity) {
    if (entity == null || qualifier == null)
      return;
    if (qualifier.equalsIgnoreCase(entity.getAlias()) || qualifier.equalsIgnoreCase(entity.getName())) {
      name = name.substring(qualifier.length() + 1);
      table = entity;
      qualifier = null;
    }
  }

  String getColumnName() {
    return name;
  }
}
