/*
 * Sends one HTTP request each to the user register, login, logout and profile endpoints, the
 * restaurant-detail endpoint and the booking-list helper, using fixed sample parameters. Each
 * static method takes the caller's AQuery and builds a fresh parameter map. It then creates an
 * HttpUtil typed by a Gson TypeToken for the expected response and attaches an HttpListener.
 * Finally it sends the request with post or get in one chained expression. No state is kept
 * between calls, so the methods can be called in any order or repeatedly.
 */
package cn.beltalia;

import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.UserInfo;
import cn.beltalia.impl.GetBookingInfoListener;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.GetBookingInfo;
import cn.beltalia.util.HttpUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class Test {
	private static final String TAG=Test.class.getSimpleName();
	private static void  L(String type){
	}
	
	public static void register(AQuery aQuery){
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("phone", "test");
		params.put("password", "test");
		params.put("family_name", "family_name");
		params.put("name", "name");
		params.put("sex", "0");		
		// The anonymous TypeToken subclass is what lets Gson report the full generic Type at
		// runtime; that Type is handed to HttpUtil together with the AQuery.
		HttpUtil<Object> httpUtil=new HttpUtil<Object>(aQuery,new TypeToken<Object>(){}.getType());
		// setOnHttpListener returns an object with post, so the request is sent in the same
		// expression after the listener is in place.
		httpUtil.setOnHttpListener(new HttpListener<Object>(){
				@Override
				public void callback(String url, String response, Object t, AjaxStatus status) {
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void abort() {
				}
			}).post("http://api.example/index.php/User/register", params);
	}
	public static void login(AQuery aQuery){
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("phone", "test");
		params.put("password", "test");
		HttpUtil<Object> httpUtil=new HttpUtil<Object>(aQuery,new TypeToken<Object>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>(){
				@Override
				public void callback(String url, String response, Object t, AjaxStatus status) {
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void abort() {
				}
			}).post("http://api.example/index.php/User/do_login", params);
	}
	public static void logout(AQuery aQuery){
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("phone", "test");
		params.put("password", "test");
		HttpUtil<Object> httpUtil=new HttpUtil<Object>(aQuery,new TypeToken<Object>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<Object>(){
				@Override
				public void callback(String url, String response, Object t, AjaxStatus status) {
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void abort() {
				}
			}).post("http://api.example/index.php/User/do_logout", params);
	}
	public static void getUserInfo(AQuery aQuery){
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("phone", "test");
		params.put("password", "test");
		// Same parameters as login, but typed as UserInfo, so the listener's callback receives a
		// UserInfo instead of an untyped Object.
		HttpUtil<UserInfo> httpUtil=new HttpUtil<UserInfo>(aQuery,new TypeToken<UserInfo>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<UserInfo>(){
				@Override
				public void callback(String url, String response, UserInfo t, AjaxStatus status) {
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void abort() {
				}
			}).post("http://api.example/index.php/User/get_user_msg", params);
	}
	/**
	 * Only res_id is sent, carrying the caller's id unchanged; the URL is built from the AQuery's
	 * context by Constants.getUrl and the request goes out with get rather than post.
	 */
	public static void getDetailById(AQuery aQuery,String id){
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("res_id", id);
		HttpUtil<RestaurantDetail> httpUtil=new HttpUtil<RestaurantDetail>(aQuery,new TypeToken<RestaurantDetail>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<RestaurantDetail>(){
				@Override
				public void callback(String url, String response, RestaurantDetail t, AjaxStatus status) {
				}

				@Override
				public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				}

				@Override
				public void abort() {
				}
			}).get(Constants.getUrl(aQuery.getContext(), "/index.php/GetData133/getResById"),params);
	}
	public static void getBookingInfo(AQuery aQuery){
		// GetBookingInfo is built from the same AQuery with an empty string as its second argument
		// and reports through its own listener type, whose callback receives a List of OrderInfo.
		GetBookingInfo gbi =new GetBookingInfo(aQuery,"");
		gbi.setOnGetBookingInfoListener(new GetBookingInfoListener() {
			
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
				
			}
			
			@Override
			public void callback(String url, String response, List<OrderInfo> t, AjaxStatus status) {
				
			}
			
			@Override
			public void abort() {
				
			}
		});
		// Called only after the listener is attached, so callbacks from this request have
		// somewhere to go; the request uses argument 1.
		gbi.get(1);
	}
}
