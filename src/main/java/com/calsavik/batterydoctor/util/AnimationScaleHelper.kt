/*
 * Reads and writes ValueAnimator's static duration scale through reflection, so animations
 * silenced by a zero scale can be turned back on; every failure is swallowed.
 */
package com.calsavik.batterydoctor.util

import android.animation.ValueAnimator
import java.lang.reflect.Field

object AnimationScaleHelper {

    private fun readDurationScale(): Float {
        return try {
            val f = findDurationScaleField()
            // The field is static, so no receiver is passed; the -1 from the catch never equals 0,
            // so a failed read leaves the scale alone.
            f.getFloat(null)
        } catch (e: Exception) {
            -1f
        }

    }

    @Throws(NoSuchFieldException::class)
    private fun findDurationScaleField(): Field {
        val f = ValueAnimator::class.java.getDeclaredField("sDurationScale")
        f.isAccessible = true
        return f
    }

    fun resetDurationScale() {
        try {
            val f = findDurationScaleField()
            f.setFloat(null, 1f)
        } catch (ignored: Exception) {
        }

    }

    // 动画时长缩放为0时恢复为1
    fun ensureAnimationsEnabled() {
        if (readDurationScale() == 0f)
            resetDurationScale()
    }


}
