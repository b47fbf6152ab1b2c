package JaldeLor;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row kept as its column map and values, as read from a response page or built by a provider.
 */
class RowEntry extends ResponseDocument {
  RowEntry(HashMap columns, Vector values) {
    super(columns, values);
  }

  /**
   * Takes the row data of a key; with shared set, the column map is the one given, not a copy.
   */
  RowEntry(RowKey key, boolean shared) {
    super(shared ? key.data.columnIndex : new HashMap(key.data.columnIndex), key.data.values);
  }

  HashMap getColumns() {
    return columns;
  }
}
