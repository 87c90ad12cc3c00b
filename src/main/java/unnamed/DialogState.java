/*
 * Holds the chosen dialog option index in one shared static field.
 */
package unnamed;

public class DialogState
{
    public static int selectedOption;
}
