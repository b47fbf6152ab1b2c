package JaldeLor;

/**
 * A table named in a statement, with its optional catalog, schema and alias.
 */
public class EntitySet {
  private String catalog;
  private String schema;
  private String name;
  private String alias;

  public EntitySet(String catalog, String schema, String name, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
  }

  String getName() {
    return name;
  }

  String getTableName() {
    return name;
  }

  String getAlias() {
    return (alias == null) ? name : alias;
  }

  String getCatalogName() {
    return catalog;
  }

  String getSchemaName() {
    return schema;
  }
}
