package JaldeLor;

/**
 * A privilege granted on a table, as a DataExporter lists it.
 */
class TablePrivilegeInfo {
}
