package com.cynovio.android.network;

import android.net.NetworkInfo;

import androidx.annotation.Nullable;

public interface NetworkChangeListener {
    /**
     * @param networkInfo the active network after the change, null when there is none
     */
    void onNetworkChanged(@Nullable NetworkInfo networkInfo);
}
