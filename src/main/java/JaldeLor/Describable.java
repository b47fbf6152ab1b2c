package JaldeLor;

/**
 * A function that describes itself with an rsb:info XML fragment: its title, inputs and output.
 */
interface Describable {
  String describe();
}
