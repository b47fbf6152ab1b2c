/*
 * Publishes the driver's fixed descriptive data: identity strings, the full catalogue of
 * connection properties, the names whose values must be masked, the SQL keywords and operators it
 * accepts, and single values looked up by key. Everything is static, so callers use the class
 * without creating an instance. getConnectionProperties packs every property into one flat string
 * array and hands it to ProviderProperties, which must read it back with the same eleven-slot
 * stride. Keywords and operators are built lazily on first request and then reused, while getValue
 * resolves a key by comparing it against fixed names in turn, ignoring case.
 */
package JaldeLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver Meta Data
 * 
 */
public class DriverMetadata {
    /**
     * The same number is embedded in the version string returned for "Version" by getValue.
     */
    public static String buildNumber = "7285";
    /**
     * Differs in its first dotted segment from the name part of jarFileName, so code that expects
     * one to equal the other will not find a match.
     */
    public static String artifactName = "cdata.jdbc.cosmosdb";
    public static String productCode = "EHREV";
    public static String productName = "Cosmos DB";
    /**
     * Has the usual JDBC form of scheme, subprotocol and trailing colon, so a full connection URL
     * is this text followed directly by the property settings.
     */
    public static String urlPrefix = "jdbc:cosmosdb:";
    public static String vendorName = "Example Vendor Ltd.";
    public static String vendorUrl = "www.vendor.example";
    public static String copyrightNotice = "All rights reserved.";
    public static String jarFileName = "examplevendor.jdbc.cosmosdb.jar";

    /**
     * Stays null until the first getOperators call fills it, and is then reused for the rest of
     * the run.
     */
    private static String[] operators;
    /**
     * Stays null until the first getSqlKeywords call, after which the same string is returned on
     * every call.
     */
    private static String sqlKeywords;

