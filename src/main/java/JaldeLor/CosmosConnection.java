/*
 * Settings are resolved once in the constructor, and every statement then enters execute, which
 * offers it to the handler chain and otherwise to route. route sends sys_* tables to
 * SysTablesProvider, writes to change, aggregates to readAggregates and combine, and plain selects
 * to readPages, then shapes the rows with toResult. Column metadata for a collection is inferred
 * by readTableMetadata from sampled documents through typeOf and widen. That metadata is cached
 * per database/collection in tables and shared by every later statement on the connection. Each
 * REST read builds its own RequestPipeline from newPipeline and signs its GET in newRequest.
 */
package JaldeLor;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The driver's connection to a Cosmos DB account through its REST API. The account is the one
 * catalog (CosmosDB), its databases are the schemas and their collections the tables; the columns
 * of a collection come from scanning up to RowScanDepth documents, nested objects flattened with
 * SeparatorCharacter, with id as the key. Statements on sys_* tables go to SysTablesProvider,
 * statements on a collection to DocumentQueryHandler.
 */
public class CosmosConnection extends DbConnection implements Connection {
  /**
   * The one catalog name reported for every schema, table and column this connection lists.
   */
  static final String CATALOG = "CosmosDB";
  /**
   * Shared by every connection in the process; the constructor increments it under the class lock,
   * so connections get distinct ids "1", "2" and so on.
   */
  private static int lastConnectionId;
  private Properties properties;
  private ConfigManager config;
  private String endpoint;
  private String connectionId;
  private ContextNode firstHandler;
  private SessionStore sessionStore = new SessionStore();
  private ReplicationContext replicationContext = new ReplicationContext();
  private ResultStore resultStore = new ResultStore();
  private TypeNameResolver typeNameResolver = new TypeNameResolver();
  /**
   * Column metadata cache keyed "database/collection" with the table name as given, so "Orders"
   * and "orders" are cached apart; getTableMetadata fills it and overwrites an entry on refresh.
   */
  private Hashtable<String, MetadataProvider> tables = new Hashtable<String, MetadataProvider>();
  /**
   * Set by change before its request is sent; batchCount numbers the batches 1, 2 and so on for
   * this connection.
   */
  private BatchInfo lastBatch;
  private int batchCount;

  /**
   * Takes the settings as the Driver resolved them (names as in CosmosDbProperties, defaults
   * filled); no request is sent until a statement needs one.
   */
  public CosmosConnection(Properties props) {
    super(null);
    properties = props;
    // The connection's own settings are asked first, ignoring case, and the driver-wide settings
    // from settings.properties only for names the connection lacks.
    config = new ConfigManager(ConfigManager.current, props);
    // Trailing slashes are stripped so request paths such as "/dbs" can be appended directly;
    // "host//" becomes "host", and a missing endpoint becomes "".
    endpoint = StringUtils.nullToEmpty(getProperty("AccountEndpoint")).trim();
    while (endpoint.endsWith("/"))
      endpoint = endpoint.substring(0, endpoint.length() - 1);
    synchronized (CosmosConnection.class) {
      connectionId = String.valueOf(++lastConnectionId);
    }
    // Only the first character counts, and it is written to the static Strings.pathSeparator, so
    // it changes flattening for every connection; an empty or missing value keeps the current
    // separator.
    String separator = getProperty("SeparatorCharacter");
    if (!StringUtils.isEmpty(separator))
      Strings.pathSeparator = separator.charAt(0);
    // With SupportEnhancedSQL false, firstHandler stays null, execute goes straight to route, and
    // route refuses client-side functions.
    if (getBooleanProperty("SupportEnhancedSQL", true))
      firstHandler = new CachingContext();
  }

  /**
   * A setting by name, ignoring case.
   */
  String getProperty(String name) {
    // Tries an exact lookup first, then scans for a name equal ignoring case; when two names
    // differ only in case, which one wins depends on the Properties iteration order.
    String value = properties.getProperty(name);
    if (value == null)
      for (String key : properties.stringPropertyNames())
        if (key.equalsIgnoreCase(name))
          return properties.getProperty(key);
    return value;
  }

  @Override
  public String getSetting(String name) {
    return getProperty(name);
  }

  boolean getBooleanProperty(String name, boolean defaultValue) {
    return StringUtils.toBoolean(getProperty(name), defaultValue);
  }

  /**
   * The names of the settings the connection was given, not those left at their defaults.
   */
  List getPersistedProperties() {
    // Lists the keys of the Properties object given to the constructor; values that Properties
    // keeps in its defaults table are not part of keySet.
    List<String> names = new ArrayList<String>();
    for (Object key : properties.keySet())
      names.add((String)key);
    return names;
  }

