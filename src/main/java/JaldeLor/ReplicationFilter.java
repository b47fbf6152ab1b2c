package JaldeLor;

/**
 * Picks the sync status entries of one query: those whose query text is the same, or whose query
 * reads the same table.
 */
class ReplicationFilter {
  private String sql;
  private String tableName;

  ReplicationFilter(String sql, String tableName) {
    this.sql = sql;
    this.tableName = tableName;
  }

  boolean matches(String query) {
    if (query == null)
      return false;
    if (sql != null && sql.trim().equalsIgnoreCase(query.trim()))
      return true;
    if (tableName == null)
      return false;
    try {
      Query q = Query.parse(query);
      String other = (q.getStatement() == null) ? null : q.getStatement().getTableName();
      return tableName.equalsIgnoreCase(other);
    }
    catch (SqlException ex) {
      return false;
    }
  }
}
