package JaldeLor;

import java.util.Vector;

/**
 * The stored procedures a listing found.
 */
class ProcedureList {
  private Vector<ProcedureInfo> procedures = new Vector<ProcedureInfo>();

  void add(ProcedureInfo procedure) {
    procedures.add(procedure);
  }

  int size() {
    return procedures.size();
  }

  ProcedureInfo getProcedure(int i) {
    return procedures.get(i);
  }

  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(procedures, mode, pattern, attribute);
  }
}
