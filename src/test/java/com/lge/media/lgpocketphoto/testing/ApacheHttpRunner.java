package com.lge.media.lgpocketphoto.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs tests of screens that speak HTTPS through Apache's DefaultHttpClient. Robolectric's sandbox prefers
 * android-all's copies of a few org.apache.http classes (Android's old SSLSocketFactory among them), which do not
 * fit the httpclient 4.5 the app runs with; here all of org.apache.http comes from the class path, as the pom orders it.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {
    public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Built on the default configuration, so Robolectric's other instrumentation rules stay. Only
     * org.apache.http is left to the class path.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // the class named too: sandboxes are shared by configurations that differ only in packages not acquired
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
