package JaldeLor;

import java.util.Hashtable;

/**
 * Finds the columns a statement reads: the columns of its table are taken from the given tables
 * (by lower-case name) or else read from the connection and added there, and every column the
 * select list names must be one of them.
 */
class ColumnSourceBuilder {
  private Connection conn;

  ColumnSourceBuilder(Connection conn) {
    this.conn = conn;
  }

  void resolve(Query query, Hashtable tables) throws Exception {
    TableSource select = query.getSelect();
    if (select == null || select.getEntity() == null)
      return;
    EntitySet entity = select.getEntity();
    String key = entity.getTableName().toLowerCase();
    MetadataProvider columns = (MetadataProvider)tables.get(key);
    if (columns == null) {
      columns = new MetadataProvider(conn.getColumns(entity.getCatalogName(), entity.getSchemaName(), entity.getTableName()));
      tables.put(key, columns);
    }
    for (Expression e : select.getColumns()) {
      if (e instanceof PropertyRef && !(e instanceof AllColumns) && columns.indexOf(e.getColumnName(), null) < 0)
        throw new SqlException("", Messages.format("The column [{0}] does not exist in the table [{1}].", new Object[]{e.getColumnName(), entity.getTableName()}));
    }
  }
}
