package JaldeLor;

/**
 * A parameter or result column of a stored procedure, as a DataExporter lists it.
 */
class ProcedureColumnInfo {
}
