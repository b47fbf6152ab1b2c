package JaldeLor;

/**
 * The name of a table a statement reads or writes.
 */
class ColumnRef {
  private String name;

  ColumnRef(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }
}
