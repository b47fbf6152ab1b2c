package JaldeLor;

/**
 * A reference to a value by the alias it was given.
 */
class AliasValue extends Expression {
  AliasValue(String name) {
    super(name);
  }
}
