package JaldeLor;

/**
 * The index columns a listing found.
 */
class IndexList extends RecordList<IndexInfo> {
  IndexInfo getIndex(int i) {
    return get(i);
  }
}
