package JaldeLor;

/**
 * Name and java.sql.Types code of one column a MetadataBuilder reads.
 */
class ColumnMetadata {
  private String name;
  private int sqlType;

  public ColumnMetadata(String name, int sqlType) {
    this.name = name;
    this.sqlType = sqlType;
  }

  public String getName() {
    return name;
  }

  public int getSqlType() {
    return sqlType;
  }
}
