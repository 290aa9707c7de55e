/*
 * Declares an empty internal class that has no members or behavior.
 */
package com.pridalio.android.gamebase.v2

internal class EmptyMarker
