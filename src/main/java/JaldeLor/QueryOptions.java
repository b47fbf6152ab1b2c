package JaldeLor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Vector;

/**
 * What one statement asks of a collection, in the terms of the Cosmos DB REST API: the HTTP
 * method, whether it is a query, the select columns, the WHERE items, the document id and body of
 * a change, and the partition key value.
 */
class QueryOptions {
  private static final String[] AGGREGATES = {"count", "sum", "avg", "min", "max"};
  private QueryStatement statement;
  private MetadataProvider metadata;
  private Vector columns = new Vector();
  private Vector<FilterItem> filters = new Vector<FilterItem>();
  private PartitionInfo partition;
  private String dateFormat;
  private String method;
  private String payload;
  private String documentId;
  private boolean query;

  QueryOptions(QueryStatement statement, MetadataProvider metadata) {
    this.statement = statement;
    this.metadata = metadata;
  }

  void setPartitionPath(String path) {
    partition = new PartitionInfo(path);
  }

  void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  /**
   * Reads the statement: SELECT is a query (POST), INSERT posts the new document, UPDATE (PUT)
   * and DELETE address one document by the id their WHERE clause gives.
   */
  void prepare() throws FunctionException {
    columns.clear();
    filters.clear();
    for (Expression column : statement.getColumns())
      columns.add(new SelectColumn(column));
    for (Expression column : statement.getColumns())
      if (isClientFunction(column))
        addArguments((FunctionCall)column);
    if (statement.getFilter() != null) {
      Vector<Vector<FilterSource>> terms = terms(statement.getFilter());
      for (int t = 0; t < terms.size(); t++)
        for (int i = 0; i < terms.get(t).size(); i++)
          addFilter(terms.get(t).get(i), (i > 0) ? LogicalOp.And : (t > 0) ? LogicalOp.Or : LogicalOp.Unknown);
    }
    // A plain query counts rows as COUNT(1); only the VALUE {...} form reads COUNT(*)
    if (!isValueQuery())
      for (Expression column : statement.getColumns())
        if (column instanceof FunctionCall && ((FunctionCall)column).getArguments().size() == 1 && ((FunctionCall)column).getArguments().get(0) instanceof AllColumns)
          ((FunctionCall)column).getArguments().set(0, new Constant("1", Types.INTEGER, Integer.valueOf(1)));
    OperationType operation = statement.getOperationType();
    if (operation == OperationType.SELECT) {
      method = "POST";
      query = true;
      if (isPointRead()) {
        method = "GET";
        query = false;
        documentId = findValue("id");
      }
    }
    else if (operation == OperationType.INSERT) {
      method = "POST";
      Vector document = new Vector();
      fillValues(document, null);
      payload = JsonSerializer.serialize(document, Boolean.FALSE);
    }
    else if (operation == OperationType.UPDATE || operation == OperationType.DELETE) {
      documentId = findValue("id");
      if (documentId == null)
        throw ErrorBuilder.create(400, Messages.format("{0} needs the document id in its WHERE clause, as id = value.", new Object[]{operation}));
      method = (operation == OperationType.UPDATE) ? "PUT" : "DELETE";
    }
    else {
      throw ErrorBuilder.create(400, Messages.format("{0} statements are not supported.", new Object[]{operation}));
    }
  }

  String getMethod() {
    return method;
  }

  Boolean isQuery() {
    return Boolean.valueOf(query);
  }

  String getPayload() {
    return payload;
  }

  String getDocumentId() {
    return documentId;
  }

  /**
   * The select columns (for INSERT and UPDATE the columns written), as SelectColumn items.
   */
  Vector getColumns() {
    return columns;
  }

  Vector<FilterItem> getFilters() {
    return filters;
  }

  int getTop() {
    return statement.getLimit();
  }

  boolean isSelectAll() {
    return statement.isSelectAll();
  }

  /**
   * True when the select list holds an aggregate over a partitioned collection and no partition
   * key value: each page or partition range then answers a partial SELECT VALUE {...} with the
   * count column, and the partials are combined. Other aggregates are plain queries.
   */
  boolean isValueQuery() throws FunctionException {
    if (partition == null || getPartitionKey() != null)
      return false;
    for (Expression column : statement.getColumns())
      if (column instanceof FunctionCall && isAggregate(column.getSimpleName()))
        return true;
    return false;
  }

