/*
 * Shared default Font, created once from Font.create(32, 0, 18).
 */
package unnamed;

public interface DefaultSpecs {
   Font DEFAULT_SPEC = Font.create(32, 0, 18);
}
