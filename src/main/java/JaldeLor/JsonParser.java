package JaldeLor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads JSON text with Gson and finds the items at a path such as /json/Documents, where the first
 * segment names the root. Items can be handed over as they are or flattened into rows: nested
 * objects become columns a.b (with the separator character), arrays stay JSON text, numbers become
 * Long or Double, and a bare value is the column $1.
 */
class JsonParser {
  private char separator;

  JsonParser() {
    this(Strings.pathSeparator);
  }

  JsonParser(char separator) {
    this.separator = separator;
  }

  /**
   * The items at xpath: each element when it is an array, else the element itself; none when the
   * path is missing. Flattened rows share one column map, so every row reads with the layout of
   * the first.
   */
  Vector parse(String xpath, String name, String json, boolean flatten) throws FunctionException {
    JsonElement node;
    try {
      node = com.google.gson.JsonParser.parseString(json);
    }
    catch (JsonParseException ex) {
      throw ErrorFactory.create("500", "The response is not valid JSON: " + StringUtils.getMessage(ex));
    }
    String[] segments = StringUtils.split(xpath.startsWith("/") ? xpath.substring(1) : xpath, "/");
    if (segments.length == 0 || !segments[0].equals(name))
      throw ErrorFactory.create("500", "The path " + xpath + " does not start at " + name + ".");
    for (int i = 1; i < segments.length && node != null; i++)
      node = node.isJsonObject() ? node.getAsJsonObject().get(segments[i]) : null;
    Vector items = new Vector();
    if (node == null || node.isJsonNull())
      return items;
    Vector<JsonElement> elements = new Vector<JsonElement>();
    if (node.isJsonArray()) {
      for (JsonElement e : node.getAsJsonArray())
        elements.add(e);
    }
    else {
      elements.add(node);
    }
    HashMap layout = new HashMap();
    for (JsonElement e : elements)
      items.add(flatten ? flatten(e, layout) : e);
    return items;
  }

  /**
   * One item as a row over the given column map; names the map lacks are added to it.
   */
  ResponseDocument flatten(JsonElement item, HashMap layout) {
    ResponseDocument row = new ResponseDocument(layout, new Vector());
    if (item.isJsonObject())
      flatten(item.getAsJsonObject(), "", row);
    else
      row.set("$1", toValue(item));
    return row;
  }

  private void flatten(JsonObject object, String prefix, ResponseDocument row) {
    for (Map.Entry<String, JsonElement> member : object.entrySet()) {
      String name = prefix + member.getKey();
      if (member.getValue().isJsonObject())
        flatten(member.getValue().getAsJsonObject(), name + separator, row);
      else
        row.set(name, toValue(member.getValue()));
    }
  }

  /**
   * A JSON value as Java: String, Long, Double, Boolean, null, or JSON text for arrays.
   */
  static Object toValue(JsonElement value) {
    if (value == null || value.isJsonNull())
      return null;
    if (value.isJsonArray() || value.isJsonObject())
      return value.toString();
    JsonPrimitive p = value.getAsJsonPrimitive();
    if (p.isBoolean())
      return Boolean.valueOf(p.getAsBoolean());
    if (p.isNumber()) {
      BigDecimal n = p.getAsBigDecimal();
      if (n.scale() <= 0 && n.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0)
        return Long.valueOf(n.longValueExact());
      return Double.valueOf(n.doubleValue());
    }
    return p.getAsString();
  }
}
