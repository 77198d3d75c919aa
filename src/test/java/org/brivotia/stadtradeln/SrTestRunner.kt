/*
 * Configures Robolectric so that classes under org.brivotia.standin load outside the per-test
 * sandbox and keep their static state across all test classes.
 */
package org.brivotia.stadtradeln

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric's runner, keeping the API stand-in out of the sandbox so that one server on the
 * app's port serves all tests.
 */
open class SrTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Builds on the default configuration; the trailing dot makes the exclusion a package prefix,
     * so a package merely starting with "standin" stays inside the sandbox.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.brivotia.standin.")
            .build()
}
