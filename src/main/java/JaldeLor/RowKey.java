package JaldeLor;

/**
 * Names a row (by key, empty for none) and holds its data.
 */
class RowKey {
  final String key;
  final RowData data;

  RowKey(String key, RowData data) {
    this.key = key;
    this.data = data;
  }
}
