package JaldeLor;

import java.util.Iterator;
import java.util.Vector;

/**
 * The parameter values of a statement, found by name ignoring case and the leading @.
 */
class ParameterSet implements Iterable<Parameter> {
  private Vector<Parameter> items = new Vector<Parameter>();

  void add(Parameter p) {
    items.add(p);
  }

  Parameter get(String name) {
    String key = name.startsWith("@") ? name.substring(1) : name;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getName().substring(1).equalsIgnoreCase(key))
        return items.get(i);
    }
    return null;
  }

  int size() {
    return items.size();
  }

  public Iterator<Parameter> iterator() {
    return items.iterator();
  }
}
