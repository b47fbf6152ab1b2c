/*
 * Declares a next-row check, value and string reads through a ResultSetReader, and stream opening.
 */
package JaldeLor;

interface RowSource {
  boolean hasNext();
  
  Object getValue(ResultSetReader reader, int column) throws Exception;
  
  String getString(ResultSetReader reader) throws Exception;
  
  PropertyType openStream() throws Exception;
}
