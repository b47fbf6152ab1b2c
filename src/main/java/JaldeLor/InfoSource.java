package JaldeLor;

/**
 * An object whose properties MetadataBuilder.toXml writes out as Info name/value pairs.
 */
interface InfoSource {
  /**
   * Property names in the order they are written.
   */
  Iterable<String> getNames();

  String getValue(String name);
}
