package com.ralvatec.platformanalytic;

import android.content.Context;

import com.ralvatec.platformanalytic.request.HttpRequest;
import com.ralvatec.platformanalytic.utils.DeviceInfo;
import com.ralvatec.platformanalytic.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class RalvatecPlatformAnalytics implements IRalvatecPlatformAnalytics{

	private ReentrantLock reentrantLock;
	private Context mContext;
	private static RalvatecPlatformAnalytics mInstance;
	private StringBuffer buffer;
	public static RalvatecPlatformAnalytics initialize(Context context){
		
		if (mInstance ==null)
			mInstance = new RalvatecPlatformAnalytics(context);
		
		return mInstance;
	}

	private RalvatecPlatformAnalytics(Context context){
		
		this.mContext = context;
		reentrantLock = new ReentrantLock();
	}
	
	@Override
	public void onUserLogin(final String userName, final String userId,final String channelId, final String appId, final String serverId) {
		new Thread(){
            public void run() {
            	reentrantLock.lock();

				try {
					
					buffer = new StringBuffer();
					buffer.append(Constant.notify_url+"?");
					buffer.append("action=login");

					buffer.append("&user_name="+ URLEncoder.encode(userName,"UTF-8"));
					buffer.append("&user_id="+encode(userId));
					
					buffer.append("&channel_id="+encode(channelId));
					buffer.append("&app_id="+encode(appId));
					buffer.append("&server_id="+encode(serverId));
					
					//获取一些手机信息一并上传
					appendMoreInfo(buffer);

					HttpRequest httpRequest = new HttpRequest();
					
					LogUtils.d("loginUrl: "+buffer.toString());
					httpRequest.sendGet(buffer.toString(), "UTF-8");
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					reentrantLock.unlock();
				}
            }
        }.start();
	}

	@Override
	public void onUserRegister(final String userName, final String userId, final String channelId,
			final String appId, final String serverId) {
		
		new Thread(){
            public void run() {
            	reentrantLock.lock();

				try {
					
					buffer = new StringBuffer();
					buffer.append(Constant.notify_url+"?");
					buffer.append("action=register");

					buffer.append("&user_name="+ URLEncoder.encode(userName,"UTF-8"));
					buffer.append("&user_id="+encode(userId));
					
					buffer.append("&channel_id="+encode(channelId));
					buffer.append("&app_id="+encode(appId));
					buffer.append("&server_id="+encode(serverId));
					
					//获取一些手机信息一并上传
					appendMoreInfo(buffer);

					HttpRequest httpRequest = new HttpRequest();
					
					LogUtils.d("registerUrl: "+buffer.toString());
					httpRequest.sendGet(buffer.toString(), "UTF-8");
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					reentrantLock.unlock();
				}
            }
        }.start();
	}

	@Override
	public void onUserLogout(final String userName, final String userId,
			final String channelId, final String appId, final String serverId) {
		new Thread(){
            public void run() {
            	reentrantLock.lock();

				try {
					
					buffer = new StringBuffer();
					buffer.append(Constant.notify_url+"?");
					buffer.append("action=logout");

					buffer.append("&user_name="+ URLEncoder.encode(userName,"UTF-8"));
					buffer.append("&user_id="+encode(userId));
					
					buffer.append("&channel_id="+encode(channelId));
					buffer.append("&app_id="+encode(appId));
					buffer.append("&server_id="+encode(serverId));

					HttpRequest httpRequest = new HttpRequest();
					
					LogUtils.d("logoutUrl: "+buffer.toString());
					httpRequest.sendGet(buffer.toString(), "UTF-8");
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					reentrantLock.unlock();
				}
            }
        }.start();
	}

	@Override
	public void onUserPayment(final String userName, final String userId,
			final String channelId, final String appId, final String serverId, final int fee,final String type) {
		
		new Thread(){
            public void run() {
            	reentrantLock.lock();
            	
				try {
					
					buffer = new StringBuffer();
					buffer.append(Constant.notify_url+"?");
					buffer.append("action=payment");

					buffer.append("&user_name="+ URLEncoder.encode(userName,"UTF-8"));
					buffer.append("&user_id="+encode(userId));
					
					buffer.append("&channel_id="+encode(channelId));
					buffer.append("&app_id="+encode(appId));
					buffer.append("&server_id="+encode(serverId));
					
					buffer.append("&fee="+fee);
					buffer.append("&type="+encode(type));
					
					//获取一些手机信息一并上传
					appendMoreInfo(buffer);

					HttpRequest httpRequest = new HttpRequest();
					
					LogUtils.d("paymentUrl: "+buffer.toString());
					httpRequest.sendGet(buffer.toString(), "UTF-8");
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					reentrantLock.unlock();
				}
            }
        }.start();
	}

	
	private void appendMoreInfo(StringBuffer buffer){
		
		DeviceInfo deviceInfo = new DeviceInfo(mContext);
		JSONObject obj = deviceInfo.getDeviceInfo();
		
		for( Iterator<String> keys = obj.keys(); keys.hasNext();){

			String key = keys.next();
			
			try {
				
				buffer.append("&"+key+"="+encode(obj.get(key)));
				
			} catch (JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	// 参数值按UTF-8编码后再拼到url上，null仍按"null"发送
	private static String encode(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
