/*
 * Receives the outcome of trying the gateway domains: either all of them failed, with their count,
 * or a fallback domain connected.
 */
package com.pridalio.android.gamebase.domainevent

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.domain.DomainInfo

interface DomainConnectListener {
    fun onAllDomainConnectFail(exception: GamebaseException, totalDomainCount: Int)

    fun onFallbackDomainConnectSuccess(domainInfo: DomainInfo?)
}
