package com.dm.paybox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with org.apache.http taken from httpclient rather than android-all's partial copy. */
public class PayboxTestRunner extends RobolectricTestRunner {

	static boolean contentHandlerSet;

	public PayboxTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		if (!contentHandlerSet) {
			// as on Android, URLConnection.getContent() gives the body's stream whatever its type
			URLConnection.setContentHandlerFactory(mimetype -> new ContentHandler() {

				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
			contentHandlerSet = true;
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	/** Runs the main looper until the background work the app started has brought about the condition. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
