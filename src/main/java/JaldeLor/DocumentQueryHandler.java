/*
 * Runs one request against a document collection of a REST service and hands the returned rows to
 * the pipeline writer. execute builds the collection URL from the account record and picks one of
 * three request kinds: a query, a single document, or a posted payload. It then fills
 * requestParams with the signature, paging and partition headers and calls requestPipeline with
 * this object as the row sink. Each response document comes back through collectRow. On the
 * single-thread path collectRow buffers the row in pages; on the multi-thread path it publishes
 * the continuation and the document count instead. execute then writes the buffered pages through
 * emitPage, or returns paging state through the context. currentRow, pages, continuationToken,
 * rowOffset and rowLimit are shared by execute and the callbacks, so execute sets them before the
 * pipeline runs.
 */
package JaldeLor;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentQueryHandler extends BaseRowHandler
    implements ExecutionListener, ResultSink
{
  /**
   * Serves both as the URL segment added to the collection link and as the resource kind signed by
   * createAuthToken; PKRANGES_SEGMENT plays the same two roles when partition key ranges are
   * listed.
   */
  private static final String DOCS_SEGMENT = "docs";
  private static final String PKRANGES_SEGMENT = "pkranges";
  /**
   * Held while the shared session token is read from sessionStore and written back after a
   * request.
   */
  private final Object sessionLock = new Object();
  public ODataQueryBuilder  queryBuilder;
  private HttpRequest       currentRequest;
  /**
   * Response rows in arrival order, added by collectRow while the pipeline runs and read by
   * execute after the call returns; the paged path swaps in a new Vector once a next token is
   * found.
   */
  private Vector<RowEntry>  pages                = new Vector<RowEntry>();
  /**
   * Taken from the "rows@next" request value. On the single-thread path it reads "<token>|<rows
   * pushed>". On the multi-thread path it is "<range>|<token>" or a bare range id.
   */
  private String            continuationToken;
  /**
   * Becomes true once applyAlias maps any selected key; after that, collectRow skips alias
   * resolution for later rows.
   */
  private boolean           aliasResolved        = false;
  private String            documentsUrl;
  /**
   * Maps each settings record name to its ConfigRecord; filled by initColumns and passed to
   * fillRow.
   */
  private Hashtable         columnsByName        = new Hashtable();
  /**
   * On query requests this is replaced by the query builder's alias replacements; each entry maps
   * a selected key to the column key already present in currentRow.
   */
  private Hashtable         aliasMap             = new Hashtable();
  private String            documentId;
  private boolean           multiThread          = false;
  /**
   * -1 means no limit. It is set only for cross-partition QueryStatements that have no partition
   * key value, from the statement's LIMIT.
   */
  private int               rowLimit             = -1;
  /**
   * Rows already pushed by earlier calls, parsed from the continuation; compared with rowLimit so
   * that paging stops at the limit.
   */
  private int               rowOffset            = 0;

  @Override
  public void execute(ExecutionContext context) throws FunctionException
  {
    initialize(context);
    SessionStore sessionStore = (SessionStore)context.getAttribute("statestore");
    ConfigRecord account = settingsRegistry.getRecord("_rid");
    String dbRid = account.getProperty("OTHER:DBRID");
    String collRid = account.getProperty("OTHER:COLLRID");
    documentsUrl = serviceBase + "/dbs/" + dbRid + "/colls/" + collRid;
    String partitionPath = resolvePartitionPath(account.getProperty("OTHER:PARTITIONPATH"));
    if (!StringUtils.isEmpty(partitionPath))
      requestOptions.setPartitionPath(partitionPath);
    String defaultSchema = account.getSchema();
    // A non-empty "schema" setting overrides the account schema; the result is used only by
    // loadTableColumns below.
    String schema = StringUtils.isEmpty(configMap.get("schema")) ? defaultSchema : configMap.get("schema");
    String repeatXPath = "/json/Documents";
    String resourceId = collRid.toLowerCase();
    String defaultDateFormat = "yyyy-MM-ddTHH:mm:ss.fff zzz";
    String dateFormat = StringUtils.isEmpty(configMap.get("DateFormat")) ? defaultDateFormat : configMap.get("DateFormat");
    requestOptions.setDateFormat(dateFormat);
    requestOptions.prepare();
    String method = requestOptions.getMethod();
    Boolean isQuery = requestOptions.isQuery();
    String payload = requestOptions.getPayload();
    documentId = requestOptions.getDocumentId();
    initColumns();
    documentsUrl = documentsUrl + "/" + DOCS_SEGMENT;
    // With a document id, the URL and the signed resource move to that document, and the repeat
    // xpath becomes "/json" because the reply is one object rather than a Documents array. For
    // PUT, the body comes from readPostData, which merges the new values into the stored document.
    if (!StringUtils.isEmpty(documentId))
    {
      documentsUrl = documentsUrl + "/" + documentId;
      resourceId = documentId.toLowerCase();
      repeatXPath = "/json";
      if (StringUtils.areEqual(method, "PUT"))
        payload = readPostData();
    }
    // Signed only here, after resourceId may have changed to the document id.
    String authToken = createAuthToken(method, resourceId, DOCS_SEGMENT);
    multiThread = StringUtils.toBoolean(context.getValue("onMultiThread"), false);
    continuationToken = this.requestParams.get("rows@next");
    // the continuation is stored as "<token>|<rows already pushed>"
    String[] pieces = StringUtils.split(continuationToken, "|");
    if (!StringUtils.isEmpty(continuationToken) && !multiThread)
    {
      rowOffset = StringUtils.toInt(pieces[1], 0);
      this.requestParams.set("x-ms-continuation", pieces[0]);
    }
    // When an earlier request left a session token in the state store, it is sent with this
    // request.
    SessionToken session = (SessionToken)sessionStore.get("sessionToken");
    if (session != null)
      this.requestParams.set("x-ms-session-token", session.getToken());
    // A query posts the JSON text built from the statement, its joins and any bound parameters,
    // together with the query content type and flag. Otherwise a non-empty payload is posted and
    // the reply is read as a single object.
    if (isQuery)
    {
      queryBuilder = new ODataQueryBuilder(settingsRegistry, requestOptions, tableMetadata, dateFormat);
      aliasMap = queryBuilder.getAliasReplacements();
      queryBuilder.setJoins(statementContext.getStatement().getJoins());
      if (statementContext.getStatement() instanceof ParameterBinder)
        queryBuilder.setParameters(((ParameterBinder)statementContext.getStatement()).getParameters());
      this.requestParams.set("content-type", "application/query+json");
      this.requestParams.set("x-ms-documentdb-isquery", "true");
      this.requestParams.set("postdata", queryBuilder.buildQuery());
    }
    else if (!StringUtils.isEmpty(payload))
    {
      repeatXPath = "/json";
      this.requestParams.set("postdata", payload);
    }
    PartitionInfo.PartitionKeyValue partitionValue = requestOptions.getPartitionKey();
    if (!StringUtils.isEmpty(partitionPath) && partitionValue == null)
      this.requestParams.set("enablecrosspartition", "true");
    applyPartitionKey(partitionValue);
    if (!StringUtils.isEmpty(partitionPath) && partitionValue == null && statementContext.getStatement() instanceof QueryStatement)
      rowLimit = ((QueryStatement)statementContext.getStatement()).getLimit();
    headers = new HeaderMap();
    this.requestParams.set("token", authToken);
    this.requestParams.set("x-ms-date", requestDate);
    // An explicit pagesize wins; otherwise rowLimit is sent as text, so "10" for LIMIT 10 and "-1"
    // when there is no limit.
    this.requestParams.set("x-ms-max-item-count", StringUtils.defaultIfEmpty(this.requestParams.get("pagesize"), rowLimit + ""));
    this.requestParams.set("repeatelementxpath", repeatXPath);
    this.requestParams.set("requesttype", method);
    this.requestParams.set("separatorcharacter", separatorChar + "");
    this.requestParams.set("pushedItems", StringUtils.valueOf(rowOffset));
    this.requestParams.set("url", documentsUrl);
    responseWriter.setContentType(operationType == OperationType.INSERT ? "text/plain; charset=UTF-8" : "application/query+json");
    responseWriter.setFormat(FormatMode.JSON_STREAM_FLATTEN);
    // Sends nothing when earlier calls already pushed the limit, e.g. rowLimit 10 with rowOffset
    // 10.
    if (rowLimit > 0 && rowOffset >= rowLimit)
      return;
    // Non-paged path: a single pipeline call fills pages through collectRow, and the rows are then
    // written here.
    if (!requestOptions.isPaged())
    {
      requestPipeline.execute(currentRequest = new HttpRequest(), this.requestParams, this);
      // Under "session" consistency, the token returned by this request is saved back to the
      // store, and a SessionToken is created when none exists yet.
      if (StringUtils.areEqual(consistencyLevel, "session"))
        synchronized (this.sessionLock)
        {
          SessionToken sessionToken = (SessionToken)sessionStore.get("sessionToken");
          if (sessionToken == null)
            sessionToken = new SessionToken();
          sessionToken.setToken(currentRequest.getSessionToken());
          sessionStore.put("sessionToken", sessionToken);
        }
      if (!currentRequest.isFailed())
      {
        // Column metadata is loaded only for the first page (no continuation) of a SELECT that
        // returned rows. ParameterBinder statements load every table of the query; other
        // statements load only tableMetadata's table.
        if (StringUtils.isEmpty(continuationToken))
          if ((pages.size() > 0) && (statementContext.getOperationType() == OperationType.SELECT))
            if (statementContext.getStatement() instanceof ParameterBinder)
            {
              for (ColumnRef column : ((QueryStatement)statementContext.getStatement()).getTables())
                loadTableColumns(column.getName(), schema, true);
            }
            else
              loadTableColumns(tableMetadata.getName(), schema, true);
        // pageIndex counts rows written in this call, so rowLimit 10 with rowOffset 8 emits only
        // pages 0 and 1.
        int pageIndex = 0;
        for (RowEntry page : pages)
        {
          if (rowLimit >= 0 && rowOffset + pageIndex >= rowLimit)
            break;
          emitPage(page);

          pageIndex++;
        }
      }
    }
    else
    {
      // Paged path: results go back through the context instead of being streamed.
      Hashtable queryResults = new Hashtable();
      // Multi-thread work on a partitioned collection either lists the partition key range ids or
      // reads one range.
      if (!StringUtils.isEmpty(partitionPath) && multiThread)
      {
        if (StringUtils.toBoolean(this.requestParams.get("listRangesCall"), false))
        {
          // Cutting the last path segment drops /docs, so the GET targets the collection's
          // pkranges. Range ids 0, 1 and 2 come back as "0,1,2" in the context value "ranges", and
          // the output is marked completed.
          ResponseDocument[] pkRanges = fetchResource(documentsUrl.substring(0, documentsUrl.lastIndexOf('/')) + "/" + PKRANGES_SEGMENT, collRid.toLowerCase(), PKRANGES_SEGMENT, "/json/PartitionKeyRanges", true);

          StringBuilder rangeList = new StringBuilder();
          for (ResponseDocument pkRange : pkRanges)
            rangeList.append(rangeList.length() == 0 ? "" : ",").append(pkRange.get("id"));
          context.getOutput().setCompleted(true);
          context.setValue("ranges", rangeList.toString());
          context.commit();
        }
        else if (!StringUtils.isEmpty(continuationToken))
        {
          // "<range>|<token>" resumes that range at the token, while a bare range id starts the
          // range from its beginning; partitionid is always sent as "collRid,range".
          if (continuationToken.contains("|"))
          {
            this.requestParams.set("x-ms-continuation", pieces[1]);
            this.requestParams.set("partitionid", collRid + "," + pieces[0]);
          }
          else
          {
            this.requestParams.set("partitionid", collRid + "," + continuationToken);
          }
          requestPipeline.execute(currentRequest = new HttpRequest(), this.requestParams, this);
        }
      }
      else
      {
        // The continuation between paged calls is kept in configMap under "_internalToken".
        String internalToken = configMap.get("_internalToken");
        if (!StringUtils.isEmpty(internalToken))
          this.requestParams.set("x-ms-continuation", internalToken);
        requestPipeline.execute(currentRequest = new HttpRequest(), this.requestParams, this);
        // A query that matched no documents gives no page; an empty one ends paging.
        RowEntry page = pages.isEmpty() ? new RowEntry(new HashMap(), new Vector()) : pages.get(0);
        HashMap dataRow = page.getColumns();
        Vector pageTokens = page.getValues();
        // "rows@next" holds the position of the next token within the page values. A valid
        // position takes that token and clears pages. An out-of-range position clears the token,
        // which ends paging. When the key is absent, the incoming token stays unchanged.
        Object nextIndex = dataRow.get("rows@next");
        if (nextIndex != null)
        {
          int index = ((Integer)nextIndex).intValue();
          if ((index >= 0) && (pageTokens.size() > index))
          {
            continuationToken = ((String)pageTokens.get(index));
            pages = new Vector<RowEntry>();
          }
          else
          {
            continuationToken = null;
          }
        }
        collectResults(queryResults, dataRow, pageTokens);
        // Stored in both places so the next execute resumes from it; the value is null once there
        // are no more pages.
        this.requestParams.set("x-ms-continuation", continuationToken);
        configMap.put("_internalToken", continuationToken);
        pushResults(context, queryResults);
      }
    }
  }

  /**
   * Builds the partition key as a JSON array: a typed non-VARCHAR column with value 5 gives [5],
   * while a VARCHAR column or no column with value abc gives ["abc"]. Nothing is set when the
   * value is null.
   */
  private void applyPartitionKey(PartitionInfo.PartitionKeyValue partitionValue) throws FunctionException
  {
    if (partitionValue != null)
    {
      String partitionKey;
      // a VARCHAR column's value must be quoted
      if ((partitionValue.getColumn() != null) && (partitionValue.getColumn().getDataType() != Types.VARCHAR))
        partitionKey = "[" + partitionValue.getValue() + "]";
      else
        partitionKey = "[\"" + partitionValue.getValue() + "\"]";
      this.requestParams.set("partitionkey", partitionKey);
    }
  }

  /**
   * Indexes the settings records by name and seeds headers with an empty entry for each selected
   * column.
   */
  private void initColumns()
  {
    headers = new HeaderMap();
    for (ConfigRecord column : settingsRegistry.getRecords())
      columnsByName.put(column.getName(), column);
    Vector pathColumns = requestOptions.getColumns();
    for (int colIndex = 0; colIndex < pathColumns.size(); colIndex++)
    {
      QueryOptions.SelectColumn pathColumn = (QueryOptions.SelectColumn)pathColumns.get(colIndex);
      headers.put(pathColumn.getName(), "");
    }
  }

  /**
   * Fetches the stored document raw, parses it, merges in the column values from requestOptions,
   * and serializes the result back to JSON to use as the PUT body.
   */
  private String readPostData() throws FunctionException
  {
    String payload = fetchResource(documentsUrl, documentId.toLowerCase(), DOCS_SEGMENT, "/json", false)[0].get("result");
    JsonParser parser = new JsonParser();
    Vector headerRow = new Vector();
    Vector contentItem = parser.parse("/json", "json", payload, false);
    requestOptions.fillValues(headerRow, null);
    JsonSerializer.merge(contentItem, headerRow, 1);
    return JsonSerializer.serialize(contentItem, false);
  }

  /**
   * Sends a separate GET that copies requestParams but carries its own signature, date, xpath and
   * URL; the partition key is applied first so the copy includes it. When noMapping is false, the
   * writer switches to RAW format.
   */
  private ResponseDocument[] fetchResource(String link, String resourceId, String resourceKind, String xPath, boolean noMapping) throws FunctionException
  {
    ResponseDocument params = this.requestPipeline.createParams();
    applyPartitionKey(requestOptions.getPartitionKey());
    StringUtils.copyParams(this.requestParams, params, false);
    String authToken = createAuthToken("GET", resourceId, resourceKind);
    params.set("token", authToken);
    params.set("x-ms-date", requestDate);
    params.set("repeatelementxpath", xPath);
    params.set("requesttype", "GET");
    if (!noMapping)
      responseWriter.setFormat(FormatMode.RAW);
    params.set("url", link);
    HttpRequest request = new HttpRequest();
    ResponseDocument[] documents = this.requestPipeline.executeAll(request, params);
    // Callers index [0] directly, so an empty reply is turned into an error here.
    if (documents.length == 0)
      throw ErrorFactory.create("500", "The requested document, does not exist.", new Object[0]);
    return documents;
  }

  /**
   * Called by the pipeline once for each response document.
   */
  @Override
  public void collectRow(ResponseDocument document) throws FunctionException
  {
    // The first document's column map becomes currentRow, which is shared by all later rows and by
    // emitPage.
    if (currentRow == null)
      currentRow = document.getColumnMap();
    Vector reportedValues = document.getValues();
    String nextToken = currentRequest.getContinuation();
    if (!multiThread)
    {
      // Skips rows once rowOffset reaches rowLimit, i.e. rowOffset > rowLimit - 1.
      if ((rowLimit > 0) && (rowOffset > rowLimit - 1))
        return;
      // Tries each selected property or alias expression until one alias resolves.
      if (!aliasResolved)
      {
        Vector pathColumns = requestOptions.getColumns();
        for (int colIndex = 0; colIndex < pathColumns.size(); colIndex++)
        {
          QueryOptions.SelectColumn pathColumn = (QueryOptions.SelectColumn)pathColumns.get(colIndex);
          ResultValue expression = pathColumn.getExpression();
          if ((expression instanceof PropertyRef))
            applyAlias(((PropertyRef)expression).getName());
          else if ((expression instanceof AliasValue))
            applyAlias(((AliasValue)expression).getName());
        }
      }
      // Default fill happens only below maxRows and only on the first page, with no continuation.
      if ((rowCount < maxRows) && (StringUtils.isEmpty(this.continuationToken)))
      {
        fillRow(currentRow, reportedValues, columnsByName, defaultRow);
      }

      rowCount++;
      // Every row is buffered even past maxRows, and rowCount goes up for each one.
      pages.add(new RowEntry(currentRow, reportedValues));
    }
    else
    {
      // Publishes "<range>|<next token>": a stored "r1|t1" followed by next token t2 becomes
      // "r1|t2". currentRow is the shared map used as the lock.
      if (!StringUtils.isEmpty(nextToken))
      {
        if (continuationToken.contains("|"))
          continuationToken = StringUtils.split(continuationToken, "|")[0];
        synchronized (this.currentRow)
        {
          this.requestPipeline.setValue("continuationToken", this.continuationToken + "|" + nextToken);
        }
      }
      // Picks the documentsCount entry from the semicolon-separated usage header:
      // "documentsSize=10;documentsCount=42" gives "42", and the result is empty when the header
      // or entry is absent.
      String usage = (String)currentRequest.response.getHeaders().get("x-ms-resource-usage");
      String documentsCount = "";
      if (!StringUtils.isEmpty(usage))
      {
        String[] kvpairs = StringUtils.split(usage, ";");
        for (String sv : kvpairs)
          if (StringUtils.startsWith(sv, "documentsCount", true))
          {
            documentsCount = sv.substring(sv.indexOf("=") + 1);
            break;
          }
      }
      synchronized (this.currentRow)
      {
        this.requestPipeline.setValue("documentsCount", documentsCount);
      }
      this.requestPipeline.flush();
    }
  }

  /**
   * A key containing the separator that is not in aliasMap takes the index of its last segment;
   * with '.', "a.b.c" copies the index of "c". Otherwise an aliasMap key copies the index of the
   * column it maps to.
   */
  private void applyAlias(String keyname)
  {
    if ((keyname.contains(this.separatorChar + "")) && (!this.aliasMap.containsKey(keyname)))
    {
      String currentKey = keyname.substring(keyname.lastIndexOf(this.separatorChar) + 1);
      if (this.currentRow.containsKey(currentKey))
      {
        Integer columnIndex = (Integer)this.currentRow.get(currentKey);
        this.currentRow.put(keyname, columnIndex);
        this.aliasResolved = true;
      }
    }
    else if ((this.aliasMap.containsKey(keyname)) && (this.currentRow.get(this.aliasMap.get(keyname)) != null))
    {
      Integer index = (Integer)this.currentRow.get(this.aliasMap.get(keyname));
      if (index != null)
      {
        this.currentRow.put(keyname, index);
        this.aliasResolved = true;
      }
    }
  }

  private void emitPage(RowEntry page) throws FunctionException
  {
    if (currentRow == null)
      currentRow = page.getColumns();
    Vector values = page.getValues();
    if ((statementContext != null) && (statementContext.getOperationType() != OperationType.SELECT))
    {
      this.requestPipeline.getWriter().setAttribute("@affectedrows", this.rowCount + "");
      this.requestPipeline.flush();
    }
    this.requestPipeline.getWriter().writeColumns(currentRow);
    this.requestPipeline.getWriter().writeValues(values);
    this.requestPipeline.flush();
  }

  @Override
  public String getLabel()
  {
    return null;
  }

  /**
   * Holder kept in the state store under "sessionToken"; reset clears the token to empty.
   */
  class SessionToken implements Resettable
  {
    private String token = "";

    public SessionToken()
    {
    }

    public String getToken()
    {
      return this.token;
    }

    public void setToken(String token)
    {
      this.token = token;
    }

    @Override
    public void reset() throws Exception
    {
      this.token = "";
    }
  }
}
