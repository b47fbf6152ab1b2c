package JaldeLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds column definitions from their text form, and reads the PseudoColumns setting.
 */
class ColumnFactory {
  /**
   * length, precision and scale are numbers as text (empty or null: unknown); typeName is one of
   * the names TypeNames.getType knows and is kept as the TypeName attribute. nullable is "true"
   * when the column may hold nulls.
   */
  static PropertyType create(String catalog, String schema, String table, String column, String length, int ordinal, String typeName,
      boolean isKey, boolean isReadOnly, String nullable, String description, String defaultValue, String label,
      boolean isAutoIncrement, String precision, boolean isHidden) {
    return create(catalog, schema, table, column, length, ordinal, typeName, isKey, isReadOnly, nullable, description, defaultValue, label,
        isAutoIncrement, precision, isHidden, false, null, null);
  }

  /**
   * extended holds further attributes, such as IsPseudoColumn.
   */
  static PropertyType create(String catalog, String schema, String table, String column, String length, int ordinal, String typeName,
      boolean isKey, boolean isReadOnly, String nullable, String description, String defaultValue, String label,
      boolean isAutoIncrement, String precision, boolean isHidden, boolean isGenerated, String scale, Hashtable extended) {
    PropertyType pt = new PropertyType(catalog, schema, table, column, TypeNames.getType(typeName), StringUtils.toInt(length, -1), ordinal, isKey);
    pt.setAttribute("TypeName", typeName);
    pt.setReadOnly(isReadOnly);
    pt.setNullable(StringUtils.toBoolean(nullable, false));
    pt.setDescription(description);
    if (!StringUtils.isNullOrEmpty(defaultValue))
      pt.setAttribute("DefaultValue", defaultValue);
    if (!StringUtils.isNullOrEmpty(label))
      pt.setAttribute("Label", label);
    pt.setAutoIncrement(isAutoIncrement);
    pt.setPrecision(StringUtils.toInt(precision, -1));
    pt.setHidden(isHidden);
    pt.setGenerated(isGenerated);
    pt.setScale(StringUtils.toInt(scale, -1));
    if (extended != null) {
      Enumeration keys = extended.keys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        pt.setAttribute(key, String.valueOf(extended.get(key)));
      }
    }
    return pt;
  }

  /**
   * The PseudoColumns setting lists table=column pairs separated by commas; * as the table stands
   * for every table, and * as the column for every pseudo column. Gives the columns named for the
   * table.
   */
  static List parsePseudoColumns(String setting, String table) {
    List<String> result = new ArrayList<String>();
    for (String entry : StringUtils.tokenize(StringUtils.nullToEmpty(setting), ",")) {
      int eq = entry.indexOf('=');
      if (eq < 0)
        continue;
      String t = entry.substring(0, eq).trim();
      if (t.equals("*") || t.equalsIgnoreCase(table))
        result.add(entry.substring(eq + 1).trim());
    }
    return result;
  }

  static boolean containsColumn(List columns, String column) {
    for (Object c : columns) {
      if (c.equals("*") || ((String)c).equalsIgnoreCase(column))
        return true;
    }
    return false;
  }
}