  boolean getBoolean(ConfigKey key, boolean defaultValue) {
    return config.getBoolean(key, defaultValue);
  }

  String getString(ConfigKey key, String defaultValue) {
    return config.getString(key, defaultValue);
  }

  String getSetting(ConfigKey key) {
    return config.getString(key, null);
  }

  Object getObject(ConfigKey key) {
    return config.getValue(key);
  }

  Object getOption(ConfigKey key) {
    return config.getValue(key);
  }

  boolean supports(String feature) {
    return config.supports(feature);
  }

  String getEndpoint() {
    return endpoint;
  }

  String getConnectionId() {
    return connectionId;
  }

  SessionStore getSessionStore() {
    return sessionStore;
  }

  ContextNode getFirstHandler() {
    return firstHandler;
  }

  BatchInfo getLastBatch() {
    return lastBatch;
  }

  ResultStore getResultStore() {
    return resultStore;
  }

  ReplicationContext getReplicationContext() {
    return replicationContext;
  }

  TypeNameResolver getTypeNameResolver() {
    return typeNameResolver;
  }

  /**
   * Each call builds a new context around the connection's own Properties object.
   */
  ConnectionContext getConnectionContext() {
    return new ConnectionContext(connectionId, properties);
  }

  String getDefaultCatalog() {
    return CATALOG;
  }

  /**
   * The database named by the Schema setting, or null when it names none.
   */
  String getDefaultSchema() {
    // A missing or blank Schema setting gives null; otherwise the trimmed name is used, so " db1 "
    // gives "db1".
    return StringUtils.isBlank(getProperty("Schema")) ? null : getProperty("Schema").trim();
  }

  /**
   * Appends the message to Logfile when one is set and the level is within Verbosity.
   */
  void log(String message, int level) {
    String file = getProperty("Logfile");
    // Verbosity defaults to 1, and a message is written only when its level is at most Verbosity;
    // with Verbosity 2, levels 1 and 2 are written.
    if (StringUtils.isBlank(file) || level > StringUtils.toInt(getProperty("Verbosity"), 1))
      return;
    try {
      // The file is opened in append mode and closed on every call, so each message is one line:
      // the date, the bracketed connection id, then the text.
      FileWriter out = new FileWriter(file, true);
      out.write(BaseRowHandler.formatDate(new Date()) + " [" + connectionId + "] " + message + System.lineSeparator());
      out.close();
    }
    catch (IOException ex) {
      // a log that cannot be written does not stop the statement
    }
  }

  void close() {
    try {
      // Closing only resets the session store; a failure is logged at level 1 and not rethrown, so
      // close never throws.
      sessionStore.reset();
    }
    catch (Exception ex) {
      log(StringUtils.getMessage(ex), 1);
    }
  }

  CatalogInfo[] getCatalogs() {
    return new CatalogInfo[]{new CatalogInfo(CATALOG)};
  }

  SchemaInfo[] getSchemas(String catalog) throws FunctionException {
    // Every database of the account becomes one schema under CATALOG, whatever catalog is passed.
    ResponseDocument[] databases = readResource("/dbs", "dbs", "", "/json/Databases");
    SchemaInfo[] schemas = new SchemaInfo[databases.length];
    for (int i = 0; i < databases.length; i++)
      schemas[i] = new SchemaInfo(CATALOG, databases[i].get("id"));
    return schemas;
  }

  /**
   * The collections of the schema, else of the Schema setting, else of every database; none when
   * the table types asked for do not include TABLE.
   */
  TableList getTables(String catalog, String schema, String table, String[] tableTypes, ListOptions options) throws FunctionException {
    TableList list = new TableList();
    // A null tableTypes means all types; otherwise TABLE must be among them, ignoring case, so
    // {"VIEW"} yields an empty list without any request.
    boolean tablesWanted = (tableTypes == null);
    for (int i = 0; tableTypes != null && i < tableTypes.length; i++)
      tablesWanted |= "TABLE".equalsIgnoreCase(tableTypes[i]);
    if (!tablesWanted)
      return list;
    Vector<String> databases = new Vector<String>();
    // The schema argument is used first, then the Schema setting; only when both are blank are all
    // databases listed, one collection request per database.
    if (!StringUtils.isBlank(schema) || getDefaultSchema() != null)
      databases.add(StringUtils.isBlank(schema) ? getDefaultSchema() : schema);
    else
      for (SchemaInfo info : getSchemas(catalog))
        databases.add(info.getSchemaName());
    // table is compared with each collection id ignoring case as a whole name, not as a pattern;
    // null keeps every collection.
    for (String database : databases)
      for (ResponseDocument collection : readResource("/dbs/" + database + "/colls", "colls", "dbs/" + database, "/json/DocumentCollections"))
        if (table == null || table.equalsIgnoreCase(collection.get("id")))
          list.add(new TableInfo(CATALOG, database, collection.get("id"), "TABLE", null));
    if (options != null && options.sortTables)
      list.sort();
    return list;
  }

