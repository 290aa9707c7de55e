/*
 * Declares an empty module-internal class with no members, state or behaviour.
 */
package com.pridalio.android.gamebase.auth.google.profile

internal class GoogleAuthUtil
