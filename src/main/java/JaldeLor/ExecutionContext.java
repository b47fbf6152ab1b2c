package JaldeLor;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Everything a request handler runs one statement on a collection with: the connection, the
 * statement, the table's columns, the request parameters, the pipeline and its output, the
 * connection's session store (attribute "statestore"), the settings kept between the paged calls
 * of one statement, and named values (such as onMultiThread in, ranges out). commit writes the
 * values as one output row.
 */
class ExecutionContext {
  private CosmosConnection connection;
  private Query query;
  private MetadataProvider metadata;
  private ResponseDocument params;
  private RequestPipeline pipeline;
  private HashMap<String, String> configMap;
  private int maxRows;
  private Hashtable<String, Object> attributes = new Hashtable<String, Object>();
  private ResponseDocument values = new ResponseDocument();

  ExecutionContext(CosmosConnection connection, Query query, MetadataProvider metadata, ResponseDocument params, RequestPipeline pipeline, HashMap<String, String> configMap, int maxRows) {
    this.connection = connection;
    this.query = query;
    this.metadata = metadata;
    this.params = params;
    this.pipeline = pipeline;
    this.configMap = configMap;
    this.maxRows = maxRows;
    attributes.put("statestore", connection.getSessionStore());
  }

  CosmosConnection getConnection() {
    return connection;
  }

  QueryStatement getStatement() {
    return query.getStatement();
  }

  OperationType getOperationType() {
    return query.getOperation();
  }

  MetadataProvider getMetadata() {
    return metadata;
  }

  void setMetadata(MetadataProvider metadata) {
    this.metadata = metadata;
  }

  ResponseDocument getParams() {
    return params;
  }

  RequestPipeline getPipeline() {
    return pipeline;
  }

  HashMap<String, String> getConfigMap() {
    return configMap;
  }

  int getMaxRows() {
    return maxRows;
  }

  Object getAttribute(String name) {
    return attributes.get(name);
  }

  String getValue(String name) {
    return values.get(name);
  }

  void setValue(String name, String value) {
    values.set(name, value);
  }

  ResponseWriter getOutput() {
    return pipeline.getWriter();
  }

  void commit() {
    ResponseWriter writer = pipeline.getWriter();
    writer.writeColumns(values.getColumnMap());
    writer.writeValues(values.getValues());
    writer.flush();
  }
}
