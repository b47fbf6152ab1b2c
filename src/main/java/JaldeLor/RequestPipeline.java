package JaldeLor;

import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import java.util.Vector;

/**
 * Sends the requests of a handler to the Cosmos DB REST API and hands the response items to a
 * ResultSink. The request is described by a parameter document: url, requesttype, token (the
 * Authorization value), postdata, repeatelementxpath (where the items are, such as
 * /json/Documents), separatorcharacter, partitionkey, enablecrosspartition, partitionid, and
 * x-ms-* and content-type values sent as headers as they are. Every item row also carries the
 * response's continuation under rows@next.
 */
class RequestPipeline {
  static final String API_VERSION = "2018-12-31";
  private String endpoint;
  private int timeoutSeconds;
  private ResponseWriter writer = new ResponseWriter();
  private ResponseDocument current;
  private HttpRequest lastRequest;

  RequestPipeline(String endpoint, int timeoutSeconds) {
    this.endpoint = endpoint;
    this.timeoutSeconds = timeoutSeconds;
  }

  ResponseDocument createParams() {
    return new ResponseDocument();
  }

  ResponseWriter getWriter() {
    return writer;
  }

  /**
   * The last request sent, or null when none was sent since clearLastRequest.
   */
  HttpRequest getLastRequest() {
    return lastRequest;
  }

  void clearLastRequest() {
    lastRequest = null;
  }

  /**
   * Sets a value on the row being written, which starts from the item being collected.
   */
  void setValue(String name, String value) {
    ResponseDocument row = writer.getPending(current);
    if (row != null)
      row.set(name, value);
  }

  void flush() {
    writer.flush();
  }

  /**
   * Sends the request and hands each item to the sink. A document read that finds none gives no
   * items; any other error status is a SqlException with the server's message.
   */
  void execute(HttpRequest request, ResponseDocument params, ResultSink sink) throws FunctionException {
    send(request, params);
    if (request.response.status == 404 && "GET".equals(params.get("requesttype")))
      return;
    if (request.isFailed())
      throw ErrorBuilder.create(request.response.status, errorMessage(request.response));
    deliver(request, params, sink);
  }

  /**
   * Reads every page of the request, following continuations, and returns all items. A resource
   * that does not exist gives no items.
   */
  ResponseDocument[] executeAll(HttpRequest request, ResponseDocument params) throws FunctionException {
    final Vector<ResponseDocument> items = new Vector<ResponseDocument>();
    ResultSink sink = new ResultSink() {
      public void collectRow(ResponseDocument document) {
        items.add(document);
      }
    };
    String continuation = null;
    do {
      params.set("x-ms-continuation", continuation);
      send(request, params);
      if (request.response.status == 404)
        break;
      if (request.isFailed())
        throw ErrorBuilder.create(request.response.status, errorMessage(request.response));
      deliver(request, params, sink);
      continuation = request.getContinuation();
    } while (!StringUtils.isEmpty(continuation));
    return items.toArray(new ResponseDocument[items.size()]);
  }

  private void send(HttpRequest request, ResponseDocument params) throws SqlException {
    HeaderMap headers = new HeaderMap();
    for (String name : params.getNames()) {
      String value = params.get(name);
      if (!StringUtils.isEmpty(value) && (StringUtils.startsWith(name, "x-ms-", true) || name.equalsIgnoreCase("content-type")))
        headers.put(name, value);
    }
    headers.put("x-ms-version", API_VERSION);
    putHeader(headers, "authorization", params.get("token"));
    putHeader(headers, "x-ms-documentdb-partitionkey", params.get("partitionkey"));
    // one document of a collection without a partition key is addressed with the empty key [{}]
    if (headers.get("x-ms-documentdb-partitionkey") == null && StringUtils.nullToEmpty(params.get("url")).matches(".*/docs/[^/]+"))
      headers.put("x-ms-documentdb-partitionkey", "[{}]");
    putHeader(headers, "x-ms-documentdb-query-enablecrosspartition", params.get("enablecrosspartition"));
    putHeader(headers, "x-ms-documentdb-partitionkeyrangeid", params.get("partitionid"));
    String method = StringUtils.defaultIfEmpty(params.get("requesttype"), "GET").toUpperCase();
    String body = null;
    if (method.equals("POST") || method.equals("PUT")) {
      body = StringUtils.nullToEmpty(params.get("postdata"));
      if (headers.get("content-type") == null)
        headers.put("content-type", "application/json");
    }
    request.send(method, params.get("url"), headers, body, endpoint, timeoutSeconds);
    lastRequest = request;
  }

  private static void putHeader(HeaderMap headers, String name, String value) {
    if (!StringUtils.isEmpty(value))
      headers.put(name, value);
  }

  private void deliver(HttpRequest request, ResponseDocument params, ResultSink sink) throws FunctionException {
    String xpath = StringUtils.defaultIfEmpty(params.get("repeatelementxpath"), "/json");
    String body = StringUtils.isBlank(request.response.body) ? "{}" : request.response.body;
    String separator = StringUtils.defaultIfEmpty(params.get("separatorcharacter"), Strings.pathSeparator + "");
    boolean flatten = writer.getFormat() == FormatMode.JSON_STREAM_FLATTEN;
    Vector items = new JsonParser(separator.charAt(0)).parse(xpath, "json", body, flatten);
    for (Object item : items) {
      if (flatten) {
        current = (ResponseDocument)item;
      }
      else {
        current = new ResponseDocument();
        current.set("result", ((JsonElement)item).toString());
      }
      current.set("rows@next", request.getContinuation());
      sink.collectRow(current);
    }
    current = null;
  }

  /**
   * The message of an error answer, or its text when it is not JSON.
   */
  private static String errorMessage(HttpRequest.Response response) {
    String message = null;
    try {
      JsonElement error = com.google.gson.JsonParser.parseString(response.body);
      if (error.isJsonObject() && error.getAsJsonObject().has("message"))
        message = error.getAsJsonObject().get("message").getAsString();
    }
    catch (JsonParseException ex) {
      message = response.body;
    }
    return StringUtils.isBlank(message) ? "The request failed with HTTP status " + response.status + "." : message;
  }
}
