/*
 * Builds a graph from a binary stream in this order: a short node count; each node as x, y and
 * depth shorts plus a locked boolean; a short rib count with pairs of node indices; then the start
 * and goal indices. ribs runs parallel to nodes, and entry i lists the Rib objects that have node
 * i as their first end. The static helpers cast, so every Node passed to them must be a GraphNode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class NodeGraph {
	private Vector nodes = new Vector();
	private Vector ribs = new Vector();

	public int startIndex;
	public int goalIndex;

	public NodeGraph() {
	}

	public NodeGraph(DataInputStream input, LoadingScreen loadingForm)
			throws IOException {
		if (loadingForm != null) {
			loadingForm.setMessage(loadingForm.localize("loading.nodes",
					"Node graph"));
			loadingForm.setProgress(0);
		}
		short count1 = input.readShort();
		nodes = new Vector(count1);
		for (int i = 0; i < count1; i++) {
			short x = input.readShort();
			short y = input.readShort();
			short depth = input.readShort();
			boolean locked = input.readBoolean();
			GraphNode node = new GraphNode(x, y, depth);
			node.locked = locked;
			nodes.addElement(node);
			// Adds an empty rib list for this node so that indices in ribs match those in nodes.
			ribs.addElement(new Vector());
		}
		count1 = input.readShort();
		// Ribs come after every node, so any index read here already has a node and a rib list.
		for (int i = 0; i < count1; i++) {
			short node1 = input.readShort();
			short node2 = input.readShort();
			addRib(node1, node2);
		}
		startIndex = input.readShort();
		goalIndex = input.readShort();
		if (loadingForm != null) {
			loadingForm.setProgress(100);
		}
	}

	public final int getNodeCount() {
		return nodes.size();
	}

	public final Node getNode(int i) {
		return (Node) (nodes.elementAt(i));
	}

	public final Vector getRibs(int i) {
		return (Vector) (ribs.elementAt(i));
	}

	public static boolean isLocked(Node o) {
		return ((GraphNode) o).locked;
	}

	private void addRib(int node1Index, int node2Index) {
		if (node1Index == node2Index)
			return;

		final GraphNode node1 = (GraphNode) nodes.elementAt(node1Index);
		final GraphNode node2 = (GraphNode) nodes.elementAt(node2Index);

		Rib newRib = new Rib(node1, node2);
		Vector rList = (Vector) ribs.elementAt(node1Index);
		// The rib is stored only under node1, and contains() uses Rib's equals to drop repeats.
		// Self-loops were already skipped above.
		if (!rList.contains(newRib))
			rList.addElement(newRib);

	}

	public static int getDepth(Node o) {
		return ((GraphNode) o).depth;
	}

	public final int indexOfNode(Node node) {
		return nodes.indexOf(node);
	}

	public final boolean hitsNode(ControllerContext controller, Node node) {
		int px = controller.getCenterX();
		int py = controller.getCenterY();

		// Depth is scaled by 1.2, so depth 10 gives radius 12.
		int radius = MathUtil.round(getDepth(node) * 1.2);

		int dx = px - node.x;
		if ((px < node.x - radius) || (px > node.x + radius)
				|| (dx * dx > radius * radius))
			return false;

		// The allowed half-height at this dx is half that of the circle, so the hit area is an
		// ellipse half as tall as it is wide. For example, radius 12 and dx 0 accept py within 6
		// of node.y.
		double span = Math.sqrt(radius * radius - dx * dx) / 2;
		if ((py < node.y - span) || (py > node.y + span))
			return false;

		return true;
	}

	public final int getValue(int nodeIndex) {
		return ((GraphNode) getNode(nodeIndex)).value;
	}

	public final void setValue(int nodeIndex, int value) {
		((GraphNode) getNode(nodeIndex)).value = value;
	}

	public final int getTag(int nodeIndex) {
		return ((GraphNode) getNode(nodeIndex)).tag;
	}

	public final void setTag(int nodeIndex, int value) {
		((GraphNode) getNode(nodeIndex)).tag = value;
	}

	public final void touchNode(int nodeIndex, boolean option) {
		getNode(nodeIndex);
	}

}
