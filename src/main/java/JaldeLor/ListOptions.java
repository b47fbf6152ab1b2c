package JaldeLor;

/**
 * How a table listing is made: one entry per catalog and schema, views included, sorted.
 */
class ListOptions {
  public boolean expandCatalogSchemas;
  public boolean includeViews;
  public boolean sortTables;
}
