/*
 * Node position with a depth stored as a short, a lock flag, a value and a tag.
 */
package unnamed;

public final class GraphNode extends Node {
	public short depth;
	public boolean locked;
	public int value;
	public int tag;

	public GraphNode(int x, int y, int depth) {
		super(x, y);
		this.depth = (short) depth;
	}

}
