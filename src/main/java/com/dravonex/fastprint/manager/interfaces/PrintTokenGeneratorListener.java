/*
 * Callback that receives either a generated token or an error message string.
 */
package com.dravonex.fastprint.manager.interfaces;

public interface PrintTokenGeneratorListener {
    void didReceiveToken(String token);
    void didReceiveErrorMessage(String message);
}
