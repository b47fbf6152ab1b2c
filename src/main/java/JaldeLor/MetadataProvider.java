package JaldeLor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The columns of one table, in order, looked up by position or by name (ignoring case).
 */
class MetadataProvider {
  protected Vector<PropertyType> columns = new Vector<PropertyType>();

  MetadataProvider() {
  }

  MetadataProvider(PropertyType[] cols) {
    if (cols != null)
      for (PropertyType pt : cols)
        columns.add(pt);
  }

  PropertyType[] getColumns() {
    return columns.toArray(new PropertyType[columns.size()]);
  }

  int size() {
    return columns.size();
  }

  PropertyType getColumn(int i) {
    return columns.get(i);
  }

  String getColumnName(int i) {
    return columns.get(i).getColumnName();
  }

  /**
   * A null table matches a column of any table.
   */
  int indexOf(String name, String table) {
    for (int i = 0; i < columns.size(); i++) {
      PropertyType pt = columns.get(i);
      if (StringUtils.equalsIgnoreCase(name, pt.getColumnName()) && (table == null || StringUtils.equalsIgnoreCase(table, pt.getTableName())))
        return i;
    }
    return -1;
  }

  void addColumn(PropertyType pt) {
    columns.add(pt);
  }

  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(columns, mode, pattern, attribute);
  }

  PropertyType getPropertyType(String name) throws FunctionException {
    int i = indexOf(name, null);
    if (i < 0)
      throw new FunctionException("GetPropertyType", Messages.format("The column [{0}] does not exist.", new Object[]{name}));
    return columns.get(i);
  }

  /**
   * The column of that name, or null.
   */
  ConfigRecord getRecord(String name) {
    int i = indexOf(name, null);
    return i < 0 ? null : columns.get(i);
  }

  List<ConfigRecord> getRecords() {
    return new ArrayList<ConfigRecord>(columns);
  }

  /**
   * The table of the first column, or null when there is none.
   */
  String getName() {
    return columns.isEmpty() ? null : columns.get(0).getTableName();
  }
}
