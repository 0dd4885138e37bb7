/*
 * Wraps the hotel-group endpoints: searching hotels and groups, listing shows, comments, brands
 * and cities, reading and refreshing points, binding and verifying cards, card password recovery,
 * and point or mileage exchange. Each method builds a fresh parameter set from KaZhuApi, adds its
 * fields and hands URL, parameters, method and callback to request. Methods return nothing, so
 * results reach the caller only through the callback. Paged calls send start and a count that
 * defaults to 10 when 0 is passed. Public listings use generateUrl, the 1.1 path; account-bound
 * calls use generate4Url or generate42Url.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.util.AES;

import java.util.HashMap;

import org.json.JSONObject;

public class HotelApi extends KaZhuApi {

	/**
	 * 通过地理位置搜索
	 */
	public void searchLocation(double lat, double lon, int d, int start,
			int count, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		params.add("lat", String.valueOf(lat));
		params.add("lon", String.valueOf(lon));
		// d is sent as the decimal string of the int; lat and lon use Double's string form, so
		// 31.2 becomes "31.2".
		params.add("d", String.valueOf(d));
		params.add("start", String.valueOf(start));
		// count 0 means the default page size: 0 sends "10" and 25 sends "25", while negative
		// values pass through unchanged; every paged method below repeats this rule.
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		request(generateUrl("hotels/search/location.json"), params,
				HttpMethod.GET, listener);
	}

	/**
	 * 通过关键字搜索
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void searchByKey(String key, int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		params.add("q", key);
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		request(generateUrl("hotels/search.json"), params, HttpMethod.GET,
				listener);
	}

	/**
	 * 获取Brand/City/All 信息
	 * 
	 * @param id
	 *            根据type id 是brand的id 或city 或scope
	 * @param type
	 *            brand/city/all
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void show(String id, String type, int start, int count,
			ApiRequestCallback listener) {
		// show uses getApiParametersWithToken while its neighbours use getApiParameters; both
		// produce the same fields because getApiParameters delegates to it.
		ApiParameters params = getApiParametersWithToken();
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		// type comes before id in the path: type "brand" with id "5" gives
		// hotels/show/brand/5.json.
		request(generateUrl("hotels/show/" + type + "/" + id + ".json"), params,
				HttpMethod.GET, listener);
	}

	/**
	 * 通过Group获取comments
	 * 
	 * @param groupId
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void getCommentsForGroup(String groupId, int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		// Group comments and show comments differ only in the path segment, group/ versus show/.
		request(generateUrl("hotels/group/" + groupId + "/comments.json"),
				params, HttpMethod.GET, listener);
	}

	/**
	 * 通过scope获取comments
	 * 
	 * @param showId
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void getCommentsForShow(String showId, int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		request(generateUrl("hotels/show/" + showId + "/comments.json"),
				params, HttpMethod.GET, listener);
	}

	/**
	 * 添加评论
	 * 
	 * @param content
	 * @param showid
	 * @param listener
	 */
	public void postCommentsForShow(String content, String showid,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("content", content);
		params.add("show_id", showid);
		// show_id is sent both in the path and as a field, and postCommentsForGroup does the same
		// with group_id.
		request(generateUrl("hotels/show/" + showid + "/comments.json"), params,
				HttpMethod.POST, listener);
	}
	/**
	 * 添加评论
	 * @param content
	 * @param groupid
	 * @param listener
	 */
	public void postCommentsForGroup(String content, String groupid,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("content", content);
		params.add("group_id", groupid);
		request(generateUrl("hotels/group/" + groupid + "/comments.json"), params,
				HttpMethod.POST, listener);
	}

	/**
	 * 根据分页获取群组基本信息
	 */
	public void GetGroupInfoByPages(int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		// This paged listing is a POST to the 2.3 path, while the other paged methods here send
		// GETs.
		request(generate42Url("hotels/groups/by/all.json"), params,
				HttpMethod.POST, listener);
	}

	/**
	 * 获取某群组的品牌列表
	 */
	public void GetDataBrand(String groupid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		// GetDataBrand and GetCards pass group_id as a field instead of in the path.
		request(generate42Url("data/brand.json"), params, HttpMethod.GET,
				listener);
	}

	/**
	 * 获取某群组的卡列表
	 */
	public void GetCards(String groupid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		request(generate42Url("cards/all.json"), params, HttpMethod.GET,
				listener);
	}

	/**
	 * 获取Group详情
	 * @param hotelid
	 * @param listener
	 */
	public void getHotelById(long hotelid, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// hotelid is a long placed directly in the path, so 88 gives hotels/group/88.json.
		request(generateUrl("hotels/group/" + hotelid + ".json"), params,
				HttpMethod.GET, listener);
	}

	/**
	 * 获取某群组的刷新积分信息
	 * @param group_id
	 * @param code
	 * @param listener
	 */
	public void getGetGroupPointsWithCode(int group_id, String code,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("code", code);
		// The group id appears only in the path and code is the one added field;
		// getCardRefreshCode posts to the sibling refreshcode.json under the same group path.
		request(generate4Url("hotels/group/" + group_id + "/pointswithcode.json"),
				params, HttpMethod.POST, listener);
	}

	/**
	 * 刷新Code
	 * @param group_id
	 * @param listener
	 */
	public void getCardRefreshCode(int group_id,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(generate4Url("hotels/group/" + group_id + "/refreshcode.json"),
				params, HttpMethod.POST, listener);
	}

	/**
	 * 删除群组
	 * @param hotelid
	 * @param listener
	 */
	public void delHotelById(long hotelid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		// Deletion sits under the user's collection path, not hotels/group, so hotelid 88 gives
		// user/collections/groups/delete/88.json on the 2.3 base.
		request(generate42Url("user/collections/groups/delete/" + hotelid
				+ ".json"), params, HttpMethod.POST, listener);
	}

	/**
	 * 酒店比较
	 * @param ids
	 */
	public void cardCompare(String ids, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// ids is sent as one string that this method neither splits nor checks, so the caller
		// supplies the list already joined.
		params.add("ids", ids);

		request(generateUrl("hotels/cards/compare.json"), params,
				HttpMethod.GET, listener);
	}
	
	
	/**
	 * 搜索关键字
	 * @param key
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void searchGroupByKey(String key, int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		params.add("q", key);
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		request(generateUrl("hotels/groups/search.json"), params, HttpMethod.GET,listener);

	}
	
	
	/**
	 * 获取某品牌的所有城市
	 * @param groupId
	 * @param brandID
	 * @param listener
	 */
	public void syncCitiesByBrand(long groupId,long brandID,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		// brandID goes to ApiParameters.add as a long rather than through String.valueOf, so the
		// add overload taking a long handles it; syncBrandsByCity does the same with cityid.
		params.add("brand", brandID);
		request(generateUrl("hotels/group/" + groupId + "/cities.json") , params, HttpMethod.GET, listener);
	}
	
	
	/**
	 * 获取某城市的所有品牌
	 * @param groupId
	 * @param cityid
	 * @param listener
	 */
	public void syncBrandsByCity(long groupId,long cityid,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		params.add("city", cityid);
		request(generateUrl("hotels/group/" + groupId + "/brands.json") , params, HttpMethod.GET, listener);
	}

	public void getHotelsByBrandAndCity(long groupid,long brandId,long cityId,int start, int count,
			ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// Brand and city filters are optional: 0 or a negative id leaves the field out, so brandId
		// 0 with cityId 3 sends only city=3 plus start and count. Without braces, each if guards
		// only the add line after it.
		if(brandId>0)
		params.add("brand", String.valueOf(brandId));
		if(cityId>0)
		params.add("city", String.valueOf(cityId));
		params.add("start", String.valueOf(start));
		params.add("count", String.valueOf(count == 0 ? 10 : count));
		request(generateUrl("hotels/group/" + groupid + "/by.json") , params, HttpMethod.GET, listener);
	}

	/**
	 * 获取某卡的积分信息
	 * @param groupid
	 * @param listener
	 */
	
	public void getGroupPoints(long groupid,ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// getGroupPoints is a POST with no extra fields; the group id in the path is its only
		// input.
		request(generate4Url("hotels/group/" + groupid + "/points.json") , params, HttpMethod.POST, listener);
	}
	
	/**
	 * 绑定卡
	 * @param username
	 * @param password
	 * @param type
	 * @param group_id
	 * @param listener
	 */
	public void bindCard(String username,String password ,String type,String group_id,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		params.add("username", username);
		// Card passwords are encrypted with the key from PreferenceManager.getEncryption_key, not
		// the fixed key string used in AuthApi.
		params.add("password",AES.encryptString(password, PreferenceManager.getEncryption_key()) );
		params.add("type", type);
		// ky_app_id is read from PreferenceManager here instead of arriving as an argument as in
		// AuthApi.
		params.add("ky_app_id", PreferenceManager.getKy_app_id());
		
		request(generate42Url("hotels/group/"+group_id+"/bind.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 带验证码绑定卡API请求地址
	 * 
	 * @param username
	 * @param password
	 * @param type
	 * @param code
	 * @param group_id
	 * @param listener
	 */
	public void bindCard(String username,String password ,String type,String code,String group_id,ApiRequestCallback listener){
		// This overload differs from the one above only by the extra code field, and both post to
		// the same bind.json.
		ApiParameters params = getApiParameters();
		params.add("username", username);
		params.add("password",AES.encryptString(password, PreferenceManager.getEncryption_key()) );
		params.add("type", type);
		params.add("code", code);
		params.add("ky_app_id", PreferenceManager.getKy_app_id());
		
		request(generate42Url("hotels/group/"+group_id+"/bind.json"), params, HttpMethod.POST, listener);
	}
	
	
	/**
	 * 积分兑换
	 * @param groupid
	 * @param num
	 * @param month
	 * @param city_id
	 * @param listener
	 */
	public void getPointsExchange(String groupid ,String num,String month,String city_id,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		params.add("num", num);
		params.add("month", month);
		params.add("city_id", city_id);
		// All four values are passed as strings unchanged, and the group travels as a field, not
		// in the path.
		request(generate42Url("hotels/group/pointsexchange.json"), params, HttpMethod.POST, listener);
		
	}
	
	/**
	 * 获取积分，优惠券和卡的信息
	 * @param groupid
	 * @param listener
	 */
	public void getNewsCouponsPointsStayinfos(String groupid,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		// group_id is sent twice, in the path and as a field; getGroupPointsStayinfos and both
		// verifyCard overloads follow the same pattern.
		request(generate42Url("hotels/group/"+groupid+"/infos.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 
	 * 获取积分详情
	 * @param groupid
	 * @param listen
	 */
	public void getGroupPointsStayinfos(String groupid,ApiRequestCallback listen){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		request(generate42Url("hotels/group/"+groupid+"/pointsstayinfos.json"), params, HttpMethod.POST, listen);
	}
	
	/**
	 * 验证输入的卡号和密码是否正确
	 * @param groupid
	 * @param type
	 * @param listener
	 */
	public void verifyCard(String groupid,String type,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		params.add("type", type);
		request(generate42Url("hotels/group/"+groupid+"/verifycard.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 带验证码验证卡号和密码是否正确
	 * @param groupid
	 * @param code
	 * @param type
	 * @param listener
	 */
	public void verifyCard(String groupid,String code,String type,ApiRequestCallback listener){
		// This overload only adds code; the endpoint and other fields match the verifyCard above.
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		params.add("code", code);
		params.add("type", type);
		request(generate42Url("hotels/group/"+groupid+"/verifycard.json"), params, HttpMethod.POST, listener);
	}
	
	
	/**
	 * 忘记密码API请求地址
	 * @param groupid
	 * @param rand
	 * @param account_type
	 * @param step
	 * @param parameters
	 * @param listener
	 */
	public void findCardPassword(String groupid,String rand,String account_type,String step,HashMap<String, String> parameters,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		params.add("rand", rand);
		params.add("account_type", account_type);
		params.add("step",step);
		params.add("ky_app_id", PreferenceManager.getKy_app_id());
		// The extra form fields are serialised with org.json, so a map of phone to "123" is sent
		// as {"phone":"123"}; a null map sends an empty form string rather than omitting the
		// field.
		if (parameters != null) {
			params.add("form", new JSONObject(parameters).toString());
		} else {
			params.add("form", "");
		}
		
		request(generate42Url("hotels/group/"+groupid+"/findpsw.json"), params, HttpMethod.POST, listener);
	}

	/**
	 * 兑换城市和群组的映射关系
	 * @param groupid
	 * @param listener
	 */
	public void ExchangeGroupCity(String groupid,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", groupid);
		// ExchangeGroupCity and ExchangeCityGroup are mirror lookups: one sends group_id, the
		// other city_id, to sibling exchange paths.
		request(generate42Url("hotels/group/exchange/group_city.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 兑换群组和城市的映射关系
	 * @param city_id
	 * @param listener
	 */
	public void ExchangeCityGroup(String city_id,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("city_id", city_id);
		request(generate42Url("hotels/group/exchange/city_group.json"), params, HttpMethod.POST, listener);
	}
	
	
	/**
	 * 里程兑换
	 * @param from_city_id
	 * @param to_city_id
	 * @param if_return
	 * @param listener
	 */
	public void MileagesExchange(String from_city_id,String to_city_id,String if_return,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("from_city_id", from_city_id);
		params.add("to_city_id", to_city_id);
		// if_return is a string flag passed on unchanged.
		params.add("if_return", if_return);
		request(generate42Url("hotels/group/mileagesexchange.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 酒店集团js  登陆接口
	 * @param group_id
	 * @param ky_app_id
	 * @param listener
	 */
	public void GroupJsLogin(String group_id,String ky_app_id,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", group_id);
		params.add("ky_app_id", ky_app_id);
		// group_id is both in the path and a field; ky_app_id comes from the caller, unlike
		// bindCard, which reads it from PreferenceManager.
		request(generate42Url("hotels/group/"+group_id+"/jslogin.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * js登录设置
	 * @param group_id
	 * @param status
	 * @param listener
	 */
	public void GroupJsLoginSet(String group_id,String status,ApiRequestCallback listener){
		ApiParameters params = getApiParametersWithToken();
		params.add("group_id", group_id);
		params.add("status", status);
		// GroupJsLoginSet keeps group_id out of the path and sends it with status as fields to the
		// shared set.json.
		request(generate42Url("hotels/group/jslogin/set.json"), params, HttpMethod.POST, listener);
	}

}
