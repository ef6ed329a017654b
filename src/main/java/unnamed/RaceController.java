/*
 * Runs a race over a checkpoint graph. reset marks the nodes lying on every start-to-goal path,
 * clears per-lap checkpoint times and notifies each car, and start begins the clock. update
 * advances elapsed time and, per car, hands the first touched checkpoint to onCheckpoint.
 * onCheckpoint counts laps, records or compares split times and finishes a car after its last lap.
 * collectReachable lists the nodes that follow a given node.
 */
package unnamed;

import dare.mobile.CarController;

import java.util.Vector;

public class RaceController {

  private RecordEntry track;

  private CarController[] cars;

  /**
   * Milliseconds accumulated by update since start.
   */
  public long elapsedTime;

  private long startTime;

  private boolean running = false;

  private int[] lapCounts;

  private int lapLimit = 1;

  private int finishedCount = 0;

  /**
   * Indexed [lap - 1][node]. Holds the elapsedTime at which the first car in that lap passed the
   * node, or -1 if none has.
   */
  private int[][] lapTimes;

  public RaceController(RecordEntry track, CarController[] controllers,
      int lapLimit, boolean ignored) {
    this.track = track;
    cars = controllers;
    this.lapLimit = lapLimit;
    reset();
  }

  public final void reset() {
    elapsedTime = 0;
    finishedCount = 0;
    lapCounts = new int[cars.length];

    NodeGraph graph = track.graph;
    lapTimes = new int[lapLimit][graph.getNodeCount()];

    // Every start-to-goal path, each given as its locked nodes plus the goal.
    Vector path = collectPaths(null, new Vector(), graph.startIndex, graph);
    // A node is marked when it lies on every path from the start to the goal.
    for (int i = 0; i < graph.getNodeCount(); i++) {
      Node node = graph.getNode(i);
      boolean locked = true;
      for (int j = 0; j < path.size(); j++) {
        boolean found = false;
        Vector v = (Vector) path.elementAt(j);
        for (int k = 0; k < v.size(); k++) {
          Node n = (Node) v.elementAt(k);
          if (n.equals(node)) {
            found = true;
            break;
          }
        }
        if (!found) {
          locked = false;
          break;
        }
      }
      // A node is passed true only when it appears in all paths; with no paths at all, every node
      // gets true.
      graph.touchNode(i, locked);
    }

    for (int i = 0; i < cars.length; i++) {
      // A null node is passed to each car; collectReachable treats null as the start node.
      cars[i].passCheckpoint(this, null);
      lapCounts[i] = 0;
    }

    for (int i = 0; i < graph.getNodeCount(); i++) {
      for (int j = 0; j < lapLimit; j++) {
        lapTimes[j][i] = -1;
      }
      graph.setValue(i, 0);
      graph.setTag(i, 0);
    }
  }

  public final void start() {
    startTime = System.currentTimeMillis();
    elapsedTime = 0;
    running = true;
  }

  // Collects the locked nodes of every path from the given node to the goal.
  private Vector collectPaths(Vector parts, Vector paths, int idx,
      NodeGraph graph) {
    // Each rib works on its own copy of the nodes gathered so far, so sibling paths share no
    // entries.
    if (parts == null) {
      parts = new Vector();
    }
    Node from = graph.getNode(idx);
    if (NodeGraph.isLocked(from)) {
      parts.addElement(from);
    }

    Vector ribs = graph.getRibs(idx);
    for (int i = 0; i < ribs.size(); i++) {
      Rib r = (Rib) ribs.elementAt(i);
      Vector pathCopy = new Vector();
      for (int j = 0; j < parts.size(); j++) {
        pathCopy.addElement(parts.elementAt(j));
      }

      int nextIdx = graph.indexOfNode(r.target);
      // The goal closes a path and is appended whether or not it is locked.
      if (nextIdx == graph.goalIndex) {
        pathCopy.addElement(r.target);
        paths.addElement(pathCopy);
      } else {
        collectPaths(pathCopy, paths, nextIdx, graph);
      }
    }

    return paths;
  }

