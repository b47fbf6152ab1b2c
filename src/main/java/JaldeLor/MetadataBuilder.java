/*
 * Serves as the base for builders that turn result-set rows into typed metadata records and
 * records back into XML. Subclasses supply the columns, row conversion and readRecord. The
 * protected helpers read one column through a ResultSetReader with a fallback default, and parse
 * an XML string rooted at /Root/Info or /Root/AdvancedInfo into a table or a list. Records are
 * written out as Info elements, and appendExtraXml is an empty hook that subclasses can override
 * to add elements before the closing Root tag.
 */
package JaldeLor;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

abstract class MetadataBuilder<T> {
  public abstract ColumnMetadata[] getColumns();
  
  public abstract Vector convertRows(Object source);
  
  public abstract T readRecord(ResultSetReader reader) throws Exception;
  
  protected String readString(ResultSetReader reader, int column) throws Exception {
    // The value is requested as VARCHAR, which is then cast to String.
    return (String)reader.getValueAs(column, Types.VARCHAR);
  }
  
  protected Object readObject(ResultSetReader reader, int column) throws Exception {
    return reader.getValue(column);
  }
  
  protected int readInt(ResultSetReader reader, int column, int defaultValue) throws Exception {
    Object value = readObject(reader, column);
    if (value == null)
      return defaultValue; 
    // The raw value is cast to String, so a column holding any other non-null object throws
    // ClassCastException rather than giving the default; readBoolean below does the same.
    return StringUtils.toInt((String)value, defaultValue);
  }

  
  protected boolean readBoolean(ResultSetReader reader, int column, boolean defaultValue) throws Exception {
    Object value = readObject(reader, column);
    if (value == null)
      return defaultValue; 
    return StringUtils.toBoolean((String)value, defaultValue);
  }
  
  protected String readStringOrDefault(ResultSetReader reader, int column, String defaultValue) throws Exception {
    String value = readString(reader, column);
    return (value != null) ? value : defaultValue;
  }
  
  protected Hashtable getInfoProperties(String table) {
    // Null or empty input returns null rather than an empty table, and the two methods below
    // follow the same rule.
    if (!StringUtils.isNullOrEmpty(table)) {
      InfoBuilder builder = new InfoBuilder();
      builder.setRootPath("/Root/Info");
      builder.parse(table);
      return builder.getResult();
    } 
    return null;
  }
  
  protected List<String> getInfoList(String table) {
    if (!StringUtils.isNullOrEmpty(table)) {
      InfoListBuilder builder = new InfoListBuilder();
      builder.setRootPath("/Root/Info");
      builder.parse(table);
      return builder.getResult();
    } 
    return null;
  }
  
  protected Hashtable getAdvancedInfoProperties(String table) {
    if (!StringUtils.isNullOrEmpty(table)) {
      InfoBuilder builder = new InfoBuilder();
      builder.setRootPath("/Root/AdvancedInfo");
      builder.parse(table);
      return builder.getResult();
    } 
    return null;
  }
  
  protected String toXml(T object) {
    // T must implement InfoSource or this cast throws, and a null record gives null. Each name
    // becomes an Info element carrying its encoded value; for example, one name a with value 1
    // gives <Root><Info name="a">1</Info></Root> when encoding leaves both unchanged.
    InfoSource source = (InfoSource)object;
    if (source != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("<Root>");
      for (String name : source.getNames()) {
        String value = source.getValue(name);
        sb.append("<Info name=\"").append(StringUtils.xmlEncode(name)).append("\">");
        sb.append(StringUtils.xmlEncode(value));
        sb.append("</Info>");
      } 
      appendExtraXml(object, sb);
      sb.append("</Root>");
      return sb.toString();
    } 
    return null;
  }
  
  protected void appendExtraXml(T object, StringBuilder sb) {}
}
