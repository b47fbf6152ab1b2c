package JaldeLor;

/**
 * Reads the result of one request from a metadata source.
 */
interface ResultReader {
  QueryResult read(MetadataSource source, int limit) throws Exception;
}
