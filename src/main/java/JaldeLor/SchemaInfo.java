/*
 * Holds a catalog and schema name pair, fixed at construction and read back unchanged.
 */
package JaldeLor;

/**
 * A schema of a catalog.
 */
class SchemaInfo {
  private String catalog;
  private String schema;

  SchemaInfo(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  String getCatalogName() {
    return catalog;
  }

  String getSchemaName() {
    return schema;
  }
}
