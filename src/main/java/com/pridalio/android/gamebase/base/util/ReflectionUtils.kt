/*
 * Loads a class by full name; throws ClassNotFoundException if absent.
 */
package com.pridalio.android.gamebase.base.util

object ReflectionUtils {
    @JvmStatic
    fun loadClass(name: String): Class<*> = Class.forName(name)
}
