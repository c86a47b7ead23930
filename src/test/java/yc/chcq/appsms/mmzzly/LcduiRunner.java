package yc.chcq.appsms.mmzzly;

import java.util.ArrayList;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric never loads javax.* inside its sandbox; the J2ME stand-ins must be, so they see the sandbox's android classes. */
public class LcduiRunner extends RobolectricTestRunner {
	public LcduiRunner(Class<?> c) throws InitializationError { super(c); }

	@Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m));
		// Rebuilt field by field so the anonymous subclass can override equals, hashCode and
		// shouldAcquire.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, new ArrayList<String>(b.instrumentedPackages),
				new ArrayList<String>(b.instrumentedClasses), b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			// Identity equality: every test gets a sandbox of its own, so the game's statics start fresh.
			@Override public boolean equals(Object o) {
				return o == this;
			}

			@Override public int hashCode() {
				// Matches the identity equals.
				return System.identityHashCode(this);
			}

			@Override public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}
}
