/*
 * Holds the key strings and fixed names shared across the program as public static final String
 * constants, with no logic or state. As compile-time constants, the values are copied into the
 * classes that use them, so changing a value requires recompiling those classes. Each value is
 * distinct.
 */
package JaldeLor;

public class ParamKeys
{
	/**
	 * The string value, not the field name, is the key text; renaming a field leaves the key
	 * unchanged. Most values are lowercase snake_case.
	 */
	public static final String baseUrl                     = "base_url";
	public static final String binDir                      = "bin_dir";
	public static final String csize                       = "csize";
	public static final String ctable                      = "ctable";
	public static final String cacheInfo                   = "cache_info";
	public static final String genGuid                     = "gen_guid";
	public static final String filename                    = "filename";
	public static final String columnNames                 = "columnnames";
	public static final String exNonRss                    = "ex_non_rss";
	public static final String preventErrorDetails         = "prevent_error_details";
	public static final String addParen                    = "addparen";
	public static final String fmtOptions                  = "fmtoptions";
	public static final String globalNameScope             = "global_name_scope";
	public static final String globalProfile               = "global_profile";
	public static final String httpMethod                  = "http_method";
	/**
	 * Proxy settings share the proxy_ prefix.
	 */
	public static final String proxyPassword               = "proxy_password";
	public static final String proxyPort                   = "proxy_port";
	public static final String proxyServer                 = "proxy_server";
	public static final String proxyType                   = "proxy_type";
	public static final String proxyUser                   = "proxy_user";
	public static final String proxyAuthScheme             = "proxy_authscheme";
	public static final String proxySsl                    = "proxy_ssl";
	public static final String proxyAuto                   = "proxy_auto";
	public static final String info                        = "info";
	public static final String infoCon                     = "infocon";
	public static final String infoXml                     = "infoxml";
	public static final String localNameScope              = "local_name_scope";
	public static final String mainTypeFinder              = "main_type_finder";
	public static final String outputFormat                = "output_format";
	public static final String outputType                  = "output_type";
	public static final String pathStack                   = "path_stack";
	public static final String producingOperation          = "producing_operation";
	public static final String queryString                 = "query_string";
	public static final String rawResponseBytes            = "raw_response_bytes";
	public static final String rootDir                     = "root_dir";
	public static final String scriptName                  = "script_name";
	public static final String serialNumber                = "serial_number";
	public static final String servedFromCache             = "served_from_cache";
	public static final String setContentType              = "set_content_type";
	/**
	 * Service keys use dotted names ending in .service rather than underscores.
	 */
	public static final String fileService                 = "file.service";
	public static final String languageService             = "language.service";
	public static final String httpService                 = "http.service";
	public static final String logService                  = "log.service";
	public static final String useNativeJavaCaller         = "use_native_java_caller";
	public static final String platform                    = "platform";
	public static final String googleAppEngine             = "google_app_engine";
	public static final String sslEnabledProtocols         = "ssl_enabled_protocols";
	public static final String useManagedSecurityApi       = "use_managed_security_api";	
	public static final String parseQuerystringForPostRequest       = "parse_querystring_for_post_request";	

	/**
	 * Each operation value is its field name lower-cased with no separators, ending in
	 * "operation".
	 */
	public static final String logOperation                = "logoperation";
	public static final String accessOperation             = "accessoperation";
	public static final String authenticateOperation       = "authenticateoperation";
	public static final String authorizeOperation          = "authorizeoperation";
	public static final String webStartOperation           = "webstartoperation";
	public static final String webEndOperation             = "webendoperation";
	public static final String mapPathOperation            = "mappathoperation";
	public static final String getScriptOperation          = "getscriptoperation";
	public static final String settingsOperation           = "settingsoperation";
	
	public static final String edmKeyAttribute             = "edm_key_attribute";
	public static final String edmKeyValues                = "edm_key_values";
	public static final String oData                       = "odata";
	public static final String odataAction                 = "odata_action";
	/**
	 * Several names come in pairs with a _json variant: odata_action and dsdefault.
	 */
	public static final String odataActionJson             = "odata_action_json";
	public static final String dsMetadata                  = "dsmetadata";
	public static final String dsDefault                   = "dsdefault";
	public static final String odataJson                   = "odata_json";
	public static final String json                        = "json";
	public static final String dsDefaultJson               = "dsdefault_json";
	public static final String phone                       = "phone";
	public static final String phoneInfo                   = "phoneinfo";
	/**
	 * The four-letter text null, not a Java null reference.
	 */
	public static final String nullValue                   = "null";	
	public static final String scriptInfo                  = "script_info";
	
	/**
	 * The extensions include their leading dot and dataPrefix includes its trailing colon.
	 */
	public static final String rsdExtension                = ".rsd";
	public static final String rscExtension                = ".rsc";
	public static final String dataPrefix                  = "data:";
	public static final String builtInDatabase             = "RSSBusDB";

	/**
	 * Unlike the rest, these two values use mixed case or a hyphen.
	 */
	public static final String formatAsEntry = "FormatAsEntry";
	public static final String hashSemantic = "hash-semantic";
	
	public static final String license                     = "license";
	public static final String licenseError                = "license-error";
	
	/**
	 * Starts with an underscore, as a suffix to another name.
	 */
	public static final String masterSuffix                = "_master";
	public static final String content                     = "content";
	public static final String sharepoint                  = "sharepoint";
	public static final String swagger                     = "swagger";
	public static final String oas                         = "oas";

	public static final String odataSkip                  = "odata_skip";
}
