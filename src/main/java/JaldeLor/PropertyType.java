/*
 * Describes one table column. The constructor stores the catalog, schema, table and column names
 * as record properties. It keeps the java.sql.Types code, length, ordinal and key flag in fields.
 * Precision, scale and the remaining flags are filled in afterwards through the setters.
 * getAttribute and setAttribute reach the same property store that the name getters read, so
 * setting "ColumnName" through setAttribute also changes what getColumnName returns.
 */
package JaldeLor;

/**
 * One column of a table: where it sits, its java.sql.Types type and size, and its flags. Any
 * further attribute (PrimaryKeyName, IsPseudoColumn, IsArray, TypeName, ...) is a property of the
 * record.
 */
class PropertyType extends ConfigRecord {
  private int dataType;
  private int length;
  private int ordinal;
  /**
   * Precision and scale hold -1 until setPrecision or setScale is called, which lets a caller tell
   * an unset value from a real zero.
   */
  private int precision = -1;
  private int scale = -1;
  private boolean key;
  /**
   * A column counts as nullable unless setNullable(false) is called.
   */
  private boolean nullable = true;
  private boolean autoIncrement;
  private boolean generated;
  private boolean ownedByDb;
  private boolean readOnly;
  private boolean hidden;
  private String description;

  /**
   * The four names are kept as properties rather than fields, so the name getters and getAttribute
   * read one shared copy.
   */
  public PropertyType(String catalog, String schema, String table, String column, int dataType, int length, int ordinal, boolean isKey) {
    super(column, schema);
    setProperty("CatalogName", catalog);
    setProperty("SchemaName", schema);
    setProperty("TableName", table);
    setProperty("ColumnName", column);
    this.dataType = dataType;
    this.length = length;
    this.ordinal = ordinal;
    this.key = isKey;
  }

  String getCatalogName() { return getProperty("CatalogName"); }
  String getSchemaName() { return getProperty("SchemaName"); }
  String getTableName() { return getProperty("TableName"); }
  String getColumnName() { return getProperty("ColumnName"); }
  int getDataType() { return dataType; }
  /**
   * This is the same code as getDataType, boxed for callers that need an object.
   */
  Integer getSqlType() { return Integer.valueOf(dataType); }
  int getLength() { return length; }
  int getScale() { return scale; }
  int getPrecision() { return precision; }
  boolean isNullable() { return nullable; }
  String getDescription() { return description; }
  int getOrdinal() { return ordinal; }
  boolean isAutoIncrement() { return autoIncrement; }
  boolean isGenerated() { return generated; }
  boolean isOwnedByDb() { return ownedByDb; }
  boolean isReadOnly() { return readOnly; }
  boolean isKey() { return key; }
  boolean isHidden() { return hidden; }

  String getAttribute(String name) {
    return getProperty(name);
  }

  void setAttribute(String name, String value) {
    setProperty(name, value);
  }

  void setPrecision(int precision) { this.precision = precision; }
  void setScale(int scale) { this.scale = scale; }
  void setNullable(boolean nullable) { this.nullable = nullable; }
  void setDescription(String description) { this.description = description; }
  void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }
  void setGenerated(boolean generated) { this.generated = generated; }
  void setOwnedByDb(boolean ownedByDb) { this.ownedByDb = ownedByDb; }
  void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  void setHidden(boolean hidden) { this.hidden = hidden; }
}