  /**
   * True for a call that the query builder does not send, neither a Cosmos DB built-in function nor
   * a udf.: the driver computes it for each row.
   */
  static boolean isClientFunction(Expression column) {
    return column instanceof FunctionCall && Strings.getFunctionCategories().get(column.getSimpleName().toLowerCase()) == null
        && !StringUtils.startsWith(column.getSimpleName(), "udf.", true);
  }

  /**
   * Fetches the columns a call computed by the driver reads, each once and under its own name.
   */
  private void addArguments(FunctionCall call) {
    for (Argument argument : call.getArguments()) {
      if (argument instanceof FunctionCall)
        addArguments((FunctionCall)argument);
      else if (argument instanceof PropertyRef && !isFetched(((PropertyRef)argument).getName()))
        columns.add(new SelectColumn((PropertyRef)argument));
    }
  }

  private boolean isFetched(String name) {
    for (Object column : columns)
      if (((SelectColumn)column).getExpression() instanceof PropertyRef && name.equalsIgnoreCase(((SelectColumn)column).getName()))
        return true;
    return false;
  }

  /**
   * Aggregates are read page by page (or partition range by range) and combined afterwards.
   */
  boolean isPaged() throws FunctionException {
    return isValueQuery();
  }

  static boolean isAggregate(String function) {
    for (String name : AGGREGATES)
      if (name.equalsIgnoreCase(function))
        return true;
    return false;
  }

  /**
   * The partition key value: for INSERT the value written to the key column, otherwise the value
   * the WHERE clause compares the key column with by =. Null when there is none, or when the
   * WHERE clause has an OR.
   */
  PartitionInfo.PartitionKeyValue getPartitionKey() throws FunctionException {
    if (partition == null)
      return null;
    String column = partition.getColumnName();
    String value = null;
    if (statement.getOperationType() == OperationType.INSERT) {
      for (int i = 0; i < statement.getColumns().size(); i++)
        if (column.equalsIgnoreCase(statement.getColumns().get(i).getName()))
          value = valueOf(statement.getValues().get(i)).getAsString();
    }
    else {
      value = findValue(column);
    }
    if (value == null)
      return null;
    int index = metadata.indexOf(column, null);
    return new PartitionInfo.PartitionKeyValue(index < 0 ? null : metadata.getColumn(index), value);
  }

  /**
   * Adds the written columns and their values to the object (a new one when null), nested by
   * the separator character, and adds the object to the row.
   */
  void fillValues(Vector row, JsonObject into) throws FunctionException {
    JsonObject document = (into == null) ? new JsonObject() : into;
    for (int i = 0; i < statement.getColumns().size(); i++) {
      String[] path = StringUtils.split(statement.getColumns().get(i).getName(), Strings.pathSeparator);
      JsonObject node = document;
      for (int j = 0; j < path.length - 1; j++) {
        if (node.get(path[j]) == null || !node.get(path[j]).isJsonObject())
          node.add(path[j], new JsonObject());
        node = node.getAsJsonObject(path[j]);
      }
      node.add(path[path.length - 1], valueOf(statement.getValues().get(i)));
    }
    row.add(document);
  }

  private JsonElement valueOf(Expression value) throws FunctionException {
    if (!(value instanceof Constant))
      throw ErrorBuilder.create(400, Messages.format("Only values can be written; [{0}] is not one.", new Object[]{value.getName()}));
    Constant constant = (Constant)value;
    Object object = constant.getValue().getObject();
    if (constant.isParameter())
      return (object == null) ? JsonNull.INSTANCE : (object instanceof Number) ? new JsonPrimitive((Number)object)
          : (object instanceof Boolean) ? new JsonPrimitive((Boolean)object) : new JsonPrimitive(object.toString());
    switch (constant.getSqlType()) {
      case Types.NULL:
        return JsonNull.INSTANCE;
      case Types.BOOLEAN:
        return new JsonPrimitive(Boolean.valueOf(constant.getText()));
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.DOUBLE:
        return new JsonPrimitive(new BigDecimal(constant.getText()));
      default:
        return new JsonPrimitive(constant.getText());
    }
  }

