package unnamed;

public interface FormIds
{
    public static final int phraseEditor = 9;
}
