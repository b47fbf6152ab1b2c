/*
 * Pairs a numeric error code with a SQL state and a message. The shared constants carry empty
 * messages, and withMessage returns a new instance so those constants are never changed.
 */
package JaldeLor;

public class SqlError {
	public static final int UNKNOWN_CODE = -1;
	public static SqlError GENERAL_ERROR = new SqlError(1037, "HY001", "");
	public static SqlError CONNECTION_LOST = new SqlError(1043, "08S01", "");
	public static SqlError SYNTAX_ERROR = new SqlError(1064, "42000", "");
	public static SqlError SYNTAX_ERROR_ALT = new SqlError(1148, "42000", "");
	public static SqlError COMM_FAILURE = new SqlError(1047, "08S01", "");
	public static SqlError FEATURE_UNSUPPORTED = new SqlError(1314, "0A000", "");
	public static SqlError ACCESS_DENIED = new SqlError(1045, "28000", "");
	public static SqlError UNKNOWN_DATABASE = new SqlError(2001, "42000", "");
	public static SqlError ACCESS_RESTRICTED = new SqlError(1149, "42000", "");
	private int code;
	private String sqlState;
	private String message;

	public SqlError(int code, String sqlState, String message) {
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getSqlState() {
		return sqlState;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns a copy with the same code and state and the given text.
	 */
	public SqlError withMessage(String message) {
		return new SqlError(code, sqlState, message);
	}

	public static String messageOf(Exception ex) {
		return ex.getMessage();
	}
}
