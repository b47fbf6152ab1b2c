package JaldeLor;

/**
 * The columns of a table read together with their key flags.
 */
class KeyedColumns extends MetadataProvider {
  KeyedColumns(PropertyType[] cols) {
    super(cols);
  }

  boolean isKeyColumn(int i) {
    return getColumn(i).isKey();
  }
}
