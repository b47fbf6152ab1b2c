package JaldeLor;

import java.util.Hashtable;

/**
 * HTTP header names and values; names are matched without regard to case.
 */
class HeaderMap extends Hashtable<String, Object> {
  @Override
  public synchronized Object put(String name, Object value) {
    return super.put(name.toLowerCase(), value);
  }

  @Override
  public synchronized Object get(Object name) {
    return super.get(((String)name).toLowerCase());
  }
}
