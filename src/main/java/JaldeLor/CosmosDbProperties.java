/*
 * Supplies the connection-property catalogue for a Cosmos DB driver: a flat table of 60 properties
 * with twelve strings each, and a protocol check that accepts only "jdbc". The table is built on
 * the first getPropertyDefinitions call and then kept in a static field, so every later call, from
 * any instance, gets that same array. A single instance is created when the class loads and is
 * stored in a static field typed as the base class. Neither override keeps any per-instance state.
 */
package JaldeLor;

/**
 * Package-private, so only code in JaldeLor can name this class; it overrides two protected hooks
 * of ProviderProperties and adds nothing else.
 */
class CosmosDbProperties extends ProviderProperties {
  /**
   * Created during class initialisation, before any definitions exist; the field is protected and
   * not final, so code in the package or in subclasses can replace it.
   */
  protected static ProviderProperties instance = new CosmosDbProperties();
  
  /**
   * Null until the first getPropertyDefinitions call fills it. Callers receive this array itself,
   * not a copy, so writing into it changes the definitions every later caller sees.
   */
  private static String[] properties;

  /**
   * Case is ignored, so "jdbc", "JDBC" and "Jdbc" all pass. Any other string fails, and a null
   * argument also returns false because equalsIgnoreCase never matches null.
   */
  @Override
  protected boolean isSupportedProtocol(String protocol) {
    return "jdbc".equalsIgnoreCase(protocol);
  }

