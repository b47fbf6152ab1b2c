package JaldeLor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gathers the output of a request handler: the rows it flushes, in order, and attributes such as
 * the affected-row count. It also tells the request pipeline in which form to hand response
 * items over.
 */
class ResponseWriter {
  private Vector<ResponseDocument> rows = new Vector<ResponseDocument>();
  private Hashtable<String, String> attributes = new Hashtable<String, String>();
  private HashMap columns;
  private ResponseDocument pending;
  private FormatMode format = FormatMode.JSON_STREAM_FLATTEN;
  private String contentType;
  private boolean completed;

  void setContentType(String contentType) {
    this.contentType = contentType;
  }

  void setFormat(FormatMode format) {
    this.format = format;
  }

  FormatMode getFormat() {
    return format;
  }

  void setAttribute(String name, String value) {
    attributes.put(name, value);
  }

  String getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * The column layout of the next row; writeValues completes it.
   */
  void writeColumns(HashMap columns) {
    this.columns = columns;
  }

  void writeValues(Vector values) {
    pending = new ResponseDocument(new HashMap(columns), new Vector(values));
  }

  /**
   * The row being written, started from a copy of the given document when none is.
   */
  ResponseDocument getPending(ResponseDocument start) {
    if (pending == null && start != null)
      pending = new ResponseDocument(new HashMap(start.getColumnMap()), new Vector(start.getValues()));
    return pending;
  }

  /**
   * Ends the row being written, if any.
   */
  void flush() {
    if (pending != null)
      rows.add(pending);
    pending = null;
  }

  void setCompleted(boolean completed) {
    this.completed = completed;
  }

  Vector<ResponseDocument> getRows() {
    return rows;
  }
}
