package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Answers a call with its data, or with the error.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(@Nullable T data, @Nullable GamebaseException exception);
}
