package com.bravanor.kazhu.net;

import java.io.IOException;

public interface ApiRequestCallback {

	/**
	 * @param results
	 *            json格式字符串
	 */
	public void onComplete(String results);

	/**
	 * asynchronous network issue
	 * 
	 * @param e
	 */
	public void onIOException(IOException e);

	/**
	 * asynchronous client network disabled issue
	 * 
	 * @param e
	 */
	public void onError(ApiException e);

	/**
	 * get results from cache
	 */
	public String getFromCache();

	/**
	 * set uri and api parameters
	 */
	public void onRequestParameters(String uri, ApiParameters parameters);

	public void onToastNetworkIssue();

}
