package JaldeLor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

/**
 * A result over rows held in memory (ResponseDocuments read by column name). The output columns
 * are the select list of the statement: * gives every source column, a column is found by its name
 * (or, failing that, by its alias) among the source columns and named by its alias, and a constant
 * gives its own value. The source columns are the ones given, or else those of the statement's
 * binding. TOP/LIMIT of the statement caps the rows.
 */
class DefaultQueryResult implements QueryResult {
  private List rows;
  private Vector<PropertyType> columns = new Vector<PropertyType>();
  private Vector<String> sourceNames = new Vector<String>();
  private Vector<Constant> constants = new Vector<Constant>();
  private int rowCount;
  private int position = -1;
  private int affectedRows = -1;

  /**
   * conn is the connection the rows come from; the rows are not read from it again.
   */
  DefaultQueryResult(List rows, TableSource table, CosmosConnection conn, PropertyType[] columns) throws SqlException {
    this.rows = rows;
    MetadataProvider source = new MetadataProvider(columns);
    if (columns == null && table != null && table.getBinding() != null)
      source = table.getBinding().getColumns();

    ExpressionList<Expression> items = (table == null) ? null : table.getColumns();
    if (items == null || items.isEmpty()) {
      for (PropertyType pt : source.getColumns())
        addColumn(pt, pt.getColumnName(), null);
    }
    else {
      for (Expression e : items) {
        if (e instanceof AllColumns) {
          for (PropertyType pt : source.getColumns())
            addColumn(pt, pt.getColumnName(), null);
          continue;
        }
        int i = (e.getColumnName() == null) ? -1 : source.indexOf(e.getColumnName(), null);
        if (i < 0)
          i = source.indexOf(e.getAlias(), null);
        if (i >= 0) {
          PropertyType pt = source.getColumn(i);
          addColumn(rename(pt, e.getAlias()), pt.getColumnName(), null);
        }
        else if (e instanceof Constant && !((Constant)e).isParameter()) {
          PropertyType pt = new PropertyType(null, null, table.getTableName(), e.getAlias(), e.getDataType(), -1, this.columns.size(), false);
          addColumn(pt, null, (Constant)e);
        }
        else {
          throw new SqlException("", Messages.format("The column [{0}] does not exist.", new Object[]{e.getName()}));
        }
      }
    }

    rowCount = (rows == null) ? 0 : rows.size();
    if (table != null && table.getLimit() >= 0 && table.getLimit() < rowCount)
      rowCount = table.getLimit();
  }

  private DefaultQueryResult(int affectedRows) {
    this.affectedRows = affectedRows;
  }

  /**
   * The result of a change: no columns, no rows, the count of rows changed.
   */
  static DefaultQueryResult forUpdate(int affectedRows) {
    return new DefaultQueryResult(affectedRows);
  }

  private void addColumn(PropertyType pt, String sourceName, Constant constant) {
    columns.add(pt);
    sourceNames.add(sourceName);
    constants.add(constant);
  }

  private PropertyType rename(PropertyType pt, String name) {
    if (name == null || name.equals(pt.getColumnName()))
      return pt;
    PropertyType copy = new PropertyType(pt.getCatalogName(), pt.getSchemaName(), pt.getTableName(), name, pt.getDataType(), pt.getLength(), pt.getOrdinal(), pt.isKey());
    copy.setPrecision(pt.getPrecision());
    copy.setScale(pt.getScale());
    copy.setNullable(pt.isNullable());
    copy.setDescription(pt.getDescription());
    return copy;
  }

  public PropertyType[] getColumns() {
    return columns.toArray(new PropertyType[columns.size()]);
  }

  public boolean next() {
    if (position < rowCount)
      position++;
    return position < rowCount;
  }

  public Object getValue(int index, int sqlType) throws Exception {
    if (position < 0 || position >= rowCount)
      throw new SqlException("GetValue", Messages.format("There is no current row."));
    Constant constant = constants.get(index);
    Object value = (constant != null) ? constant.getValue().getObject() : ((ResponseDocument)rows.get(position)).getValue(sourceNames.get(index));
    return convert(value, sqlType);
  }

  public void close() {
    position = rowCount;
  }

  public int getAffectedRows() {
    return affectedRows;
  }

  /**
   * Converts a value to the java type JDBC gives for sqlType: String, Boolean, Integer, Long,
   * Double, Float, BigDecimal, Timestamp, Date or Time. Text is parsed; a ValueObject or a
   * java.util.Date gives its time. Other types pass unchanged.
   */
  static Object convert(Object value, int sqlType) throws FunctionException {
    if (value == null)
      return null;
    try {
      switch (sqlType) {
        case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.NCHAR: case Types.LONGNVARCHAR:
          return value.toString();
        case Types.BOOLEAN: case Types.BIT:
          if (value instanceof Boolean) return value;
          if (value instanceof Number) return Boolean.valueOf(((Number)value).intValue() != 0);
          if (StringUtils.toBoolean(value.toString(), true) != StringUtils.toBoolean(value.toString(), false))
            throw new IllegalArgumentException(value.toString());
          return Boolean.valueOf(StringUtils.toBoolean(value.toString(), false));
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
          return Integer.valueOf(value instanceof Number ? ((Number)value).intValue() : new BigDecimal(value.toString().trim()).intValueExact());
        case Types.BIGINT:
          return Long.valueOf(value instanceof Number ? ((Number)value).longValue() : new BigDecimal(value.toString().trim()).longValueExact());
        case Types.DOUBLE: case Types.FLOAT:
          return Double.valueOf(value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString().trim()));
        case Types.REAL:
          return Float.valueOf(value instanceof Number ? ((Number)value).floatValue() : Float.parseFloat(value.toString().trim()));
        case Types.DECIMAL: case Types.NUMERIC:
          return (value instanceof BigDecimal) ? value : new BigDecimal(value.toString().trim());
        case Types.TIMESTAMP: case Types.DATE: case Types.TIME:
          long time;
          if (value instanceof ValueObject) time = ((ValueObject)value).getTime();
          else if (value instanceof java.util.Date) time = ((java.util.Date)value).getTime();
          else if (SerializationParser.isDate(value.toString().trim())) time = SerializationParser.parse(value.toString().trim()).getTime();
          else time = Timestamp.valueOf(value.toString().trim()).getTime();
          if (sqlType == Types.DATE) return new java.sql.Date(time);
          if (sqlType == Types.TIME) return new java.sql.Time(time);
          return new Timestamp(time);
        default:
          return value;
      }
    } catch (IllegalArgumentException | ArithmeticException ex) {
      throw new SqlException("Convert", Messages.format("The value [{0}] cannot be read as {1}.", new Object[]{value, TypeNames.getName(sqlType)}), ex);
    }
  }
}
