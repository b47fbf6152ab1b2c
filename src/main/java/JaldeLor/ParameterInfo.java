/*
 * Describes one stored procedure parameter for a metadata listing. The catalog, schema, procedure,
 * column and description are stored as string properties of the record, and the getters read them
 * back by key. Direction, type, size, nullability, requirement and position are plain fields fixed
 * at construction.
 */
package JaldeLor;

/**
 * A parameter of a stored procedure; further attributes (IsArray, ...) are properties of the
 * record.
 */
class ParameterInfo extends ConfigRecord {
  private int direction;
  private int dataType;
  private int length;
  private int precision;
  private int scale;
  private boolean nullable;
  private boolean required;
  private int ordinal;

  /**
   * direction is a java.sql.DatabaseMetaData procedureColumn* code; dataType a java.sql.Types code.
   */
  ParameterInfo(String catalog, String schema, String procedure, String column, int direction, int dataType, int length, int precision, int scale,
      boolean nullable, boolean required, int ordinal, String description) {
    super(column, schema);
    // The names are set as properties so the getters read what was stored here, not what the super
    // constructor was given.
    setProperty("CatalogName", catalog);
    setProperty("SchemaName", schema);
    setProperty("ProcedureName", procedure);
    setProperty("ColumnName", column);
    setProperty("Description", description);
    this.direction = direction;
    this.dataType = dataType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.required = required;
    this.ordinal = ordinal;
  }

  String getCatalogName() { return getProperty("CatalogName"); }
  String getSchemaName() { return getProperty("SchemaName"); }
  String getProcedureName() { return getProperty("ProcedureName"); }
  String getColumnName() { return getProperty("ColumnName"); }
  String getDescription() { return getProperty("Description"); }
  /**
   * A DatabaseMetaData code; for example procedureColumnIn is 1 and procedureColumnOut is 4.
   */
  int getDirection() { return direction; }
  int getDataType() { return dataType; }
  String getDataTypeName() { return TypeNames.getName(dataType); }
  int getLength() { return length; }
  int getPrecision() { return precision; }
  int getScale() { return scale; }
  boolean isNullable() { return nullable; }
  boolean isRequired() { return required; }
  int getOrdinal() { return ordinal; }

  /**
   * Reads from the record's properties; the constructor does not store the numeric or flag fields
   * there.
   */
  String getAttribute(String name) {
    return getProperty(name);
  }
}
