package JaldeLor;

/**
 * A table by name and its columns, as an exporter writes its header.
 */
class Table {
	private String name;
	private ExpressionList<Column> columns;

	public Table(String name, ExpressionList<Column> columns) {
		this.name = name;
		this.columns = columns;
	}

	public ExpressionList getColumns() {
		return columns;
	}
}
