package com.cynovio.android.iap;

import androidx.annotation.Nullable;

/**
 * One IAP job. It runs on the calling thread, which must not be the main thread: it waits for the
 * billing server and the store.
 *
 * @param <T> Return type
 */
public abstract class IapTask<T> {
    @Nullable
    public abstract T execute() throws IapException;
}
