package com.landario.champ;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the app's Apache HTTP classes all come from httpclient 4.5:
 * android-all holds a partial Android copy of org.apache.http whose SSLSocketFactory does not fit
 * httpclient 4.5's DefaultHttpClient, so every https call through it failed.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {

    public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps Robolectric's sandbox loader away from org.apache.http, so
        // those classes load from the test classpath, which is httpclient 4.5. The trailing dot
        // covers every subpackage.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
