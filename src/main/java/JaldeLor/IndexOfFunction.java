/*
 * Returns, as text, the index of a substring within the value, searching from an optional start
 * index that is clamped into the value's range.
 */
package JaldeLor;

public class IndexOfFunction extends BaseFunction implements FunctionDefinition
{
  @Override
  public String describe()
  {
    return "<rsb:info title='[rss:attr | " + StringUtils.functionName(this) + "(substring[, integer_startindex]) ]' " +
            "desc='Returns the lowest zero-based index at which the substring is found in the attribute value.'>" +
            "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
            "<input name='substring' desc='The string to search for in the attribute value.' required='true' />" +
            "<input name='startindex' desc='The optional index at which to start the search.' default='0' />" +
            "<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>" +
            "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args)
          throws FunctionException
  {
    if (args.length < 1) {
      throw new FunctionException(StringUtils.functionName(this),"You must set at least one parameter.");
    }

    // For "hello" (length 5), start 9 gives min(9,4)=4, and start -3 gives 0; an empty value gives
    // max(-1,0)=0.
    int startindex = Math.max(Math.min(args.length>1 ? StringUtils.toInt(args[1],0) : 0, value.length()-1), 0);

    // "-1" when the substring is not found.
    return StringUtils.valueOf(value.indexOf(args[0], startindex));
  }

}
