package JaldeLor;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A named record of text properties; names are matched without regard to case. The metadata
 * records (columns, tables, indexes, ...) keep their fields here, so a filter can read any of
 * them by name.
 */
class ConfigRecord {
  /**
   * The filter mode of applyFilter: the attribute must match a LIKE pattern (% any run, _ one
   * character, backslash escapes), ignoring case.
   */
  static final int LIKE = 5;

  private String name;
  private String schema;
  private Hashtable<String, String> properties = new Hashtable<String, String>();

  ConfigRecord(String name, String schema) {
    this.name = name;
    this.schema = schema;
  }

  String getName() {
    return name;
  }

  String getSchema() {
    return schema;
  }

  String getProperty(String key) {
    return key == null ? null : properties.get(key.toLowerCase());
  }

  /**
   * A null value removes the property.
   */
  void setProperty(String key, String value) {
    if (value == null)
      properties.remove(key.toLowerCase());
    else
      properties.put(key.toLowerCase(), value);
  }

  /**
   * Keeps the records whose attribute matches the pattern; a record without the attribute is
   * dropped.
   */
  static void applyFilter(List<? extends ConfigRecord> records, int mode, String pattern, String attribute) {
    if (mode != LIKE)
      throw new IllegalArgumentException("Unknown filter mode " + mode);
    String regex = StringUtils.likeToRegex(pattern);
    Vector<ConfigRecord> drop = new Vector<ConfigRecord>();
    for (ConfigRecord r : records) {
      String value = r.getProperty(attribute);
      if (value == null || !LikeMatcher.matches(value, regex))
        drop.add(r);
    }
    records.removeAll(drop);
  }
}
