package JaldeLor;

/**
 * A target that query results are exported to: it is opened, given a table (its header) and rows
 * through requests, and closed. An exporter may hand the calls it does not serve on to a delegate.
 */
interface DataExporter {
	ConnectionInfo getInfo();

	boolean isReady() throws Exception;

	void setEnabled(boolean value) throws Exception;

	void start() throws Exception;

	void stop() throws Exception;

	void pause() throws Exception;

	int getPosition() throws Exception;

	void setPosition(int position) throws Exception;

	void finish() throws Exception;

	TableInfo[] getTables() throws Exception;

	ColumnInfo[] getColumns(String tableName) throws Exception;

	KeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception;

	KeyInfo[] getForeignKeys(String catalog, String schema, String tableName) throws Exception;

	PropertyType[] getIndexes(String catalog, String schema, String tableName) throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception;

	ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String pattern) throws Exception;

	TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String pattern) throws Exception;

	ExecuteResult execute(Request request) throws Exception;

	ExecuteResult executeRows(Request request, RowSet rows, int batchSize) throws Exception;

	void init() throws Exception;

	void open() throws Exception;

	void close() throws Exception;

	DataExporter getDelegate() throws Exception;
}
