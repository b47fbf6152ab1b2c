package JaldeLor;

/**
 * A catalog as listed by a data source; further attributes are properties of the record.
 */
class CatalogInfo extends ConfigRecord {
  CatalogInfo(String name) {
    super(name, null);
    setProperty("CatalogName", name);
  }

  String getAttribute(String name) {
    return getProperty(name);
  }
}
