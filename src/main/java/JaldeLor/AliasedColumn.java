package JaldeLor;

/**
 * A column given by a source text and the alias it is known by.
 */
class AliasedColumn extends PropertyRef {
  private String source;

  AliasedColumn(String source, String alias) {
    super(alias, null);
    this.source = source;
    this.alias = alias;
  }

  String getSource() {
    return source;
  }
}
