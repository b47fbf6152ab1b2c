package JaldeLor;

/**
 * Describes the connection an exporter writes through: the connection string it was made from.
 */
class ConnectionInfo {
	private String connectionString;

	public ConnectionInfo(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getConnectionString() {
		return connectionString;
	}
}