  TableList getTablesOfCustomTypes(String catalog, String schema, String table, String[] tableTypes, ListOptions options) throws FunctionException {
    return getTables(catalog, schema, table, tableTypes, options);
  }

  /**
   * Cosmos DB has no views.
   */
  TableList getViews(String catalog, String schema, String view) {
    return new TableList();
  }

  /**
   * Cosmos DB has no views, so this is the table listing, with a FunctionException turned into an
   * SqlException.
   */
  TableList getTablesAndViews(String catalog, String schema, String table, boolean refresh) throws SqlException {
    try {
      return getTables(catalog, schema, table, null, null);
    }
    catch (FunctionException ex) {
      throw toSqlException(ex);
    }
  }

  IndexList getIndexes(String catalog, String schema, String table) {
    return new IndexList();
  }

  ResultColumn[] getForeignKeys(String catalog, String schema, String table, int kind) {
    return new ResultColumn[0];
  }

  ProcedureList getProcedures(String catalog, String schema, String procedure, boolean refresh) {
    return new ProcedureList();
  }

  ParameterList getProcedureParameters(String catalog, String schema, String procedure) {
    return new ParameterList();
  }

  @Override
  public PropertyType[] getColumns(String catalog, String schema, String table) throws Exception {
    return getColumns(catalog, schema, table, null);
  }

  /**
   * The columns of the collection, or of every collection listed when table is null.
   */
  PropertyType[] getColumns(String catalog, String schema, String table, ColumnRequest request) throws FunctionException {
    // A null request reads from the cache; refresh forces every collection touched to be scanned
    // again.
    boolean refresh = (request != null && request.refresh);
    Vector<PropertyType> columns = new Vector<PropertyType>();
    if (table != null) {
      for (PropertyType column : getTableMetadata(schema, table, refresh).getColumns())
        columns.add(column);
    }
    else {
      // With no table, every collection listed gets its metadata loaded, and each one not yet
      // cached costs a full scan in readTableMetadata.
      TableList list = getTables(catalog, schema, null, null, null);
      for (int i = 0; i < list.size(); i++)
        for (PropertyType column : getTableMetadata(list.getTable(i).getSchemaName(), list.getTable(i).getTableName(), refresh).getColumns())
          columns.add(column);
    }
    return columns.toArray(new PropertyType[columns.size()]);
  }

  KeyedColumns getKeyedColumns(String catalog, String schema, String table) throws SqlException {
    try {
      return new KeyedColumns(getColumns(catalog, schema, table, null));
    }
    catch (FunctionException ex) {
      throw toSqlException(ex);
    }
  }

  /**
   * The columns of a collection, from the cache unless refresh is set. The _rid column carries the
   * collection's resource ids and partition key paths (OTHER:DBRID, OTHER:COLLRID,
   * OTHER:PARTITIONPATH) for DocumentQueryHandler.
   */
  MetadataProvider getTableMetadata(String schema, String table, boolean refresh) throws FunctionException {
    // The key uses the resolved database, so with schema null and Schema=db1 the key for orders is
    // "db1/orders"; refresh skips the lookup and replaces the entry.
    String database = resolveSchema(schema);
    String key = database + "/" + table;
    MetadataProvider metadata = refresh ? null : tables.get(key);
    if (metadata == null) {
      metadata = readTableMetadata(database, table);
      tables.put(key, metadata);
    }
    return metadata;
  }

  /**
   * The order of choice is the argument, then the Schema setting, then the first database the
   * account lists; an account with none raises UNKNOWN_DATABASE.
   */
  private String resolveSchema(String schema) throws FunctionException {
    if (!StringUtils.isBlank(schema))
      return schema;
    if (getDefaultSchema() != null)
      return getDefaultSchema();
    SchemaInfo[] schemas = getSchemas(null);
    if (schemas.length == 0)
      throw new SqlException(SqlError.UNKNOWN_DATABASE, "The account has no database.");
    return schemas[0].getSchemaName();
  }

