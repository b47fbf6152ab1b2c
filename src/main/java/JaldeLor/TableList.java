package JaldeLor;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The tables and views a listing found.
 */
class TableList {
  private Vector<TableInfo> tables = new Vector<TableInfo>();

  void add(TableInfo table) {
    tables.add(table);
  }

  int size() {
    return tables.size();
  }

  TableInfo getTable(int i) {
    return tables.get(i);
  }

  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(tables, mode, pattern, attribute);
  }

  /**
   * Orders by catalog, schema and table name, ignoring case.
   */
  void sort() {
    Collections.sort(tables, new Comparator<TableInfo>() {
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
