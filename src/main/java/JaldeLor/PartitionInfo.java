package JaldeLor;

/**
 * The partition key of a collection: its path (such as /city or /address/city) and the column
 * that path names among the flattened columns (city, address.city).
 */
class PartitionInfo {
  private String path;

  PartitionInfo(String path) {
    this.path = path;
  }

  String getColumnName() {
    return path.substring(1).replace('/', Strings.pathSeparator);
  }

  /**
   * The partition key value a statement gives: its column (null when the table does not list it)
   * and the value as text.
   */
  static class PartitionKeyValue {
    private PropertyType column;
    private String value;

    PartitionKeyValue(PropertyType column, String value) {
      this.column = column;
      this.value = value;
    }

    PropertyType getColumn() {
      return column;
    }

    String getValue() {
      return value;
    }
  }
}
