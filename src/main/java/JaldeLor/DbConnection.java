package JaldeLor;

import java.util.Hashtable;

/**
 * A connection described by a connection string of settings {@code a=b;c='d'}. Setting names
 * are matched ignoring case; a string without any {@code =} is kept whole as the
 * {@code _connection} setting.
 */
class DbConnection implements Connection {
	private String connectionString;
	private Hashtable<String, String> settings = new Hashtable<String, String>();

	public DbConnection(String connectionString) {
		this.connectionString = connectionString;
		if (StringUtils.isBlank(connectionString)) {
			return;
		}
		if (connectionString.indexOf('=') < 0) {
			settings.put("_connection", connectionString.trim());
			return;
		}
		StringBuilder part = new StringBuilder();
		String name = null;
		char quote = 0;
		boolean quoted = false;
		for (int i = 0; i <= connectionString.length(); i++) {
			char c = (i < connectionString.length()) ? connectionString.charAt(i) : ';';
			if (quote != 0) {
				if (c != quote) {
					part.append(c);
				}
				else {
					quote = 0;
					quoted = true;
				}
			}
			else if ((c == '\'' || c == '"') && name != null && part.toString().trim().length() == 0) {
				part.setLength(0);
				quote = c;
			}
			else if (c == '=' && name == null) {
				name = part.toString().trim();
				part.setLength(0);
			}
			else if (c == ';') {
				if (name != null && name.length() > 0) {
					settings.put(name.toLowerCase(), quoted ? part.toString() : part.toString().trim());
				}
				name = null;
				quoted = false;
				part.setLength(0);
			}
			else if (!quoted) {
				part.append(c);
			}
		}
	}

	/**
	 * The value of the named setting, or null when the connection string does not give it.
	 */
	public String getSetting(String name) {
		return settings.get(name.toLowerCase());
	}

	public ConnectionInfo getConnectionInfo() {
		return new ConnectionInfo(connectionString);
	}

	/**
	 * A connection string names no tables, so it describes no columns.
	 */
	@Override
	public PropertyType[] getColumns(String catalog, String schema, String table) throws Exception {
		return new PropertyType[0];
	}
}
