package JaldeLor;

import java.util.Vector;

/**
 * Counts the statements run on every connection of this driver, in the order they started.
 */
class QueryStatRegistry {
  private static Vector<QueryStat> stats = new Vector<QueryStat>();
  private static long lastId;

  static synchronized QueryStat start(String connectionId, String sql) {
    QueryStat stat = new QueryStat();
    stat.id = String.valueOf(++lastId);
    stat.connectionId = connectionId;
    stat.sql = sql;
    stat.running = true;
    stat.startTime = new ValueObject(System.currentTimeMillis());
    stats.add(stat);
    return stat;
  }

  /**
   * affectedRows is -1 for a query.
   */
  static synchronized void finish(QueryStat stat, long affectedRows) {
    stat.running = false;
    stat.affectedRows = affectedRows;
  }

  /**
   * The statements of one connection and with one id; a null argument matches any.
   */
  static synchronized QueryStat[] getStats(String connectionId, String id) {
    Vector<QueryStat> result = new Vector<QueryStat>();
    for (QueryStat stat : stats) {
      if ((connectionId == null || connectionId.equals(stat.connectionId)) && (id == null || id.equals(stat.id)))
        result.add(stat);
    }
    return result.toArray(new QueryStat[result.size()]);
  }
}
