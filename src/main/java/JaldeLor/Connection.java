package JaldeLor;

/**
 * The driver's own connection as the metadata layer sees it: a source of column definitions.
 */
interface Connection {
  PropertyType[] getColumns(String catalog, String schema, String table) throws Exception;
}
