package com.eldato.UI;

/**
 * Takes the activity count that AddressFetchThread fetched (JSON like {"msg":3}) into the page's
 * reminder data.
 */
class ActiveDataTask implements CountResultHandler {
    @Override
    public void onResult(String data) {
        ActitivitisesWap.handleNetData(data);
    }
}
