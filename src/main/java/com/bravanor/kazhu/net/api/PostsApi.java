/*
 * Builds the request for each post endpoint: post lists, lists filtered by two tags, hot searches,
 * a single post, and reading or adding comments. Each method takes a fresh parameter set from the
 * base class, adds its fields and passes URL, parameters, HTTP method and callback to the
 * inherited request. The methods return void, so results reach the caller only through
 * ApiRequestCallback. Comment calls use the token-bearing parameter set, while list and detail
 * calls use the plain one.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class PostsApi extends KaZhuApi {

    public void getPosts(int start, int count, ApiRequestCallback listener){
        ApiParameters params = getApiParameters();
        params.add("start", String.valueOf(start));
        // A count of 0 is sent as "10", so callers can pass 0 to get the default page size. Any
        // other value, including a negative one, is sent unchanged: 25 becomes "25".
        params.add("count", String.valueOf(count == 0 ? 10 : count));
        request(generate42Url("posts/all.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void getPostsTwoTag(int start, int count,String tagone,String tagtwo, ApiRequestCallback listener){
        ApiParameters params = getApiParameters();
        params.add("start", String.valueOf(start));
        params.add("count", String.valueOf(count == 0 ? 10 : count));
        // Both tags are added exactly as passed, so the caller decides what an absent tag looks
        // like.
        params.add("tag_one", tagone);
        params.add("tag_two", tagtwo);
        request(generate42Url("posts/mult/tags.json"), params, KaZhuApi.HttpMethod.POST, listener);
    }

    public void getSearchHots(ApiRequestCallback listener){
        ApiParameters params = getApiParameters();
        // Only this call uses generateUrl and GET, and it adds nothing beyond the base parameters.
        request(generateUrl("posts/search/hot.json"), params, KaZhuApi.HttpMethod.GET, listener);
    }
    
    public void getPostById(String id , ApiRequestCallback listener){
        ApiParameters params = getApiParameters();
        // The id is placed straight into the path, so id "7" gives post/7.json.
        request(generate42Url("post/" + id + ".json" ), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void getPostComments(String postId , int start,int count,String time, ApiRequestCallback listener){
        ApiParameters params = getApiParametersWithToken();
        params.add("start", String.valueOf(start));
        params.add("count", String.valueOf(count == 0 ? 10 : count));
        // search_time is forwarded as the caller's string, with no parsing or default.
        params.add("search_time", time);
        request(generate42Url("post/" + postId + "/comments.json" ), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
    public void postComments(String content,String postId , ApiRequestCallback listener){
    	ApiParameters params = getApiParametersWithToken();
    	// The post id goes both into the path and into the post_id parameter.
    	params.add("post_id",postId);
    	params.add("content", content);
    	request(generate42Url("post/" + postId + "/comment/add.json" ), params, KaZhuApi.HttpMethod.POST, listener);
    }
    
}
