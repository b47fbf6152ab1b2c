package JaldeLor;

import java.util.Hashtable;

/**
 * Ties a statement's table to its columns, as a ColumnSourceBuilder found them for the connection
 * and put them into tables (by lower-case table name).
 */
class TableSourceBinding {
  private String catalog;
  private String schema;
  private String table;
  private Hashtable tables;

  TableSourceBinding(Connection conn, ColumnSourceBuilder resolver, String catalog, String schema, String table, Hashtable tables) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.tables = tables;
  }

  String getCatalogName() {
    return catalog;
  }

  String getSchemaName() {
    return schema;
  }

  String getTableName() {
    return table;
  }

  MetadataProvider getColumns() {
    MetadataProvider columns = (MetadataProvider)tables.get(table.toLowerCase());
    return columns == null ? new MetadataProvider() : columns;
  }
}
