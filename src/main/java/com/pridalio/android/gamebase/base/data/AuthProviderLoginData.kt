package com.pridalio.android.gamebase.base.data

/**
 * What an IdP's login hands to the gateway's login.
 */
interface AuthProviderLoginData
