/*
 * Abstract base for the connections ConnectionFactory returns, configured through a mode and a
 * flag.
 */
package unnamed;

import java.io.IOException;

public abstract class Connection{
	public abstract void setMode(int mode) throws IOException;
	public abstract void setFlag(boolean NoThrow);
}
