package JaldeLor;

/**
 * Makes the empty rows that metadata providers fill by column name.
 */
class RowFactory {
  static ResponseDocument newRow() {
    return new ResponseDocument();
  }
}
