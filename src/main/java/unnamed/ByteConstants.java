/*
 * Provides one shared zero-length byte array constant for implementing types.
 */
package unnamed;

public interface ByteConstants
{
  public static final byte[] EMPTY_BYTES = new byte[0];
}
