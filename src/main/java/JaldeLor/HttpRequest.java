package JaldeLor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange with the Cosmos DB REST API over java.net.HttpURLConnection: what was sent,
 * and the response with its status, headers and body.
 */
class HttpRequest {
  public Response response;
  private boolean failed;

  String getSessionToken() {
    return response == null ? null : (String)response.getHeaders().get("x-ms-session-token");
  }

  String getContinuation() {
    return response == null ? null : (String)response.getHeaders().get("x-ms-continuation");
  }

  /**
   * True when the server answered with an error status (400 and above).
   */
  boolean isFailed() {
    return failed;
  }

  /**
   * Sends the request; a body is written only when one is given. An address where nothing
   * answers is a SqlException with SqlError.COMM_FAILURE naming the endpoint.
   */
  void send(String method, String url, HeaderMap headers, String body, String endpoint, int timeoutSeconds) throws SqlException {
    try {
      HttpURLConnection http = (HttpURLConnection)new URL(url).openConnection();
      http.setRequestMethod(method);
      http.setConnectTimeout(timeoutSeconds * 1000);
      http.setReadTimeout(timeoutSeconds * 1000);
      for (Map.Entry<String, Object> header : headers.entrySet())
        http.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
      if (body != null) {
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
      }
      response = new Response();
      response.status = http.getResponseCode();
      for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet())
        if (header.getKey() != null && !header.getValue().isEmpty())
          response.headers.put(header.getKey(), header.getValue().get(0));
      InputStream in = (response.status >= 400) ? http.getErrorStream() : http.getInputStream();
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      if (in != null) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
          content.write(buffer, 0, n);
        in.close();
      }
      response.body = content.toString("UTF-8");
      failed = response.status >= 400;
    }
    catch (java.io.IOException ex) {
      throw (SqlException)new SqlException(SqlError.COMM_FAILURE, Messages.format("Could not connect to {0}: {1}", new Object[]{endpoint, StringUtils.getMessage(ex)})).initCause(ex);
    }
  }

  /**
   * The status, headers and body the server answered with.
   */
  static class Response {
    int status;
    String body;
    HeaderMap headers = new HeaderMap();

    HeaderMap getHeaders() {
      return headers;
    }
  }
}