  private MetadataProvider readTableMetadata(String database, String table) throws FunctionException {
    String link = "dbs/" + database + "/colls/" + table;
    // The collection is read before any documents, so an unknown name fails with "does not exist";
    // the database is read only for its _rid.
    ResponseDocument[] collection = readResource("/" + link, "colls", link, "/json");
    if (collection.length == 0)
      throw new SqlException("", Messages.format("The table [{0}] does not exist.", new Object[]{table}));
    ResponseDocument[] db = readResource("/dbs/" + database, "dbs", "dbs/" + database, "/json");

    final Vector<ResponseDocument> documents = new Vector<ResponseDocument>();
    RequestPipeline pipeline = newPipeline();
    ResponseDocument params = newRequest(pipeline, "/" + link + "/docs", "docs", link, "/json/Documents");
    // RowScanDepth, default 100, is sent as the page size of the document read; it bounds how many
    // documents the column types are inferred from.
    params.set("x-ms-max-item-count", String.valueOf(StringUtils.toInt(getProperty("RowScanDepth"), 100)));
    pipeline.execute(new HttpRequest(), params, new ResultSink() {
      public void collectRow(ResponseDocument document) {
        documents.add(document);
      }
    });
    // Insertion order is first-seen order, which becomes the columns' ordinals.
    LinkedHashMap<String, Integer> types = new LinkedHashMap<String, Integer>();
    for (ResponseDocument document : documents) {
      for (String name : document.getNames()) {
        Object value = document.getValue(name);
        // rows@next marks the paging continuation, not a document field, so it never becomes a
        // column.
        if (name.equals("rows@next"))
          continue;
        // A name seen only with null stays untyped until a value arrives; later values widen the
        // type. For example, 5 and then 3000000000 give INTEGER and then BIGINT, while 5 and then
        // "a" give VARCHAR.
        if (!types.containsKey(name) || types.get(name) == null)
          types.put(name, (value == null) ? null : Integer.valueOf(typeOf(value)));
        else if (value != null)
          types.put(name, Integer.valueOf(widen(types.get(name).intValue(), typeOf(value))));
      }
    }
    // id and _rid are added even when no document was scanned; _rid must exist because it carries
    // the resource ids set below.
    if (!types.containsKey("id"))
      types.put("id", Integer.valueOf(Types.VARCHAR));
    if (!types.containsKey("_rid"))
      types.put("_rid", Integer.valueOf(Types.VARCHAR));

    MetadataProvider metadata = new MetadataProvider();
    for (Map.Entry<String, Integer> entry : types.entrySet()) {
      // A column whose scanned values were all null is typed VARCHAR.
      int type = (entry.getValue() == null) ? Types.VARCHAR : entry.getValue().intValue();
      // Ordinals are 0-based: metadata.size() is read before addColumn. Only id is marked as the
      // key.
      PropertyType column = new PropertyType(CATALOG, database, table, entry.getKey(), type, -1, metadata.size(), entry.getKey().equals("id"));
      column.setAttribute("TypeName", typeName(type));
      if (entry.getKey().equals("_rid")) {
        // The partition key paths are read under their flattened name, built with the current
        // separator; with '.' the name is "partitionKey.paths".
        column.setProperty("OTHER:DBRID", db[0].get("_rid"));
        column.setProperty("OTHER:COLLRID", collection[0].get("_rid"));
        column.setProperty("OTHER:PARTITIONPATH", collection[0].get("partitionKey" + Strings.pathSeparator + "paths"));
      }
      metadata.addColumn(column);
    }
    return metadata;
  }

  /**
   * The java.sql.Types type of a JSON value as JsonParser reads it: string VARCHAR (TIMESTAMP for
   * ISO dates), integral INTEGER or BIGINT, decimal DOUBLE, boolean BOOLEAN.
   */
  static int typeOf(Object value) {
    // Checks run in order: Boolean, then Long, then any other Number, then text. 42L gives
    // INTEGER, but 4294967296L gives BIGINT because its int cast is 0.
    if (value instanceof Boolean)
      return Types.BOOLEAN;
    if (value instanceof Long)
      return (((Long)value).longValue() == (int)((Long)value).longValue()) ? Types.INTEGER : Types.BIGINT;
    if (value instanceof Number)
      return Types.DOUBLE;
    return SerializationParser.isDate(value.toString()) ? Types.TIMESTAMP : Types.VARCHAR;
  }

  /**
   * A type that holds the values of both: numbers widen to BIGINT or DOUBLE, anything else mixed
   * is VARCHAR.
   */
  static int widen(int a, int b) {
    // INTEGER with BIGINT gives BIGINT, BIGINT with DOUBLE gives DOUBLE, and BOOLEAN with INTEGER
    // or TIMESTAMP with VARCHAR gives VARCHAR.
    if (a == b)
      return a;
    boolean aIntegral = (a == Types.INTEGER || a == Types.BIGINT), bIntegral = (b == Types.INTEGER || b == Types.BIGINT);
    if (aIntegral && bIntegral)
      return Types.BIGINT;
    if ((aIntegral || a == Types.DOUBLE) && (bIntegral || b == Types.DOUBLE))
      return Types.DOUBLE;
    return Types.VARCHAR;
  }

