package JaldeLor;

/**
 * Define a single row of results.
 *
 */
public class ResultRow extends ResultSetBase<ResultColumn> {  

	public ResultRow(ResultColumn[] columns) {
		super(columns);
	}

  public ResultRow(ResultColumn column) {
    super(column);
  }

  /**
   * An empty row with no columns.
   */
  public ResultRow() {
    super(new ResultColumn[0]);
  }

  /**
   * Index and name lookups below all go through columnAt and columnNamed and pass on their
   * FunctionException.
   */
  public ResultColumn getColumn(int index)
          throws FunctionException {
    return columnAt(index);
  }

  public ResultColumn getColumn(String name)
          throws FunctionException {
    return columnNamed(name);
  }

  //  Shorthand method for retrieving the value of a specific column by index.
  public String getText(int index)
          throws FunctionException {
    return columnAt(index).getText();
  }

  //  Shorthand method for retrieving the value of a specific column by name.
  public String getText(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getText();
  }

  //  Shorthand method for retrieving the name of a specific column by index.
  public String getName(int index)
          throws FunctionException {
    return columnAt(index).getName();
  }

  //  Shorthand method for retrieving the name of a specific column by name.
  public String getName(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getName();
  }

  //  Shorthand method for retrieving the type of a specific column by index.
  public String getType(int index)
          throws FunctionException {
    return columnAt(index).getType();
  }

  //  Shorthand method for retrieving the type of a specific column by name.
  public String getType(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getType();
  }

  //  Shorthand method for retrieving the size of a specific column by index.
  public String getSize(int index)
          throws FunctionException {
    return columnAt(index).getSize();
  }

  //  Shorthand method for retrieving the column size of a specific column by name.
  public String getSize(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getSize();
  }

  //  Shorthand method for retrieving the source of a specific column by index.
  public String getSource(int index)
          throws FunctionException {
    return columnAt(index).getSource();
  }

  //  Shorthand method for retrieving the source of a specific column by name.
  public String getSource(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getSource();
  }

  //  Shorthand method for retrieving the target of a specific column by index.
  public String getTarget(int index)
          throws FunctionException {
    return columnAt(index).getTarget();
  }

    //  Shorthand method for retrieving the target of a specific column by name.
  public String getTarget(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getTarget();
  }

  //  Shorthand method for retrieving the detail key of a specific column by index.
  public String getDetail(int index)
          throws FunctionException {
    return columnAt(index).getDetail();
  }

  //  Shorthand method for retrieving the detail key of a specific column by name.
  public String getDetail(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getDetail();
  }

  //  Shorthand method for retrieving the owner of a specific column by index.
  public String getOwner(int index)
          throws FunctionException {
    return columnAt(index).getOwner();
  }

  //  Shorthand method for retrieving the owner of a specific column by name.
  public String getOwner(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getOwner();
  }

  //  Shorthand method for retrieving the location of a specific column by index.
  public String getLocation(int index)
          throws FunctionException {
    return columnAt(index).getLocation();
  }

  //  Shorthand method for retrieving the location of a specific column by name.
  public String getLocation(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getLocation();
  }

  //  Shorthand method for retrieving the status of a specific column by index.
  public String getStatus(int index)
          throws FunctionException {
    return columnAt(index).getStatus();
  }

  //  Shorthand method for retrieving the status of a specific column by name.
  public String getStatus(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getStatus();
  }

  //  Shorthand method for retrieving the count of a specific column by index.
  public int getCount(int index)
          throws FunctionException {
    return columnAt(index).getCount();
  }

  //  Shorthand method for retrieving the count of a specific column by name.
  public int getCount(String columnName)
          throws FunctionException {
    return columnNamed(columnName).getCount();
  }

  /**
   * Returns a new array sized to the current column count.
   */
  public ResultColumn[] toArray() {
    return columns.toArray(new ResultColumn[columns.size()]);
  }

  /**
   * All columns compare as equal, so this comparison imposes no order.
   */
  @Override
  public int compare(ResultColumn first, ResultColumn second) {
    return 0;
  }

  /**
   * No column has a key, since null is returned for every one.
   */
  @Override
  protected String keyOf(ResultColumn column) {
    return null;
  }
}
