// Stand-in Cosmos DB server for the driver's tests: runs @vercel/cosmosdb-server (a Cosmos DB
// server implementation from npm) over plain HTTP on 127.0.0.1. It is no part of the driver.
// Usage: node start.js <port> [sample.json]
// The wrapper adds two response headers the package does not send, taken from its own data:
// x-ms-session-token ("0:<number of writes so far>") and, for requests under a collection,
// x-ms-resource-usage ("documentsCount=<documents in that collection>"). Each request is logged
// on stdout as one JSON line ({"method", "url", "headers" (x-ms-*, authorization), "body"}), so tests can show
// what the driver sent.
const fs = require("fs");
const accountModule = require("@vercel/cosmosdb-server/lib/account");
const { createHttpServer } = require("@vercel/cosmosdb-server");

const port = parseInt(process.argv[2] || "0", 10);
const sampleFile = process.argv[3];
let account = null;
const Account = accountModule.default;
accountModule.default = class extends Account {
  constructor(host, port) {
    super(host, port);
    account = this;
  }
};

let writes = 0;
const server = createHttpServer();
server.prependListener("request", (req, res) => {
  const chunks = [];
  req.on("data", c => chunks.push(c));
  req.on("end", () => {
    const headers = {};
    Object.keys(req.headers).filter(h => h.startsWith("x-ms-") || h === "authorization").forEach(h => { headers[h] = req.headers[h]; });
    console.log(JSON.stringify({ method: req.method, url: req.url, headers, body: Buffer.concat(chunks).toString() }));
  });
  const end = res.end;
  res.end = function (...args) {
    const isQuery = req.headers["x-ms-documentdb-isquery"] === "true";
    if (req.method !== "GET" && !isQuery && res.statusCode < 300) writes += 1;
    res.setHeader("x-ms-session-token", "0:" + writes);
    const m = /^\/dbs\/([^/]+)\/colls\/([^/?]+)/.exec(req.url);
    const coll = m && account && account.database(decodeURIComponent(m[1])).collection(decodeURIComponent(m[2]));
    if (coll && coll.read()) res.setHeader("x-ms-resource-usage", "documentsCount=" + coll.documents._data.size);
    return end.apply(this, args);
  };
});

server.listen(port, "127.0.0.1", () => {
  if (sampleFile) {
    // sample.json: { "databases": { "<database>": { "<collection>": { "partitionKey": "/path" or null, "documents": [...] } } } }
    const sample = JSON.parse(fs.readFileSync(sampleFile, "utf8")).databases;
    Object.keys(sample).forEach(dbId => {
      account.databases.create({ id: dbId });
      Object.keys(sample[dbId]).forEach(collId => {
        const spec = sample[dbId][collId];
        const coll = { id: collId };
        if (spec.partitionKey) coll.partitionKey = { paths: [spec.partitionKey], kind: "Hash" };
        account.database(dbId).collections.create(coll);
        spec.documents.forEach(doc => account.database(dbId).collection(collId).documents.create(doc));
      });
    });
  }
  console.log("listening on http://127.0.0.1:" + server.address().port);
});