  /**
   * These names are stored as the TypeName attribute of each column; any other type, VARCHAR
   * included, is "string".
   */
  private static String typeName(int type) {
    switch (type) {
      case Types.INTEGER: return "int";
      case Types.BIGINT: return "long";
      case Types.DOUBLE: return "double";
      case Types.BOOLEAN: return "boolean";
      case Types.TIMESTAMP: return "datetime";
      default: return "string";
    }
  }

  private RequestPipeline newPipeline() {
    // Timeout defaults to 60 and is read again each time a pipeline is built.
    return new RequestPipeline(endpoint, StringUtils.toInt(getProperty("Timeout"), 60));
  }

  /**
   * The parameters of a signed GET on path; the items are read at xpath.
   */
  private ResponseDocument newRequest(RequestPipeline pipeline, String path, String resourceType, String resourceLink, String xpath) throws FunctionException {
    ResponseDocument params = pipeline.createParams();
    // The date is computed once and used both in x-ms-date and in the signed token, so the
    // signature covers exactly the date that is sent.
    String date = BaseRowHandler.formatDate(new Date());
    params.set("url", endpoint + path);
    params.set("requesttype", "GET");
    // The token signs a GET for the resource type and link, for example type "colls" with link
    // "dbs/<database>" when listing collections.
    params.set("token", BaseRowHandler.signToken(getProperty("AccountKey"), "GET", resourceType, resourceLink, date));
    params.set("x-ms-date", date);
    params.set("repeatelementxpath", xpath);
    return params;
  }

  /**
   * Every item of a resource or feed (all pages); none when it does not exist.
   */
  private ResponseDocument[] readResource(String path, String resourceType, String resourceLink, String xpath) throws FunctionException {
    RequestPipeline pipeline = newPipeline();
    return pipeline.executeAll(new HttpRequest(), newRequest(pipeline, path, resourceType, resourceLink, xpath));
  }

  private static SqlException toSqlException(FunctionException ex) {
    return (ex instanceof SqlException) ? (SqlException)ex : new SqlException(ex.getName(), ex.getMessage(), ex);
  }

  /**
   * Runs one statement: the handler chain first (CachingContext when SupportEnhancedSQL), then
   * sys_* tables through SysTablesProvider and collections through DocumentQueryHandler. Each
   * statement is counted for sys_querystats.
   */
  QueryResult execute(String sql, ParameterSet params, int maxRows, int fetchSize) throws Exception {
    // finish runs in finally, so a failing statement is still recorded, with affectedRows left at
    // -1.
    QueryStat stat = QueryStatRegistry.start(connectionId, sql);
    long affectedRows = -1;
    try {
      Query query = Query.parse(sql);
      QueryResult result = null;
      // The loop stops at the first handler that returns a result; getNext is evaluated only after
      // a handler has returned null.
      for (ContextNode node = getFirstHandler(); node != null && result == null; node = node.getNext())
        result = node.execute(this, query, params);
      if (result == null)
        result = route(query, params, maxRows, fetchSize);
      affectedRows = result.getAffectedRows();
      return result;
    }
    finally {
      QueryStatRegistry.finish(stat, affectedRows);
    }
  }

