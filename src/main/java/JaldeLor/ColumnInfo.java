/*
 * Holds the description of one result column in private fields that only the constructor fills, so
 * an instance never changes once built; the name and the java.sql.Types code are the values
 * callers read back.
 */
package JaldeLor;

/**
 * Describes one column of a result: where it comes from, its name and label, its java.sql.Types
 * code, sizes and flags.
 */
class ColumnInfo {
  private int ordinal;
  private String catalog;
  private String schema;
  private String table;
  private String baseName;
  private String name;
  private String label;
  private int dataType;
  private int length;
  private int precision;
  private int scale;
  private int displaySize;
  private boolean key;
  private boolean autoIncrement;
  private boolean hidden;
  private boolean nullable;
  private boolean readOnly;
  private boolean generated;
  private boolean caseSensitive;
  private String description;
  private String typeName;
  private String defaultValue;

  /**
   * Stores each of the twenty-two arguments exactly as passed, with no checks or defaults; getName
   * and getDataType are the only members of this class that return any of these fields.
   */
  ColumnInfo(int ordinal, String catalog, String schema, String table, String baseName, String name,
      String label, int dataType, int length, int precision, int scale, int displaySize, boolean key,
      boolean autoIncrement, boolean hidden, boolean nullable, boolean readOnly, boolean generated,
      boolean caseSensitive, String description, String typeName, String defaultValue) {
    this.ordinal = ordinal;
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.baseName = baseName;
    this.name = name;
    this.label = label;
    this.dataType = dataType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.displaySize = displaySize;
    this.key = key;
    this.autoIncrement = autoIncrement;
    this.hidden = hidden;
    this.nullable = nullable;
    this.readOnly = readOnly;
    this.generated = generated;
    this.caseSensitive = caseSensitive;
    this.description = description;
    this.typeName = typeName;
    this.defaultValue = defaultValue;
  }

  String getName() {
    return name;
  }

  int getDataType() {
    return dataType;
  }
}
