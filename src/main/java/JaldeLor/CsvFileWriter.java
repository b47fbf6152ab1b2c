package JaldeLor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents writer that writes data in CSV (comma separated values) file.
 */
public class CsvFileWriter implements DataExporter {
	/**
	 * The lock is static, so deletes, opens, writes and closes are serialized across all
	 * instances, not only within one.
	 */
	private static Object LOCK = new Object();

	private Hashtable<String, Session> sessions = new Hashtable<String, Session>();
	private DbConnection config;
	private DataExporter delegate;
	private BufferedWriter writer = null;
	private Request request;
	private String delimiter;

	/**
	 * Without a connection, getInfo and open cannot run until setConnection supplies one.
	 */
	public CsvFileWriter(DataExporter delegate) {
		this.delegate = delegate;
	}

	public CsvFileWriter(Connection config, DataExporter delegate) {
		this.config = (DbConnection) config;
		this.delegate = delegate;
	}

	@Override
	public ConnectionInfo getInfo() {
		return config.getConnectionInfo();
	}
	
	public void setConnection(Connection config) {
		this.config = (DbConnection) config;
	}

	@Override
	public boolean isReady() throws Exception {
		if (delegate != null) {
			return delegate.isReady();
		}
		return true;
	}

	@Override
	public void setEnabled(boolean value) throws Exception {
		if (delegate != null) {
			delegate.setEnabled(value);
		}
	}

	@Override
	public void start() throws Exception {
		if (delegate != null) {
			delegate.start();
		}
	}

	@Override
	public void stop() throws Exception {
		if (delegate != null) {
			delegate.stop();
		}
	}

	@Override
	public void pause() throws Exception {
		if (delegate != null) {
			delegate.pause();
		}
	}

	@Override
	public int getPosition() throws Exception {
		if (delegate != null) {
			return delegate.getPosition();
		}
		return 0;
	}

	@Override
	public void setPosition(int position) throws Exception {
		if (delegate != null) {
			delegate.setPosition(position);
		}
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public TableInfo[] getTables() throws Exception {
		if (delegate != null) {
			return delegate.getTables();
		}
		return new TableInfo[] {};
	}

	@Override
	public ColumnInfo[] getColumns(String tableName) throws Exception {
		if (delegate != null) {
			return delegate.getColumns(tableName);
		}
		return new ColumnInfo[] {};
	}

	@Override
	public KeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
		if (delegate != null) {
			return delegate.getPrimaryKeys(catalog, schema, tableName);
		}
		return new KeyInfo[] {};
	}

	@Override
	public KeyInfo[] getForeignKeys(String catalog, String schema, String tableName) throws Exception {
		if (delegate != null) {
			return delegate.getForeignKeys(catalog, schema, tableName);
		}
		return new KeyInfo[] {};
	}

	@Override
	public PropertyType[] getIndexes(String catalog, String schema, String tableName) throws Exception {
		// Returns empty even when a delegate exists. getProcedures behaves the same way.
		return new PropertyType[] {};
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception {
		return new ProcedureInfo[] {};
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String pattern) throws Exception {
		if (delegate != null) {
			return delegate.getProcedureColumns(catalog, schema, pattern);
		}
		return new ProcedureColumnInfo[] {};
	}

	@Override
	public TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String pattern) throws Exception {
		if (delegate != null) {
			return delegate.getTablePrivileges(catalog, schema, pattern);
		}
		return new TablePrivilegeInfo[] {};
	}

	@Override
	public ExecuteResult execute(Request request) throws Exception {
		// With a delegate, the request is forwarded and not stored, so executeRows uses its own
		// argument instead.
		if (delegate != null) {
			return delegate.execute(request);
		}
		this.request = request;
		return null;
	}