    // Each property takes eleven consecutive entries, the last one being its connection-string name.
    public static ProviderProperties getConnectionProperties() {
        // Entries are appended in catalogue order, so a property's position in the final array is
        // eleven times its index in this list, and every slot must be filled even when empty or
        // the stride breaks.
        List<String> l = new ArrayList<String>();
        // Slot order in each group: display name, description, type, comma-separated allowed
        // values (empty when free-form), default value, category, a "true"/"false" flag, an empty
        // slot, "false", a secret flag, then the connection-string key.
        l.add("Account Endpoint");
        l.add("The value should be the Cosmos DB account URL from the Keys blade of the Cosmos DB account.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Authentication");
        // The seventh slot is "true" only for the first four properties here (Account Endpoint,
        // Account Key, Token Type, Consistency Level); every later property has "false" in this
        // slot.
        l.add("true");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("AccountEndpoint");


        // This property has "true" in the tenth slot. Only the four password- or key-holding
        // entries have that, and every one of them also appears in getSecretPropertyNames.
        l.add("Account Key");
        l.add("A master key token or a resource token for connecting to the Cosmos DB REST API.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Authentication");
        l.add("true");
        l.add("");
        l.add("false");
        l.add("true");
        l.add("AccountKey");


        l.add("Token Type");
        l.add("Denotes the type of token: master or resource.");
        l.add("String");
        // The allowed list here is "master,resource" and the default of "master" is one of its
        // members. Any property with a non-empty allowed list should keep its default inside that
        // list.
        l.add("master,resource");
        l.add("master");
        l.add("Authentication");
        l.add("true");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("TokenType");


        // Category is Miscellaneous, yet the seventh slot is "true" like the three Authentication
        // entries above it.
        l.add("Consistency Level");
        l.add("Denotes the type of token: master or resource.");
        l.add("String");
        l.add("STRONG,BOUNDED,SESSION,CONSISTENTPREFIX,EVENTUAL");
        l.add("SESSION");
        l.add("Miscellaneous");
        l.add("true");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ConsistencyLevel");


        // Declares the type as Integer, while most other numeric settings here (Max Rows, Timeout,
        // Pool Max Size) are declared String with a numeric default.
        l.add("Batch Size");
        l.add("The maximum size of each batch operation to submit.");
        l.add("Integer");
        l.add("");
        l.add("0");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("BatchSize");


        l.add("Calculate Aggregates");
        l.add("Specifies whether will return the calculated value of the aggregates or grouped by partiton range.");
        l.add("Boolean");
        l.add("");
        l.add("true");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CalculateAggregates");


        l.add("Connection Life Time");
        l.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
        l.add("String");
        l.add("");
        l.add("0");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ConnectionLifeTime");


        l.add("Connect On Open");
        l.add("This property species whether to connect to the Cosmos DB when the connection is opened.");
        l.add("Boolean");
        l.add("");
        l.add("false");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ConnectOnOpen");


        // Typed String even though the default is the number 0. Any number the value holds has to
        // be parsed out of the text.
        l.add("Flatten Arrays");
        l.add("By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.");
        l.add("String");
        l.add("");
        l.add("0");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FlattenArrays");


        l.add("Flatten Objects");
        l.add("Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON.");
        l.add("Boolean");
        l.add("");
        l.add("true");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FlattenObjects");


        l.add("Generate Schema Files");
        l.add("Indicates the user preference as to when schemas should be generated and saved.");
        l.add("String");
        l.add("Never,OnUse,OnStart");
        l.add("Never");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("GenerateSchemaFiles");


        // The default of -1 is a negative sentinel, not a row count, so a reader of this default
        // cannot treat it as a plain limit.
        l.add("Max Rows");
        l.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
        l.add("String");
        l.add("");
        l.add("-1");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("MaxRows");


        l.add("Multi Thread Count");
        l.add("Aggregate queries in partitioned collections will require parallel requests for different partition ranges. Set this to the number of parallel request to be issued in the same time.");
        l.add("String");
        l.add("");
        l.add("5");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("MultiThreadCount");


        l.add("Other");
        l.add("These hidden properties are used only in specific use cases.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Other");


        // Default is the empty string, as with Pool Wait Time below, rather than a number. A
        // missing default therefore shows up as "" rather than null.
        l.add("Pool Idle Timeout");
        l.add("The allowed idle time for a connection before it is closed.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("PoolIdleTimeout");


        l.add("Pool Max Size");
        l.add("The maximum connections in the pool.");
        l.add("String");
        l.add("");
        l.add("100");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("PoolMaxSize");


        l.add("Pool Min Size");
        l.add("The minimum number of connections in the pool.");
        l.add("String");
        l.add("");
        l.add("1");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("PoolMinSize");


        l.add("Pool Wait Time");
        l.add("The max seconds to wait for an available connection.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("PoolWaitTime");


        // Allowed values and default are both empty, so the value is free-form text with nothing
        // preset.
        l.add("Pseudo Columns");
        l.add("This property indicates whether or not to include pseudo columns as columns to the table.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("PseudoColumns");


        l.add("Readonly");
        l.add("You can use this property to enforce read-only access to Cosmos DB from the provider.");
        l.add("Boolean");
        l.add("");
        l.add("false");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Readonly");


        l.add("Row Scan Depth");
        l.add("The maximum number of rows to scan to look for the columns available in a table. Set this property to  gain more control over how the provider applies data types to collections.");
        l.add("String");
        l.add("");
        l.add("100");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("RowScanDepth");


        // Display name and connection-string key are the same text here, as they are for Other,
        // Readonly, Timeout, Schema, Location, Tables, Views, Logfile, Verbosity and Offline.
        l.add("RTK");
        l.add("The runtime key used for licensing.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("RTK");


        // The default is a single period. It is the only entry whose default is punctuation rather
        // than a word, number or path.
        l.add("Separator Character");
        l.add("The character or characters used to denote hierarchy.");
        l.add("String");
        l.add("");
        l.add(".");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SeparatorCharacter");


        l.add("SSL Server Cert");
        l.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SSLServerCert");


        // The Boolean default is written "True". Use Connection Pooling and Proxy Auto Detect use
        // "False", while other Boolean entries use lower case.
        l.add("Support Enhanced SQL");
        l.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.");
        l.add("Boolean");
        l.add("");
        l.add("True");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SupportEnhancedSQL");


        l.add("Timeout");
        l.add("The value in seconds until the timeout error is thrown, canceling the operation.");
        l.add("String");
        l.add("");
        l.add("60");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Timeout");


        // The default "RowScan,Recent" is itself a comma-separated list, although the
        // allowed-values slot is empty.
        l.add("Type Detection Scheme");
        l.add("Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection.");
        l.add("String");
        l.add("");
        l.add("RowScan,Recent");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("TypeDetectionScheme");


        l.add("Use Connection Pooling");
        l.add("This property enables connection pooling.");
        l.add("Boolean");
        l.add("");
        l.add("False");
        l.add("Miscellaneous");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("UseConnectionPooling");


        // The Schema category begins here. Its key "Schema" is the same text as the category name
        // in the sixth slot.
        l.add("Schema");
        l.add("Specify the Cosmos DB database you want to work with.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Schema");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Schema");


        l.add("Location");
        l.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
        l.add("String");
        l.add("");
        // This literal matches the string returned by getDefaultSchemaLocation, which getValue
        // serves for "DefaultLocation". Change the two together or the catalogue default and the
        // looked-up default will disagree.
        l.add("%APPDATA%\\ExampleVendor\\CosmosDB Data Provider\\Schema");
        l.add("Schema");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Location");


        l.add("Tables");
        l.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Schema");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Tables");


        l.add("Views");
        l.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Schema");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Views");


        l.add("SSL Client Cert");
        l.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).");
        l.add("String");
        l.add("");
        l.add("");
        l.add("SSL");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SSLClientCert");


        // Has a non-empty allowed list but an empty default, so no value from the list is
        // preselected.
        l.add("SSL Client Cert Type");
        l.add("The type of key store containing the TLS/SSL client certificate.");
        l.add("String");
        l.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
        l.add("");
        l.add("SSL");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SSLClientCertType");


        // Secret flag set. Its key SSLClientCertPassword also appears in getSecretPropertyNames.
        l.add("SSL Client Cert Password");
        l.add("The password for the TLS/SSL client certificate.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("SSL");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("true");
        l.add("SSLClientCertPassword");


        // The default is the single character "*" rather than a certificate subject.
        l.add("SSL Client Cert Subject");
        l.add("The subject of the TLS/SSL client certificate.");
        l.add("String");
        l.add("");
        l.add("*");
        l.add("SSL");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("SSLClientCertSubject");


        l.add("Auto Cache");
        l.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
        l.add("Boolean");
        l.add("");
        l.add("false");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("AutoCache");


        l.add("Cache Connection");
        l.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CacheConnection");


        l.add("Cache Driver");
        l.add("The database driver to be used to cache data.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CacheDriver");


        // The default is the parent directory of the Location default above, so the schema folder
        // sits under the cache folder unless either one is changed.
        l.add("Cache Location");
        l.add("Specifies the path to the cache when caching to a file.");
        l.add("String");
        l.add("");
        l.add("%APPDATA%\\ExampleVendor\\CosmosDB Data Provider");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CacheLocation");


        l.add("Cache Metadata");
        l.add("This property determines whether or not to cache the table metadata to a file store.");
        l.add("Boolean");
        l.add("");
        l.add("false");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CacheMetadata");


        // A numeric default of 600 held as text in a String-typed property.
        l.add("Cache Tolerance");
        l.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
        l.add("String");
        l.add("");
        l.add("600");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("CacheTolerance");


        l.add("Offline");
        l.add("Use offline mode to get the data from the cache instead of the live source.");
        l.add("Boolean");
        l.add("");
        l.add("false");
        l.add("Caching");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Offline");


        // The allowed list includes "NONE", which is also the default.
        l.add("Firewall Type");
        l.add("The protocol used by a proxy-based firewall.");
        l.add("String");
        l.add("NONE,TUNNEL,SOCKS4,SOCKS5");
        l.add("NONE");
        l.add("Firewall");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FirewallType");


        l.add("Firewall Server");
        l.add("The name or IP address of a proxy-based firewall.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Firewall");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FirewallServer");


        l.add("Firewall User");
        l.add("The user name to use to authenticate with a proxy-based firewall.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Firewall");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FirewallUser");


        // Secret flag set. This entry and Proxy Password below are the firewall and proxy
        // credentials listed in getSecretPropertyNames.
        l.add("Firewall Password");
        l.add("A password used to authenticate to a proxy-based firewall.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Firewall");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("true");
        l.add("FirewallPassword");


        l.add("Firewall Port");
        l.add("The TCP port for a proxy-based firewall.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Firewall");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("FirewallPort");


        l.add("Logfile");
        l.add("A path to the log file.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Logging");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Logfile");


        l.add("Max Log File Count");
        l.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Logging");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("MaxLogFileCount");


        // The default "100MB" carries a unit suffix, so this value is not a bare byte count even
        // though the description speaks of bytes.
        l.add("Max Log File Size");
        l.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
        l.add("String");
        l.add("");
        l.add("100MB");
        l.add("Logging");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("MaxLogFileSize");


        // Verbosity defaults to "1", held as text in a String-typed property.
        l.add("Verbosity");
        l.add("The verbosity level that determines the amount of detail included in the log file.");
        l.add("String");
        l.add("");
        l.add("1");
        l.add("Logging");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("Verbosity");


        // Boolean default written "False", capitalised unlike the lower-case "false" used by most
        // other Boolean entries.
        l.add("Proxy Auto Detect");
        l.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
        l.add("Boolean");
        l.add("");
        l.add("False");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyAutoDetect");


        l.add("Proxy Server");
        l.add("The hostname or IP address of a proxy to route HTTP traffic through.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyServer");


        // Default "BASIC" is the first member of the allowed list.
        l.add("Proxy Auth Scheme");
        l.add("The authentication type to use to authenticate to the ProxyServer proxy.");
        l.add("String");
        l.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
        l.add("BASIC");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyAuthScheme");


        l.add("Proxy User");
        l.add("A user name to be used to authenticate to the ProxyServer proxy.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyUser");


        l.add("Proxy Password");
        l.add("A password to be used to authenticate to the ProxyServer proxy.");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("true");
        l.add("ProxyPassword");


        l.add("Proxy Port");
        l.add("The TCP port the ProxyServer proxy is running on.");
        l.add("String");
        l.add("");
        l.add("80");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyPort");


        l.add("Proxy SSL Type");
        l.add("The SSL type to use when connecting to the ProxyServer proxy.");
        l.add("String");
        l.add("AUTO,ALWAYS,NEVER,TUNNEL");
        l.add("AUTO");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxySSLType");


        // Last property in the catalogue. A new property appended after it must also add all
        // eleven slots.
        l.add("Proxy Exceptions");
        l.add("A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .");
        l.add("String");
        l.add("");
        l.add("");
        l.add("Proxy");
        l.add("false");
        l.add("");
        l.add("false");
        l.add("false");
        l.add("ProxyExceptions");

        // Sizing the target array to l.size() lets toArray fill it directly. ProviderProperties
        // receives a flat array whose length is a multiple of eleven.
        return new ProviderProperties(l.toArray(new String[l.size()]));
    }

    /**
     * Builds a fresh list on each call, so the returned array can be changed by the caller without
     * affecting later calls.
     */
    public static String[] getSecretPropertyNames() {
        List<String> l = new ArrayList<String>();
        l.add("AccountKey");
        l.add("FirewallPassword");
        // OdaPassword and Password have no entry in getConnectionProperties. The other four names
        // each match a connection-string key whose secret slot is "true".
        l.add("OdaPassword");
        l.add("Password");
        l.add("ProxyPassword");
        l.add("SSLClientCertPassword");
        // toArray with a zero-length array allocates a correctly sized String[] of six names.
        return l.toArray(new String[0]);
    }

    public static String getSqlKeywords() {
        if (sqlKeywords == null) {
            // The keywords are lower-case and comma-separated, and the text ends with a comma, so
            // splitting on commas may yield an empty last piece depending on the split method
            // used. Two threads calling at once may both assign, but each stores an equal string.
            sqlKeywords = "limit,select,insert,update,delete,count,min,max,sum,";
        }
        return sqlKeywords;
    }

    /**
     * Returns the cached array itself on every call, so an element changed by one caller is seen
     * by every later caller.
     */
    public static String[] getOperators() {
        if (operators == null) {
            List<String> l = new ArrayList<String>();
            l.add("=");
            l.add(">");
            l.add("<");
            l.add(">=");
            l.add("<=");
            l.add("<>");
            l.add("!=");
            l.add("IN");
            l.add("AND");
            l.add("OR");
            // Symbolic operators come first and the word operators IN, AND and OR last. Both !=
            // and <> appear, so inequality has two spellings.
            operators = l.toArray(new String[0]);
        }
        return operators;
    }

    /**
     * Calling equalsIgnoreCase on each literal means a null property matches nothing and falls
     * through to the final null. Key case is ignored, so "version" and "VERSION" both give the
     * version string.
     */
    public static String getValue(String property) {
        if ("Product".equalsIgnoreCase(property)) {
            return "ExampleVendor JDBC Driver for Cosmos DB 2019";
        }
        // The third dotted part of this literal is the same number held in buildNumber, but the
        // two are not linked in code and must be edited together.
        if ("Version".equalsIgnoreCase(property)) {
            return "19.0.7285.0";
        }
        if ("Datasource".equalsIgnoreCase(property)) {
            // Returns the productName field, so a change to that field changes this value too.
            return productName;
        }
        if ("NodeId".equalsIgnoreCase(property)) {
            // Delegates to LicenseInfo and passes its result through unchanged.
            return LicenseInfo.LIC_GETNODEID();
        }
        if ("HelpURL".equalsIgnoreCase(property)) {
            return "https://cdn.vendor.example/help/EHE/jdbc/default.htm";
        }
        if ("SKU".equalsIgnoreCase(property)) {
            return "EHE";
        }
        if ("License".equalsIgnoreCase(property)) {
            return ProductLicense.getLicenseDesc();
        }
        if ("Location".equalsIgnoreCase(property)) {
            // Uses the class's code source, which is normally the jar or class directory this
            // class was loaded from. URL.getPath does not decode escapes, so a space in the path
            // comes back as %20.
            return DriverMetadata.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        }
        if ("Environment".equalsIgnoreCase(property)) {
            // Reports the running Java version from the standard system property rather than a
            // fixed string.
            return System.getProperty("java.version");
        }
        if ("DataSyncVersion".equalsIgnoreCase(property)) {
            return "Standard";
        }
        if ("DataSyncCategory".equalsIgnoreCase(property)) {
            return "Source";
        }

        // AppCfg gives an empty string, not null, so a caller can tell this known key apart from
        // an unknown one.
        if ("AppCfg".equalsIgnoreCase(property)) {
            return "";
        }
        if ("DefaultLocation".equalsIgnoreCase(property)) {
            return getDefaultSchemaLocation();
        }
        if ("RealDB".equalsIgnoreCase(property)) {
            return "false";
        }


        // A failed serial-number lookup is swallowed and returns null, the same result an unknown
        // key gets, so the caller cannot tell the two cases apart.
        if ("SNO".equalsIgnoreCase(property)) {
            try {
                // The three arguments are passed as typed nulls. The casts select the overload
                // that takes boolean[], boolean[] and int[].
                return ProductLicense.getSerialNumber((boolean[]) null, (boolean[]) null, (int[]) null);
            } catch (Exception e) {
                return null;
            }
        }
        // Reached for every key not matched above, including null.
        return null;
    }

    /**
     * Returns null whatever the code, so any caller must handle a missing message.
     */
    public static String getMessageForCode(int code) {
        return null;
    }

    /**
     * Delegates to ProductLicense and returns its instance unchanged.
     */
    public static Telemetry getTelemetry() {
        return ProductLicense.getTelemetryInstance();
    }

    /**
     * Serves getValue's "DefaultLocation" key. Its text matches the default in the Location
     * property entry.
     */
    private static String getDefaultSchemaLocation() {
        return "%APPDATA%\\ExampleVendor\\CosmosDB Data Provider\\Schema";
    }

}
