package com.eldato.UI;

/**
 * Receives the text that AddressFetchThread read from the count address.
 */
interface CountResultHandler {
    void onResult(String data);
}
