package JaldeLor;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The handler that runs a SELECT with no FROM on the client. Each select item is a constant or a
 * call of a client-side function (LEAST, SQRT, INDEXOF, found by name; calls may nest); the one
 * row it gives has the column types the functions' describe reports. The connection also has it
 * compute such calls for each row of a collection.
 */
class CachingContext extends ContextNode {
  private static final Pattern OUTPUT_TYPE = Pattern.compile("<output\\b[^>]*\\bxs:type\\s*=\\s*['\"]([^'\"]*)['\"]");
  private Hashtable<String, Object> functions = new Hashtable<String, Object>();

  CachingContext() {
    register(new LeastFunction());
    register(new SqrtFunction());
    register(new IndexOfFunction());
  }

  private void register(Object function) {
    String name = (function instanceof FunctionBase) ? ((FunctionBase)function).getName() : StringUtils.functionName(function);
    functions.put(name, function);
  }

  QueryResult execute(CosmosConnection conn, Query query, ParameterSet params) throws Exception {
    TableSource select = query.getSelect();
    if (select == null || select.getEntity() != null)
      return null;
    ExpressionList<Expression> items = select.getColumns();
    PropertyType[] columns = new PropertyType[items.size()];
    ResponseDocument row = new ResponseDocument();
    for (int i = 0; i < items.size(); i++) {
      Expression item = items.get(i);
      ScalarResult result = evaluate(item, params);
      columns[i] = new PropertyType(null, null, null, item.getAlias(), dataType(result), 0, i + 1, false);
      row.set(item.getAlias(), result.getValue());
    }
    Vector rows = new Vector();
    rows.add(row);
    return new DefaultQueryResult(rows, select, conn, columns);
  }

  /**
   * The value of one expression with the column or expression that gives its type.
   */
  ScalarResult evaluate(Expression e, ParameterSet params) throws Exception {
    return evaluate(e, params, null, null);
  }

  /**
   * The same for one row of a collection: a column is the row's value, typed by the table's column.
   */
  ScalarResult evaluate(Expression e, ParameterSet params, ResponseDocument row, MetadataProvider metadata) throws Exception {
    if (e instanceof Constant)
      return new ScalarResult(e, constantValue((Constant)e, params));
    if (e instanceof PropertyRef && row != null) {
      int index = metadata.indexOf(e.getName(), null);
      return new ScalarResult(column(e.getName(), (index < 0) ? Types.VARCHAR : metadata.getColumn(index).getDataType()), row.getValue(e.getName()));
    }
    if (!(e instanceof FunctionCall))
      throw new SqlException(SqlError.SYNTAX_ERROR, "The column " + e.getName() + " cannot be read without a FROM clause.");
    FunctionCall call = (FunctionCall)e;
    Object function = functions.get(call.getName().toUpperCase());
    if (function == null)
      throw unsupported(call);

    List<Argument> arguments = call.getArguments();
    ScalarResult[] args = new ScalarResult[arguments.size()];
    Object[] values = new Object[args.length];
    String[] texts = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      args[i] = evaluate((Expression)arguments.get(i), params, row, metadata);
      values[i] = args[i].getValue();
      texts[i] = ValueConverter.toStringValue(values[i], null);
    }

    if (function instanceof FunctionBase) {
      FunctionBase f = (FunctionBase)function;
      Object value = f.evaluate(values);
      return new ScalarResult(f.describe(args).getColumn(), value);
    }
    String text;
    if (function instanceof ScalarFunctionBase) {
      text = ((ScalarFunctionBase)function).evaluate(texts);
    } else {
      // A formatter works on the first argument; the others are its arguments. A NULL value gives NULL.
      String value = (texts.length > 0) ? texts[0] : null;
      String[] rest = new String[Math.max(texts.length - 1, 0)];
      System.arraycopy(texts, texts.length - rest.length, rest, 0, rest.length);
      text = (value == null && texts.length > 0) ? null : ((BaseFunction)function).evaluate(value, rest);
    }
    int type = (function instanceof Describable) ? outputType(((Describable)function).describe()) : Types.VARCHAR;
    return new ScalarResult(column(call.getName().toUpperCase(), type), ValueConverter.toSqlType(text, type));
  }

  private static ColumnInfo column(String name, int type) {
    return new ColumnInfo(-1, "", "", "", "", name, name, type, 0, 0, 0, 0, false, false, false,
        true, true, false, false, null, null, null);
  }

  /**
   * Fails with 0A000 for the first function of a call, or of a call nested in it, that is not a
   * client-side function.
   */
  void check(Expression e) throws SqlException {
    if (!(e instanceof FunctionCall))
      return;
    if (functions.get(e.getName().toUpperCase()) == null)
      throw unsupported(e);
    for (Argument argument : ((FunctionCall)e).getArguments())
      check((Expression)argument);
  }

  static SqlException unsupported(Expression call) {
    return new SqlException(SqlError.FEATURE_UNSUPPORTED, "The function " + call.getName() + " is not supported.");
  }

  static int dataType(ExpressionValue v) {
    return (v.getColumn() != null) ? v.getColumn().getDataType() : v.getExpression().getDataType();
  }

  private static Object constantValue(Constant c, ParameterSet params) throws SqlException {
    if (c.isParameter()) {
      Parameter p = (params == null) ? null : params.get(c.getName());
      if (p == null)
        throw new SqlException(SqlError.SYNTAX_ERROR, "The parameter " + c.getName() + " has no value.");
      return p.getObject();
    }
    return (c.getSqlType() == Types.NULL) ? null : ValueConverter.toSqlType(c.getText(), c.getSqlType());
  }

  /**
   * The java.sql.Types code of the xs:type attribute of the output element of a describe XML;
   * VARCHAR when it has none.
   */
  static int outputType(String info) {
    Matcher m = OUTPUT_TYPE.matcher(info);
    if (!m.find())
      return Types.VARCHAR;
    String type = m.group(1).toLowerCase();
    if (type.equals("int") || type.equals("integer"))
      return Types.INTEGER;
    if (type.equals("long"))
      return Types.BIGINT;
    if (type.equals("double"))
      return Types.DOUBLE;
    if (type.equals("float"))
      return Types.REAL;
    if (type.equals("decimal"))
      return Types.DECIMAL;
    if (type.equals("boolean"))
      return Types.BOOLEAN;
    if (type.equals("datetime"))
      return Types.TIMESTAMP;
    if (type.equals("date"))
      return Types.DATE;
    if (type.equals("time"))
      return Types.TIME;
    return Types.VARCHAR;
  }
}
