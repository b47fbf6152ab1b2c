package JaldeLor;

/**
 * A value kept in a SessionStore that can be cleared back to its empty state.
 */
interface Resettable {
  void reset() throws Exception;
}