  public final void update() {
    // Does nothing before start or once every car has finished.
    if (!running || finishedCount >= cars.length) {
      return;
    }
    long now = System.currentTimeMillis();
    // Adds the time since the previous update, start or resetStartTime, so calling resetStartTime
    // before resuming leaves a pause out.
    elapsedTime += now - startTime;
    startTime = now;
    NodeGraph graph = track.graph;
    for (int i = 0; i < cars.length; i++) {
      CarController car = cars[i];
      ControllerContext ctx = car.context;
      Vector hitList = car.checkpoints;
      // Only the first listed checkpoint the car touches counts per update.
      for (int j = 0; j < hitList.size(); j++) {
        Node node = (Node) hitList.elementAt(j);
        if (graph.hitsNode(ctx, node)) {
          int idx = graph.indexOfNode(node);
          car.passCheckpoint(this, node);
          onCheckpoint(i, idx, graph);
          break;
        }
      }
    }
  }

  public final void onCheckpoint(int carIndex, int nodeIndex, NodeGraph graph) {
    CarController car = cars[carIndex];
    graph.getValue(nodeIndex);
    int tag = graph.getTag(nodeIndex);

    // A count of 0 (first pass after reset) or past the limit just starts lap 1. The return skips
    // split times and the goal check.
    if (lapCounts[carIndex] <= 0 || lapCounts[carIndex] > lapLimit) {
      lapCounts[carIndex] = 1;
      car.setLap(1, lapLimit);
      return;
    } else if (lapCounts[carIndex] > tag) {
      lapTimes[lapCounts[carIndex] - 1][nodeIndex] = (int) elapsedTime;
      graph.setTag(nodeIndex, lapCounts[carIndex]);
      car.setSplitTime(0);
      car.showSplitTime();
    } else {
      int prev = lapTimes[lapCounts[carIndex] - 1][nodeIndex];
      car.setSplitTime((int) (elapsedTime - prev));
      car.showSplitTime();
    }

    // With lapLimit 3, the goal pass that raises the count to 4 finishes the car.
    if (nodeIndex == graph.goalIndex) {
      lapCounts[carIndex] = lapCounts[carIndex] + 1;
      if (lapCounts[carIndex] > lapLimit) {
        onCarFinished(carIndex);
        return;
      } else {
        car.setLap(lapCounts[carIndex], lapLimit);
      }
    }
  }

  public void onCarFinished(int carIndex) {
    System.out.println("OnCarFinished: " + carIndex);
    finishedCount++;
    CarController car = cars[carIndex];
    car.finish();
    // Every car's controller list records this finisher's time.
    for (int i = 0; i < cars.length; i++) {
      ControllerContext ctx = cars[i].context;
      ControllerList list = ctx.getControllerList();
      list.recordFinish(carIndex, (int) elapsedTime);
    }
  }

  public final int getCarCount() {
    return cars.length;
  }

  public final void resetStartTime() {
    startTime = System.currentTimeMillis();
  }

  /**
   * A null node yields just the start node. Otherwise each direct successor is added once. With
   * noLocks, unlocked successors are passed through recursively until locked nodes are reached.
   */
  public final void collectReachable(Node o, boolean noLocks, Vector out) {
    NodeGraph graph = track.graph;
    if (o == null) {
      Node n = graph.getNode(graph.startIndex);
      out.addElement(n);
      return;
    }

    int idx = graph.indexOfNode(o);
    if (idx != -1) {
      Vector ribs = graph.getRibs(idx);
      for (int i = 0; i < ribs.size(); i++) {
        Rib rib = (Rib) ribs.elementAt(i);
        Node target = rib.target;
        if (!noLocks || NodeGraph.isLocked(target)) {
          if (!out.contains(target)) {
            out.addElement(target);
          }
        } else {
          collectReachable(target, noLocks, out);
        }
      }
    }
  }

}
