package JaldeLor;

import java.util.Collections;
import java.util.Comparator;

/**
 * The tables and views a listing found.
 */
class TableList extends RecordList<TableInfo> {
  TableInfo getTable(int i) {
    return get(i);
  }

  /**
   * Orders by catalog, schema and table name, ignoring case.
   */
  void sort() {
    Collections.sort(this, new Comparator<TableInfo>() {
      public int compare(TableInfo a, TableInfo b) {
        int c = compareText(a.getCatalogName(), b.getCatalogName());
        if (c == 0)
          c = compareText(a.getSchemaName(), b.getSchemaName());
        return c != 0 ? c : compareText(a.getTableName(), b.getTableName());
      }
    });
  }

  private static int compareText(String a, String b) {
    return StringUtils.nullToEmpty(a).compareToIgnoreCase(StringUtils.nullToEmpty(b));
  }
}
