package JaldeLor;

/**
 * A node of a WHERE tree. A plain FilterSource joins two conditions with AND or OR; comparisons
 * are ComparisonFilters.
 */
class FilterSource {
  private String logicalOperator;
  private FilterSource first;
  private FilterSource second;

  FilterSource(String logicalOperator, FilterSource first, FilterSource second) {
    this.logicalOperator = logicalOperator;
    this.first = first;
    this.second = second;
  }

  /** The constant the condition folds to, or a node of type UNKNOWN. */
  ValueNode getValue() {
    return ValueNode.UNKNOWN;
  }

  String getLogicalOperator() {
    return logicalOperator;
  }

  FilterSource getFirst() {
    return first;
  }

  FilterSource getSecond() {
    return second;
  }
}
