/*
 * Declares an empty public class with no members, state or behaviour.
 */
package com.pridalio.android.gamebase.auth.google.profile

class GoogleAuthExtras