  private QueryResult route(Query query, ParameterSet params, int maxRows, int fetchSize) throws Exception {
    QueryStatement statement = query.getStatement();
    String table = statement.getTableName();
    // A statement with no table, such as a bare function call, is refused, and the message names
    // the first select item, or none.
    if (table == null)
      throw new SqlException(SqlError.FEATURE_UNSUPPORTED, "The function " + (statement.getColumns().isEmpty() ? "" : statement.getColumns().get(0).getName()) + " is not supported.");
    if (StringUtils.startsWith(table, "sys_", true))
      return new SysTablesProvider(this).executeQuery(new Request(query, params), params, maxRows);
    // Client-side functions are checked before any request is sent; without a CachingContext at
    // the head of the chain they raise the unsupported error.
    for (Expression item : statement.getColumns())
      if (QueryOptions.isClientFunction(item)) {
        if (!(firstHandler instanceof CachingContext))
          throw CachingContext.unsupported(item);
        ((CachingContext)firstHandler).check(item);
      }
    // Parameters are set on the statement before metadata is read and the query is built from it.
    if (params != null)
      statement.setParameters(params);
    String schema = resolveSchema(statement.getEntity().getSchemaName());
    MetadataProvider metadata = getTableMetadata(schema, table, false);
    ResponseDocument requestParams = new ResponseDocument();
    // A fetchSize of zero or less sends no pagesize.
    if (fetchSize > 0)
      requestParams.set("pagesize", String.valueOf(fetchSize));
    HashMap<String, String> settings = new HashMap<String, String>();
    // The same settings map reaches each handler call; readAggregates reads _internalToken from it
    // between pages.
    settings.put("schema", schema);
    if (statement.getOperationType() != OperationType.SELECT)
      return change(query, metadata, requestParams, settings);

    Vector<ResponseDocument> rows;
    QueryOptions options = new QueryOptions(statement, metadata);
    // Partition handling is prepared only when the collection has partition key paths.
    String partitionPath = BaseRowHandler.resolvePartitionPath(metadata.getRecord("_rid").getProperty("OTHER:PARTITIONPATH"));
    if (partitionPath != null) {
      options.setPartitionPath(partitionPath);
      options.prepare();
    }
    if (options.isValueQuery()) {
      // Parallel reads need a partitioned collection, a query that does not fix one partition key,
      // and MultiThreadCount (default 5) above zero.
      boolean multiThread = (partitionPath != null && options.getPartitionKey() == null && StringUtils.toInt(getProperty("MultiThreadCount"), 5) > 0);
      rows = readAggregates(query, metadata, requestParams, settings, maxRows, multiThread);
      // With CalculateAggregates false, the partial rows of each page or range are returned
      // unmerged.
      if (getBooleanProperty("CalculateAggregates", true))
        rows = combine(statement, rows, new ODataQueryBuilder(metadata, options, statement.getEntity(), null).getCountAlias());
    }
    else {
      RequestPipeline pipeline = newPipeline();
      metadata = readPages(query, metadata, requestParams, pipeline, settings, maxRows);
      rows = pipeline.getWriter().getRows();
    }
    return AutoCache.write(this, query, toResult(statement, schema, metadata, rows, maxRows));
  }

  /**
   * Runs the query once per page, following the continuation of each answer (rows@next is
   * "token|rows already read"), until there is none or maxRows are read. Gives the table's columns
   * as the handler last loaded them.
   */
  private MetadataProvider readPages(Query query, MetadataProvider metadata, ResponseDocument params, RequestPipeline pipeline, HashMap<String, String> settings, int maxRows) throws FunctionException {
    String next = null;
    do {
      // The first request sends no continuation; later ones send "token|count", such as "abc|100"
      // after 100 rows.
      params.set("rows@next", (next == null) ? null : next + "|" + pipeline.getWriter().getRows().size());
      metadata = runHandler(query, metadata, params, pipeline, settings, maxRows, false).getMetadata();
      // A handler call that made no request leaves the last request null, which ends the loop.
      next = (pipeline.getLastRequest() == null) ? null : pipeline.getLastRequest().getContinuation();
    } while (!StringUtils.isEmpty(next) && (maxRows <= 0 || pipeline.getWriter().getRows().size() < maxRows));
    return metadata;
  }

  private ExecutionContext runHandler(Query query, MetadataProvider metadata, ResponseDocument params, RequestPipeline pipeline, HashMap<String, String> settings, int maxRows, boolean multiThread) throws FunctionException {
    ExecutionContext context = new ExecutionContext(this, query, metadata, params, pipeline, settings, maxRows);
    context.setValue("onMultiThread", String.valueOf(multiThread));
    // Cleared so that a call that sends nothing does not report the previous call's continuation
    // to readPages.
    pipeline.clearLastRequest();
    new DocumentQueryHandler().execute(context);
    return context;
  }

  /**
   * Reads an aggregate query page by page; on a partitioned collection with MultiThreadCount
   * above zero, the partition key ranges are listed first and read in parallel, each range page
   * by page.
   */
  private Vector<ResponseDocument> readAggregates(final Query query, final MetadataProvider metadata, final ResponseDocument params, final HashMap<String, String> settings, final int maxRows, boolean multiThread) throws Exception {
    RequestPipeline pipeline = newPipeline();
    if (!multiThread) {
      // The same settings map is passed to every call, so the token a handler leaves in
      // _internalToken drives the next page; the loop stops when it is empty.
      do {
        runHandler(query, metadata, params, pipeline, settings, maxRows, false);
      } while (!StringUtils.isEmpty(settings.get("_internalToken")));
      return pipeline.getWriter().getRows();
    }
    // The flag is set before the copy is taken, so only the ranges call sees "true"; the per-range
    // copies are taken after it is reset.
    params.set("listRangesCall", "true");
    String ranges = runHandler(query, metadata, copy(params), pipeline, settings, maxRows, true).getValue("ranges");
    params.set("listRangesCall", "false");
    final Vector<ResponseDocument> rows = new Vector<ResponseDocument>();
    final Vector<Exception> errors = new Vector<Exception>();
    // MultiThreadCount, default 5, caps how many ranges are read at once.
    ExecutorService threads = Executors.newFixedThreadPool(StringUtils.toInt(getProperty("MultiThreadCount"), 5));
    for (final String range : StringUtils.split(ranges, ",")) {
      threads.execute(new Runnable() {
        public void run() {
          try {
            // The range text is the first continuation; each page's last non-empty
            // continuationToken leads to the next page, and a page with none ends the range.
            String token = range;
            while (token != null) {
              // Each page gets its own parameters, pipeline and settings copy, so threads share
              // only the synchronized rows and errors vectors.
              ResponseDocument rangeParams = copy(params);
              rangeParams.set("rows@next", token);
              RequestPipeline rangePipeline = newPipeline();
              runHandler(query, metadata, rangeParams, rangePipeline, new HashMap<String, String>(settings), maxRows, true);
              token = null;
              for (ResponseDocument row : rangePipeline.getWriter().getRows()) {
                rows.add(row);
                if (!StringUtils.isEmpty(row.get("continuationToken")))
                  token = row.get("continuationToken");
              }
            }
          }
          catch (Exception ex) {
            // Errors are collected instead of thrown so the other ranges finish; the first one is
            // rethrown after every thread is done.
            errors.add(ex);
          }
        }
      });
    }
    threads.shutdown();
    threads.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    if (!errors.isEmpty())
      throw errors.get(0);
    return rows;
  }

