package JaldeLor;

/**
 * The kind of value a ValueNode carries; UNKNOWN when the value is known only at run time.
 */
enum ValueType {
  NULL, STRING, NUMBER, BOOLEAN, PARAMETER, UNKNOWN
}
