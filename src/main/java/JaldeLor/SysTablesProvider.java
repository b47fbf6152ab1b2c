/*
 * Serves a fixed set of virtual metadata tables named sys_* (catalogs, schemas, tables, views,
 * columns, procedures, keys, connection properties, SQL capabilities, query statistics, sync
 * status, identity results, indexes, options and driver information). Each query enters through
 * executeQuery, which first binds the SELECT to the column definitions that getColumns returns. It
 * then reads catalog, schema, table and column values from the WHERE clause into instance fields
 * and dispatches on the table name to a build method. That method pulls data from the
 * CosmosConnection and turns it into ResponseDocument rows. Column definitions are built lazily
 * into static caches under one lock and extended by custom column mappings read once from
 * ConfigManager.current. Wildcard filter values are kept raw in fields and applied with LIKE after
 * fetching, while exact values are passed down to the connection's lookup calls.
 */
package JaldeLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SysTablesProvider extends MetadataBase implements MetadataSource {

  /**
   * Single monitor guarding every static cache below and the lazily loaded custom mappings, so
   * concurrent first queries on different instances build each column list only once.
   */
  private static Object cacheLock = new Object();

  /**
   * Column definitions for each sys_* table, shared by all instances and built on first use by the
   * matching get...Table method. Once set, a cache is never rebuilt, so configuration read during
   * the build stays fixed for the life of the class.
   */
  private static List<PropertyType> catalogsCache;
  private static List<PropertyType> schemasCache;
  private static List<PropertyType> tablesViewsCache;
  private static List<PropertyType> tablesCache;
  private static List<PropertyType> viewsCache;
  private static List<PropertyType> tableColumnsCache;
  private static List<PropertyType> viewColumnsCache;
  private static List<PropertyType> proceduresCache;
  private static List<PropertyType> procedureParametersCache;
  private static List<PropertyType> keyColumnsCache;
  private static List<PropertyType> foreignKeysCache;
  private static List<PropertyType> connectionPropertiesCache;
  private static List<PropertyType> sqlInfoCache;
  private static List<PropertyType> queryStatsCache;
  private static List<PropertyType> syncStatusCache;
  private static List<PropertyType> identityCache;
  private static List<PropertyType> indexesCache;
  private static List<PropertyType> optionsCache;
  private static List<PropertyType> informationCache;

  /**
   * Maps lowercased sys_tablesviews column names to their positions, for example "catalogname" to
   * 0 and "isupdateable" to 5, with custom mappings from 6 on. It is built only inside
   * getTablesViewsTable, so buildTablesViewsRows depends on getColumns having been called for
   * sys_tablesviews first, which executeQuery does.
   */
  private static HashMap tableColumnIndex;

  /**
   * Configured extra columns per table kind: each entry adds a column named targetName whose value
   * is the source object's attribute named sourceName. They are loaded once by the load... methods
   * and stay empty lists, not null, when nothing is configured.
   */
  private static List<ColumnMapping> customTableColumns;
  private static List<ColumnMapping> customViewColumns;
  private static List<ColumnMapping> customTables;
  private static List<ColumnMapping> customViews;
  private static List<ColumnMapping> customTablesViews;
  private static List<ColumnMapping> customCatalogs;

  /**
   * Row-selection modes passed to buildColumnRows, buildKeyColumnRows and buildForeignKeyRows.
   * buildColumnRows compares with >= MODE_FULL, so MODE_KEYS (3) also takes the keyed-columns
   * path.
   */
  private static final int MODE_PLAIN = 1;
  private static final int MODE_FULL = 2;
  private static final int MODE_KEYS = 3;
  private static final int MODE_IMPORTED_KEYS = 4;
  private static final int MODE_EXPORTED_KEYS = 5;
  private static final int MODE_FOREIGN_KEY_EXPORT = 6;

  private static String foreignKeyNameFormat = "FK_{0}_{1}_REF_{2}_{3}";
  /**
   * Raw filter values from the current query, set by executeQuery before any build method runs and
   * read by those methods to apply LIKE filters after fetching. Because they are instance fields,
   * one instance running two queries at once would share them.
   */
  private String schemaFilter;
  private String tableFilter;
  private String columnFilter;
  private String procedureFilter;
  /**
   * Set only when the given connection is a CosmosConnection; every build method reads the data
   * source through this field.
   */
  private CosmosConnection dataSource;
  /**
   * Type-name resolver captured in the constructor; buildColumnRows falls back to TypeNames when
   * it is null or yields an empty name.
   */
  private TypeNameResolver columnTypeNames;

  /**
   * A connection that is not a CosmosConnection, or null as used by readCustomColumnMappings,
   * leaves dataSource and columnTypeNames null.
   */
  public SysTablesProvider(Connection conn) {
    super(conn, null);
    if (conn instanceof CosmosConnection) {
      dataSource = (CosmosConnection)conn;
      columnTypeNames = dataSource.getTypeNameResolver();
    }
  }

  /**
   * Replaces only dataSource; columnTypeNames keeps the resolver taken from the constructor's
   * connection.
   */
  @Override
  public void setConnection(Connection conn) {
    if (conn instanceof CosmosConnection) {
      dataSource = (CosmosConnection)conn;
    }
  }

  @Override
  public ResultReader createResultReader(Request request) throws Exception {
    return new DefaultResultReader(request);
  }

  @Override
  public Connection getConnection() {
    return dataSource;
  }

  @Override
  public ConnectionContext getContext() {
    return dataSource.getConnectionContext();
  }

  /**
   * Returns the column definitions of a sys_* table by matching its name case-insensitively, and
   * ignores catalog and schema. Both sys_connection_props and sys_connection_properties map to one
   * definition. Any other name raises a SqlException naming the table. Each branch may build and
   * cache the definitions on first use.
   */
  @Override
  public PropertyType[] getColumns(String catalog, String schema, String table) throws Exception {
    MetadataProvider colInfo;

    if (StringUtils.equalsIgnoreCase("sys_catalogs", table)) {
      colInfo = getCatalogsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_schemas", table)) {
      colInfo = getSchemasTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_tables", table)) {
      colInfo = getTablesTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_views", table)) {
      colInfo = getViewsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_tablesviews", table)) {
      colInfo = getTablesViewsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_tablecolumns", table)) {
      colInfo = getTableColumnsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_viewcolumns", table)) {
      colInfo = getViewColumnsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_procedures", table)) {
      colInfo = getProceduresTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_procedureparameters", table)) {
      colInfo = getProcedureParametersTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_keycolumns", table)) {
      colInfo = getKeyColumnsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_foreignkeys", table)) {
      colInfo = getForeignKeysTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_connection_props", table) || StringUtils.equalsIgnoreCase("sys_connection_properties", table)) {
      colInfo = getConnectionPropertiesTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_sqlinfo", table)) {
      colInfo = getSqlInfoTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_querystats", table)) {
      colInfo = getQueryStatsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_syncstatus", table)) {
      colInfo = getSyncStatusTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_identity", table)) {
      colInfo = getIdentityTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_indexes", table)) {
      colInfo = getIndexesTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_options", table)) {
      colInfo = getOptionsTable();
    }
    else if (StringUtils.equalsIgnoreCase("sys_information", table)) {
      colInfo = getInformationTable();
    }
    else {
      throw new SqlException("", Messages.format("The table [{0}] does not exist.", new Object[]{table}));
    }

    // The provider wraps a fresh array copy of the cached list, so callers cannot alter the shared
    // cache through it.
    return colInfo.getColumns();
  }

  /**
   * Runs a SELECT against one sys_* table. It binds the query to the table's columns, returns an
   * empty result when only the schema is wanted, reads filter values from the WHERE clause, then
   * builds rows for the named table. An unknown table name yields no rows rather than an error
   * here, although getColumns has already thrown for it when the entity carried a table name.
   */
  @Override
  public QueryResult executeQuery(Request request, ParameterSet params, int limit) throws Exception {
    Query query = request.getQuery();
    // Only SELECT is accepted; any other statement fails with status 400 before any metadata is
    // touched.
    if (query.getSelect() == null) throw ErrorBuilder.create(400, Messages.format("Only SELECT queries can be executed on metadata tables."));

    TableSource table = query.getSelect();
    EntitySet entity = table.getEntity();
    Hashtable tables = new Hashtable();

    // Binding happens only when the entity names a table. The tables map is keyed by the
    // lowercased query table name, so the resolver can look up columns whatever case the query
    // used.
    if (entity != null && !StringUtils.isNullOrEmpty(entity.getTableName())) {
      PropertyType[] columns = getColumns(entity.getCatalogName(), entity.getSchemaName(), entity.getTableName());
      if (!StringUtils.isNullOrEmpty(table.getTableName()))
        tables.put(table.getTableName().toLowerCase(), new MetadataProvider(columns));

      ColumnSourceBuilder resolver = new ColumnSourceBuilder(dataSource);
      resolver.resolve(query, tables);
      TableSourceBinding binding = new TableSourceBinding(dataSource, resolver, entity.getCatalogName(), entity.getSchemaName(), entity.getTableName(), tables);
      table.setBinding(binding);
    }

    // Schema-only requests still return the bound table source, so callers get column metadata
    // with no rows.
    if (QueryLimits.isSchemaOnly(limit)) {
      return new DefaultQueryResult(new ArrayList(), table, dataSource, null);
    }

    // Start filter values
    String schema = null;
    String tableName = null;
    String column = null;
    int options = 0;
    String name = null;
    // IsPseudoColumn and CatalogName are always read as exact values, while the three values below
    // are first read raw with wildcards kept so the build methods can apply LIKE filters after
    // fetching.
    boolean isPseudoColumn = StringUtils.toBoolean(getFilterValue(table, "IsPseudoColumn", params), false);
    String catalog = getFilterValue(table, "CatalogName", params);
    schemaFilter = getFilterValueWithAlias(table, "SchemaName", params, true);
    tableFilter = getFilterValueWithAlias(table, "TableName", params, true);
    columnFilter = getFilterValueWithAlias(table, "ColumnName", params, true);

    // Check if only certain rows should be returned
    StringBuilder adjFilter = new StringBuilder();
    // Three cases per value: with no raw filter, the plain filter value is used; with wildcards,
    // null is sent to the source so it returns everything and LIKE narrows it later; without
    // wildcards, the value that hasWildcards wrote into adjFilter is sent as an exact match.
    if (schemaFilter == null)
      schema = getFilterValue(table, "SchemaName", params);
    else if (StringUtils.hasWildcards(schemaFilter, adjFilter))
      schema = null;
    else
      schema = adjFilter.toString();

    if (tableFilter == null)
      tableName = getFilterValue(table, "TableName", params);
    else if (StringUtils.hasWildcards(tableFilter, adjFilter))
      tableName = null;
    else
      tableName = adjFilter.toString();

    if (columnFilter == null)
      column = getFilterValue(table, "ColumnName", params);
    else if (StringUtils.hasWildcards(columnFilter, adjFilter))
      column = null;
    else
      column = adjFilter.toString();

    // The filter's constant value decides whether any rows are built: with no filter, rows are
    // built; with a filter whose value is null or equal to false, nothing is queried and the
    // result is empty.
    ValueNode value = (table.getFilter() == null) ? null : table.getFilter().getValue();
    List<ResponseDocument> rows = null;

    if (table.getFilter() == null || (value != null && !value.equals(false))) {
      if (StringUtils.equalsIgnoreCase("sys_catalogs", table.getTableName())) {
        rows = buildCatalogRows(customCatalogs);
      }
      else if (StringUtils.equalsIgnoreCase("sys_schemas", table.getTableName())) {
        rows = buildSchemaRows(catalog);
      }
      else if (StringUtils.equalsIgnoreCase("sys_tables", table.getTableName())) {
        rows = buildTableRows(catalog, schema, tableName, getParameterValues(table, "TableType", params), customTables);
      }
      else if (StringUtils.equalsIgnoreCase("sys_views", table.getTableName())) {
        rows = buildViewRows(catalog, schema, tableName, customViews);
      }
      else if (StringUtils.equalsIgnoreCase("sys_tablesviews", table.getTableName())) {
        rows = buildTablesViewsRows(catalog, schema, tableName);
      }
      else if (StringUtils.equalsIgnoreCase("sys_tablecolumns", table.getTableName())) {
        // IsKey = true in the WHERE clause switches to MODE_KEYS, so only key columns are listed
        // and each row reports IsKey true.
        boolean isKeyRequest = StringUtils.toBoolean(getFilterValue(table, "IsKey", params), false);
        int pMode = (isKeyRequest) ? MODE_KEYS : MODE_PLAIN;
        rows = buildColumnRows(catalog, schema, tableName, column, pMode, isPseudoColumn, customTableColumns);
      }
      else if (StringUtils.equalsIgnoreCase("sys_viewcolumns", table.getTableName())) {
        boolean isKeyRequest = StringUtils.toBoolean(getFilterValue(table, "IsKey", params), false);
        int pMode = isKeyRequest ? MODE_KEYS : MODE_PLAIN;
        rows = buildColumnRows(catalog, schema, tableName, column, pMode, isPseudoColumn, customViewColumns);
      }
      else if (StringUtils.equalsIgnoreCase("sys_indexes", table.getTableName())) {
          rows = buildIndexRows(catalog, schema, tableName);
      }
      else if (StringUtils.equalsIgnoreCase("sys_procedures", table.getTableName())) {
        // Procedure tables re-read catalog, schema and the name filter as exact values. The
        // procedure name is stored in procedureFilter so that, when it has wildcards, null goes to
        // the source and LIKE is applied in buildProcedureRows.
        catalog = getFilterValue(table, "CatalogName", params);
        schema = getFilterValue(table, "SchemaName", params);
        name = getFilterValue(table, "ProcedureName", params);
        String type = getFilterValue(table, "ProcedureType", params);
        procedureFilter = name;

        // When the name has no wildcards, adjFilter holds the exact name passed to the source.
        rows = buildProcedureRows(catalog, schema, StringUtils.hasWildcards(procedureFilter, adjFilter) ? null : adjFilter.toString(), type);
      }
      else if (StringUtils.equalsIgnoreCase("sys_procedureparameters", table.getTableName())) {
        catalog = getFilterValue(table, "CatalogName", params);
        schema = getFilterValue(table, "SchemaName", params);
        name = getFilterValue(table, "ProcedureName", params);
        column = getFilterValue(table, "ColumnName", params);
        procedureFilter = name;

        rows = buildProcedureParameterRows(catalog, schema, StringUtils.hasWildcards(procedureFilter, adjFilter) ? null : adjFilter.toString(), column);
      }
      else if (StringUtils.equalsIgnoreCase("sys_keycolumns", table.getTableName())) {
        // Mode selection for sys_keycolumns: IsForeignKey takes priority and gives foreign keys
        // only; otherwise IsKey gives primary keys only; with neither, MODE_FULL returns primary
        // key rows followed by foreign key rows.
        boolean isForeignKey = StringUtils.toBoolean(getFilterValue(table, "IsForeignKey", params), false);

        int pMode = MODE_FULL;
        if (isForeignKey) {
          pMode = MODE_IMPORTED_KEYS;
        }
        else if (StringUtils.toBoolean(getFilterValue(table, "IsKey", params), false)) {
          pMode = MODE_KEYS;
        }
        rows = buildKeyColumnRows(catalog, schema, tableName, column, pMode, isPseudoColumn, null);
      }
      else if (StringUtils.equalsIgnoreCase("sys_foreignkeys", table.getTableName())) {
          // The default MODE_EXPORTED_KEYS leads buildForeignKeyRows to ask for type 1 and label
          // rows FOREIGNKEY_TYPE_IMPORT; only ForeignKeyType = FOREIGNKEY_TYPE_EXPORT switches to
          // type 2 with the EXPORT label.
          options = MODE_EXPORTED_KEYS;
        if (StringUtils.equalsIgnoreCase("FOREIGNKEY_TYPE_EXPORT", getFilterValue(table, "ForeignKeyType", params))) {
          options = MODE_FOREIGN_KEY_EXPORT;
        }

        rows = buildForeignKeyRows(catalog, schema, tableName, column, options, isPseudoColumn, null);
      }
      else if (StringUtils.equalsIgnoreCase("sys_connection_props", table.getTableName()) || StringUtils.equalsIgnoreCase("sys_connection_properties", table.getTableName())) {
        // Connection properties start from the driver's property list; each listed property that
        // the connection persisted gets its current value filled in.
        ProviderProperties properties = DriverMetadata.getConnectionProperties();

        List persist = dataSource.getPersistedProperties();
        for (int i = 0; i < properties.size(); i++) {
          String key = StringUtils.nullToEmpty(properties.getRow(i).get("PropertyName"));

          // These three names never get their values copied into the result, whatever the
          // connection holds.
          if (key.equalsIgnoreCase("RTK") || key.equalsIgnoreCase("OAuthClientId") || key.equalsIgnoreCase("OAuthClientSecret")) {
            // Skip these, their values are not shown to end users.
            continue;
          }

          // List.contains uses exact equals, so a persisted name only matches a property whose
          // PropertyName has the same case.
          if (persist.contains(key)) {
            properties.getRow(i).set("Value", dataSource.getProperty(key));
          }
        }

        // Persisted names starting with _persist_ become extra session-property rows. The name is
        // lowercased first, so prefix and exclusion checks ignore case and the lowercased name is
        // used for both the value lookup and the row.
        for (int i=0; i<persist.size(); i++) {
          String key = ((String)persist.get(i)).toLowerCase();

          // Session entries whose names contain the excluded credential fragments are left out
          // entirely rather than listed without a value.
          if (key.startsWith("_persist_") && !key.contains("rtk") && !key.contains("oauthclientid") && !key.contains("oauthclientsecret")) {
            List<String> row = new ArrayList<String>();
            row.add(key);
            row.add("This is a session property, used to save information about this connection.");
            row.add("String");
            row.add("");
            row.add("");
            row.add("Session");
            row.add("false");
            row.add(dataSource.getProperty(key));
            row.add("True");
            row.add("True");
            row.add(key);

            // The eleven values are paired position by position with
            // ProviderProperties.COLUMN_NAMES, so their order must follow that list.
            properties.addRow(row.toArray(new String[row.size()]), ProviderProperties.COLUMN_NAMES);
          }
        }
        // Normalizing runs after both the filled-in rows and the added session rows are in place,
        // so it covers every row returned.
        properties.normalize();
        rows = properties.getRows();
      }
      else if (StringUtils.equalsIgnoreCase("sys_sqlinfo", table.getTableName())) {
        rows = getFilteredInfoRows(table.getFilter(), dataSource);
      }
      else if (StringUtils.equalsIgnoreCase("sys_querystats", table.getTableName())) {
        String id = getFilterValue(table, "Id", params);
        String connId = getFilterValue(table, "ConnectionId", params);
        rows = buildQueryStatsRows(connId, id);
      }
      else if (StringUtils.equalsIgnoreCase("sys_syncstatus", table.getTableName())) {
        String filter = getFilterValue(table, "Query", params);
        rows = buildSyncStatusRows(filter);
      }
      else if (StringUtils.equalsIgnoreCase("sys_identity", table.getTableName())) {
        rows = buildIdentityRows();
      }
      else if (StringUtils.equalsIgnoreCase("sys_options", table.getTableName())) {
        rows = getFilteredProperties(table.getFilter());
      }
      else if (StringUtils.equalsIgnoreCase("sys_information", table.getTableName())) {
        rows = buildSysInformationRows();
      }
    }

    // Branches that produced nothing, or were skipped by the filter check, still return an empty
    // list rather than null.
    if (rows == null) rows = new ArrayList();

    return new DefaultQueryResult(rows, table, dataSource, null);
  }

  /**
   * Lists catalogs from the connection, adding one value per custom catalog mapping taken from the
   * catalog's attribute of that source name. A failed lookup is rethrown as SqlException with the
   * cause attached; a null array gives no rows.
   */
  private List<ResponseDocument> buildCatalogRows(List<ColumnMapping> customSysCatalogs) throws SqlException {
    CatalogInfo[] catalogs = null;

    try {
      catalogs = dataSource.getCatalogs();
    }
    catch (Exception ex) {
      throw new SqlException("GetSchemas", StringUtils.getMessage(ex), ex);
    }

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    if (catalogs == null) return rows;

    for (CatalogInfo catalog : catalogs) {
      ResponseDocument row = RowFactory.newRow();

      row.set("CatalogName", catalog.getName());
      // customCatalogs is filled by getCatalogsTable, which getColumns runs first in executeQuery,
      // so the extra values line up with the cached column list.
      if (customSysCatalogs != null) {
        for (ColumnMapping cm : customSysCatalogs) {
          row.set(cm.targetName, catalog.getAttribute(cm.sourceName));
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Lists schemas for the given catalog, or for a null catalog when no CatalogName filter was
   * given. Lookup failures become SqlException, and a null result gives an empty list.
   */
  private List<ResponseDocument> buildSchemaRows(String catalog) throws SqlException {
    SchemaInfo[] schemas = null;

    try {
      schemas = dataSource.getSchemas(catalog);
    }
    catch (Exception ex) {
      throw new SqlException("GetCatalogs", StringUtils.getMessage(ex), ex);
    }

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();

    if (schemas == null) return rows;

    for (SchemaInfo schema : schemas) {
      ResponseDocument row = RowFactory.newRow();

      row.set("CatalogName",schema.getCatalogName());
      row.set("SchemaName",schema.getSchemaName());
      rows.add(row);
    }
    return rows;
  }

  /**
   * Lists tables (views excluded) and applies wildcard schema and table filters locally. The two
   * options flags come from different settings objects: expandCatalogSchemas from the connection,
   * sortTables from ConfigManager.current, both defaulting to true.
   */
  private List<ResponseDocument> buildTableRows(String catalog, String schema, String table, String[] tableTypes, List<ColumnMapping> custom) throws SqlException {
    TableList tables = null;
    ListOptions options = new ListOptions();
    options.expandCatalogSchemas = dataSource.getBoolean(ConfigKey.ExpandCatalogSchemas, true);
    options.includeViews = false;
    options.sortTables = ConfigManager.current.getBoolean(ConfigKey.SortTables, true);

    try {
      // Any configured CustomizedTableTypes list routes the lookup through getTablesOfCustomTypes;
      // the requested types from TableType in the WHERE clause are passed either way, null when
      // none were given.
      if (ConfigManager.current.getStrings(ConfigKey.CustomizedTableTypes, null) != null)
        tables = dataSource.getTablesOfCustomTypes(catalog, schema, table, tableTypes, options);
      else
        tables = dataSource.getTables(catalog, schema, table, tableTypes, options);
    }
    catch (Exception ex) {
      throw new SqlException("", StringUtils.getMessage(ex), ex);
    }

    // LIKE filters run only when the raw value has wildcards; exact values were already passed to
    // the source, so filtering again is not needed.
    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      tables.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(tableFilter, null) && tableFilter != null)
      tables.applyFilter(ConfigRecord.LIKE, tableFilter, "TableName");

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i = 0; i < tables.size(); i++) {
      ResponseDocument row = RowFactory.newRow();
      TableInfo ti = tables.getTable(i);

      row.set("CatalogName", ti.getCatalogName());
      row.set("SchemaName", ti.getSchemaName());
      row.set("TableName", ti.getTableName());
      row.set("TableType", ti.getTableType());
      row.set("Description", ti.getDescription());
      if (custom != null) {
        for (ColumnMapping cm : custom) {
          row.set(cm.targetName, ti.getAttribute(cm.sourceName));
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Reports per-row outcomes of the connection's last batch: Id, batch id, operation name and, for
   * failures, a message. Results come from memory when the batch kept them, otherwise from the
   * stored LastResultInfo result. With no last batch, the list is empty.
   */
  private List<ResponseDocument> buildIdentityRows() throws Exception {
    BatchInfo batch = dataSource.getLastBatch();
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    String idColumn;

    if (batch != null) {
      // The identity column is the first key column of the batch's entity, or empty when none is
      // found or the lookup fails.
      idColumn = getPrimaryKeyColumn(batch.getEntity(), dataSource);

      List response = batch.getResults();
      String batchName = batch.getBatchId();
      Query query = batch.getQuery();
      String operation = "UNKNOWN";
      // Operations other than the four listed, or a missing query, are reported as UNKNOWN.
      if (query != null) {
        if (query.getOperation() == OperationType.INSERT)
          operation = "INSERTED";
        else if (query.getOperation() == OperationType.UPDATE)
          operation = "UPDATED";
        else if (query.getOperation() == OperationType.DELETE)
          operation = "DELETED";
        else if (query.getOperation() == OperationType.UPSERT)
          operation = "UPSERTED";
      }

      if (response != null) {
        // Results of the last batch are available
        for (int i = 0; i < response.size(); i++) {
          // In-memory path: the Id comes from the key column, or from a column literally named Id
          // when no key column is known.
          ResponseDocument doc = (ResponseDocument)response.get(i);
          ResponseDocument row = RowFactory.newRow();

          // Populate all required columns with info we have locally and from the row's batch info
          row.set("Id", doc.get(StringUtils.isNullOrEmpty(idColumn) ? "Id" : idColumn));
          row.set("Batch", batchName);
          row.set("Operation", operation);
          // Success parsing defaults to false, so a row with no Success value is treated as
          // failed. Example: ErrorStatusCode "404" with ErrorMessage "Not found" gives Message
          // "404:Not found"; a message without a status code gives "FAILED"; an empty message
          // leaves Message unset.
          if (!StringUtils.toBoolean(doc.get("Success"), false)) {
            String message = doc.get("ErrorMessage");
            String statusCode = doc.get("ErrorStatusCode");

            if (!StringUtils.isNullOrEmpty(message))
              row.set("Message", StringUtils.isNullOrEmpty(statusCode) ? "FAILED" : statusCode + ":" + message);
          }

          rows.add(row);
        }
      }
      else {
        // No results in memory, read the stored result info of the last batch
        ResultStore store = dataSource.getResultStore();
        // Stored path: the result of the last batch is read back through the connection's result
        // store.
        Object message = null, statusCode = null, success = null;
        QueryResult result;
        MetadataProvider md;

        // If the stored result or its columns cannot be read, an empty list is returned instead of
        // an error.
        try {
          result = store.get("LastResultInfo");
          md = new MetadataProvider(result.getColumns());
        }
        catch (Exception ex) {
          // No stored result info; return the rows collected so far.
          return rows;
        }

        try {
          int successIndex = md.indexOf("Success", null);
          int statusCodeIndex = md.indexOf("ErrorStatusCode", null);
          int messageIndex = md.indexOf("ErrorMessage", null);
          // The Id column is only looked up when a key column is known; with idIndex -1 the Id
          // value is left unset on every row.
          int idIndex = StringUtils.isNullOrEmpty(idColumn) ? -1 : md.indexOf(idColumn, null);

          while (result.next()) {
            ResponseDocument row = RowFactory.newRow();

            if (idIndex > -1)
              row.set("Id", (String)result.getValue(idIndex, Types.VARCHAR));
            // Populate all required columns with info we have locally and from the row's batch info

            row.set("Batch", batchName);
            row.set("Operation", operation);
            success = (Boolean)result.getValue(successIndex, Types.BOOLEAN);
            // Same message rule as the in-memory path; the success value is read as BOOLEAN and
            // unboxed, so it must be non-null.
            if (!(Boolean)success) {
              message = (String)result.getValue(messageIndex, Types.VARCHAR);
              statusCode = (String)result.getValue(statusCodeIndex, Types.VARCHAR);

              if (!StringUtils.isNullOrEmpty((String)message))
                row.set("Message", StringUtils.isNullOrEmpty((String)statusCode) ? "FAILED" : statusCode + ":" + message);
            }

            rows.add(row);
          }
        }
        finally {
          // The stored result is closed even when reading fails, and errors from close itself are
          // ignored so they cannot hide the original exception.
          try {
            result.close();
          }
          catch (Exception ex) {
          }
        }
      }
    }
    return rows;
  }

  /**
   * Lists index columns and formats flags and numbers as strings. Type and Ordinal_Position are
   * declared as short columns but are sent as their string form.
   */
  private List<ResponseDocument> buildIndexRows(String catalog, String schema, String tableName) throws SqlException {
    IndexList indexes = dataSource.getIndexes(catalog, schema, tableName);

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      indexes.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(tableFilter, null) && tableFilter != null)
      indexes.applyFilter(ConfigRecord.LIKE, tableFilter, "TableName");

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i=0; i<indexes.size(); i++) {
      IndexInfo pi = indexes.getIndex(i);
      ResponseDocument row = RowFactory.newRow();

      row.set("CatalogName", pi.getCatalogName());
      row.set("SchemaName", pi.getSchemaName());
      row.set("TableName", pi.getTableName());
      row.set("IndexName", pi.getIndexName());
      row.set("ColumnName", pi.getColumnName());
      row.set("IsUnique", pi.isUnique() + "");
      row.set("IsPrimary", pi.isPrimary() + "");
      row.set("Type", pi.getType() + "");
      row.set("SortOrder", pi.getSortOrder());
      row.set("Ordinal_Position", pi.getOrdinalPosition() + "");
      rows.add(row);
    }
    return rows;
  }

  /**
   * Lists views with the same wildcard filtering as tables. IsUpdateable is computed with type
   * VIEW, so a view without an IsUpdateable attribute reports false.
   */
  private List<ResponseDocument> buildViewRows(String catalog, String schema, String view, List<ColumnMapping> customSysViews) throws SqlException {
    TableList views = dataSource.getViews(catalog, schema, view);

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      views.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(tableFilter, null) && tableFilter != null)
      views.applyFilter(ConfigRecord.LIKE, tableFilter, "TableName");

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i = 0; i < views.size(); i++) {
      ResponseDocument row = RowFactory.newRow();
      TableInfo ti = views.getTable(i);

      row.set("CatalogName", ti.getCatalogName());
      row.set("SchemaName", ti.getSchemaName());
      row.set("TableName", ti.getTableName());
      row.set("TableType", ti.getTableType());
      row.set("Description", ti.getDescription());
      row.set("IsUpdateable", isUpdateable(ti, "VIEW"));
      if (customSysViews != null) {
        for (ColumnMapping ccm : customSysViews) {
          row.set(ccm.targetName, ti.getAttribute(ccm.sourceName));
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Lists tables and views together as positional rows keyed by tableColumnIndex. Values are added
   * in the same order getTablesViewsTable declares its columns: six fixed ones, then each custom
   * table mapping, then each custom view mapping.
   */
  private List<ResponseDocument> buildTablesViewsRows(String catalog, String schema, String table) throws SqlException {
    TableList tables = dataSource.getTablesAndViews(catalog, schema, table, false);

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      tables.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(tableFilter, null) && tableFilter != null)
      tables.applyFilter(ConfigRecord.LIKE, tableFilter, "TableName");

    // Sorting here uses the connection's SortTables setting and happens after filtering, so only
    // surviving rows are sorted.
    if (dataSource.getBoolean(ConfigKey.SortTables, true))
      tables.sort();

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i = 0; i < tables.size(); i++) {
      // The vector is sized to the full column count, which includes every custom mapping from
      // both lists.
      Vector<Object> row = new Vector(tableColumnIndex.size());
      TableInfo ti = tables.getTable(i);

      row.add(ti.getCatalogName());
      row.add(ti.getSchemaName());
      row.add(ti.getTableName());
      row.add(ti.getTableType());
      row.add(ti.getDescription());
      row.add(isUpdateable(ti, null));

      // Each row fills only its own kind's custom columns and sets null in the other kind's, so
      // row length stays equal to the column count. Example: one table mapping and one view
      // mapping give a table row [six fixed, attr, null] and a view row [six fixed, null, attr].
      boolean isTable = StringUtils.equalsIgnoreCase("TABLE", ti.getTableType());
      if (customTables != null) {
        for (ColumnMapping cm : customTables) {
          if (isTable) row.add(ti.getAttribute(cm.sourceName));
          else row.add(null);
        }
      }
      if (customViews != null) {
        for (ColumnMapping cm : customViews) {
          if (isTable) row.add(null);
          else row.add(ti.getAttribute(cm.sourceName));
        }
      }
      rows.add(new RowEntry(new RowKey("", new RowData(false, tableColumnIndex, row, null)), true));
    }
    return rows;
  }


  /**
   * Lists columns of the matching tables, one row per column, after local wildcard filtering and
   * the pseudo-column, key and exact-column-name checks below. Source failures are logged at level
   * 1 and leave an empty provider, so errors produce no rows rather than an exception.
   */
  private List<ResponseDocument> buildColumnRows(String catalog, String schema, String table, String column, int options, boolean usePseudoColumn, List<ColumnMapping> custom) throws SqlException {
    MetadataProvider cols = new MetadataProvider();

    // MODE_FULL and MODE_KEYS load keyed columns, which the later KeyedColumns cast in MODE_KEYS
    // depends on; MODE_PLAIN asks for columns with keys and pseudo columns included and the cache
    // not refreshed.
    if (options >= MODE_FULL) {
      try {
        cols = dataSource.getKeyedColumns(catalog, schema, table);
      }
      catch (Exception ex) {
        dataSource.log(ExceptionMessages.getMessage(ex), 1);
      }
    }
    else {
      ColumnRequest request = new ColumnRequest();
      request.includeKeys = true;
      request.refresh = false;
      request.includePseudoColumns = true;

      if (dataSource.getBooleanProperty("ShowAPICallColumn", false))
        request.showApiCallColumn = true;

      try {
        PropertyType[] pt = dataSource.getColumns(catalog, schema, table, request);
        cols = new MetadataProvider(pt);
      }
      catch (Exception ex) {
        dataSource.log(ExceptionMessages.getMessage(ex), 1);
      }
    }

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      cols.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(tableFilter, null) && tableFilter != null)
      cols.applyFilter(ConfigRecord.LIKE, tableFilter, "TableName");
    if (StringUtils.hasWildcards(columnFilter, null) && columnFilter != null)
      cols.applyFilter(ConfigRecord.LIKE, columnFilter, "ColumnName");

    // Pseudo columns named for this table in the PseudoColumns connection property, used to decide
    // which pseudo columns appear when they were not asked for directly.
    List pseudoColumns = ColumnFactory.parsePseudoColumns(dataSource.getProperty("PseudoColumns"), table);

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i = 0; i < cols.size(); i++) {
      ResponseDocument row = RowFactory.newRow();
      PropertyType pt = cols.getColumn(i);

      // With IsPseudoColumn = true in the query, only pseudo columns are returned. Otherwise
      // regular columns are returned, plus pseudo columns only when PseudoColumns lists them.
      boolean isPseudoColumn = StringUtils.toBoolean(pt.getAttribute("IsPseudoColumn"), false);
      if (usePseudoColumn) {
        if (!isPseudoColumn) continue;
      }
      else {
        // Pseudo columns are only listed when named in PseudoColumns
        if (isPseudoColumn && !ColumnFactory.containsColumn(pseudoColumns, pt.getColumnName())) continue;
      }

      // The cast holds because MODE_KEYS always loaded cols through getKeyedColumns above.
      if (options == MODE_KEYS && !((KeyedColumns)cols).isKeyColumn(i)) continue;
      // An exact column name reaches here only when ColumnName had no wildcards; the comparison
      // ignores case.
      if (column != null && !StringUtils.equalsIgnoreCase(column, cols.getColumnName(i))) continue;

      row.set("CatalogName", pt.getCatalogName());
      row.set("SchemaName", pt.getSchemaName());
      row.set("TableName", pt.getTableName());
      row.set("ColumnName", pt.getColumnName());

      int dataType = pt.getDataType();
      row.set("DataType", dataType + "");

      // The connection's resolver gets the first chance to name the type; the generic name for the
      // numeric type code is used only when it gives nothing.
      String dtn = null;
      if (columnTypeNames != null)
        dtn = columnTypeNames.getTypeName(pt);
      if (StringUtils.isNullOrEmpty(dtn))
        dtn = TypeNames.getName(dataType);
      row.set("DataTypeName", dtn);


      // Length, scale and precision use -1 for unknown, and in that case the cell is left unset
      // instead of showing -1.
      if (pt.getLength() > -1)
        row.set("Length", pt.getLength() + "");

      if (pt.getScale() > -1)
        row.set("NumericScale", pt.getScale() + "");

      row.set("IsNullable", pt.isNullable() + "");
      row.set("Description", pt.getDescription());
      row.set("Ordinal", pt.getOrdinal() + "");
      row.set("IsAutoIncrement", pt.isAutoIncrement() + "");
      row.set("IsGeneratedColumn", pt.isGenerated() + "");
      row.set("IsOwnedByDb", pt.isOwnedByDb() + "");
      row.set("IsReadOnly", pt.isReadOnly() + "");
      row.set("IsKey", pt.isKey() + "");

      // PrimaryKeyName is copied only for key columns, so non-key rows never carry a leftover key
      // name.
      if (pt.isKey())
        row.set("PrimaryKeyName", pt.getAttribute("PrimaryKeyName"));

      row.set("IsArray", StringUtils.toBoolean(pt.getAttribute("IsArray"), false) ? "true" : "false");
      row.set("IsPseudoColumn", isPseudoColumn ? "true" : "false");

      if (pt.getPrecision() > -1)
        row.set("NumericPrecision", pt.getPrecision() + "");

      if (custom != null) {
        for (ColumnMapping ccm : custom) {
          row.set(ccm.targetName, pt.getAttribute(ccm.sourceName));
        }
      }

      row.set("IsHidden", pt.isHidden() + "");
      // Key mode overrides IsKey to true after the generic value was written, and marks the row as
      // not a foreign key.
      if (options == MODE_KEYS) {
        row.set("IsKey", "true");
        row.set("IsForeignKey", "false");
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Chooses which key rows sys_keycolumns returns: foreign keys for MODE_IMPORTED_KEYS, primary
   * keys for MODE_KEYS, and otherwise primary key rows followed by foreign key rows. Unlike
   * buildColumnRows, wildcard schema and table filters are not applied to these rows.
   */
  private List<ResponseDocument> buildKeyColumnRows(String catalog, String schema, String table, String column, int options, boolean usePseudoColumn, List<ColumnMapping> custom) throws Exception {
    if (options == MODE_IMPORTED_KEYS) {
      // MODE_EXPORTED_KEYS is not MODE_FOREIGN_KEY_EXPORT, so this yields rows labelled
      // FOREIGNKEY_TYPE_IMPORT.
      return buildForeignKeyRows(catalog, schema, table, column, MODE_EXPORTED_KEYS, usePseudoColumn, custom);
    }
    else if (options == MODE_KEYS) {
      return buildPrimaryKeyRows(catalog, schema, table);
    }
    else {
      List<ResponseDocument> rows = buildPrimaryKeyRows(catalog, schema, table);
      rows.addAll(buildForeignKeyRows(catalog, schema, table, column, MODE_EXPORTED_KEYS, usePseudoColumn, custom));
      return rows;
    }
  }

  /**
   * Keeps only columns whose isKey is true from the keyed-column set and converts them to rows
   * with IsKey true and IsForeignKey false.
   */
  private List<ResponseDocument> buildPrimaryKeyRows(String catalog, String schema, String table) throws SqlException {
    MetadataProvider cols = dataSource.getKeyedColumns(catalog, schema, table);
    MetadataProvider keysOnly = new MetadataProvider();
    for (PropertyType pt : cols.getColumns()) {
      if (pt.isKey())
        keysOnly.addColumn(pt);
    }
    return toPrimaryKeyRows(keysOnly.getColumns());
  }

  /**
   * Fetches foreign keys with type 2 for MODE_FOREIGN_KEY_EXPORT and type 1 for any other mode,
   * and labels the rows EXPORT or IMPORT to match. A failed fetch is logged and leaves the empty
   * array, giving no rows.
   */
  private List<ResponseDocument> buildForeignKeyRows(String catalog, String schema, String table, String column, int options, boolean usePseudoColumn, List<ColumnMapping> custom) throws SqlException {
    ResultColumn[] foreignKeys = new ResultColumn[0];

    if (options == MODE_FOREIGN_KEY_EXPORT) {
      try {
        foreignKeys = dataSource.getForeignKeys(catalog, schema, table, 2);
      }
      catch (Exception ex) {
        dataSource.log(ExceptionMessages.getMessage(ex), 1);
      }
      return toForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_EXPORT");
    }
    else {
      try {
        foreignKeys = dataSource.getForeignKeys(catalog, schema, table, 1);
      }
      catch (Exception ex) {
        dataSource.log(ExceptionMessages.getMessage(ex), 1);
      }
      return toForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_IMPORT");
    }
  }

  /**
   * Lists procedures by name filter, then applies wildcard schema and procedure filters and a
   * ProcedureType filter locally.
   */
  private List<ResponseDocument> buildProcedureRows(String catalog, String schema, String filter, String type) throws SqlException {
    ProcedureList procs = dataSource.getProcedures(catalog, schema, filter, false);

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
        procs.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
      if (StringUtils.hasWildcards(procedureFilter, null) && procedureFilter != null)
        procs.applyFilter(ConfigRecord.LIKE, procedureFilter, "ProcedureName");
      // The procedure type is matched with LIKE even when it has no wildcards, so a plain value
      // behaves as a case rule of the LIKE matcher rather than an exact source lookup.
      if (!StringUtils.isNullOrEmpty(type))
        procs.applyFilter(ConfigRecord.LIKE, type, "ProcedureType");

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i=0; i<procs.size(); i++) {
      ResponseDocument row = RowFactory.newRow();
      ProcedureInfo pi = procs.getProcedure(i);

      row.set("CatalogName", pi.getCatalogName());
      row.set("SchemaName", pi.getSchemaName());
      row.set("ProcedureName", pi.getProcedureName());
      row.set("Description", pi.getDescription());
      row.set("ProcedureType", pi.getProcedureType());
      rows.add(row);
    }
    return rows;
  }

  /**
   * Lists procedure parameters, applying wildcard schema, procedure and column filters plus the
   * exact ColumnName value re-read in executeQuery as a LIKE filter.
   */
  private List<ResponseDocument> buildProcedureParameterRows(String catalog, String schema, String filter, String column) throws SqlException {

    ParameterList methods = dataSource.getProcedureParameters(catalog, schema, filter);

    if (StringUtils.hasWildcards(schemaFilter, null) && schemaFilter != null)
      methods.applyFilter(ConfigRecord.LIKE, schemaFilter, "SchemaName");
    if (StringUtils.hasWildcards(procedureFilter, null) && procedureFilter != null)
      methods.applyFilter(ConfigRecord.LIKE, procedureFilter, "ProcedureName");
    if (StringUtils.hasWildcards(columnFilter, null) && columnFilter != null)
      methods.applyFilter(ConfigRecord.LIKE, columnFilter, "ColumnName");
    if (!StringUtils.isNullOrEmpty(column))
      methods.applyFilter(ConfigRecord.LIKE, column, "ColumnName");

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    for (int i=0; i<methods.size(); i++) {
      ResponseDocument row = RowFactory.newRow();
      ParameterInfo mi = methods.getParameter(i);

      row.set("CatalogName", mi.getCatalogName());
      row.set("SchemaName", mi.getSchemaName());
      row.set("ProcedureName", mi.getProcedureName());
      row.set("ColumnName", mi.getColumnName());
      row.set("Direction", mi.getDirection() + "");
      row.set("DataType", mi.getDataType() + "");
      row.set("DataTypeName", mi.getDataTypeName());
      row.set("NumericPrecision", mi.getPrecision() + "");
      row.set("Length", mi.getLength() + "");
      // The key must be spelled exactly as the column declared in getProcedureParametersTable,
      // NumbericScale, for the value to land in that column.
      row.set("NumbericScale", mi.getScale() + "");
      row.set("IsNullable", mi.isNullable() + "");
      row.set("IsRequired", mi.isRequired() + "");
      row.set("IsArray", StringUtils.toBoolean(mi.getAttribute("IsArray"), false) ? "true" : "false");
      row.set("Description", mi.getDescription());
      row.set("Ordinal", mi.getOrdinal() + "");
      rows.add(row);
    }
    return rows;
  }

  /**
   * Turns the statistics from QueryStatRegistry for the given connection id and query id (either
   * may be null when not filtered) into one row each.
   */
  private List<ResponseDocument> buildQueryStatsRows(String connectionId, String id) throws SqlException {

    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    QueryStat[] stats = QueryStatRegistry.getStats(connectionId, id);
    for (QueryStat stat : stats) {
      rows.add(toQueryStatRow(stat));
    }
    return rows;
  }


  /**
   * Lists replication status entries. A Query filter value is parsed as SQL only to get its
   * replication filter; with no value, the reader is given a null filter.
   */
  private List<ResponseDocument> buildSyncStatusRows(String sql) throws Exception {
    ResponseDocument row;
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    ReplicationFilter rf = null;
    if (!StringUtils.isNullOrEmpty(sql)) {
      Query query = Query.parse(sql);
      rf = query.getReplicationFilter();
    }

    ReplicationReader reader = ReplicationReader.open(dataSource, dataSource.getReplicationContext());
    reader.setFilter(rf);

    while (reader.next()) {
      row = RowFactory.newRow();

      row.set("ReplicateId", reader.getReplicateId());
      row.set("Query", reader.getQuery());
      row.set("Source", reader.getSource());
      row.set("Destination", reader.getDestination());
      row.set("Other", reader.getOther());
      // Timestamps are formatted with the pattern below, including a zone offset, and are left
      // unset when absent; Info and Status are likewise only set when non-null.
      if (reader.getLastModTime() != null)
        row.set("LastModTime", reader.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      if (reader.getLastRunTime() != null)
        row.set("LastRunTime", reader.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      row.set("AffectedRows", reader.getAffectedRows() + "");
      if (reader.getInfo() != null)
        row.set("Info", reader.getInfo());
      if (reader.getStatus()!= null)
        row.set("Status", reader.getStatus());
      rows.add(row);
    }

    return rows;
  }

  /**
   * Converts one statistic to a row; IsRunning is written as true or false, and a missing start
   * time leaves StartTime null instead of failing on format.
   */
  private static ResponseDocument toQueryStatRow(QueryStat stat) throws SqlException {
    ResponseDocument row = RowFactory.newRow();

    row.set("Id", stat.id);
    row.set("ConnectionId", stat.connectionId);
    row.set("Sql", stat.sql);
    row.set("IsRunning", stat.running ? "true" : "false");
    row.set("StartTime", stat.startTime == null ? null : stat.startTime.format("yyyy-MM-dd HH:mm:ss"));
    row.set("AffectedRows", stat.affectedRows + "");

    return row;
  }

  /**
   * Builds the sys_catalogs column list once: CatalogName at ordinal 0, then one string column per
   * custom catalog mapping at ordinals 1, 2 and so on. Custom mappings are loaded inside the lock
   * so the columns and later row values come from the same list.
   */
  private MetadataProvider getCatalogsTable() throws SqlException {
    synchronized (cacheLock) {
      if (catalogsCache == null) {
        catalogsCache = new ArrayList<PropertyType>();
        int i=0;
        catalogsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_catalogs", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));

        loadCustomCatalogs();
        if (customCatalogs != null) {
          for (ColumnMapping mapping : customCatalogs) {
            catalogsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_catalogs", mapping.targetName, "255", i++, "string", false, true, null, "", "", "", false, null, false));
          }
        }
      }
    }
    return new MetadataProvider(catalogsCache.toArray(new PropertyType[catalogsCache.size()]));
  }

  private MetadataProvider getSchemasTable() throws SqlException {
    synchronized (cacheLock) {
      if (schemasCache == null) {
        schemasCache = new ArrayList<PropertyType>();
        int i=0;
        schemasCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_schemas", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        schemasCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_schemas", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));

      }
    }
    return new MetadataProvider(schemasCache.toArray(new PropertyType[schemasCache.size()]));
  }

  /**
   * Builds the sys_tablesviews column list once: six fixed columns, then custom table mappings
   * followed by custom view mappings. The same build also fills tableColumnIndex, which
   * buildTablesViewsRows needs to place positional values.
   */
  private MetadataProvider getTablesViewsTable() throws SqlException {
    synchronized (cacheLock) {
      if (tablesViewsCache == null) {
        tablesViewsCache = new ArrayList<PropertyType>();
        int i=0;
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "TableName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "TableType", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "Description", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", "IsUpdateable", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));

        // getCombinedCustomMappings also loads customTables and customViews, which
        // buildTablesViewsRows reads directly; it keeps table mappings before view mappings,
        // matching the order rows are filled.
        customTablesViews = getCombinedCustomMappings();
        if (customTablesViews != null) {
          for (ColumnMapping mapping : customTablesViews) {
            tablesViewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tablesviews", mapping.targetName, "255", i++, "string", false, true, null, "", "", "", false, null, false));
          }
        }
        // The index covers ordinals 0 through i - 1, every column including custom ones, keyed by
        // lowercased name.
        tableColumnIndex = new HashMap();
        for (int j=0; j<i; j++)
          tableColumnIndex.put(tablesViewsCache.get(j).getColumnName().toLowerCase(), j);
      }
    }
    return new MetadataProvider(tablesViewsCache.toArray(new PropertyType[tablesViewsCache.size()]));
  }

  /**
   * Builds the sys_tables column list once; Description is created with a different ninth argument
   * than the other columns, and custom table mappings follow at ordinal 5 on.
   */
  private MetadataProvider getTablesTable() throws SqlException {
    synchronized (cacheLock) {
      if (tablesCache == null) {
        tablesCache = new ArrayList<PropertyType>();
        int i=0;
        tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables",  "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables", "TableName","512", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables", "TableType", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables", "Description", "512", i++, "string", false, true, "true", "", "", "", false, null, false));

        loadCustomTables();
        if (customTables != null) {
          for (ColumnMapping mapping : customTables) {
            tablesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_tables", mapping.targetName, "255", i++, "string", false, true, null, "", "", "", false, null, false));
          }
        }
      }
    }
    return new MetadataProvider(tablesCache.toArray(new PropertyType[tablesCache.size()]));
  }

  /**
   * Builds the sys_views column list once: the table columns plus IsUpdateable, then custom view
   * mappings from ordinal 6.
   */
  private MetadataProvider getViewsTable() throws SqlException {
    synchronized (cacheLock) {
      if (viewsCache == null) {
        viewsCache = new ArrayList<PropertyType>();
        int i=0;
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "TableName","512", i++, "string", false, true, null, "", "", "", false, null, false));
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "TableType", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "Description", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", "IsUpdateable", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));

        loadCustomViews();
        if (customViews != null) {
          for (ColumnMapping mapping : customViews) {
            viewsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_views", mapping.targetName, "255", i++, "string", false, true, null, "", "", "", false, null, false));
          }
        }
      }
    }
    return new MetadataProvider(viewsCache.toArray(new PropertyType[viewsCache.size()]));
  }

  /**
   * Column list for sys_information, matching the ten keys buildSysInformationRows sets on its
   * single row.
   */
  private MetadataProvider getInformationTable() throws SqlException {
    synchronized (cacheLock) {
      if (informationCache == null) {
        informationCache = new ArrayList<PropertyType>();
        int i = 0;
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "Product", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "Version", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "Datasource", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "NodeId", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "HelpURL", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "License", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "Location", "4096", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "Environment", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "DataSyncVersion", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        informationCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_information", "DataSyncCategory", "255", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(informationCache.toArray(new PropertyType[informationCache.size()]));
  }

  /**
   * The sys_tablecolumns and sys_viewcolumns definitions share addColumnDefinitions and differ
   * only in table name and custom mapping list.
   */
  private MetadataProvider getTableColumnsTable() throws SqlException {
    synchronized (cacheLock) {
      if (tableColumnsCache == null) {
        tableColumnsCache = new ArrayList<PropertyType>();
        loadCustomTableColumns();
        addColumnDefinitions(tableColumnsCache, "CData", "CosmosDB", "sys_tablecolumns", customTableColumns);
      }
    }
    return new MetadataProvider(tableColumnsCache.toArray(new PropertyType[tableColumnsCache.size()]));
  }

  private MetadataProvider getViewColumnsTable() throws SqlException {
    synchronized (cacheLock) {
      if (viewColumnsCache == null) {
        viewColumnsCache = new ArrayList<PropertyType>();
        loadCustomViewColumns();
        addColumnDefinitions(viewColumnsCache, "CData", "CosmosDB", "sys_viewcolumns", customViewColumns);
      }
    }
    return new MetadataProvider(viewColumnsCache.toArray(new PropertyType[viewColumnsCache.size()]));
  }

  /**
   * Appends the 19 fixed column definitions, ordinals 0 to 18, shared by both column tables, then
   * one string column per custom mapping starting at ordinal 19. buildColumnRows writes values
   * under the same names.
   */
  private static void addColumnDefinitions(List<PropertyType> cache, String catalog, String schema, String table, List<ColumnMapping> customSysTableCols) throws SqlException {
    int i=0;
    cache.add(ColumnFactory.create(catalog, schema, table, "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "TableName", "512",i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "ColumnName", "512",i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "DataType", "12", i++, "int", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "DataTypeName", "32", i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "Length", "12", i++, "int", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "NumericScale", "5",  i++, "int", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsNullable", "3",  i++, "boolean", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "Description", "1024",  i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "Ordinal", "12",  i++, "int", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsAutoIncrement", "255",  i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsGeneratedColumn", "255",  i++, "string", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsReadOnly", "3",  i++, "boolean", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsKey", "3",  i++, "boolean", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "NumericPrecision", "12",  i++, "int", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsHidden", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
    cache.add(ColumnFactory.create(catalog, schema, table, "IsArray", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
    // Only the IsPseudoColumn definition carries an extended attribute IsPseudoColumn set to true,
    // through the longer create overload.
    Hashtable extended = new Hashtable();
    extended.put("IsPseudoColumn", "true");
    cache.add(ColumnFactory.create(catalog, schema, table, "IsPseudoColumn", "3", i++, "boolean", false, true, null, "", "", "", false, null, false, false, null, extended));

    if (customSysTableCols != null) {
      for (ColumnMapping mapping : customSysTableCols) {
        cache.add(ColumnFactory.create(catalog, schema, table, mapping.targetName, "255", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
  }

  /**
   * Column list for sys_identity, holding the four values buildIdentityRows writes.
   */
  private MetadataProvider getIdentityTable() throws SqlException {
    synchronized (cacheLock) {
      if (identityCache == null) {
        identityCache = new ArrayList<PropertyType>();
        int i = 0;
        identityCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_identity", "Id", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        identityCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_identity", "Batch", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        identityCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_identity", "Operation", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        identityCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_identity", "Message", "255", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(identityCache.toArray(new PropertyType[identityCache.size()]));
  }

  /**
   * Column list for sys_indexes; Type and Ordinal_Position are declared as short.
   */
  private MetadataProvider getIndexesTable() throws SqlException {
    synchronized (cacheLock) {
      if (indexesCache == null) {
        indexesCache = new ArrayList<PropertyType>();
        int i=0;
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "TableName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "IndexName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "ColumnName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "IsUnique", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "IsPrimary", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "Type", "12", i++, "short", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "SortOrder", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        indexesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_indexes", "Ordinal_Position", "12", i++, "short", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(indexesCache.toArray(new PropertyType[indexesCache.size()]));
  }

  /**
   * Column list for sys_procedures, matching the five keys buildProcedureRows sets.
   */
  private MetadataProvider getProceduresTable() throws SqlException {
    synchronized (cacheLock) {
      if (proceduresCache == null) {
        proceduresCache = new ArrayList<PropertyType>();
        int i=0;
        proceduresCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedures", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        proceduresCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedures", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        proceduresCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedures", "ProcedureName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        proceduresCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedures", "Description", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        proceduresCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedures", "ProcedureType", "512", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(proceduresCache.toArray(new PropertyType[proceduresCache.size()]));
  }

  /**
   * Column list for sys_procedureparameters, fifteen columns in the order
   * buildProcedureParameterRows writes them.
   */
  private MetadataProvider getProcedureParametersTable() throws SqlException {
    synchronized (cacheLock) {
      if (procedureParametersCache == null) {
        procedureParametersCache = new ArrayList<PropertyType>();
        int i=0;
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "ProcedureName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "ColumnName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "Direction", "12", i++, "int", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "DataType", "12", i++, "int", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "DataTypeName", "32", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "NumericPrecision", "12", i++, "int", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "Length", "12", i++, "int", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "NumbericScale", "5", i++, "int", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "IsNullable", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "IsRequired", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "IsArray", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "Description", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        procedureParametersCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_procedureparameters", "Ordinal", "12", i++, "int", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(procedureParametersCache.toArray(new PropertyType[procedureParametersCache.size()]));
  }

  /**
   * Column list for sys_keycolumns, covering both primary key and foreign key row shapes.
   */
  private MetadataProvider getKeyColumnsTable() throws SqlException {
    synchronized (cacheLock) {
      if (keyColumnsCache == null) {
        keyColumnsCache = new ArrayList<PropertyType>();
        int i=0;
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "TableName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ColumnName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "IsKey", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "IsForeignKey", "3", i ++, "boolean", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "PrimaryKeyName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ForeignKeyName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedCatalogName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedSchemaName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedTableName", "512", i ++, "string", false, true, null, "", "", "", false, null, false));
        keyColumnsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedColumnName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(keyColumnsCache.toArray(new PropertyType[keyColumnsCache.size()]));
  }

  /**
   * Same columns as sys_keycolumns plus ForeignKeyType, which toForeignKeyRows fills with IMPORT
   * or EXPORT.
   */
  private MetadataProvider getForeignKeysTable() throws SqlException {
    synchronized (cacheLock) {
      if (foreignKeysCache == null) {
        foreignKeysCache = new ArrayList<PropertyType>();
        int i=0;
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "CatalogName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "SchemaName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "TableName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ColumnName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "IsKey", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "IsForeignKey", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "PrimaryKeyName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ForeignKeyName", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedCatalogName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedSchemaName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedTableName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ReferencedColumnName", "512", i++, "string", false, true, null, "", "", "", false, null, false));
        foreignKeysCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_keycolumns", "ForeignKeyType", "255", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(foreignKeysCache.toArray(new PropertyType[foreignKeysCache.size()]));
  }

  /**
   * Column list for the connection properties table, shared by both of its accepted names.
   */
  private MetadataProvider getConnectionPropertiesTable() throws SqlException {
    synchronized (cacheLock) {
      if (connectionPropertiesCache == null) {
        connectionPropertiesCache = new ArrayList<PropertyType>();
        int i=0;
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Name", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "ShortDescription", "2000", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Type", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Values", "2000", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Default", "2000", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Category", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Required", "3", i++, "boolean", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "Value", "255", i++, "string", false, true, null, "", "", "", false, null, false));

        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "IsSessionProperty", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        connectionPropertiesCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_connection_props", "IsSensitive", "255", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(connectionPropertiesCache.toArray(new PropertyType[connectionPropertiesCache.size()]));
  }

  /**
   * Column list for sys_sqlinfo; the upper-case NAME and VALUE match the keys newNameValueRow
   * writes.
   */
  private MetadataProvider getSqlInfoTable() throws SqlException {
    synchronized (cacheLock) {
      if (sqlInfoCache == null) {
        sqlInfoCache = new ArrayList<PropertyType>();
        int i=0;
        sqlInfoCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_sqlinfo", "NAME", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        sqlInfoCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_sqlinfo", "VALUE", "2000", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(sqlInfoCache.toArray(new PropertyType[sqlInfoCache.size()]));
  }

  /**
   * Column list for sys_querystats; StartTime is declared as timestamp while toQueryStatRow
   * supplies it as formatted text.
   */
  private MetadataProvider getQueryStatsTable() throws SqlException {
    synchronized (cacheLock) {
      if (queryStatsCache == null) {
        queryStatsCache = new ArrayList<PropertyType>();
        int i = 0;
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "Id", "255", i++, "string", true, true, null, "", "", "", false, null, false));
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "ConnectionId", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "Sql", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "StartTime", "255", i++, "timestamp", false, true, null, "", "", "", false, null, false));
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "IsRunning", "3", i++, "boolean", false, false, null, "", "", "", false, null, false));
        queryStatsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_querystats", "AffectedRows", "255", i++, "long", false, false, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(queryStatsCache.toArray(new PropertyType[queryStatsCache.size()]));
  }

  /**
   * Column list for sys_syncstatus, filled by buildSyncStatusRows.
   */
  private MetadataProvider getSyncStatusTable() throws SqlException {
    synchronized (cacheLock) {
      if (syncStatusCache == null) {
        syncStatusCache = new ArrayList<PropertyType>();
        int i = 0;
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "ReplicateId", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Source", "4000", i++, "string", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Destination", "4000", i++, "string", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Query", "4000", i++, "string", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "LastModTime", "255", i++, "timestamp", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "LastRunTime", "255", i++, "timestamp", false, true, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Status", "255", i++, "string", false, false, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Info", "255", i++, "string", false, false, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "AffectedRows", "255", i++, "long", false, false, null, "", "", "", false, null, false));
        syncStatusCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_syncstatus", "Other", "4000", i++, "string", true, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(syncStatusCache.toArray(new PropertyType[syncStatusCache.size()]));
  }

  /**
   * Column list for sys_options; Name and Value match the keys newCapabilityRow writes.
   */
  private MetadataProvider getOptionsTable() throws SqlException {
    synchronized (cacheLock) {
      if (optionsCache == null) {
        optionsCache = new ArrayList<PropertyType>();
        int i = 0;
        optionsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_options", "Name", "255", i++, "string", false, true, null, "", "", "", false, null, false));
        optionsCache.add(ColumnFactory.create("CData", "CosmosDB", "sys_options", "Value", "2000", i++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new MetadataProvider(optionsCache.toArray(new PropertyType[optionsCache.size()]));
  }

  /**
   * Returns the name of the first column marked as key in the given entity's column list, or an
   * empty string when the entity is null, no column is a key, or the lookup throws.
   */
  public static String getPrimaryKeyColumn(EntitySet table, Connection conn) {
    String pkColumn = "";
    PropertyType[] columns;

    try {
      if (table != null) {
        columns = conn.getColumns(table.getCatalogName(), table.getSchemaName(), table.getTableName());

        for (PropertyType col : columns) {
          if (col.isKey()) {
            pkColumn = col.getColumnName();
            break;
          }
        }
      }
    }
    catch (Exception ex) {
      pkColumn="";
    }
    return pkColumn;
  }

  /**
   * Reads a configured list of custom column mappings. Each entry must be a target name, '=', and
   * a source name with nothing after it; for an entry like A = B, A becomes targetName and B
   * sourceName. Entries with an empty side are skipped, and a null setting gives an empty list
   * rather than null.
   */
  private static List<ColumnMapping> readCustomColumnMappings(ConfigKey key) throws SqlException {
    String[] s = ConfigManager.current.getStrings(key);
    if (s == null) return new ArrayList<ColumnMapping>();
    List<ColumnMapping> result = new ArrayList<ColumnMapping>();
    for (String e : s) {
      TokenReader reader = new TokenReader(e);
      try {
        String targetName = reader.nextToken().value;
        reader.expect("=");
        String sourceName = reader.nextToken().value;
        // This exception is thrown inside the try, so the catch below rewraps it with its message
        // kept.
        if (!reader.isAtEnd()) {
          throw new SqlException("ParseReference", Messages.format("CustomizedSysTableOrViewColumns value is invalid."));
        }
        // ColumnMapping is a non-static inner class, so a static method needs an enclosing
        // instance; the null connection makes the constructor skip its data-source setup.
        if ((!StringUtils.isNullOrEmpty(targetName)) && (!StringUtils.isNullOrEmpty(sourceName))) result.add((new SysTablesProvider(null)).new ColumnMapping(targetName, sourceName));
      }
      catch (Exception ex) {
        throw new SqlException("", StringUtils.getMessage(ex), ex);
      }
    }
    return result;
  }

  /**
   * Converts foreign key descriptors to rows with IsKey false and IsForeignKey true. A null
   * referenced catalog or schema is replaced by the connection's default, so those cells are
   * filled even when the source leaves them out.
   */
  private List<ResponseDocument> toForeignKeyRows(ResultColumn[] foreignKeyArray, String foreignKeyType) throws SqlException {
    List<ResponseDocument> result = new ArrayList<ResponseDocument>();
    for (ResultColumn foreignKey : foreignKeyArray) {
      ResponseDocument row = RowFactory.newRow();
      row.set("CatalogName", foreignKey.getCatalogName());
      row.set("SchemaName", foreignKey.getSchemaName());
      row.set("TableName", foreignKey.getTableName());
      row.set("ColumnName", foreignKey.getColumnName());
      row.set("IsKey", "false");
      row.set("IsForeignKey", "true");
      row.set("PrimaryKeyName", foreignKey.getPrimaryKeyName());
      row.set("ForeignKeyName", foreignKey.getForeignKeyName());
      String refCatalog = foreignKey.getReferencedCatalogName();
      row.set("ReferencedCatalogName", refCatalog != null ? refCatalog : dataSource.getDefaultCatalog());
      String refSchema = foreignKey.getReferencedSchemaName();
      row.set("ReferencedSchemaName", refSchema != null ? refSchema : dataSource.getDefaultSchema());
      row.set("ReferencedTableName", foreignKey.getReferencedTableName());
      row.set("ReferencedColumnName", foreignKey.getReferencedColumnName());
      row.set("ForeignKeyType", foreignKeyType);
      result.add(row);
    }
    return result;
  }

  /**
   * Converts key columns to rows with IsKey true and IsForeignKey false; PrimaryKeyName is set
   * only when the column has a non-empty value for it.
   */
  private static List<ResponseDocument> toPrimaryKeyRows(PropertyType[] primaryKeyArray) throws SqlException {
    List<ResponseDocument> result = new ArrayList<ResponseDocument>();
    for (PropertyType keyColumn : primaryKeyArray) {
      ResponseDocument row = RowFactory.newRow();
      row.set("CatalogName", keyColumn.getCatalogName());
      row.set("SchemaName", keyColumn.getSchemaName());
      row.set("TableName", keyColumn.getTableName());
      row.set("ColumnName", keyColumn.getColumnName());
      row.set("IsKey", "true");
      row.set("IsForeignKey", "false");
      String pk = keyColumn.getAttribute("PrimaryKeyName");
      if (!StringUtils.isNullOrEmpty(pk)) row.set("PrimaryKeyName", pk);
      result.add(row);
    }
    return result;
  }

  /**
   * Keeps rows whose column value matches: LIKE converts the pattern to a regex, = compares
   * ignoring case, and any other operator matches nothing. Rows where the column is null are
   * always dropped. Example: op LIKE with "SUPPORT%" keeps SUPPORTED_OPERATORS and
   * SUPPORT_TRANSACTION.
   */
  private static List<ResponseDocument> filterRows(String name, String op, String filterValue, List<ResponseDocument> rows) throws SqlException {
    List<ResponseDocument> filtered = new ArrayList();

    for (ResponseDocument row : rows) {
      String value = row.get(name);
      if (value != null) {
        boolean matches = false;

        if (op.equalsIgnoreCase("LIKE")) {
          matches = LikeMatcher.matches(value, StringUtils.likeToRegex(filterValue));
        }
        else if (op.equals("=")) {
          matches = value.equalsIgnoreCase(filterValue);
        }

        if (matches) filtered.add(row);
      }
    }
    return filtered;
  }

  /**
   * Builds every capability row, then narrows them only when the whole WHERE clause is a single
   * comparison of a column with a value. Compound filters, or none, return all rows.
   */
  private List<ResponseDocument> getFilteredInfoRows(FilterSource filter, CosmosConnection dataSource) throws SqlException {
    List<ResponseDocument> fullRows = buildDatabaseInfoRows(dataSource);
    if (filter instanceof ComparisonFilter) {
      ComparisonFilter cf = (ComparisonFilter)filter;
      if (cf.getLeft() instanceof PropertyRef && cf.getOperator() != null && cf.getRight() != null) {
        try {
          String name = cf.getColumnName();
          String op = cf.getOperator();
          String filterValue = cf.getRight().getValue().asString(null);
          return filterRows(name, op, filterValue, fullRows);
        } catch (Exception ex) {
          throw new SqlException("", ExceptionMessages.getMessage(ex), ex);
        }
      }
    }

    return fullRows;
  }

  /**
   * Looks up one capability value by exact, case-insensitive name, returning the first match's
   * Value cell or null when none matches.
   */
  private String getInfoValue(CosmosConnection dataSource, String filterName) throws SqlException {
    List<ResponseDocument> rows = buildDatabaseInfoRows(dataSource);
    rows = filterRows("Name", "=", filterName, rows);
    if (rows.size() > 0)
      return rows.get(0).get("Value");
    else
      return null;
  }

  /**
   * Same single-comparison narrowing as getFilteredInfoRows, applied to the configuration rows of
   * sys_options.
   */
  private static List<ResponseDocument> getFilteredProperties(FilterSource filter) throws SqlException {
    List<ResponseDocument> fullRows = buildConfigRows();
    if (filter instanceof ComparisonFilter) {
      ComparisonFilter cf = (ComparisonFilter)filter;
      if (cf.getLeft() instanceof PropertyRef && cf.getOperator() != null && cf.getRight() != null) {
        try {
          String name = cf.getColumnName();
          String op = cf.getOperator();
          String filterValue = cf.getRight().getValue().asString(null);
          return filterRows(name, op, filterValue, fullRows);
        } catch (Exception ex) {
          throw new SqlException("", ExceptionMessages.getMessage(ex), ex);
        }
      }
    }
    return fullRows;
  }

  /**
   * Produces the single sys_information row, each cell read from DriverMetadata under the same key
   * as its column.
   */
  private List<ResponseDocument> buildSysInformationRows() throws SqlException{
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    ResponseDocument row = RowFactory.newRow();
    row.set("Product", DriverMetadata.getValue("Product"));
    row.set("Version", DriverMetadata.getValue("Version"));
    row.set("Datasource", DriverMetadata.getValue("Datasource"));
    row.set("NodeId", DriverMetadata.getValue("NodeId"));
    row.set("HelpURL", DriverMetadata.getValue("HelpURL"));
    row.set("License", DriverMetadata.getValue("License"));
    row.set("Location", DriverMetadata.getValue("Location"));
    row.set("Environment", DriverMetadata.getValue("Environment"));
    row.set("DataSyncVersion", DriverMetadata.getValue("DataSyncVersion"));
    row.set("DataSyncCategory", DriverMetadata.getValue("DataSyncCategory"));
    rows.add(row);

    return rows;
  }

  /**
   * Builds the sys_sqlinfo name/value rows describing query support, mostly from supports()
   * feature flags and connection settings, with defaults where a setting is absent.
   */
  private List<ResponseDocument> buildDatabaseInfoRows(CosmosConnection connection) throws SqlException{
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    String value;

    value = "";
    // AGGREGATE_FUNCTIONS is an empty string, not NO, when the aggs feature is missing.
    if (hasFeature("aggs")) {
      value = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
    }
    rows.add(newNameValueRow("AGGREGATE_FUNCTIONS", value));

    rows.add(newNameValueRow("COUNT", hasFeature("count") ? "YES" : "NO"));
    rows.add(newNameValueRow("IDENTIFIER_QUOTE_OPEN_CHAR", dataSource.getString(ConfigKey.IdentifierOpenQuote, "[")));
    rows.add(newNameValueRow("IDENTIFIER_QUOTE_CLOSE_CHAR", dataSource.getString(ConfigKey.IdentifierCloseQuote, "]")));

    StringBuilder operators = new StringBuilder();
    // Operators are joined with ", "; when DriverMetadata returns null, the value is an empty
    // string.
    if (getSupportedOperators() != null) {
      for (String op : getSupportedOperators()) {
        if (operators.length() > 0)
          operators.append(", ");

        operators.append(op);
      }
    }
    rows.add(newNameValueRow("SUPPORTED_OPERATORS", operators.toString()));

    // GROUP_BY is NO without the groupby feature; otherwise NO_RELATION or EQUALS_SELECT, with ",
    // SQL_GB_COLLATE" appended when collate is supported. Example: groupby and groupbycollate
    // without groupbynorelation give "EQUALS_SELECT, SQL_GB_COLLATE".
    value = "NO";
    if (hasFeature("groupby")) {
      value = "";
      if (hasFeature("groupbynorelation"))
        value = "NO_RELATION";
      else
        value = "EQUALS_SELECT";

      if (hasFeature("groupbycollate"))
        value += ", SQL_GB_COLLATE";
    }
    rows.add(newNameValueRow("GROUP_BY", value));

    // When both joins and joinsfull are supported, joins wins and the shorter list is reported;
    // with neither, both join rows say NO.
    value = "";
    if (hasFeature("joins")) {
      value = "LEFT, RIGHT, FULL, INNER";
    }
    else if (hasFeature("joinsfull")) {
      value = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
    }
    rows.add(newNameValueRow("OJ_CAPABILITIES", (hasFeature("joins") || hasFeature("joinsfull")) ? value : "NO"));
    rows.add(newNameValueRow("OUTER_JOINS", (hasFeature("joins") || hasFeature("joinsfull")) ? "YES" : "NO"));

    // Subqueries follow the same precedence: the basic list wins over the full list when both
    // features are present.
    value = "";
    if (hasFeature("subqueries")) {
      value = "COMPARISON, EXISTS, IN";
    }
    else if (hasFeature("subqueriesfull")) {
      value = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
    }
    rows.add(newNameValueRow("SUBQUERIES", (hasFeature("subqueries") || hasFeature("subqueriesfull")) ? value : "NO"));

    // Configured function lists replace the built-in defaults, normalized to trimmed upper-case
    // names joined by commas.
    String functions = dataSource.getSetting(ConfigKey.StringFunctions);
    rows.add(newNameValueRow("STRING_FUNCTIONS", getStringFunctions(functions)));

    functions = dataSource.getSetting(ConfigKey.NumericFunctions);
    rows.add(newNameValueRow("NUMERIC_FUNCTIONS", getNumericFunctions(functions)));

    functions = dataSource.getSetting(ConfigKey.TimeDateFunctions);
    rows.add(newNameValueRow("TIMEDATE_FUNCTIONS", getTimeDateFunctions(functions)));

    rows.add(newNameValueRow("REPLICATION_SKIP_TABLES", dataSource.getString(ConfigKey.ReplicationSkipTables, null)));
    rows.add(newNameValueRow("REPLICATION_TIMECHECK_COLUMNS", dataSource.getString(ConfigKey.ReplicationTimeCheckColumns, null)));
    rows.add(newNameValueRow("IDENTIFIER_PATTERN", dataSource.getString(ConfigKey.IdentifierPattern, null)));
    rows.add(newNameValueRow("SUPPORT_TRANSACTION", dataSource.getBoolean(ConfigKey.SupportTransaction, false) ? "YES" : "NO"));

    // DIALECT is listed only when the setting is present and not a Dialect object; it is then cast
    // to String.
    Object obj = dataSource.getObject(ConfigKey.Dialect);
    if ((obj != null) && (!(obj instanceof Dialect)))
      rows.add(newNameValueRow("DIALECT", (String)obj));
    rows.add(newNameValueRow("KEY_PROPERTIES", dataSource.getString(ConfigKey.KeyProperties, null)));

    rows.add(newNameValueRow("SUPPORTS_MULTIPLE_SCHEMAS", dataSource.getBoolean(ConfigKey.SupportsMultipleSchemas, false) ? "YES" : "NO"));
    rows.add(newNameValueRow("SUPPORTS_MULTIPLE_CATALOGS", dataSource.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) ? "YES" : "NO"));

    rows.add(newNameValueRow("DataSyncVersion".toUpperCase(), DriverMetadata.getValue("DataSyncVersion")));
    rows.add(newNameValueRow("DataSyncCategory".toUpperCase(), DriverMetadata.getValue("DataSyncCategory")));
    rows.add(newNameValueRow("SUPPORTSENHANCEDSQL", isEnhancedSqlEnabled(connection) ? "true" : "false"));
    // Batch operations count as supported when any one of bulk insert, update or delete is
    // supported.
    rows.add(newNameValueRow("SUPPORTS_BATCH_OPERATIONS", (dataSource.supports("bulkinsert") ||
        dataSource.supports("bulkupdate") || dataSource.supports("bulkdelete")) ? "YES" : "NO"));

    rows.add(newNameValueRow("SQL_CAP", getSqlCapability()));
    rows.add(newNameValueRow("PREFERRED_CACHE_OPTIONS", (String)dataSource.getOption(ConfigKey.PreferredCacheOptions)));
    rows.add(newNameValueRow("ENABLE_EF_ADVANCED_QUERY", ConfigManager.current.getBoolean(ConfigKey.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

    return rows;
  }

  /**
   * Lists every ConfigKey that has a value in ConfigManager.current, keeping only string, boolean,
   * integer and string-array values; other types and null values are skipped.
   */
  private static List<ResponseDocument> buildConfigRows() throws SqlException {
    List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
    int i;

    ConfigKey[] keys = ConfigKey.values();
    if (keys != null) {
      for (i = 0; i < keys.length; i++) {
        ConfigKey key = keys[i];
        Object obj = ConfigManager.current.getValue(key);

        if (obj != null) {
          if ((obj instanceof String) || (obj instanceof Boolean) || (obj instanceof Integer)) {
            rows.add(newCapabilityRow(key.name(), obj.toString()));
          }
          else if (obj instanceof String[]) {
            StringBuffer value = new StringBuffer();
            String[] objStrs = (String[])obj;
            for (int j = 0; j < objStrs.length; j++) {
              if (j != 0)
                value.append(",");
              value.append(objStrs[j]);
            }
            rows.add(newCapabilityRow(key.name(), value.toString()));
          }
        }
      }
    }
    return rows;
  }

  /**
   * Walks the connection's handler chain and reports true when any node is a CachingContext. An
   * exception from getNext leaves node unchanged for the next pass.
   */
  private static boolean isEnhancedSqlEnabled(CosmosConnection dataSource) {
    ContextNode node = dataSource.getFirstHandler();
    boolean enhanced = false;

    while (node != null) {
      if (node instanceof CachingContext)
        enhanced = true;

      try {
        node = node.getNext();
      } catch (Exception ex) { }
    }

    return enhanced;
  }

  /**
   * A configured list is trimmed and upper-cased per item, so " left , substring" becomes
   * "LEFT,SUBSTRING"; a null or empty setting returns the default list.
   */
  private static String getStringFunctions(String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      StringBuilder customValue = new StringBuilder();
      String[] spl = StringUtils.split(value, ',');

      for (String s : spl) {
        s = s.trim();
        if (customValue.length() > 0)
          customValue.append(",");
        customValue.append(s.toUpperCase());
      }
      return customValue.toString();
    }
    else
      return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
  }

  /**
   * Same normalization as getStringFunctions, with a numeric default list.
   */
  private static String getNumericFunctions(String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      StringBuilder customValue = new StringBuilder();
      String[] spl = StringUtils.split(value, ',');

      for (String s : spl) {
        s = s.trim();
        if (customValue.length() > 0)
          customValue.append(",");
        customValue.append(s.toUpperCase());
      }
      return customValue.toString();
    }
    else
      return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
  }

  /**
   * Same normalization as getStringFunctions, with a date and time default list.
   */
  private static String getTimeDateFunctions(String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      StringBuilder customValue = new StringBuilder();
      String[] spl = StringUtils.split(value, ',');

      for (String s : spl) {
        s = s.trim();
        if (customValue.length() > 0)
          customValue.append(",");
        customValue.append(s.toUpperCase());
      }
      return customValue.toString();
    }
    else
      return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
  }

  /**
   * Row shape for sys_sqlinfo, with upper-case NAME and VALUE keys matching getSqlInfoTable.
   */
  private static ResponseDocument newNameValueRow(String name, String value) throws SqlException {
    ResponseDocument row = RowFactory.newRow();
    row.set("NAME", name);
    row.set("VALUE", value);

    return row;
  }

  /**
   * Row shape for sys_options, with mixed-case Name and Value keys matching getOptionsTable.
   */
  private static ResponseDocument newCapabilityRow(String name, String value) throws SqlException {
    ResponseDocument row = RowFactory.newRow();
    row.set("Name", name);
    row.set("Value", value);

    return row;
  }

  private boolean hasFeature(String feature) {
    return dataSource.supports(feature);
  }

  private static String getSqlCapability() {
    return DriverMetadata.getSqlKeywords();
  }

  /**
   * Returns "true" or "false". An IsUpdateable attribute on the table decides when present;
   * otherwise the default is false for views and true for everything else. The type argument, when
   * given, replaces the table's own type: buildViewRows passes VIEW, buildTablesViewsRows passes
   * null so TableType decides.
   */
  private static String isUpdateable(TableInfo ti, String type) throws SqlException {
    if (StringUtils.isNullOrEmpty(type))
      type = ti.getTableType();

    boolean defValue = true;
    if (StringUtils.equalsIgnoreCase("VIEW", type))
      defValue = false;

    return StringUtils.toBoolean(ti.getAttribute("IsUpdateable"), defValue) ? "true" : "false";
  }

  private static String[] getSupportedOperators() {
    return DriverMetadata.getOperators();
  }

  /**
   * Concatenates the custom table mappings and then the custom view mappings, loading both first.
   * The result's order matches the column order of sys_tablesviews and the order
   * buildTablesViewsRows fills values.
   */
  private static List<ColumnMapping> getCombinedCustomMappings() throws SqlException {
    loadCustomTables();
    loadCustomViews();
    List<ColumnMapping> customTablesViews = new ArrayList<ColumnMapping>();
      for (ColumnMapping cm1 : customTables) {
        customTablesViews.add(cm1);
      }
      for (ColumnMapping cm1 : customViews) {
        for (ColumnMapping cm2 : customTablesViews) {
          if (cm2.matchesName(cm1)) { }
        }
        customTablesViews.add(cm1);
      }
    return customTablesViews;
  }

  /**
   * Each loader reads its setting only on the first call; afterwards the stored list, possibly
   * empty, is reused. The callers shown run them while holding cacheLock.
   */
  private static void loadCustomCatalogs() throws SqlException {
    if (customCatalogs == null) {
      customCatalogs = readCustomColumnMappings(ConfigKey.CustomizedSysCatalogs);
    }
  }

  private static void loadCustomTables() throws SqlException {
    if (customTables == null) {
      customTables = readCustomColumnMappings(ConfigKey.CustomizedSysTables);
    }
  }

  private static void loadCustomViews() throws SqlException {
    if (customViews == null) {
      customViews = readCustomColumnMappings(ConfigKey.CustomizedSysViews);
    }
  }

  private static void loadCustomTableColumns() throws SqlException {
    if (customTableColumns == null) {
      customTableColumns = readCustomColumnMappings(ConfigKey.CustomizedSysTableColumns);
    }
  }

  private static void loadCustomViewColumns() throws SqlException {
    if (customViewColumns == null) {
      customViewColumns = readCustomColumnMappings(ConfigKey.CustomizedSysViewColumns);
    }
  }

  /**
   * One configured extra column: targetName names the column in the sys table, sourceName names
   * the attribute whose value fills it.
   */
  private class ColumnMapping {
    public String targetName;
    public String sourceName;

    public ColumnMapping(String targetName, String sourceName) {
      this.targetName = targetName;
      this.sourceName = sourceName;
    }

    /**
     * Two mappings match when their target column names are equal ignoring case; source names are
     * not compared.
     */
    public boolean matchesName(ColumnMapping otherCm) {
      if (StringUtils.equalsIgnoreCase(targetName, otherCm.targetName)) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Collects every value given for a column in the WHERE clause, for example each type in
   * TableType IN (...). Parameter references are resolved from params, and a missing parameter
   * fails with status 400. Returns null when the column is not filtered at all.
   */
  private String[] getParameterValues(TableSource table, String columnName, ParameterSet params) throws Exception
  {
    Argument[] filterParameterValue = ParameterResolver.findArguments(table.getFilter(), columnName);
    if (filterParameterValue == null || filterParameterValue.length == 0)
      return null;

    String[] result = new String[filterParameterValue.length];

    for (int i = 0; i < filterParameterValue.length; i++) {
      if (ParameterUtils.isParameter(filterParameterValue[i])) {
        Parameter p = ParameterResolver.findParameter(params, ((Constant)filterParameterValue[i]).getName());
        if (p == null)
          throw ErrorBuilder.create(400, Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((Constant)filterParameterValue[i]).getName()}));

        result[i] = p.getValue();
      }
      else {
        ValueNode vn = filterParameterValue[i].getValue();
        if (vn.getType() == ValueType.NULL)
          result[i] = null;

        result[i] = vn.asString(null);
      }
    }
    return result;
  }

  /**
   * Exact-value lookup: wildcards are not kept, unlike the raw reads executeQuery makes for
   * schema, table and column.
   */
  private String getFilterValue(TableSource table, String tableColumn, ParameterSet params) throws Exception {
    return getFilterValueWithAlias(table, tableColumn, params, false);
  }

  /**
   * Finds a filter value for a column that the query may have aliased. The select list maps the
   * name to its underlying column and alias; the underlying column is searched first, then the
   * alias. Example: SELECT TableName AS t ... WHERE t = 'x' looks for TableName, finds nothing,
   * then finds 'x' under t.
   */
  private String getFilterValueWithAlias(TableSource table, String tableColumn, ParameterSet params, boolean preserveWildcard) throws Exception {
    String metadataColumn = tableColumn;
    String alias = tableColumn;

    // The first select expression whose alias or column name matches wins; with no match both
    // names stay the requested one and only one lookup happens.
    for (Expression expr : table.getColumns()) {
      if (tableColumn.equalsIgnoreCase(expr.getAlias()) || tableColumn.equalsIgnoreCase(expr.getColumnName())) {
        metadataColumn = expr.getColumnName();
        alias = expr.getAlias();
        break;
      }
    }

    // preserveWildcard is passed through so the caller decides whether LIKE patterns come back
    // raw.
    String value =  readFilterValue(table, metadataColumn, params, preserveWildcard);
    if (value == null && !metadataColumn.equalsIgnoreCase(alias)) {
      return readFilterValue(table, alias, params, preserveWildcard);
    }
    return value;
  }

  /**
   * Reads a single filter value for a column: null when the column is not filtered or compared
   * with a NULL literal, the parameter's value for a parameter reference, otherwise the constant
   * as a string.
   */
  private String readFilterValue(TableSource table, String columnName, ParameterSet params, boolean preserveWildcard) throws Exception {
    String result = null;
    Argument arg = ParameterResolver.findArgument(table.getFilter(), columnName, preserveWildcard);

    if (arg == null)
      return null;

    // A parameter named in the filter but missing from params fails with status 400 instead of
    // silently matching nothing.
    if (ParameterUtils.isParameter(arg)) {
      Parameter p = ParameterResolver.findParameter(params, ((Constant)arg).getName());
      if (p == null)
        throw ErrorBuilder.create(400, Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((Constant)arg).getName()}));

      result = p.getValue();
    }
    else {
      ValueNode vn = arg.getValue();
      if (vn.getType() == ValueType.NULL)
        result = null;
      else
        result = vn.asString(null);
    }
    return result;
  }
}
