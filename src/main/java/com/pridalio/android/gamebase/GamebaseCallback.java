package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Answers a call: null on success, else the error.
 */
public interface GamebaseCallback {
    void onCallback(@Nullable GamebaseException exception);
}
