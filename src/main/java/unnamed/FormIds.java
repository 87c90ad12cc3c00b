/*
 * Names the form id that the mail screen opens.
 */
package unnamed;

public interface FormIds
{
    public static final int mailForm = 9;
}
