/*
 * Five distinct instances compared by identity; the protected constructor keeps creation within
 * the package and subclasses.
 */
package unnamed;

public class Option {
	public static final Option FIRST = new Option();
	public static final Option SECOND = new Option();
	public static final Option THIRD = new Option();
	public static final Option FOURTH = new Option();
	public static final Option FIFTH = new Option();

	protected Option() {
		
	}
}
