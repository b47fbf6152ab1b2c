package JaldeLor;

import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the stand-in Cosmos DB server of stubs/cosmosdb once per JVM (running
 * npm ci there first when node_modules is missing) on a free localhost port with the sample data
 * of stubs/cosmosdb/sample.json, and stops it when the JVM exits. The requests the stand-in
 * received are kept, one JSON object each (method, url, headers x-ms-* and authorization, body).
 */
final class CosmosServer {
  static final String KEY = "c3RhbmQtaW4ga2V5IGZvciB0aGUgZHJpdmVyIHRlc3Rz";
  private static final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<JsonObject>());
  private static String endpoint;

  private CosmosServer() {
  }

  static synchronized String endpoint() {
    if (endpoint == null) {
      try {
        endpoint = start();
      }
      catch (Exception ex) {
        throw new IllegalStateException("The stand-in Cosmos DB server did not start: " + ex.getMessage(), ex);
      }
    }
    return endpoint;
  }

  /** A JDBC URL for the sample database; append more settings as ";Name=value". */
  static String url() {
    return "jdbc:cosmosdb:AccountEndpoint=" + endpoint() + ";AccountKey=" + KEY + ";Schema=testdb";
  }

  /** The requests received so far, every earlier one read from the log (see requestsSince). */
  static List<JsonObject> requests() throws Exception {
    requestsSince(requests.size());
    return requests;
  }

  /**
   * The requests received since the given count of requests(). A marker request is sent first and
   * waited for, so every earlier request has been read from the stand-in's log.
   */
  static List<JsonObject> requestsSince(int count) throws Exception {
    String marker = "/?mark=" + System.nanoTime();
    HttpURLConnection http = (HttpURLConnection)new URL(endpoint() + marker).openConnection();
    http.getResponseCode();
    http.disconnect();
    long deadline = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < deadline) {
      synchronized (requests) {
        List<JsonObject> since = new ArrayList<JsonObject>(requests.subList(count, requests.size()));
        for (int i = 0; i < since.size(); i++)
          if (since.get(i).get("url").getAsString().equals(marker)) {
            requests.remove(count + i);
            return since.subList(0, i);
          }
      }
      Thread.sleep(10);
    }
    throw new IllegalStateException("the stand-in did not log " + marker);
  }

  private static String start() throws Exception {
    File dir = new File("stubs/cosmosdb");
    if (!new File(dir, "node_modules").isDirectory()) {
      // npm's output goes to a file: the test JVM's own streams carry the test runner's messages
      File log = File.createTempFile("npm-ci", ".log");
      Process npm = new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).redirectErrorStream(true).redirectOutput(log).start();
      if (npm.waitFor() != 0)
        throw new IllegalStateException("npm ci failed in " + dir + ", see " + log);
    }
    final Process server = new ProcessBuilder("node", "start.js", "0", "sample.json").directory(dir).redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        server.destroy();
      }
    });
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
    final CountDownLatch listening = new CountDownLatch(1);
    final String[] address = new String[1];
    Thread reader = new Thread() {
      public void run() {
        try {
          String line;
          while ((line = out.readLine()) != null) {
            if (line.startsWith("listening on ")) {
              address[0] = line.substring("listening on ".length()).trim();
              listening.countDown();
            }
            else if (line.startsWith("{")) {
              requests.add(com.google.gson.JsonParser.parseString(line).getAsJsonObject());
            }
            else {
              System.err.println("[stand-in] " + line);
            }
          }
        }
        catch (Exception ex) {
          System.err.println("[stand-in] " + ex);
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
    if (!listening.await(60, TimeUnit.SECONDS))
      throw new IllegalStateException("no listening line within 60 s");
    return address[0];
  }
}
