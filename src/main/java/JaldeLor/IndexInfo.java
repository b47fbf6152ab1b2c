package JaldeLor;

/**
 * One column of an index of a table.
 */
class IndexInfo extends ConfigRecord {
  private boolean unique;
  private boolean primary;
  private short type;
  private int ordinalPosition;

  /**
   * type is a java.sql.DatabaseMetaData table index type; sortOrder is "A", "D" or null.
   */
  IndexInfo(String catalog, String schema, String table, String indexName, String column, boolean unique, boolean primary, short type, String sortOrder, int ordinalPosition) {
    super(indexName, schema);
    setProperty("CatalogName", catalog);
    setProperty("SchemaName", schema);
    setProperty("TableName", table);
    setProperty("IndexName", indexName);
    setProperty("ColumnName", column);
    setProperty("SortOrder", sortOrder);
    this.unique = unique;
    this.primary = primary;
    this.type = type;
    this.ordinalPosition = ordinalPosition;
  }

  String getCatalogName() { return getProperty("CatalogName"); }
  String getSchemaName() { return getProperty("SchemaName"); }
  String getTableName() { return getProperty("TableName"); }
  String getIndexName() { return getProperty("IndexName"); }
  String getColumnName() { return getProperty("ColumnName"); }
  String getSortOrder() { return getProperty("SortOrder"); }
  boolean isUnique() { return unique; }
  boolean isPrimary() { return primary; }
  short getType() { return type; }
  int getOrdinalPosition() { return ordinalPosition; }
}
