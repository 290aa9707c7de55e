/*
 * Groups the listener interfaces that receive the outcomes of purchases, item lookups, Taa calls,
 * push registration and terms retries. The object holds no state or dispatch of its own. Any
 * behavior comes from whoever implements these interfaces.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.payment.PaymentContractsItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import org.json.JSONObject

/**
 * The outcomes of the game's calls, for the parts that watch them.
 */
object GamebaseCallbackHub {
    interface PurchaseListener {
        /**
         * Only iapAppKey and storeCode are non-null. The item sequence, code and price id, the
         * receipt, the transaction id and the exception may each be absent.
         */
        fun onPurchase(iapAppKey: String, storeCode: String, tcIapItemSeq: Long?, tcIapGameItemCode: String?, tcIapGameItemPriceId: String?, receiptData: PurchasableReceipt?, transId: Int?, ex: GamebaseException?)
    }

    interface ItemListListener {
        fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?)

        fun onItemListOfNotConsumed(iapAppKey: String, data: PaymentContractsItem?, response: List<PurchasableReceipt>?, ex: GamebaseException?)
    }

    interface TaaListener {
        fun onTaaPurchaseComplete(transId: Int?, paymentSeq: String, ex: GamebaseException?)

        fun onTaaSetGameUserData(transId: Int?, gameUserData: GameUserData?, ex: GamebaseException?)

        fun onTaaTraceLevelUp(transId: Int?, levelUpData: LevelUpData?, ex: GamebaseException?)

        /**
         * Unlike the other Taa callbacks, this one carries no transaction id, data object or
         * exception.
         */
        fun onTaaResetUserLevel(userLevel: String?)
    }

    interface PushListener {
        /**
         * The init settings and push configuration are required, while the notification options
         * and the exception may be null.
         */
        fun onRegisterPush(initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, ex: GamebaseException?)
    }

    interface TermsListener {
        /**
         * Every parameter is non-null, including the exception, so each call carries an error
         * together with the terms sequence, version and payload it concerns.
         */
        fun onUpdateTermsRetry(termsSeq: Int, termsVersion: String, updateTermsPayload: JSONObject, gbException: GamebaseException)
    }
}
