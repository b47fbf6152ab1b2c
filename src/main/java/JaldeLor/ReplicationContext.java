package JaldeLor;

import java.util.Vector;

/**
 * The AutoCache runs of one connection, in the order they ran, as sys_syncstatus lists them.
 */
class ReplicationContext {
  private Vector<Run> runs = new Vector<Run>();

  /**
   * Records a run; its replicate id is its number within this context.
   */
  synchronized Run add(String query, String source, String destination, String other) {
    Run run = new Run();
    run.replicateId = String.valueOf(runs.size() + 1);
    run.query = query;
    run.source = source;
    run.destination = destination;
    run.other = other;
    runs.add(run);
    return run;
  }

  synchronized Run[] getRuns() {
    return runs.toArray(new Run[runs.size()]);
  }

  /**
   * One AutoCache run: what was read, where it was written, when and with what outcome.
   */
  static class Run {
    String replicateId;
    String query;
    String source;
    String destination;
    String other;
    ValueObject lastModTime;
    ValueObject lastRunTime;
    long affectedRows;
    String info;
    String status;
  }
}
