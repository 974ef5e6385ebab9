package com.dravonex.fastprint.framework.utils;

import retrofit2.Call;

public final class CallUtils {

    private CallUtils() {
    }

    /**
     * Cancels each call that is not null and not cancelled yet.
     */
    public static void cancel(Call... calls) {
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }
}
