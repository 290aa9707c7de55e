package com.pridalio.android.gamebase.base.util

import java.lang.reflect.Modifier

object ClassUtils {
    /** The values of the class's static String constants (only its public ones when publicOnly). */
    @JvmStatic
    fun getStringsInClass(className: String, publicOnly: Boolean): List<String> =
        Class.forName(className).declaredFields
            .filter { Modifier.isStatic(it.modifiers) && it.type == String::class.java && (!publicOnly || Modifier.isPublic(it.modifiers)) }
            .map { it.isAccessible = true; it.get(null) as String }
}
