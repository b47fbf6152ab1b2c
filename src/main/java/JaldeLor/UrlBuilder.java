package JaldeLor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the JSON body of a Cosmos DB request from values placed at paths such as /json/query;
 * a query body always holds its parameters array, which is empty when the values are inline.
 */
class UrlBuilder {
  private JsonObject body = new JsonObject();

  /**
   * Places a value in the body of a request sent with the given method.
   */
  void add(String xpath, String value, HttpMethod method) {
    String[] segments = StringUtils.split(xpath.substring(xpath.indexOf('/', 1) + 1), "/");
    JsonObject node = body;
    for (int i = 0; i < segments.length - 1; i++) {
      JsonElement child = node.get(segments[i]);
      if (child == null || !child.isJsonObject()) {
        child = new JsonObject();
        node.add(segments[i], child);
      }
      node = child.getAsJsonObject();
    }
    node.addProperty(segments[segments.length - 1], value);
  }

  @Override
  public String toString() {
    JsonObject request = body.deepCopy();
    request.add("parameters", new JsonArray());
    return request.toString();
  }
}
