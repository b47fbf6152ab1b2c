package JaldeLor;

import java.util.List;

/**
 * The last change a connection made: its statement, the table it changed and one result document
 * per changed row (the key column, Success, ErrorStatusCode, ErrorMessage). sys_identity lists it.
 */
class BatchInfo {
  private String batchId;
  private Query query;
  private EntitySet entity;
  private List results;

  BatchInfo(String batchId, Query query, EntitySet entity, List results) {
    this.batchId = batchId;
    this.query = query;
    this.entity = entity;
    this.results = results;
  }

  String getBatchId() {
    return batchId;
  }

  Query getQuery() {
    return query;
  }

  EntitySet getEntity() {
    return entity;
  }

  List getResults() {
    return results;
  }
}