  /**
   * A SELECT of columns whose WHERE names one document by its id alone, or by id and partition
   * key on a partitioned collection, reads that document instead of querying; one with a JOIN
   * stays a query, which gives a row per array element.
   */
  private boolean isPointRead() throws FunctionException {
    if (findValue("id") == null || (partition != null && getPartitionKey() == null) || !statement.getJoins().isEmpty())
      return false;
    for (FilterItem filter : filters)
      if (filter.getOperator() != ComparisonOp.EQUAL || !(filter.getField().equalsIgnoreCase("id") || (partition != null && filter.getField().equalsIgnoreCase(partition.getColumnName()))))
        return false;
    for (Expression column : statement.getColumns())
      if (!(column instanceof PropertyRef))
        return false;
    return true;
  }

  /**
   * The value an AND-only WHERE clause compares the column with by =, parameters resolved.
   */
  private String findValue(String column) {
    for (FilterItem filter : filters)
      if (filter.getLogicalOperator() == LogicalOp.Or)
        return null;
    for (FilterItem filter : filters) {
      if (filter.getOperator() == ComparisonOp.EQUAL && column.equalsIgnoreCase(filter.getField())) {
        if (!filter.isParameter())
          return filter.getValue();
        Parameter parameter = ParameterResolver.findParameter(statement.getParameters(), filter.getValue());
        return (parameter == null) ? null : parameter.getValue();
      }
    }
    return null;
  }

  /**
   * The WHERE tree as OR-joined terms of AND-joined comparisons, so that the flat list of filter
   * items, read with AND before OR, keeps the grouping: (a OR b) AND c gives a AND c OR b AND c.
   */
  private static Vector<Vector<FilterSource>> terms(FilterSource filter) {
    Vector<Vector<FilterSource>> result = new Vector<Vector<FilterSource>>();
    if (filter.getLogicalOperator() == null) {
      Vector<FilterSource> term = new Vector<FilterSource>();
      term.add(filter);
      result.add(term);
    }
    else if ("OR".equalsIgnoreCase(filter.getLogicalOperator())) {
      result.addAll(terms(filter.getFirst()));
      result.addAll(terms(filter.getSecond()));
    }
    else {
      for (Vector<FilterSource> first : terms(filter.getFirst()))
        for (Vector<FilterSource> second : terms(filter.getSecond())) {
          Vector<FilterSource> term = new Vector<FilterSource>(first);
          term.addAll(second);
          result.add(term);
        }
    }
    return result;
  }

  private void addFilter(FilterSource filter, LogicalOp join) throws FunctionException {
    if (!(filter instanceof ComparisonFilter) || !(((ComparisonFilter)filter).getLeft() instanceof PropertyRef))
      throw ErrorBuilder.create(400, "Only comparisons of a column with values are supported in WHERE.");
    ComparisonFilter comparison = (ComparisonFilter)filter;
    ComparisonOp operator = toOperator(comparison.getOperator());
    if (operator == null)
      throw ErrorBuilder.create(400, Messages.format("The operator {0} is not supported in WHERE.", new Object[]{comparison.getOperator()}));
    StringBuilder value = new StringBuilder();
    boolean parameter = false;
    for (Argument argument : comparison.getRightList()) {
      if (!(argument instanceof Constant))
        throw ErrorBuilder.create(400, "Only comparisons of a column with values are supported in WHERE.");
      Constant constant = (Constant)argument;
      if (value.length() > 0)
        value.append(",");
      value.append(constant.isParameter() ? constant.getName() : constant.getText());
      parameter = constant.isParameter();
    }
    String field = comparison.getColumnName();
    int index = metadata.indexOf(field, null);
    filters.add(new FilterItem(field, operator, value.toString(), parameter, index < 0 ? null : metadata.getColumn(index), join));
  }

  private static ComparisonOp toOperator(String operator) {
    if (operator.equals("="))
      return ComparisonOp.EQUAL;
    if (operator.equals("!=") || operator.equals("<>"))
      return ComparisonOp.NOT_EQUAL;
    if (operator.equals("<"))
      return ComparisonOp.SMALLER;
    if (operator.equals("<="))
      return ComparisonOp.SMALLER_EQUAL;
    if (operator.equals(">"))
      return ComparisonOp.BIGGER;
    if (operator.equals(">="))
      return ComparisonOp.BIGGER_EQUAL;
    if (operator.equalsIgnoreCase("IN"))
      return ComparisonOp.IN;
    return null;
  }

  /**
   * One item of the select list; its name is the output name (the alias when given).
   */
  static class SelectColumn {
    private Expression expression;

    SelectColumn(Expression expression) {
      this.expression = expression;
    }

    String getName() {
      return expression.getAlias();
    }

    Expression getExpression() {
      return expression;
    }
  }
}
