package JaldeLor;

/**
 * The driver's settings, each with the kind of value it holds: a flag, a text, a comma-separated
 * list or a number. Their values come from the settings resource read by ConfigManager.
 */
enum ConfigKey {
  ExpandCatalogSchemas('B'),
  SortTables('B'),
  CustomizedTableTypes('L'),
  IdentifierOpenQuote('S'),
  IdentifierCloseQuote('S'),
  StringFunctions('S'),
  NumericFunctions('S'),
  TimeDateFunctions('S'),
  ReplicationSkipTables('S'),
  ReplicationTimeCheckColumns('S'),
  IdentifierPattern('S'),
  SupportTransaction('B'),
  Dialect('S'),
  KeyProperties('S'),
  SupportsMultipleSchemas('B'),
  SupportsMultipleCatalogs('B'),
  PreferredCacheOptions('S'),
  EnableEFAdvancedQuery('B'),
  SupportedFeatures('L'),
  CustomizedSysCatalogs('L'),
  CustomizedSysTables('L'),
  CustomizedSysViews('L'),
  CustomizedSysTableColumns('L'),
  CustomizedSysViewColumns('L');

  private final char kind;

  ConfigKey(char kind) {
    this.kind = kind;
  }

  /**
   * The typed value of a setting's text: Boolean, String, String[] (comma-separated, trimmed) or
   * Integer.
   */
  Object parse(String text) {
    switch (kind) {
      case 'B': return Boolean.valueOf(StringUtils.toBoolean(text, false));
      case 'I': return Integer.valueOf(StringUtils.toInt(text, 0));
      case 'L': return parseList(text);
      default: return text;
    }
  }

  static String[] parseList(String text) {
    String[] items = StringUtils.split(text, ',');
    for (int i = 0; i < items.length; i++)
      items[i] = items[i].trim();
    return items;
  }
}
