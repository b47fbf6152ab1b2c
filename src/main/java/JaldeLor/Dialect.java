package JaldeLor;

/**
 * A SQL dialect a data source speaks, known by its name.
 */
class Dialect {
  private String name;

  Dialect(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }
}
