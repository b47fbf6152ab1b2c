package JaldeLor;

/**
 * Something that names a value in a result.
 */
interface ResultValue {
  String getName();
}
