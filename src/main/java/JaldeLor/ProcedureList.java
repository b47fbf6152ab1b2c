package JaldeLor;

/**
 * The stored procedures a listing found.
 */
class ProcedureList extends RecordList<ProcedureInfo> {
  ProcedureInfo getProcedure(int i) {
    return get(i);
  }
}
