/*
 * Fetches city and district data with GET requests under the 1.1 path, building each id or name
 * into the URL path.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class AreasApi extends KaZhuApi {
	
	/**
	 * 获取全部城市
	 * @param listener
	 */
	public void getAllCities(ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		request(generateUrl("areas/cities.json"), params, HttpMethod.GET, listener);
	}
	
	/**
	 * 根据城市id获取行政区
	 * @param city_id
	 * @param listener
	 */
	public void getRegionsByCityId(long city_id ,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		// For example, city_id 12 gives areas/city/12/regions.json.
		request(generateUrl("areas/city/"+city_id+"/regions.json"), params, HttpMethod.GET, listener);
	}
	/**
	 * 根据汉字获取城市id
	 * @param city_name
	 * @param listener
	 */
	public void getCityIdByName(String city_name,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		// The name is concatenated into the path as given, so 北京 yields areas/city/北京.json.
		request(generateUrl("areas/city/"+(city_name)+".json"), params, HttpMethod.GET, listener);
	}
}
