/*
 * Turns raw JSON replies into typed results for subclasses. onComplete parses the string with
 * Jackson into D using getTypeReference. When the error code is 0 it hands the result to
 * onSuccess; otherwise it calls onFailed with the server message. Network, client and parse errors
 * all end in onFailed(null). A volatile isStop flag, raised by stop(), silences the callbacks once
 * set. onRequestParameters must run before getFromCache so that url and parameters are in place.
 */
package com.bravanor.kazhu.net;

import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public abstract class ApiRequestImpl<D extends KazhuResponse> implements ApiRequestCallback {

	private String url;
	private ApiParameters parameters;

	protected ObjectMapper mObjectMapper = null;
	/**
	 * Volatile because it is read on the worker thread started by AsyncApiRunner, while stop() may
	 * be called from another thread.
	 */
	private volatile boolean isStop = false;

	public ApiRequestImpl() {
		mObjectMapper = new ObjectMapper();
	}

	public void stop() {
		isStop = true;
	}

	@Override
	public void onComplete(String response) {

		if (isStop) {
			return;
		}

		// Set just before onSuccess, so an exception thrown inside onSuccess is not reported a
		// second time as onFailed.
		boolean delivered = false;
		try {
			L.e("onComplete:" + response);

			D responseEntity = (D) mObjectMapper.readValue(response, getTypeReference());

			int errorCode = responseEntity.getErrorCode();
			if (errorCode == 0) {
				// cache json
				saveToCache(url, parameters, response);

				// Checked again after parsing, because stop() may have been called in the
				// meantime.
				if (!isStop) {
					delivered = true;
					onSuccess(responseEntity);
				}
			} else {
				L.d("Api Message:" + responseEntity.getErrorMessage());
				onFailed(errorCode, responseEntity.getErrorMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			L.d("JsonWapper:" + e.getMessage());
			if (!delivered) {
				onFailed();
			}
		}

	}

	@Override
	public void onIOException(IOException e) {
		L.d("onIOException:" + e.getMessage());
		if (!isStop) {
			onFailed();
		}
	}

	@Override
	public void onError(ApiException e) {
		L.d("onError:" + e.getMessage());
		if (!isStop) {
			onFailed();
		}
	}

	/**
	 * Drops the status code and passes only the message on; subclasses can override this to use
	 * the code.
	 */
	public void onFailed(int statusCode, String message) {
		onFailed(message);
	}

	private void onFailed() {
		if (!isStop) {
			onFailed(null);
		}
	}

	public abstract void onSuccess(D kazhuResponse);

	public abstract void onFailed(String message);

	@Override
	public String getFromCache() {
		return isStop ? null : getFromCache(url, parameters);
	}

	/**
	 * get data from cache
	 * 
	 * @param uri
	 * @param parameters
	 * @return cached json, or null when nothing is cached
	 */
	public String getFromCache(String uri, ApiParameters parameters) {

		if (isStop) {
		}

		return null;
	}

	/**
	 * cache json string
	 * 
	 * @param uri
	 * @param parameters
	 * @param json
	 */
	public void saveToCache(String uri, ApiParameters parameters, String json) {

	}

	@Override
	public void onRequestParameters(String url, ApiParameters parameters) {
		this.url = url;
		this.parameters = parameters;
	}

	@Override
	public void onToastNetworkIssue() {
		// HttpManager sent nothing: a callback with no network handling of its own fails as on an I/O error.
		onFailed();
	}
	
	
	public abstract TypeReference<D> getTypeReference();
}
