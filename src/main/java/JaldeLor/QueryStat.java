package JaldeLor;

/**
 * One statement run on a connection, as listed by sys_querystats.
 */
class QueryStat {
  public String id;
  public String connectionId;
  public String sql;
  public boolean running;
  public ValueObject startTime;
  public long affectedRows = -1;
}
