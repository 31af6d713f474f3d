package com.valsavan.hotel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with org.apache.http taken from the test class path (httpclient, the
 * platform's Apache HTTP on a device): android-all holds a few of its classes, whose SSLSocketFactory
 * doesn't fit httpclient's HTTPS.
 */
public class HotelTestRunner extends RobolectricTestRunner {

    public HotelTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
