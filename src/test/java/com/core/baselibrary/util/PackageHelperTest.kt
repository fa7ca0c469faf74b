/*
 * Checks PackageHelper.isPackageInstalled against Robolectric's package manager. The app's own
 * package counts as installed; targetPackage does not until the shadow installs it.
 */
package com.core.baselibrary.util

import android.content.pm.PackageInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageHelperTest {
    @Test
    fun tellsWhetherAPackageIsInstalled() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(PackageHelper.isPackageInstalled(context, context.packageName))
        assertFalse(PackageHelper.isPackageInstalled(context, PackageHelper.targetPackage))

        // Only the package name is set, and that is enough for the check to pass.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = PackageHelper.targetPackage })
        assertTrue(PackageHelper.isPackageInstalled(context, PackageHelper.targetPackage))
    }
}
