package JaldeLor;

/**
 * The * of a select list or of COUNT(*).
 */
class AllColumns extends PropertyRef {
  AllColumns() {
    super("*", null);
  }
}
