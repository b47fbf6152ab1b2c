/*
 * Maps names to stored query results in a Hashtable; put replaces any result already kept under
 * that name.
 */
package JaldeLor;

import java.util.Hashtable;

/**
 * Results a connection keeps by name for later reading.
 */
class ResultStore {
  private Hashtable<String, QueryResult> results = new Hashtable<String, QueryResult>();

  void put(String name, QueryResult result) {
    results.put(name, result);
  }

  QueryResult get(String name) throws SqlException {
    QueryResult result = results.get(name);
    // A missing name becomes a SqlException, so get never returns null.
    if (result == null)
      throw new SqlException("GetResult", Messages.format("No result named [{0}] is stored.", new Object[]{name}));
    return result;
  }
}
