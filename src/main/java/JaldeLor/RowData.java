package JaldeLor;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of a row and the map from lower-case column name to position that reads them.
 */
class RowData {
  final boolean readOnly;
  final HashMap columnIndex;
  final Vector values;
  final Object source;

  RowData(boolean readOnly, HashMap columnIndex, Vector values, Object source) {
    this.readOnly = readOnly;
    this.columnIndex = columnIndex;
    this.values = values;
    this.source = source;
  }
}
