/*
 * Stores a label, an optional long label, a type and a priority as given; only the label can be
 * read back.
 */
package unnamed;

public class Command {
	private String label;
	private String longLabel;
	private int commandType;
	private int priority;

	public Command(String label, int commandType, int priority) {
		this(label, null, commandType, priority);
	}

	public Command(String label, String longLabel, int commandType,
			int priority) {
		this.label = label;
		this.longLabel = longLabel;
		this.commandType = commandType;
		this.priority = priority;
	}
	public String getLabel() {
		return label;
	}
}
