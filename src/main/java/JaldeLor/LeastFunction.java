/*
 * Implements a LEAST function: evaluate returns the smallest argument, and describe reports the
 * result column's type without evaluating anything. Evaluation picks one comparison type from the
 * runtime classes of all the arguments (inferType), then folds left to right with pickMinimum,
 * converting both sides to that type at each step. describe instead merges the declared
 * java.sql.Types codes of the argument columns or expressions (commonType). With two or more
 * arguments, any null-valued one makes the result null.
 */
package JaldeLor;

import java.math.BigDecimal;
import java.sql.Types;

public class LeastFunction extends FunctionBase {
  public LeastFunction() {
    super("LEAST", -99, 1, -1);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    validateArguments(args);

    // A single argument is returned as given, skipping both the null check and any type
    // conversion.
    if (args.length == 1)
      return args[0];
    int type = inferType(args);
    Object m = null;
    for (int i = 0; i < args.length; i++) {
      // This is checked before m is set, so a null-valued first argument also returns null.
      if (isNullValue(args[i]))
        return null;
      if (i == 0) {
        m = args[0];
        continue;
      } 
      // The running minimum is kept as the converted value, so the result has the converted class;
      // for example, all-Short arguments come back as an Integer.
      m = pickMinimum(m, args[i], type);
    } 
    return m;
  }

  @Override
  public ExpressionValue describe(ExpressionValue[] args) throws Exception {
    // If an argument has neither a column nor an expression, its slot stays 0. That code matches
    // none of the checks in commonType, so the result falls to VARCHAR. When both are present, the
    // column's type wins.
    int[] types = new int[args.length];
    for (int i = 0; i < args.length; i++) {
      if (args[i].getColumn() != null) {
        types[i] = args[i].getColumn().getDataType();
        continue;
      } 
      if (args[i].getExpression() != null)
        types[i] = args[i].getExpression().getDataType(); 
    } 
    int common = commonType(types);
    ColumnInfo column = new ColumnInfo(-1, "", "", "", "", getName(), 
        getName(), common, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);

    return new ScalarResult(column, null);
  }

  // Type codes follow java.sql.Types.
  private static int commonType(int[] types) {
    // Numeric codes win in the fixed order DECIMAL, DOUBLE, FLOAT, BIGINT, INTEGER, SMALLINT, so
    // any DECIMAL argument makes the result DECIMAL.
    if (allNumeric(types)) {
      for (int type : types) {
        if (type == Types.DECIMAL)
          return Types.DECIMAL; 
      } 
      for (int type : types) {
        if (type == Types.DOUBLE)
          return Types.DOUBLE; 
      } 
      for (int type : types) {
        if (type == Types.FLOAT)
          return Types.FLOAT; 
      } 
      for (int type : types) {
        if (type == Types.BIGINT)
          return Types.BIGINT; 
      } 
      for (int type : types) {
        if (type == Types.INTEGER)
          return Types.INTEGER; 
      } 
      for (int type : types) {
        if (type == Types.SMALLINT)
          return Types.SMALLINT; 
      } 
    } else {
      // A date-time code is returned only when every argument has that same code. TIMESTAMP mixed
      // with DATE, or INTEGER mixed with VARCHAR, ends as VARCHAR.
      if (allEqual(types, Types.TIMESTAMP))
        return Types.TIMESTAMP;
      if (allEqual(types, Types.DATE))
        return Types.DATE; 
      if (allEqual(types, Types.TIME))
        return Types.TIME; 
      for (int type : types) {
        if (type == Types.VARCHAR)
          return Types.VARCHAR; 
      } 
    }
    // The numeric branch reaches this line only for an empty array, because allNumeric admits just
    // the six codes looped over above.
    return Types.VARCHAR;
  }

