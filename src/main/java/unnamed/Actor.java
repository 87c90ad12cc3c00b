package unnamed;

/** An item that the HUD can list (its actor methods are hooks). */
public class Actor {
}
