package JaldeLor;

import java.util.Hashtable;

/**
 * Values a connection keeps between its statements, such as the session token of the last
 * request under session consistency.
 */
class SessionStore {
  private Hashtable<String, Object> values = new Hashtable<String, Object>();

  synchronized Object get(String name) {
    return values.get(name);
  }

  synchronized void put(String name, Object value) {
    values.put(name, value);
  }

  /**
   * Clears every resettable value.
   */
  synchronized void reset() throws Exception {
    for (Object value : values.values())
      if (value instanceof Resettable)
        ((Resettable)value).reset();
  }
}