  // Type codes follow java.sql.Types.
  private static int inferType(Object[] args) {
    // Unlike commonType, this looks at the Java classes of the values. Any BigDecimal makes the
    // comparison DECIMAL, ahead of Double, Float, Long, Integer, Short and Byte. Numbers of any
    // other class fall past these loops to VARCHAR.
    if (allNumbers(args)) {
      for (Object o : args) {
        if (o instanceof BigDecimal)
          return Types.DECIMAL; 
      } 
      for (Object o : args) {
        if (o instanceof Double)
          return Types.DOUBLE; 
      } 
      for (Object o : args) {
        if (o instanceof Float)
          return Types.FLOAT; 
      } 
      for (Object o : args) {
        if (o instanceof Long)
          return Types.BIGINT; 
      } 
      for (Object o : args) {
        if (o instanceof Integer)
          return Types.INTEGER; 
      } 
      for (Object o : args) {
        if (o instanceof Short)
          return Types.SMALLINT; 
      } 
      for (Object o : args) {
        // -2 is the code that pickMinimum compares as bytes; it is reached only when no class
        // checked above is present.
        if (o instanceof Byte)
          return -2; 
      } 
    } else if (allValueObjects(args)) {
      // Only when every argument is a ValueObject are they compared by getTime.
      return Types.TIMESTAMP;
    }
    for (Object o : args) {
      if (o instanceof String)
        return Types.VARCHAR; 
    } 
    return Types.VARCHAR;
  }
  
  private static boolean allNumeric(int[] types) {
    for (int type : types) {
      if (type != Types.BIGINT && type != Types.DECIMAL && type != Types.FLOAT && type != Types.DOUBLE && type != Types.INTEGER && type != Types.SMALLINT)
        return false; 
    } 
    return true;
  }
  
  private static boolean allNumbers(Object[] args) {
    for (Object o : args) {
      if (!(o instanceof Number))
        return false; 
    } 
    return true;
  }
  
  private static boolean allEqual(int[] types, int dataType) {
    for (int type : types) {
      if (type != dataType)
        return false; 
    } 
    return true;
  }
  
  private static boolean allValueObjects(Object[] args) {
    for (Object o : args) {
      if (!(o instanceof ValueObject))
        return false; 
    } 
    return true;
  }
  
  // Returns the smaller of the two values after converting both to the given type.
  private static Object pickMinimum(Object m, Object o, int type) throws Exception {
    switch (type) {
      case Types.TIMESTAMP: {
        ValueObject first = ValueConverter.toValueObject(m, null);
        ValueObject second = ValueConverter.toValueObject(o, null);
        // Ties keep the earlier value. The value returned is the converted ValueObject, not the
        // original argument.
        return first.getTime() <= second.getTime() ? first : second;
      }
      case Types.BIGINT: {
        long first = ValueConverter.toLong(m, 0L);
        long second = ValueConverter.toLong(o, 0L);
        return (first <= second) ? first : second;
      }
      case Types.SMALLINT:
      case Types.INTEGER: {
        int first = ValueConverter.toInt(m, 0);
        int second = ValueConverter.toInt(o, 0);
        return (first <= second) ? first : second;
      }
      case Types.DECIMAL: {
        BigDecimal first = ValueConverter.toBigDecimal(m, null);
        BigDecimal second = ValueConverter.toBigDecimal(o, null);
        // compareTo ignores scale, so 1.0 and 1.00 tie and the earlier one is kept.
        return (first.compareTo(second) <= 0) ? first : second;
      }
      case -2: {
        byte first = ValueConverter.toByte(m, (byte)0);
        byte second = ValueConverter.toByte(o, (byte)0);
        return (first <= second) ? first : second;
      }
      case Types.FLOAT: {
        float first = ValueConverter.toFloat(m, 0.0F);
        float second = ValueConverter.toFloat(o, 0.0F);
        return (first <= second) ? first : second;
      }
      case Types.DOUBLE: {
        double first = ValueConverter.toDouble(m, 0.0);
        double second = ValueConverter.toDouble(o, 0.0);
        return (first <= second) ? first : second;
      }
      case Types.VARCHAR: {
        String first = ValueConverter.toStringValue(m, null);
        String second = ValueConverter.toStringValue(o, null);
        return (first.compareTo(second) <= 0) ? first : second;
      }
    } 
    // inferType yields only codes that have a case above, so from evaluate this fallback is not
    // reached.
    return m;
  }
}
