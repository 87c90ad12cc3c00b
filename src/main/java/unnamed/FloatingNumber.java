/*
 * One floating number's value, type and rise, plus a random start delay.
 */
package unnamed;

public class FloatingNumber {
    short value;
    byte type;
    byte rise;
    byte delay;

    FloatingNumber(short value, byte type, byte rise) {
        this.value = value;
        this.type = type;
        this.rise = rise;
        this.delay = (byte) GeneralUtil.randomRange(0, 6);
    }
}
