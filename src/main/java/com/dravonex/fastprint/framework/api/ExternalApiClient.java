package com.dravonex.fastprint.framework.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Calls to absolute URLs outside the API (e.g. form files). The client has no converter, so
 * answers come back as raw bodies.
 */
public interface ExternalApiClient {

    /**
     * Downloads the file at fileUrl. The body is read completely off the main thread before the
     * callback runs, so the callback can write it out directly.
     */
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
