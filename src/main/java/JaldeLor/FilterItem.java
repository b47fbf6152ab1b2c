package JaldeLor;

/**
 * One comparison of a WHERE clause as the query builder writes it: the column path, the
 * comparison, the value as text (items joined by commas for IN, or a parameter name such as @x),
 * the column's type when the table has the column, and how it joins the items before it.
 */
class FilterItem {
  private String field;
  private ComparisonOp operator;
  private String value;
  private boolean parameter;
  private PropertyType propertyType;
  private LogicalOp logicalOperator;

  FilterItem(String field, ComparisonOp operator, String value, boolean parameter, PropertyType propertyType, LogicalOp logicalOperator) {
    this.field = field;
    this.operator = operator;
    this.value = value;
    this.parameter = parameter;
    this.propertyType = propertyType;
    this.logicalOperator = logicalOperator;
  }

  String getField() {
    return field;
  }

  ComparisonOp getOperator() {
    return operator;
  }

  String getValue() {
    return value;
  }

  boolean isParameter() {
    return parameter;
  }

  PropertyType getPropertyType() {
    return propertyType;
  }

  LogicalOp getLogicalOperator() {
    return logicalOperator;
  }
}
