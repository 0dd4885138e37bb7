/*
 * Requests the ad list for one fixed slot path with a GET, using the plain parameter set and
 * handing the response to the callback.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class SlotApi extends KaZhuApi {

    public void getAds(ApiRequestCallback listener) {
        ApiParameters params = getApiParameters();
        request(generate42Url("slot/10000/ads.json"), params, KaZhuApi.HttpMethod.GET, listener);
    }
}
