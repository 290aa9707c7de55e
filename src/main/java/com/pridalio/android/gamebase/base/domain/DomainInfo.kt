package com.pridalio.android.gamebase.base.domain

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A gateway domain the SDK connected to.
 */
class DomainInfo(val domain: String?) : ValueObject()