	@Override
	public ExecuteResult executeRows(Request request, RowSet rows, int batchSize) throws Exception {
		// A request stored by execute takes precedence over the one passed in here.
		Query query = (this.request == null) ? request.getQuery() : this.request.getQuery();
		// A table query writes the header line, and a query with rows writes those rows. The result
		// is 1 in every case.
		if (query.getTable() != null) {
			writeTable(query.getTable());
		}
		else if (query.getRows() != null) {
			writeRecords(rows);
		}
		return new ResultStatus(1);
	}

	@Override
	public void init() throws Exception {
	}

	@Override
	public void open() throws Exception {
		// resolve target file name
		String fileName = config.getSetting("filename");
		if (StringUtils.isBlank(fileName)) {
			fileName = config.getSetting("_connection");
		}

		// ensure old file is deleted
		synchronized (CsvFileWriter.LOCK) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		}

		// now open file stream
		openFile(fileName);
		
		// get delimiter used in CSV file
		String option = config.getSetting("delimiter");
		// Blank gives a comma. The words tab, semicolon and comma are matched ignoring case. Any
		// other text is used literally as the delimiter.
		if (StringUtils.isBlank(option)) {
			option = ",";
		}
		if (option.equalsIgnoreCase("tab")) {
			option = "\t";
		}
		if (option.equalsIgnoreCase("semicolon")) {
			option = ";";
		}
		if (option.equalsIgnoreCase("comma")) {
			option = ",";
		}		
		this.delimiter = option;
	}

	@Override
	public void close() throws Exception {
		closeWriter();
	}

	@Override
	public DataExporter getDelegate() throws Exception {
		return this.delegate;
	}

	/**
	 * Closes writer, ignoring errors.
	 */
	public void closeQuietly() {
		try {
			closeWriter();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Writes table fields as header of CSV file.
	 * @param table Table from which fields are used to build CSV header
	 * @throws Exception If header cannot be written
	 */
	private void writeTable(Table table) throws Exception {
		ExpressionList list = table.getColumns();
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Object> line = new Vector<Object>();
		for (int i = 0; i < list.size(); i++) {
			Column column = (Column)list.get(i);
			line.add(column.name);
		}
		rows.add(line);
		// Passing false means no flush, so text reaches the file only when the buffer fills or
		// closeWriter runs.
		write(StringUtils.toCsv(rows, this.delimiter, false), false);
	}
	
	/**
	 * Writes the given rows as lines of the CSV file, one line a row.
	 * @param rows values to be stored in CSV file
	 * @return Always 1
	 * @throws Exception If values cannot be stored in CSV file
	 */
	private int writeRecords(RowSet rows) throws Exception {
		Vector<Vector<Object>> allRows = new Vector<Vector<Object>>();
		for (int i = 0; i < rows.size(); i++) {
			allRows.add(rows.get(i).getValues());
		}
		write(StringUtils.toCsv(allRows, this.delimiter, false), false);
		return 1;
	}

	/**
	 * Creates file for writing
	 * @param fileName File's full name
	 * @throws Exception If file cannot be opened
	 */
	private void openFile(String fileName) throws Exception {
		synchronized (CsvFileWriter.LOCK) {
			if (writer == null) {
				// The stream is opened in append mode and text is written as UTF-8.
				OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(fileName, true), "UTF-8");
				writer = new BufferedWriter(streamWriter);
			}
		}
	}

	/**
	 * Writes text into file.
	 * @param text Text to write
	 * @param flush Whether to flush the writer afterwards
	 * @throws Exception If text cannot be written
	 */
	private void write(String text, boolean flush) throws Exception {
		synchronized (CsvFileWriter.LOCK) {
			// Text written before open or after close is dropped without error, and null text is
			// ignored.
			if (writer != null && text != null) {
				writer.write(text);
				if (flush) {
					writer.flush();
				}
			}
		}
	}

	/**
	 * Closes file
	 * @throws Exception If file cannot be closed
	 */
	private void closeWriter() throws Exception {
		synchronized (CsvFileWriter.LOCK) {
			if (writer != null) {
				writer.close();
			}
			// Clearing the writer lets a later open create a new stream and makes repeated closes
			// no-ops.
			writer = null;
		}
	}
}
