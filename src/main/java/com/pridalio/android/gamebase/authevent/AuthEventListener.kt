/*
 * A listener told of a successful login, with its token and two optional strings.
 */
package com.pridalio.android.gamebase.authevent

import com.pridalio.android.gamebase.auth.data.AuthToken

interface AuthEventListener {
    fun onLoginSuccess(authToken: AuthToken, termsOwnerID: String?, imgPath: String?)
}
