package JaldeLor;

/**
 * How the request pipeline hands each response item to its sink: flattened into named columns
 * (nested objects as a.b), or as its raw JSON text in the column "result".
 */
enum FormatMode {
  JSON_STREAM_FLATTEN,
  RAW
}
