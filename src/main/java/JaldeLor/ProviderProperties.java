package JaldeLor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A table of connection properties, one row (ResponseDocument) per property, with the columns of
 * COLUMN_NAMES: the sys_connection_props columns, then PropertyName, the name a connection string
 * uses. It is built from a flat list of eleven entries a property, in the order of COLUMN_NAMES;
 * or, in a subclass, from getPropertyDefinitions(), twelve entries a property: name, display name,
 * type, default, allowed values, description, required, category, a flag, sensitive, password,
 * attributes. There the display name becomes Name, and a sensitive or password property is
 * IsSensitive.
 */
class ProviderProperties {
  static final String[] COLUMN_NAMES = new String[] {"Name", "ShortDescription", "Type", "Values", "Default", "Category", "Required", "Value", "IsSessionProperty", "IsSensitive", "PropertyName"};

  /**
   * For each column of COLUMN_NAMES, the field of a twelve-entry definition that fills it; -1
   * leaves Value empty and IsSessionProperty false, -2 marks IsSensitive (sensitive or password).
   */
  private static final int[] DEFINITION_FIELDS = new int[] {1, 5, 2, 4, 3, 7, 6, -1, -1, -2, 0};

  private String[] entries;
  private List<ResponseDocument> rows;

  ProviderProperties(String[] entries) {
    this.entries = entries;
  }

  protected ProviderProperties() {
  }

  /**
   * The twelve-entry definitions of a subclass; none here.
   */
  protected String[] getPropertyDefinitions() {
    return null;
  }

  /**
   * Whether the defaults of this table apply to connections of the protocol (such as "jdbc").
   */
  protected boolean isSupportedProtocol(String protocol) {
    return true;
  }

  private List<ResponseDocument> rows() {
    if (rows == null) {
      rows = new ArrayList<ResponseDocument>();
      if (entries != null) {
        if (entries.length % COLUMN_NAMES.length != 0)
          throw new IllegalStateException("The property list must hold " + COLUMN_NAMES.length + " entries a property.");
        for (int p = 0; p < entries.length; p += COLUMN_NAMES.length) {
          String[] values = new String[COLUMN_NAMES.length];
          System.arraycopy(entries, p, values, 0, values.length);
          addRow(values, COLUMN_NAMES);
        }
      }
      else {
        String[] d = getPropertyDefinitions();
        if (d.length % 12 != 0)
          throw new IllegalStateException("The property definitions must hold 12 entries a property.");
        for (int p = 0; p < d.length; p += 12) {
          ResponseDocument row = RowFactory.newRow();
          for (int c = 0; c < COLUMN_NAMES.length; c++) {
            int f = DEFINITION_FIELDS[c];
            String value;
            if (f >= 0)
              value = d[p + f];
            else if (f == -2)
              value = String.valueOf(StringUtils.toBoolean(d[p + 9], false) || StringUtils.toBoolean(d[p + 10], false));
            else
              value = COLUMN_NAMES[c].equals("Value") ? "" : "false";
            row.set(COLUMN_NAMES[c], value);
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  int size() {
    return rows().size();
  }

  ResponseDocument getRow(int i) {
    return rows().get(i);
  }

  List<ResponseDocument> getRows() {
    return rows();
  }

  /**
   * Adds a row whose values are paired with the names by position.
   */
  void addRow(String[] values, String[] names) {
    if (values.length != names.length)
      throw new IllegalArgumentException(values.length + " values for " + names.length + " columns.");
    ResponseDocument row = RowFactory.newRow();
    for (int i = 0; i < names.length; i++)
      row.set(names[i], values[i]);
    rows().add(row);
  }

  /**
   * Gives every row every column of COLUMN_NAMES, and writes the flags Required,
   * IsSessionProperty and IsSensitive as "true" or "false", whatever case they were given in.
   */
  void normalize() {
    for (ResponseDocument row : rows()) {
      for (String name : COLUMN_NAMES) {
        String value = row.get(name);
        if (name.equals("Required") || name.equals("IsSessionProperty") || name.equals("IsSensitive"))
          row.set(name, String.valueOf(StringUtils.toBoolean(value, false)));
        else if (value == null)
          row.set(name, null);
      }
    }
  }

  /**
   * The row of the property with that connection-string name, ignoring case; null when none.
   */
  ResponseDocument find(String name) {
    for (ResponseDocument row : rows()) {
      if (StringUtils.equalsIgnoreCase(name, row.get("PropertyName")))
        return row;
    }
    return null;
  }

  /**
   * The given settings under the names of this table (names it does not know stay as given), over
   * the table's non-empty defaults when it serves the protocol. The defaults are the Properties'
   * defaults, so keySet() holds only the settings given.
   */
  Properties resolve(String protocol, Properties given) {
    Properties defaults = new Properties();
    if (isSupportedProtocol(protocol)) {
      for (ResponseDocument row : rows()) {
        if (!StringUtils.isNullOrEmpty(row.get("Default")))
          defaults.setProperty(row.get("PropertyName"), row.get("Default"));
      }
    }
    Properties result = new Properties(defaults);
    for (String name : given.stringPropertyNames()) {
      ResponseDocument row = find(name);
      result.setProperty(row == null ? name : row.get("PropertyName"), given.getProperty(name));
    }
    return result;
  }
}
