package JaldeLor;

/**
 * A table or view as listed by a data source; further attributes (IsUpdateable, ...) are
 * properties of the record.
 */
class TableInfo extends ConfigRecord {
  TableInfo(String catalog, String schema, String table, String type, String description) {
    super(table, schema);
    setProperty("CatalogName", catalog);
    setProperty("SchemaName", schema);
    setProperty("TableName", table);
    setProperty("TableType", type);
    setProperty("Description", description);
  }

  String getCatalogName() { return getProperty("CatalogName"); }
  String getSchemaName() { return getProperty("SchemaName"); }
  String getTableName() { return getProperty("TableName"); }
  String getTableType() { return getProperty("TableType"); }
  String getDescription() { return getProperty("Description"); }

  String getAttribute(String name) {
    return getProperty(name);
  }

  void setAttribute(String name, String value) {
    setProperty(name, value);
  }
}