  private static ResponseDocument copy(ResponseDocument params) {
    // The copy gets a fresh HashMap and Vector filled with the original's entries; the entry
    // objects themselves are shared.
    return new ResponseDocument(new HashMap(params.getColumnMap()), new Vector(params.getValues()));
  }

  /**
   * One row from the partial aggregates of the pages or partition ranges: COUNT and SUM add up,
   * MIN and MAX keep the least and greatest, AVG weighs each partial average by its count column;
   * other columns keep their first value.
   */
  private static Vector<ResponseDocument> combine(QueryStatement statement, Vector<ResponseDocument> rows, String countAlias) {
    ResponseDocument total = new ResponseDocument();
    for (Expression column : statement.getColumns()) {
      // Only FunctionCall items have a function name; every other item gets "".
      String function = (column instanceof FunctionCall) ? column.getSimpleName().toLowerCase() : "";
      Double sum = null;
      double weight = 0;
      Object first = null;
      for (ResponseDocument row : rows) {
        Object value = row.getValue(column.getAlias());
        if (value == null)
          continue;
        if (!QueryOptions.isAggregate(function)) {
          first = (first == null) ? value : first;
          continue;
        }
        double number = Double.parseDouble(value.toString());
        // AVG sums partial average times count and divides by the total count: 10 over 2 and 20
        // over 3 give (20 + 60) / 5 = 16.
        if (function.equals("avg")) {
          double count = Double.parseDouble(String.valueOf(row.getValue(countAlias)));
          sum = Double.valueOf((sum == null ? 0 : sum.doubleValue()) + number * count);
          weight += count;
        }
        else if (sum == null)
          sum = Double.valueOf(number);
        else if (function.equals("min"))
          sum = Double.valueOf(Math.min(sum.doubleValue(), number));
        else if (function.equals("max"))
          sum = Double.valueOf(Math.max(sum.doubleValue(), number));
        else
          sum = Double.valueOf(sum.doubleValue() + number);
      }
      // AVG with no partials falls through to the last branch and gives null.
      if (function.equals("avg") && sum != null)
        total.set(column.getAlias(), Double.valueOf(sum.doubleValue() / weight));
      else if (function.equals("count"))
        total.set(column.getAlias(), Long.valueOf(sum == null ? 0 : sum.longValue()));
      else
        total.set(column.getAlias(), QueryOptions.isAggregate(function) ? sum : first);
    }
    Vector<ResponseDocument> result = new Vector<ResponseDocument>();
    // Exactly one row comes back, even when no partial rows were read.
    result.add(total);
    return result;
  }

