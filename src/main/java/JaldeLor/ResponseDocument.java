package JaldeLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One row of named values: a map from column name to position, and the values in that order.
 * Request parameters travel in the same form. Names are looked up exactly first, then ignoring
 * case.
 */
class ResponseDocument {
  protected HashMap columns;
  protected Vector values;

  ResponseDocument() {
    this(new HashMap(), new Vector());
  }

  ResponseDocument(HashMap columns, Vector values) {
    this.columns = columns;
    this.values = values;
  }

  private int indexOf(String name) {
    Object index = columns.get(name);
    if (index == null && name != null) {
      for (Object key : columns.keySet()) {
        if (name.equalsIgnoreCase((String)key)) {
          index = columns.get(key);
          break;
        }
      }
    }
    return index == null ? -1 : ((Integer)index).intValue();
  }

  Object getValue(String name) {
    int index = indexOf(name);
    return (index < 0 || index >= values.size()) ? null : values.get(index);
  }

  String get(String name) {
    Object value = getValue(name);
    return value == null ? null : value.toString();
  }

  void set(String name, Object value) {
    int index = indexOf(name);
    if (index < 0) {
      index = columns.size();
      columns.put(name, Integer.valueOf(index));
    }
    while (values.size() <= index)
      values.add(null);
    values.set(index, value);
  }

  /**
   * Column names in position order.
   */
  List<String> getNames() {
    String[] names = new String[columns.size()];
    for (Object entry : columns.entrySet()) {
      Map.Entry e = (Map.Entry)entry;
      int index = ((Integer)e.getValue()).intValue();
      if (index < names.length && names[index] == null)
        names[index] = (String)e.getKey();
    }
    List<String> result = new ArrayList<String>();
    for (String name : names)
      if (name != null)
        result.add(name);
    return result;
  }

  HashMap getColumnMap() {
    return columns;
  }

  Vector getValues() {
    return values;
  }
}
