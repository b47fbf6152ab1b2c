package JaldeLor;

/**
 * The outcome of a request run by a DataExporter.
 */
interface ExecuteResult {
	int getStatus();
}
