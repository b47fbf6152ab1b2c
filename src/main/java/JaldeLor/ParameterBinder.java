package JaldeLor;

/**
 * A statement that carries the parameter values it runs with.
 */
interface ParameterBinder {
  ParameterSet getParameters();
}
