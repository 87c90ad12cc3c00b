/*
 * Open-list entry holding a cost and the Vector of Points walked so far.
 */
package unnamed;

import java.util.Vector;

class PathNode {
    final PathFinder owner;
    int cost;
    Vector path;

    PathNode(PathFinder owner, int cost, Vector path) {
        this.owner = owner;
        this.cost = cost;
        this.path = path;
    }
}
