/*
 * Holds the signed-in user's endpoints: saved posts and groups, check-in, subscriptions, push
 * settings and device binding, bound mailboxes, coupons, reports, feedback, contact requests and
 * routes. Every method takes the token-bearing parameter set from the base class, adds its fields
 * and passes URL, parameters, HTTP method and callback to the inherited request, returning nothing
 * itself. Each URL comes from one of three builders (generateUrl, generate4Url or generate42Url),
 * so switching a call to another builder changes which path it reaches. Most list arguments are
 * turned into one JSON array string sent as a single parameter.
 */
package com.bravanor.kazhu.net.api;

import android.util.Log;

import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.util.AES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends KaZhuApi {

    public void getMyPostCollections(int start,int count,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        params.add("start", String.valueOf(start));
        // As in the other paged calls, a count of 0 becomes "10", and other values are sent as
        // they are.
        params.add("count", String.valueOf(count == 0 ? 10 : count));
        request(generate42Url("user/collections/posts.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void getMy(String postId , ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // Issues a GET to the pushed-posts path with only the token parameter set.
        request(generateUrl("user/pushes/posts.json" ), params, KaZhuApi.HttpMethod.GET, listener);
    }

    public void checkin(ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // Only the HTTP method differs from haveCheckin: this one POSTs to the same
        // user/checkin.json path.
        request(generateUrl("user/checkin.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void haveCheckin(ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        request(generateUrl("user/checkin.json"), params, KaZhuApi.HttpMethod.GET, listener);
    }

    public void collectionCards(ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // Paging is fixed at offset "0" and count "100". The caller cannot change either value, so
        // groups beyond that range are not requested.
        params.add("start", "0");
        params.add("count", "100");
        request(generateUrl("user/collections/groups.json"), params, KaZhuApi.HttpMethod.GET, listener);
    }
    
    public void GetUserCollectionsGroups(ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // This targets the same collections/groups path as collectionCards but through
        // generate42Url with POST and no paging fields.
        request(generate42Url("user/collections/groups.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }

    public void addCards(String hotelid, ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // The hotel id becomes a path segment, e.g. "12" gives
        // user/collections/groups/add/12.json.
        request(generateUrl("user/collections/groups/add/" + hotelid + ".json"), params,
                KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void addPostCollection(String postId,ApiRequestCallback listener) {
        ApiParameters params = getApiParametersWithToken();
        request(generate42Url("user/collections/posts/add/"+ postId + ".json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void delPostCollection(String postId,ApiRequestCallback listener) {
        ApiParameters params = getApiParametersWithToken();
        request(generate42Url("user/collections/posts/delete/"+ postId + ".json"), params, KaZhuApi.HttpMethod.POST, listener);
    }

    public void postReport(String title,String link,String source,String contact,String reason,ApiRequestCallback listener) {
        ApiParameters params = getApiParametersWithToken();
        
        params.add("title", title);
        params.add("link", link);
        params.add("source", source);
        params.add("contact",contact);
        params.add("reason",reason);
        
        // All five report fields are added as given, so null or empty values go straight to
        // ApiParameters.
        request(generateUrl("user/report/post.json"),params , KaZhuApi.HttpMethod.POST, listener);
    }
    

    public void addSubscription(String id, ApiRequestCallback listener) {
        ApiParameters params = getApiParametersWithToken();
        request(generate42Url("user/subscriptions/groups/add/"+ id + ".json"), params, KaZhuApi.HttpMethod.POST, listener);
    }

    public void deleteSubscription(String id, ApiRequestCallback listener) {
        ApiParameters params = getApiParametersWithToken();
        request(generate42Url("user/subscriptions/groups/delete/"+ id + ".json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    
    public void pushSilenceDuration(String from, String to,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // Both bounds become path segments in order, so from "a" and to "b" give
        // user/setting/a/b/quiet.json.
        request(generateUrl("user/setting/"+ from + "/" + to +"/" + "quiet.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void pushForbidden(String tag,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        request(generateUrl("user/setting/push/forbidden/" + tag + ".json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void pushBinding(String appid ,String channelid ,String userid,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // Platform is fixed to "android". pushUnbinding sends the same four keys, so keep the two
        // methods in step when changing binding fields.
        params.add("platform", "android");
        params.add("appid",appid);
        params.add("channel_id", channelid);
        params.add("user_id", userid);
        request(generate4Url("user/push/binding.json"), params, HttpMethod.POST, listener);
    }
    
    public void pushUnbinding(String appid, String channelid,String userid, ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        params.add("platform","android");
        params.add("appid",appid);
        params.add("channel_id", channelid);
        params.add("user_id", userid);
        request(generate4Url("user/push/unbinding.json"), params, HttpMethod.POST, listener);
    }
    
    public void feedBack(String content,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        params.add("content", content);
        request(generateUrl("user/feedback.json"), params, HttpMethod.POST, listener);
    }
    
    public void getBindedEMails(ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        request(generate4Url("user/bindedemails.json"), params, HttpMethod.POST, listener);
    }
    
    public void bindEmail(String mail,String password,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        // The payload is a one-element array holding an object with mail and password. The
        // password first goes through AES.encryptString with the encryption key read from
        // PreferenceManager.
        JSONArray jsonArr = new JSONArray();
        JSONObject json = new JSONObject();
        try {
        	 json.put("mail",mail);
			 json.put("password",AES.encryptString(password,PreferenceManager.getEncryption_key()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        jsonArr.put(json);
		// Sent as a single string shaped like [{"mail":"...","password":"..."}].
		params.add("emails",jsonArr.toString());
        // ky_app_id is read from PreferenceManager each time this runs.
        params.add("ky_app_id",PreferenceManager.getKy_app_id());
        
        request(generate42Url("user/bindedemails/add.json"), params, HttpMethod.POST, listener);
    }
    
    public void deleteBindedEmail(String mail,String deleteAll,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        List<String> emails = new ArrayList<String>();
        emails.add(mail);
        params.add("emails", emails.toString());
        Log.i("fdsfsfsafsd", emails.toString());
        // deleteAll is forwarded as the caller's string and is not interpreted here.
        params.add("deleteAll", deleteAll);
        request(generate4Url("user/bindedemails/delete.json"), params, HttpMethod.POST, listener);
    }
    
    
    public void updateGroupByEmails(ArrayList<String> mailList,String updateAll,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        JSONArray jsonArr = new JSONArray();
        if(mailList != null) 
        for(int i = 0;i < mailList.size(); ++i){
           jsonArr.put(mailList.get(i));
        }
        params.add("emails", jsonArr.toString());
        params.add("updateAll", updateAll);
        request(generate4Url("user/bindedemails/update.json"), params, HttpMethod.POST, listener);
    }
    
    public void addMultipleGroupsAndReturn(ArrayList<String> groups,ApiRequestCallback listener){
    	ApiParameters params = getApiParametersWithToken();
    	JSONArray jsonArr = new JSONArray();
    	// As with the mailbox lists, a null groups list is sent as "[]" rather than being left
    	// out.
    	if(groups != null) 
    		for(int i = 0;i < groups.size(); ++i){
    			jsonArr.put(groups.get(i));
    		}
    	params.add("groups", jsonArr.toString());
    	request(generate42Url("user/collections/groupsaddreturn.json"), params, HttpMethod.POST, listener);
    }
    
    
    public void updateGroupByEmailsProgress(ArrayList<String> mailList,String updateAll,ApiRequestCallback listener){
        // Builds the same emails and updateAll fields as updateGroupByEmails but posts to the
        // updateprogress path. Changes to one payload should be copied to the other.
        ApiParameters params = getApiParametersWithToken();
        JSONArray jsonArr = new JSONArray();
        if(mailList != null) 
        for(int i = 0;i < mailList.size(); ++i){
           jsonArr.put(mailList.get(i));
        }
        params.add("emails", jsonArr.toString());
        params.add("updateAll", updateAll);
        request(generate4Url("user/bindedemails/updateprogress.json"), params, HttpMethod.POST, listener);
    }
    
    public void updateNickname(String nickname,ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        params.add("nickname", nickname);
        // The nickname is sent unmodified. Any length or character limits are left to the server.
        request(generate4Url("user/updatenickname.json"), params, HttpMethod.POST, listener);
    }
    public void getCouponByUser(String groupid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		// Coupons are fetched for one group, identified by group_id.
		params.add("group_id", groupid);
		request(generate4Url("coupon/getbyuser.json"), params,
				HttpMethod.POST, listener);
	}

    public void collectCoupon(String coupon_id, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		// Only the coupon id is sent. Which user collects it comes from the token parameter set.
		params.add("coupon_id", coupon_id);
		request(generate4Url("coupon/collect.json"), params,
				HttpMethod.POST, listener);
	}
    
    public void contactUs(String type,String company_name,String company_link, String comment,ApiRequestCallback listener){
    	 // All four contact fields are sent as strings exactly as passed.
    	 ApiParameters params = getApiParametersWithToken();
    	 params.add("type", type);
    	 params.add("company_name", company_name);
    	 params.add("company_link", company_link);
    	 params.add("comment", comment);
    	 request(generate42Url("user/contactus.json"), params, HttpMethod.POST, listener);
    }
    
    public void getUserCollectionsGroupsSimple(String type,ApiRequestCallback listener){
   	 ApiParameters params = getApiParametersWithToken();
   	 // type is the only filter sent with this request.
   	 params.add("type", type);
   	 request(generate42Url("user/collections/groups/simple.json"), params, HttpMethod.POST, listener);
    }
    
    public void CollectionsGroupsTop(String groupid,ApiRequestCallback listener){
      	 ApiParameters params = getApiParametersWithToken();
      	 // Sends a single group_id to the collections top endpoint.
      	 params.add("group_id", groupid);
      	 request(generate42Url("user/collections/groups/top.json"), params, HttpMethod.POST, listener);
    }
    
    public void UserPushChange(String type,String group_id,String status,ApiRequestCallback listener){
    	ApiParameters params = getApiParametersWithToken();
     	// type, group_id and status are all caller strings, forwarded without checks.
     	params.add("type", type);
     	params.add("group_id", group_id);
     	params.add("status", status);
     	request(generate42Url("user/push/change.json"), params, HttpMethod.POST, listener);
    }
    
    public void UserPushSetting(ApiRequestCallback listener){
     	ApiParameters params = getApiParametersWithToken();
     	// A read of the push settings that carries only the token parameter set.
     	request(generate42Url("user/push/settings.json"), params, HttpMethod.POST, listener);
    }
    
    public void UserFeedBack(String email,String comment,ApiRequestCallback listener){
    	// This uses the same feedback.json name as feedBack but goes through generate42Url with
    	// email and comment fields instead of content.
    	ApiParameters params = getApiParametersWithToken();
    	params.add("email", email);
    	params.add("comment", comment);
     	request(generate42Url("user/feedback.json"), params, HttpMethod.POST, listener);
    }
    public void getUserRoute(String start,String count,ApiRequestCallback listener)
    {
    	ApiParameters params = getApiParametersWithToken();
    	// Unlike the int-paged calls, start and count arrive as strings with no default, so "0" or
    	// an empty count is sent as is.
    	params.add("start", start);
    	params.add("count", count);
     	request(generate42Url("travel/routes.json"), params, HttpMethod.POST, listener);
    }
}
