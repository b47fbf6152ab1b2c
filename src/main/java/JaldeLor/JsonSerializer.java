package JaldeLor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.Vector;

/**
 * Merges and writes JSON items (Gson elements) as read by JsonParser.
 */
class JsonSerializer {
  /**
   * Merges each source item into the target item at the same position. Members of the source
   * replace those of the target; where both hold an object and depth is above zero, the two
   * objects are merged member by member with depth one less. With depth 1 a source
   * {"address": {"street": "x"}} changes the street and keeps the other address members.
   */
  static void merge(Vector target, Vector source, int depth) {
    for (int i = 0; i < target.size() && i < source.size(); i++)
      if (target.get(i) instanceof JsonObject && source.get(i) instanceof JsonObject)
        merge((JsonObject)target.get(i), (JsonObject)source.get(i), depth);
  }

  private static void merge(JsonObject target, JsonObject source, int depth) {
    for (Map.Entry<String, JsonElement> member : source.entrySet()) {
      JsonElement old = target.get(member.getKey());
      if (depth > 0 && old != null && old.isJsonObject() && member.getValue().isJsonObject())
        merge(old.getAsJsonObject(), member.getValue().getAsJsonObject(), depth - 1);
      else
        target.add(member.getKey(), member.getValue());
    }
  }

  /**
   * The JSON text of the first item, or of all items as an array when asArray is set.
   */
  static String serialize(Vector items, Boolean asArray) {
    if (!asArray.booleanValue())
      return items.isEmpty() ? "null" : ((JsonElement)items.get(0)).toString();
    JsonArray array = new JsonArray();
    for (Object item : items)
      array.add((JsonElement)item);
    return array.toString();
  }
}
