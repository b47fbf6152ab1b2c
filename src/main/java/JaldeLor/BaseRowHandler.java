package JaldeLor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Base of the handlers that run a statement on a collection: takes the request state from the
 * ExecutionContext, signs master-key tokens, and passes rows on to the output.
 */
abstract class BaseRowHandler {
  protected ResponseDocument requestParams;
  protected QueryOptions requestOptions;
  protected RequestPipeline requestPipeline;
  protected MetadataProvider settingsRegistry;
  protected EntitySet tableMetadata;
  protected ExecutionContext statementContext;
  protected String serviceBase;
  protected String requestDate;
  protected String consistencyLevel;
  protected char separatorChar;
  protected HeaderMap headers;
  protected HashMap currentRow;
  protected int rowCount = 0;
  protected int maxRows;
  /** Values for the table columns a document lacks, by column name; none are set by default. */
  protected Hashtable defaultRow = new Hashtable();
  protected OperationType operationType;
  protected ResponseWriter responseWriter;
  /** Settings of the statement that last across its paged calls (schema, DateFormat, _internalToken). */
  protected HashMap<String, String> configMap;
  private String accountKey;

  void initialize(ExecutionContext context) throws FunctionException {
    CosmosConnection connection = context.getConnection();
    statementContext = context;
    requestParams = context.getParams();
    requestPipeline = context.getPipeline();
    responseWriter = requestPipeline.getWriter();
    settingsRegistry = context.getMetadata();
    tableMetadata = context.getStatement().getEntity();
    operationType = context.getOperationType();
    configMap = context.getConfigMap();
    serviceBase = connection.getEndpoint();
    accountKey = connection.getProperty("AccountKey");
    consistencyLevel = StringUtils.nullToEmpty(connection.getProperty("ConsistencyLevel")).toLowerCase();
    separatorChar = Strings.pathSeparator;
    maxRows = (context.getMaxRows() > 0) ? context.getMaxRows() : Integer.MAX_VALUE;
    requestDate = formatDate(new Date());
    requestOptions = new QueryOptions(context.getStatement(), settingsRegistry);
  }

  /**
   * The x-ms-date form of a time: RFC 1123 in GMT, such as "Tue, 01 Aug 2026 10:00:00 GMT".
   */
  static String formatDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(date);
  }

  String createAuthToken(String verb, String resourceId, String resourceType) throws FunctionException {
    return signToken(accountKey, verb, resourceType, resourceId, requestDate);
  }

  /**
   * A master-key token: HMAC-SHA256 with the base64-decoded key over
   * "verb\nresourceType\nresourceLink\ndate\n\n" (all but the link lower-cased), written as
   * type=master&ver=1.0&sig=<base64> and URL-encoded.
   */
  static String signToken(String key, String verb, String resourceType, String resourceLink, String date) throws FunctionException {
    String text = verb.toLowerCase() + "\n" + resourceType.toLowerCase() + "\n" + resourceLink + "\n" + date.toLowerCase() + "\n\n";
    try {
      CipherEngine mac = CryptoProvider.getProvider().getMac("HmacSHA256");
      mac.init(true, Base64.getDecoder().decode(StringUtils.nullToEmpty(key)));
      String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
      return URLEncoder.encode("type=master&ver=1.0&sig=" + signature, "UTF-8");
    }
    catch (CryptoException | IllegalArgumentException | UnsupportedEncodingException ex) {
      throw ErrorFactory.create("401", "Could not sign the request with AccountKey: " + StringUtils.getMessage(ex));
    }
  }

  /**
   * The partition key path of a collection from its partitionKey.paths as stored in the _rid
   * record (JSON text such as ["/city"]): the first path, or null when there is none.
   */
  static String resolvePartitionPath(String paths) {
    if (StringUtils.isBlank(paths))
      return null;
    com.google.gson.JsonArray list = com.google.gson.JsonParser.parseString(paths).getAsJsonArray();
    return list.size() == 0 ? null : list.get(0).getAsString();
  }

  /**
   * Reads the table's columns again from the server (refresh) or from the connection's cache,
   * and uses them from here on.
   */
  void loadTableColumns(String table, String schema, boolean refresh) throws FunctionException {
    settingsRegistry = statementContext.getConnection().getTableMetadata(schema, table, refresh);
    statementContext.setMetadata(settingsRegistry);
  }

  /**
   * Gives the row every table column: a column the row's layout lacks is added to it, and each
   * value the row lacks is taken from defaults (null when there is none there).
   */
  void fillRow(HashMap row, Vector values, Hashtable columns, Hashtable defaults) {
    for (Object name : columns.keySet())
      if (!row.containsKey(name))
        row.put(name, Integer.valueOf(row.size()));
    while (values.size() < row.size())
      values.add(null);
    for (Object entry : row.entrySet()) {
      Map.Entry column = (Map.Entry)entry;
      int index = ((Integer)column.getValue()).intValue();
      if (values.get(index) == null && defaults.get(column.getKey()) != null)
        values.set(index, defaults.get(column.getKey()));
    }
  }

  /**
   * Adds each non-null value of the row to results, by column name.
   */
  void collectResults(Hashtable results, HashMap columns, Vector values) {
    for (Object entry : columns.entrySet()) {
      Map.Entry column = (Map.Entry)entry;
      int index = ((Integer)column.getValue()).intValue();
      if (index < values.size() && values.get(index) != null)
        results.put(column.getKey(), values.get(index));
    }
  }

  /**
   * Writes the results as one output row.
   */
  void pushResults(ExecutionContext context, Hashtable results) {
    for (Object entry : results.entrySet()) {
      Map.Entry value = (Map.Entry)entry;
      context.setValue((String)value.getKey(), String.valueOf(value.getValue()));
    }
    context.commit();
  }
}
