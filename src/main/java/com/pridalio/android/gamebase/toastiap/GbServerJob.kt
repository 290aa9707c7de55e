/*
 * Suspends the calling coroutine on a product-list request for the given item type and returns the
 * products paired with any exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.CoroutineScope

/**
 * Gamebase 서버에서 아이템 리스트 조회 비동기 처리
 *
 */
private suspend inline fun CoroutineScope.gbServerJob(
    iap: GamebaseToastIap,
    webSocket: GamebaseWebSocket?,
    requestItemType: GamebaseToastIap.RequestItemType
): Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?> {

    // A null webSocket throws NullPointerException here, before any request is sent.
    return iap.requestItemList(webSocket!!, requestItemType)

}
