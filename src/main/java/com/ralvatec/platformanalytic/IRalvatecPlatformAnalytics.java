package com.ralvatec.platformanalytic;

public interface IRalvatecPlatformAnalytics {
	
	//注册
	public void onUserRegister(String userName ,String userId,String channelId,String appId,String serverId);
	
	//登陆
	public void onUserLogin(String userName ,String userId,String channelId,String appId,String serverId);
	
	//登出
	public void onUserLogout(String userName ,String userId,String channelId,String appId,String serverId);

	public void onUserPayment(String userName ,String userId,String channelId,String appId,String serverId,int fee,String type);
}
