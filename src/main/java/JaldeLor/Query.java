package JaldeLor;

import java.util.List;

/**
 * A SQL statement as parsed, or a table or rows handed to a data exporter.
 */
class Query {
  private String sql;
  private QueryStatement statement;
  private Table table;
  private List rows;
  private String tableName;

  private Query(String sql, QueryStatement statement) {
    this.sql = sql;
    this.statement = statement;
    if (statement != null)
      this.tableName = statement.getTableName();
  }

  /** Parses one statement; a syntax error is a SqlException with SqlError.SYNTAX_ERROR. */
  static Query parse(String sql) throws SqlException {
    return new Query(sql, new QueryParser(sql).parse());
  }

  /** A query that hands a table's layout to an exporter. */
  static Query forTable(Table t) {
    Query q = new Query(null, null);
    q.table = t;
    return q;
  }

  /** A query that hands rows of the named table to an exporter. */
  static Query forRows(String tableName, List rows) {
    Query q = new Query(null, null);
    q.tableName = tableName;
    q.rows = rows;
    return q;
  }

  String getSql() {
    return sql;
  }

  OperationType getOperation() {
    return (statement == null) ? null : statement.getOperationType();
  }

  QueryStatement getStatement() {
    return statement;
  }

  /** The statement when it is a SELECT, also one with no FROM; null otherwise. */
  TableSource getSelect() {
    return (getOperation() == OperationType.SELECT) ? statement : null;
  }

  Table getTable() {
    return table;
  }

  List getRows() {
    return rows;
  }

  ReplicationFilter getReplicationFilter() {
    return new ReplicationFilter(sql, tableName);
  }
}
