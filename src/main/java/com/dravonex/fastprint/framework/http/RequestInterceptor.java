/*
 * OkHttp interceptor that re-sends each request with its URL and headers unchanged, plus a fixed
 * User-Agent and, when a session exists, a Bearer token read from DoubleA at the moment the
 * request is sent.
 */
package com.dravonex.fastprint.framework.http;

import com.dravonex.fastprint.DoubleA;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class RequestInterceptor implements okhttp3.Interceptor {

	private String userAgent;

	public RequestInterceptor(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request original = chain.request();
		HttpUrl.Builder urlBuilder = original.url().newBuilder();
		Request.Builder requestBuilder = original.newBuilder().url(urlBuilder.build());
		requestBuilder.headers(original.headers());
		// header() replaces any User-Agent copied from the original request rather than adding a
		// second one.
		requestBuilder.header("User-Agent", userAgent);
		String token = DoubleA.getInstance().getAccessToken();
		// A null or empty token leaves out the Authorization header, so requests made before
		// sign-in go out without credentials.
		if (StringUtils.isNotEmpty(token)) {
			requestBuilder.header("Authorization", "Bearer " + token);
		}
		Request request = requestBuilder.build();
		return chain.proceed(request);
	}
}
