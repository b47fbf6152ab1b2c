package JaldeLor;

import java.util.Vector;

/**
 * The index columns a listing found.
 */
class IndexList {
  private Vector<IndexInfo> indexes = new Vector<IndexInfo>();

  void add(IndexInfo index) {
    indexes.add(index);
  }

  int size() {
    return indexes.size();
  }

  IndexInfo getIndex(int i) {
    return indexes.get(i);
  }

  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(indexes, mode, pattern, attribute);
  }
}
