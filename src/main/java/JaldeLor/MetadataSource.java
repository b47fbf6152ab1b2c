package JaldeLor;

/**
 * Something that answers queries from metadata: it knows the columns of its tables and runs a
 * SELECT on them.
 */
interface MetadataSource {
  PropertyType[] getColumns(String catalog, String schema, String table) throws Exception;

  QueryResult executeQuery(Request request, ParameterSet params, int limit) throws Exception;
}
