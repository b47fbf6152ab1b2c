package JaldeLor;

/**
 * What a column listing should hold: key flags, pseudo columns, the API call column, and whether
 * cached definitions are read again.
 */
class ColumnRequest {
  public boolean includeKeys;
  public boolean refresh;
  public boolean includePseudoColumns;
  public boolean showApiCallColumn;
}
