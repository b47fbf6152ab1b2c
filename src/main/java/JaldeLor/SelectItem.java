package JaldeLor;

/**
 * A select item given as text with its alias.
 */
class SelectItem {
  private String text;
  private String alias;

  SelectItem(String text, String alias) {
    this.text = text;
    this.alias = alias;
  }

  String getText() {
    return text;
  }

  String getAlias() {
    return alias;
  }
}
