package JaldeLor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * AutoCache: with AutoCache=true, the result of a SELECT on a collection is also written through
 * CsvFileWriter to the file the CacheConnection names, and the run is recorded in the
 * connection's ReplicationContext for sys_syncstatus.
 */
class AutoCache {

  /**
   * Writes the result of a SELECT to the cache file when AutoCache is on. The rows are read to the
   * end to be written, so the caller goes on with the returned result, which holds the same rows;
   * with AutoCache off, or no CacheConnection, the given result is returned untouched. A failed
   * write is recorded in the run's status and does not fail the query.
   */
  static QueryResult write(CosmosConnection conn, Query query, QueryResult result) throws Exception {
    String cacheConnection = conn.getProperty("CacheConnection");
    if (!conn.getBooleanProperty("AutoCache", false) || StringUtils.isBlank(cacheConnection))
      return result;

    PropertyType[] columns = result.getColumns();
    ExpressionList<Column> header = new ExpressionList<Column>();
    HashMap names = new HashMap();
    for (int i = 0; i < columns.length; i++) {
      header.add(new Column(columns[i].getColumnName()));
      names.put(columns[i].getColumnName(), Integer.valueOf(i));
    }
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    while (result.next()) {
      Vector values = new Vector();
      for (int i = 0; i < columns.length; i++)
        values.add(result.getValue(i, columns[i].getDataType()));
      rows.add(new ResponseDocument(names, values));
    }
    result.close();

    String tableName = query.getSelect().getTableName();
    DbConnection target = new DbConnection(cacheConnection);
    String fileName = target.getSetting("filename");
    if (StringUtils.isBlank(fileName))
      fileName = target.getSetting("_connection");
    long start = System.currentTimeMillis();
    ReplicationContext.Run run = conn.getReplicationContext().add(query.getSql(), tableName, fileName, cacheConnection);
    run.lastRunTime = new ValueObject(start);

    CsvFileWriter writer = new CsvFileWriter(target, null);
    try {
      writer.open();
      writer.executeRows(new Request(Query.forTable(new Table(tableName, header)), null), null, 0);
      Request insert = new Request(Query.forRows(tableName, rows), null);
      writer.execute(insert);
      writer.executeRows(insert, new DocumentRowSet(tableName, rows), rows.size());
      writer.close();
      run.lastModTime = new ValueObject(new File(fileName).lastModified());
      run.affectedRows = rows.size();
      run.status = "SUCCESS";
    }
    catch (Exception ex) {
      writer.closeQuietly();
      run.status = "FAILED: " + ex.getMessage();
    }
    run.info = "Completed in " + (System.currentTimeMillis() - start) + " ms";
    return new DefaultQueryResult(rows, null, conn, columns);
  }
}
