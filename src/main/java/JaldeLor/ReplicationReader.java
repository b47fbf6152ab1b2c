package JaldeLor;

/**
 * Reads the AutoCache runs of a connection's replication context one by one, skipping those a
 * ReplicationFilter does not match.
 */
class ReplicationReader {
  private ReplicationContext.Run[] runs;
  private ReplicationFilter filter;
  private int position = -1;

  private ReplicationReader(ReplicationContext.Run[] runs) {
    this.runs = runs;
  }

  /**
   * A reader over the runs recorded so far.
   */
  static ReplicationReader open(CosmosConnection conn, ReplicationContext context) {
    return new ReplicationReader(context.getRuns());
  }

  /**
   * With a filter, only runs whose query it matches are read; null reads all.
   */
  void setFilter(ReplicationFilter filter) {
    this.filter = filter;
  }

  boolean next() {
    while (++position < runs.length) {
      if (filter == null || filter.matches(runs[position].query))
        return true;
    }
    return false;
  }

  String getReplicateId() {
    return runs[position].replicateId;
  }

  String getQuery() {
    return runs[position].query;
  }

  String getSource() {
    return runs[position].source;
  }

  String getDestination() {
    return runs[position].destination;
  }

  String getOther() {
    return runs[position].other;
  }

  ValueObject getLastModTime() {
    return runs[position].lastModTime;
  }

  ValueObject getLastRunTime() {
    return runs[position].lastRunTime;
  }

  long getAffectedRows() {
    return runs[position].affectedRows;
  }

  String getInfo() {
    return runs[position].info;
  }

  String getStatus() {
    return runs[position].status;
  }
}
