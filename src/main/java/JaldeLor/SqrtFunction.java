/*
 * Implements a SQRT scalar function: it parses the first argument as a double through a
 * one-element out array and returns Math.sqrt of it as text, while describe supplies its metadata.
 */
package JaldeLor;

/// <summary>
/// SQRT - returns the square root of a float expression.
/// </summary>
public class SqrtFunction extends ScalarFunctionBase implements Describable {
    @Override
    public String describe() {
        return "<rsb:info title='SQRT ( float_expression )' desc='Returns the square root of the specified float value.'><ns prefix=SqlMath        name=http://www.sqlformatters.example/formatters/string /><input name='float_expression' desc='The expression of type float.' required='true' /><output desc='The square root of the specified float expression.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws SqlException {
        // Only an empty argument list is rejected; any arguments after the first are ignored.
        if (args.length < 1) {
            throw FunctionErrors.create("SQRT", "You must set one parameter.", new Object[0]);
        } else {
            // The one-element array lets tryParseDouble hand back the parsed value alongside its
            // success flag.
            double[] values = new double[1];
            if (!NumberParser.tryParseDouble(args[0], values)) {
                NumberParser.reportInvalidNumber("SQRT", args[0]);
            }

            // Concatenation yields Java's double text, for example "4" gives "2.0" and "-1" gives
            // "NaN".
            return "" + Math.sqrt(values[0]);
        }
    }
}
