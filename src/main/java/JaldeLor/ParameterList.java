package JaldeLor;

import java.util.Vector;

/**
 * The procedure parameters a listing found.
 */
class ParameterList {
  private Vector<ParameterInfo> parameters = new Vector<ParameterInfo>();

  void add(ParameterInfo parameter) {
    parameters.add(parameter);
  }

  int size() {
    return parameters.size();
  }

  ParameterInfo getParameter(int i) {
    return parameters.get(i);
  }

  void applyFilter(int mode, String pattern, String attribute) {
    ConfigRecord.applyFilter(parameters, mode, pattern, attribute);
  }
}
