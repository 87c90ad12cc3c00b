package unnamed;

/**
 * The local player's layer between Unit and PlayerRole.
 */
public class Character extends Unit {
    // how near (pixels, chebyshev) the player walks to an NPC or resource before using it
    public static final int pickupRange = 24;

    public Character(byte role) {
        super(role);
    }

    /**
     * Hit number of an attack animation step (1 = first hit), without the facing-up offset.
     */
    public byte hitNumber(int step) {
        return (byte) (step > 15 ? step - 15 : step);
    }
}
