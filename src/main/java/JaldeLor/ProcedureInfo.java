/*
 * Describes one stored procedure from a listing. Every value, including the procedure type, is
 * stored as a string property of the record, and each getter reads it back by its key.
 */
package JaldeLor;

/**
 * A stored procedure as listed by a data source.
 */
class ProcedureInfo extends ConfigRecord {
  ProcedureInfo(String catalog, String schema, String name, String description, String type) {
    super(name, schema);
    setProperty("CatalogName", catalog);
    setProperty("SchemaName", schema);
    setProperty("ProcedureName", name);
    setProperty("Description", description);
    setProperty("ProcedureType", type);
  }

  String getCatalogName() { return getProperty("CatalogName"); }
  String getSchemaName() { return getProperty("SchemaName"); }
  String getProcedureName() { return getProperty("ProcedureName"); }
  String getDescription() { return getProperty("Description"); }
  String getProcedureType() { return getProperty("ProcedureType"); }
}