  // Each property takes twelve consecutive entries.
  @Override
  protected String[] getPropertyDefinitions() {
    // The null check means only the first call builds the array; later calls go straight to the
    // return. Entry i of row k sits at index 12k + i, where row 0 is AccountEndpoint. Going by the
    // data, entry 0 is the key, 1 a spaced display name, 2 the type name (String, boolean or int),
    // 3 the default, 4 a comma-separated list of allowed values or empty, 5 the description, 7 a
    // category such as Caching or Proxy or empty, and 11 space-separated tags such as ORDINAL=n,
    // VARIANT or PASSWORD. Example: AccountKey is row 1, so its key is at 12, its default at 15
    // and its tags at 23.
    if (properties == null)
      properties = new String[] { 
          "AccountEndpoint", "Account Endpoint", "String", "", "", "The value should be the Cosmos DB account URL from the Keys blade of the Cosmos DB account.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=5", 
          "AccountKey", "Account Key", "String", "", "", "A master key token or a resource token for connecting to the Cosmos DB REST API.", "true", "Authentication", "true", "true", "false", "CATORDINAL=1 ORDINAL=6 SENSITIVE", 
          "AutoCache", "Auto Cache", "boolean", "false", "", "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", "false", "Caching", "true", "false", "false", "", 
          "BatchSize", "Batch Size", "int", "0", "", "The maximum size of each batch operation to submit.", "false", "", "true", "false", "false", "VARIANT", 
          "CacheConnection", "Cache Connection", "String", "", "", "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.", "false", "Caching", "true", "false", "false", "", 
          "CacheDriver", "Cache Driver", "String", "", "", "The database driver to be used to cache data.", "false", "Caching", "true", "false", "false", "", 
          "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleSoft\\CosmosDB Data Provider", "", "Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "false", "false", "", 
          "CacheMetadata", "Cache Metadata", "boolean", "false", "", "This property determines whether or not to cache the table metadata to a file store.", "false", "Caching", "true", "false", "false", "", 
          "CacheTolerance", "Cache Tolerance", "String", "600", "", "The tolerance for stale data in the cache specified in seconds when using AutoCache .", "false", "Caching", "true", "false", "false", "", 
          "CalculateAggregates", "Calculate Aggregates", "boolean", "true", "", "Specifies whether will return the calculated value of the aggregates or grouped by partiton range.", "false", "", "true", "false", "false", "",
          "ConnectionLifeTime", "Connection Life Time", "String", "0", "", "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.", "false", "", "true", "false", "false", "", 
          "ConnectOnOpen", "Connect On Open", "boolean", "false", "", "This property species whether to connect to the Cosmos DB when the connection is opened.", "false", "", "true", "false", "false", "", 
          "ConsistencyLevel", "Consistency Level", "String", "SESSION", "STRONG,BOUNDED,SESSION,CONSISTENTPREFIX,EVENTUAL", "Denotes the type of token: master or resource.", "true", "", "true", "false", "false", "CATORDINAL=1 ORDINAL=8", 
          "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "false", "true", "VARIANT PASSWORD ORDINAL=4", 
          "FirewallPort", "Firewall Port", "String", "", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=5", 
          "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=2", 
          "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=1", 
          "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "ORDINAL=3", 
          "FlattenArrays", "Flatten Arrays", "String", "0", "", "By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.", "false", "", "true", "false", "false", "", 
          "FlattenObjects", "Flatten Objects", "boolean", "true", "", "Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON.", "false", "", "true", "false", "false", "", 
          "GenerateSchemaFiles", "Generate Schema Files", "String", "Never", "Never,OnUse,OnStart", "Indicates the user preference as to when schemas should be generated and saved.", "false", "", "true", "false", "false", "", 
          "Location", "Location", "String", "%APPDATA%\\ExampleSoft\\CosmosDB Data Provider\\Schema", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "false", "false", "DEFAULT FOLDERSELECTOR", 
          "Logfile", "Logfile", "String", "", "", "A path to the log file.", "false", "Logging", "true", "false", "false", "VARIANT FILESELECTOR", 
          "MaxLogFileCount", "Max Log File Count", "String", "", "", "A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.", "false", "Logging", "true", "false", "false", "", 
          "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.", "false", "Logging", "true", "false", "false", "", 
          "MaxRows", "Max Rows", "String", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "", "true", "false", "false", "", 
          "MultiThreadCount", "Multi Thread Count", "String", "5", "", "Aggregate queries in partitioned collections will require parallel requests for different partition ranges. Set this to the number of parallel request to be issued in the same time.", "false", "", "true", "false", "false", "", 
          "Offline", "Offline", "boolean", "false", "", "Use offline mode to get the data from the cache instead of the live source.", "false", "Caching", "true", "false", "false", "", 
          "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "false", "false", "", 
          "PoolIdleTimeout", "Pool Idle Timeout", "String", "", "", "The allowed idle time for a connection before it is closed.", "false", "", "true", "false", "false", "", 
          "PoolMaxSize", "Pool Max Size", "String", "100", "", "The maximum connections in the pool.", "false", "", "true", "false", "false", "", 
          "PoolMinSize", "Pool Min Size", "String", "1", "", "The minimum number of connections in the pool.", "false", "", "true", "false", "false", "", 
          "PoolWaitTime", "Pool Wait Time", "String", "", "", "The max seconds to wait for an available connection.", "false", "", "true", "false", "false", "", 
          "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "false", "false", "ORDINAL=3", 
          "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=1", 
          "ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "false", "false", "", 
          "ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "false", "true", "VARIANT PASSWORD ORDINAL=5", 
          "ProxyPort", "Proxy Port", "String", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=6", 
          "ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=2", 
          "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=7", 
          "ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=4", 
          "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "false", "false", "", 
          "Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to Cosmos DB from the provider.", "false", "", "true", "false", "false", "", 
          "RowScanDepth", "Row Scan Depth", "String", "100", "", "The maximum number of rows to scan to look for the columns available in a table. Set this property to  gain more control over how the provider applies data types to collections.", "false", "", "true", "false", "false", "", 
          "RTK", "RTK", "String", "", "", "The runtime key used for licensing.", "false", "", "true", "false", "false", "VARIANT", 
          "Schema", "Schema", "String", "", "", "Specify the Cosmos DB database you want to work with.", "false", "Schema", "true", "false", "false", "CATORDINAL=1 ORDINAL=1", 
          "SeparatorCharacter", "Separator Character", "String", ".", "", "The character or characters used to denote hierarchy.", "false", "", "true", "false", "false", "", 
          "SSLClientCert", "SSL Client Cert", "String", "", "", "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=1 MULTILINE", 
          "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "", "The password for the TLS/SSL client certificate.", "false", "SSL", "true", "false", "true", "CATORDINAL=4 ORDINAL=3 PASSWORD", 
          "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "", "The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=4", 
          "SSLClientCertType", "SSL Client Cert Type", "String", "", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=2", 
          "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "", "true", "false", "false", "MULTILINE", 
          "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "True", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", "false", "", "true", "false", "false", "", 
          "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "false", "false", "VARIANT", 
          "Timeout", "Timeout", "String", "60", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "false", "false", "VARIANT", 
          "TokenType", "Token Type", "String", "master", "master,resource", "Denotes the type of token: master or resource.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=7", 
          "TypeDetectionScheme", "Type Detection Scheme", "String", "RowScan,Recent", "", "Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection.", "false", "", "true", "false", "false", "", 
          "UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", "false", "", "true", "false", "false", "", 
          "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "false", "false", "VARIANT", 
          "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "false", "false", "VARIANT" }; 
    // Entries 6, 8, 9 and 10 hold only "true" or "false". Entry 8 is "true" in every row, entry 9
    // only for AccountKey, and entry 10 only for FirewallPassword, ProxyPassword and
    // SSLClientCertPassword, whose tags include PASSWORD. Boolean defaults appear both lowercase
    // and capitalised ("false", "False"). Seven rows list allowed values, and each of those
    // defaults is in its list except SSLClientCertType, whose default is empty. The 60 rows make
    // 720 strings, and a row with fewer than twelve entries would shift every row after it.
    return properties;
  }
}
