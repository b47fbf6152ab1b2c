package JaldeLor;

import java.util.Hashtable;

/**
 * Names and formats shared by the query builder and the providers.
 */
class Strings {
  /**
   * The character that separates the parts of a flattened column name; the connection sets it from
   * SeparatorCharacter.
   */
  static char pathSeparator = '.';

  private static Hashtable functionCategories;

  /**
   * Names compare without regard to case.
   */
  static boolean matches(String a, String b) {
    return a != null && a.equalsIgnoreCase(b);
  }

  /**
   * Writes a flattened path with the given separator in place of pathSeparator.
   */
  static String normalizePath(String path, String separator) {
    return path.replace(String.valueOf(pathSeparator), separator);
  }

  /**
   * Turns a .NET style date format (yyyy-MM-ddTHH:mm:ss.fff zzz) into a java.text one.
   */
  static String getDateFormat(String format) {
    if (StringUtils.isEmpty(format))
      format = "yyyy-MM-ddTHH:mm:ss.fff zzz";
    return format.replace("T", "'T'").replace("fff", "SSS").replace("zzz", "XXX");
  }

  /**
   * The Cosmos DB built-in functions and aggregates the query builder pushes down, by lower-case
   * name.
   */
  static synchronized Hashtable getFunctionCategories() {
    if (functionCategories == null) {
      functionCategories = new Hashtable();
      for (String name : new String[] {"concat", "contains", "endswith", "index_of", "left", "length", "lower", "ltrim", "replace", "replicate", "reverse", "right", "rtrim", "startswith", "substring", "trim", "upper"})
        functionCategories.put(name, "string");
      for (String name : new String[] {"abs", "acos", "asin", "atan", "ceiling", "cos", "cot", "degrees", "exp", "floor", "log", "log10", "power", "radians", "round", "sign", "sin", "sqrt", "square", "tan", "trunc"})
        functionCategories.put(name, "mathematical");
      for (String name : new String[] {"avg", "count", "max", "min", "sum"})
        functionCategories.put(name, "aggregate");
    }
    return functionCategories;
  }
}
