package JaldeLor;

/**
 * Gives a column the type name of its data source: the TypeName attribute set when the column was
 * defined (such as "string" or the JSON type of a document field). Null when it has none.
 */
class TypeNameResolver {
  String getTypeName(PropertyType pt) {
    return pt.getAttribute("TypeName");
  }
}
