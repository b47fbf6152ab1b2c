package JaldeLor;

/**
 * An argument of a function or the right side of a comparison.
 */
interface Argument {
  ValueNode getValue();
}
