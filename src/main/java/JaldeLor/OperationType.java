package JaldeLor;

/**
 * The kind of statement a parsed query holds.
 */
enum OperationType {
  SELECT, INSERT, UPDATE, DELETE, UPSERT
}
