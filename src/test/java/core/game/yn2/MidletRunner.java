/*
 * Makes Robolectric's sandbox class loader acquire every class whose name starts with
 * javax.microedition.midlet., on top of its defaults. It copies the configuration the base runner
 * builds for each test method into a subclass that widens shouldAcquire.
 */
package core.game.yn2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runs tests under Robolectric with the MIDP layer's javax.microedition.midlet classes loaded by its sandbox too. */
public class MidletRunner extends RobolectricTestRunner {
	public MidletRunner(Class<?> c) throws InitializationError { super(c); }

	static class Cfg extends InstrumentationConfiguration {
		Cfg(InstrumentationConfiguration.Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
					b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
					b.classesToNotInstrumentRegex);
		}
		@Override public boolean shouldAcquire(String name) {
			// The prefix check runs first, so no base rule can keep these classes out of the
			// sandbox. Any name that passes either check is loaded inside it.
			return name.startsWith("javax.microedition.midlet.") || super.shouldAcquire(name);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new Cfg(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
	}
}
