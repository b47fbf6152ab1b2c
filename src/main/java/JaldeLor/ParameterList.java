package JaldeLor;

/**
 * The procedure parameters a listing found.
 */
class ParameterList extends RecordList<ParameterInfo> {
  ParameterInfo getParameter(int i) {
    return get(i);
  }
}
