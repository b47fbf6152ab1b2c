package JaldeLor;

import java.util.Vector;

/**
 * The records a listing found (tables, indexes, procedures, parameters), narrowed by LIKE filters.
 */
class RecordList<T extends ConfigRecord> extends Vector<T> {
  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(this, mode, pattern, attribute);
  }
}