  /**
   * The rows under the select list: * gives every column of the table, other items are named by
   * their alias and typed by the table's column or, for functions, by their values; a client-side
   * function is computed for each row and typed by its describe. ISO date text of TIMESTAMP
   * columns is read as a point in time.
   */
  private QueryResult toResult(QueryStatement statement, String schema, MetadataProvider metadata, List<ResponseDocument> rows, int maxRows) throws Exception {
    Vector<PropertyType> columns = new Vector<PropertyType>();
    for (Expression item : statement.getColumns()) {
      // * expands to every table column in ordinal order.
      if (item instanceof AllColumns) {
        for (PropertyType column : metadata.getColumns())
          columns.add(column);
        continue;
      }
      // Only a plain column reference is looked up among the table's columns.
      int index = (item instanceof PropertyRef) ? metadata.indexOf(item.getColumnName(), null) : -1;
      int type = Types.VARCHAR;
      if (index >= 0) {
        type = metadata.getColumn(index).getDataType();
      }
      else if (QueryOptions.isClientFunction(item)) {
        for (ResponseDocument row : rows) {
          ScalarResult result = ((CachingContext)firstHandler).evaluate(item, statement.getParameters(), row, metadata);
          row.set(item.getAlias(), result.getValue());
          type = CachingContext.dataType(result);
        }
      }
      else {
        // The first non-null value sets the type; a first value of VARCHAR keeps the scan going. A
        // null first row and then 5 give INTEGER.
        for (int i = 0; i < rows.size() && type == Types.VARCHAR; i++)
          if (valueOf(rows.get(i), item.getAlias()) != null)
            type = typeOf(valueOf(rows.get(i), item.getAlias()));
      }
      // The key flag is carried only from a table column that is a key; the ordinal is the item's
      // 0-based position in the output.
      columns.add(new PropertyType(CATALOG, schema, statement.getTableName(), item.getAlias(), type, -1, columns.size(), index >= 0 && metadata.getColumn(index).isKey()));
    }
    List<ResponseDocument> result = new ArrayList<ResponseDocument>();
    for (ResponseDocument row : rows) {
      // Rows beyond maxRows, which the last page may have added, are dropped here.
      if (maxRows > 0 && result.size() >= maxRows)
        break;
      ResponseDocument out = new ResponseDocument();
      for (PropertyType column : columns) {
        Object value = valueOf(row, column.getColumnName());
        // Only ISO date text in a TIMESTAMP column is parsed; any other value passes through
        // unchanged.
        if (column.getDataType() == Types.TIMESTAMP && value instanceof String && SerializationParser.isDate((String)value))
          value = SerializationParser.parse((String)value);
        out.set(column.getColumnName(), value);
      }
      result.add(out);
    }
    return new DefaultQueryResult(result, null, this, columns.toArray(new PropertyType[columns.size()]));
  }

  /**
   * The value of an output column; a udf.name function comes back under name, as the query
   * builder aliases it.
   */
  private static Object valueOf(ResponseDocument row, String name) {
    Object value = row.getValue(name);
    // If a udf.tax column is not found under its full name, it is read under "tax".
    if (value == null && StringUtils.startsWith(name, "udf.", true))
      value = row.getValue(name.substring(4));
    return value;
  }

  /**
   * INSERT, UPDATE or DELETE of one document; the outcome is kept as the last batch for
   * sys_identity, also when the server refuses the change.
   */
  private QueryResult change(Query query, MetadataProvider metadata, ResponseDocument params, HashMap<String, String> settings) throws Exception {
    QueryStatement statement = query.getStatement();
    RequestPipeline pipeline = newPipeline();
    ResponseDocument outcome = new ResponseDocument();
    // The batch is recorded before the request, so sys_identity sees the attempted id even when
    // the request fails.
    outcome.set("id", documentId(statement));
    Vector<ResponseDocument> results = new Vector<ResponseDocument>();
    results.add(outcome);
    lastBatch = new BatchInfo(String.valueOf(++batchCount), query, statement.getEntity(), results);
    try {
      runHandler(query, metadata, params, pipeline, settings, 0, false);
    }
    catch (FunctionException ex) {
      HttpRequest last = pipeline.getLastRequest();
      outcome.set("Success", "false");
      // The HTTP status of a failed last request is preferred; otherwise the exception's name is
      // used.
      outcome.set("ErrorStatusCode", (last != null && last.isFailed()) ? String.valueOf(last.response.status) : ex.getName());
      outcome.set("ErrorMessage", ex.getMessage());
      throw ex;
    }
    outcome.set("Success", "true");
    // A missing or non-numeric @affectedrows counts as 0.
    return DefaultQueryResult.forUpdate(StringUtils.toInt(pipeline.getWriter().getAttribute("@affectedrows"), 0));
  }

  /**
   * The id a change is about: the id written by an INSERT, or the id its WHERE clause names.
   */
  private static String documentId(QueryStatement statement) {
    if (statement.getOperationType() == OperationType.INSERT) {
      // The id is taken from the VALUES entry at the same position as the id column; an INSERT
      // without an id column gives null.
      for (int i = 0; i < statement.getColumns().size(); i++)
        if ("id".equalsIgnoreCase(statement.getColumns().get(i).getName()))
          return statement.getValues().get(i).getValue().asString(null);
      return null;
    }
    // UPDATE and DELETE take the id from the argument compared with id in the WHERE clause, or
    // null when there is none.
    Argument id = ParameterResolver.findArgument(statement.getFilter(), "id", false);
    return (id == null) ? null : id.getValue().asString(null);
  }
}
