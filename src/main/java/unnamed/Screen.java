/*
 * An abstract Displayable with no members of its own.
 */
package unnamed;

public abstract class Screen extends Displayable {
}
