package unnamed;

/**
 * Table of key codes.
 */
public interface KeyCodes {
	final public short[] keyCodes = { 3030, 3038, 6003, 3044, 6004, 6001, 630,
			3504, 9009 };
}
