/*
 * Finds a four-way path across a grid of ints using a best-first search. findPath checks both ends
 * and calls searchPath, which seeds the open list with a start node. search then repeatedly
 * expands the cheapest node from openNodes, which insertNode keeps sorted by cost. Each expanded
 * neighbour gets a copy of its parent's path plus itself, and visited ensures each tile is queued
 * at most once. A successful findPath calls reset, which drops the grid, so setGrid must supply
 * one before the next search.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class PathFinder {
    private Point goal;
    private Vector openNodes;
    private Vector startPath;
    private Hashtable visited;
    private PathNode startNode;
    private Point startTile;
    private Point endTile;
    private Vector neighbors;
    boolean ignoreObstacles = false;
    public int expansions = 0;
    /**
     * Indexed [y][x]; a cell with its top bit set, i.e. a negative value, is blocked.
     */
    private int[][] passability;

    public PathFinder(int[][] passability) {
        this.passability = passability;
    }

    public static int manhattanDistance(Point a, Point b) {
        return Math.abs(b.x - a.x) + Math.abs(b.y - a.y);
    }

    /**
     * Clears the search state after a successful path and sets passability to null.
     */
    private void reset() {
        int i;
        for (i = 0; i < this.openNodes.size(); ++i) {
            PathNode node = (PathNode) this.openNodes.elementAt(0);
            node.path.removeAllElements();
        }

        this.openNodes.removeAllElements();

        if (this.startPath != null) {
            this.startPath.removeAllElements();
        }

        this.visited.clear();
        this.passability = null;
    }

    /**
     * Inserts before the first node whose cost is equal or higher. This keeps openNodes in
     * ascending order, with the newest node first among equal costs.
     */
    private void insertNode(int cost, Vector path) {
        int j;

        for (j = 0; j < this.openNodes.size(); ++j) {
            PathNode node = (PathNode) this.openNodes.elementAt(j);
            if (node.cost >= cost) {
                this.openNodes.insertElementAt(new PathNode(this, cost, path), j);
                return;
            }
        }

        this.openNodes.addElement(new PathNode(this, cost, path));
    }

    /**
     * Returns the path of the first node taken off the list whose last tile equals goal, or null
     * when the list runs empty.
     */
    private Vector search() {
        this.expansions = 0;

        while (true) {
            if (this.openNodes.size() > 0) {
                PathNode bestNode = (PathNode) this.openNodes.elementAt(0);
                this.openNodes.removeElementAt(0);
                Point currentTile = (Point) bestNode.path.elementAt(bestNode.path.size() - 1);
                if (currentTile.equals(this.goal)) {
                    return bestNode.path;
                }

                Vector neighbors = this.getNeighbors(currentTile);
                if (neighbors.size() > 0) {
                    for (int i = 0; i < neighbors.size(); ++i) {
                        Point node = (Point) neighbors.elementAt(i);
                        // A tile is marked visited when first seen, even if blocked, so it is
                        // never tested again in this search.
                        if (!this.visited.containsKey(node)) {
                            this.visited.put(node, "");
                            if (!this.isBlocked(node.x, node.y)) {
                                Vector newPath = new Vector();

                                for (int j = 0; j < bestNode.path.size(); ++j) {
                                    newPath.addElement(bestNode.path.elementAt(j));
                                }

                                newPath.addElement(node);
                                int cost = bestNode.cost;
                                // The cost adds the new tile's Manhattan distance to its parent's
                                // cost. Example with start (0,0) and goal (2,0): (1,0) costs 1 and
                                // the other sides cost 3, so (1,0) is expanded next. Its neighbour
                                // (2,0) costs 1 + 0 and is taken next, giving the path (0,0),
                                // (1,0), (2,0).
                                this.insertNode(manhattanDistance(this.goal, node) + cost, newPath);
                            }
                        }
                    }

                    continue;
                }

                return null;
            }

            return null;
        }
    }

    /**
     * Clears visited and openNodes and seeds them with start alone; startPath and startNode are
     * reused between calls.
     */
    private Vector searchPath(Point start, Point end) {
        this.goal = end;
        if (this.visited == null) {
            this.visited = new Hashtable();
        } else {
            this.visited.clear();
        }

        if (this.openNodes == null) {
            this.openNodes = new Vector();
        } else {
            this.openNodes.removeAllElements();
        }

        this.visited.put(start, "");
        if (this.startPath == null) {
            this.startPath = new Vector();
        } else {
            this.startPath.removeAllElements();
        }

        this.startPath.addElement(start);
        if (this.startNode == null) {
            this.startNode = new PathNode(this, 0, this.startPath);
        } else {
            this.startNode.cost = 0;
            this.startNode.path = this.startPath;
        }

        this.openNodes.addElement(this.startNode);
        return this.search();
    }

    /**
     * Returns the tiles up, right, down and left of node in one shared Vector that the next call
     * clears, so its contents must be used before calling again.
     */
    public Vector getNeighbors(Point node) {
        if (this.neighbors == null) {
            this.neighbors = new Vector(8);
        } else {
            this.neighbors.removeAllElements();
        }

        int x = node.x;
        int y = node.y;
        this.neighbors.addElement(new Point(x, y - 1));
        this.neighbors.addElement(new Point(x + 1, y));
        this.neighbors.addElement(new Point(x, y + 1));
        this.neighbors.addElement(new Point(x - 1, y));

        return this.neighbors;
    }

    public void setGrid(int[][] grid, boolean ignoreBlocks) {
        this.ignoreObstacles = ignoreBlocks;
        this.passability = grid;
    }

    /**
     * With ignoreObstacles set, every coordinate passes, even outside the grid. Otherwise a tile
     * is open only if bit 31 is clear and it lies inside the grid, measured by the row count and
     * the first row's length.
     */
    public boolean isBlocked(int x, int y) {
        boolean isBlocked = true;

        if (this.ignoreObstacles) {
            isBlocked = false;
        } else if (y >= 0 && x >= 0 && y < this.passability.length && x < this.passability[0].length && (this.passability[y][x] >> 31 & 1) != 1) {
            isBlocked = false;
        }

        return isBlocked;
    }

    /**
     * endIndex is row-major over the grid width; width 10 and index 23 give (3, 2).
     */
    public byte[][] findPathToIndex(int startX, int startY, int endIndex) {
        int endX = endIndex % this.passability[0].length;
        int endY = endIndex / this.passability[0].length;
        GameMain.log("" + endX + ",,,,," + endY);

        return findPath(startX, startY, endX, endY);
    }

    /**
     * Returns null when start equals end, when either end is blocked, or when no path exists.
     * Otherwise returns one {x, y} row per tile from start to end inclusive, each value narrowed
     * to a byte.
     */
    public byte[][] findPath(int startX, int startY, int endX, int endY) {
        byte[][] result = null;
        if (startX != endX || startY != endY) {
            if (!this.isBlocked(startX, startY) && !this.isBlocked(endX, endY)) {
                if (this.startTile == null) {
                    this.startTile = new Point(startX, startY);
                } else {
                    this.startTile.setLocation(startX, startY);
                }

                if (this.endTile == null) {
                    this.endTile = new Point(endX, endY);
                } else {
                    this.endTile.setLocation(endX, endY);
                }

                int i;
                Vector vector = this.searchPath(this.startTile, this.endTile);
                if (vector == null) {
                    result = null;
                } else {
                    byte[][] steps = new byte[vector.size()][2];
                    for (i = 0; i < vector.size(); i++) {
                        Point point = (Point) vector.elementAt(i);
                        steps[i][0] = (byte) point.x;
                        steps[i][1] = (byte) point.y;
                    }

                    result = steps;
                    // Only reached on success, so after a failed search the grid stays set.
                    reset();
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }
}
