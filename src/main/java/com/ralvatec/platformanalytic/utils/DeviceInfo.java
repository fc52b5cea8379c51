package com.ralvatec.platformanalytic.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class DeviceInfo {
	private Context mContext;

	public DeviceInfo(Context context) {
		mContext = context;
	}

	public String getVal(String type) {
		String ret = "";

		try {
			JSONObject deviceInfo = getDeviceInfo();
			ret = deviceInfo.getString(type);
		} catch (Exception e) {
		}
		return ret;
	}

	public JSONObject getDeviceInfo() {
		
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		JSONObject obj = new JSONObject();
		
		try {

			obj.put(DeviceDefine.BRAND, Build.BRAND);
			obj.put(DeviceDefine.MODEL, Build.MODEL);
			obj.put(DeviceDefine.SDK, Build.VERSION.SDK_INT);
			obj.put(DeviceDefine.RELEASE,Build.VERSION.RELEASE);
			
			obj.put(DeviceDefine.SOFTWAREVERSION, readPhoneState(tm::getDeviceSoftwareVersion));
			
			obj.put(DeviceDefine.LINE1NUMBER, readPhoneState(tm::getLine1Number));
			
			obj.put(DeviceDefine.NETWORKCOUNTRYISO, tm.getNetworkCountryIso());
			
			obj.put(DeviceDefine.NETWORKOPERATOR, tm.getNetworkOperator());
			
			obj.put(DeviceDefine.NETWORKOPERATORNAME, tm.getNetworkOperatorName());
			
			obj.put(DeviceDefine.NETWORKTYPE, readPhoneState(() -> String.valueOf(tm.getNetworkType())));
			
			obj.put(DeviceDefine.PHONETYPE, String.valueOf(tm.getPhoneType()));
			
			obj.put(DeviceDefine.SIMCOUNTRYISO, tm.getSimCountryIso());
			obj.put(DeviceDefine.SIMOPERATOR, tm.getSimOperator());
			obj.put(DeviceDefine.SIMOPERATORNAME, tm.getSimOperatorName());
			obj.put(DeviceDefine.SIMSERIALNUMBER, readPhoneState(tm::getSimSerialNumber));
			obj.put(DeviceDefine.SIMSTATE, ""+tm.getSimState());
			obj.put(DeviceDefine.IMSI,readPhoneState(tm::getSubscriberId));
			obj.put(DeviceDefine.IMEI,readPhoneState(tm::getDeviceId));
			
			String providersName = null;
			try{
			if (tm.getSubscriberId().startsWith("46000")
						|| tm.getSubscriberId().startsWith("46002")) {
					providersName = "CHINA_MOBILE";
			} else if (tm.getSubscriberId().startsWith("46001")) {
					providersName = "CHINA_UNICOM";
			} else if (tm.getSubscriberId().startsWith("46003")) {
					providersName = "CHINA_TELCOM";
			}
			}catch(Exception e){
				providersName = "UNKNOW";
			}
			
			obj.put(DeviceDefine.PROVIDERSNAME, providersName);

			obj.put(DeviceDefine.VOICEMAILNUMBER, readPhoneState(tm::getVoiceMailNumber));
		
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			
			if (displayMetrics != null) {
				int width = displayMetrics.widthPixels;
				int height = displayMetrics.heightPixels;
				
				obj.put(DeviceDefine.DISPLAY,
						Math.min(width, height) + "*" + Math.max(width, height) + "*" + displayMetrics.densityDpi);
			}
 
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		
		return obj;
	}

	// 转换空值---当返回的数据为空时，用""代替
	private String translateNullValue(String value) {
		return value == null ? "" : value;
	}

	// 读取需要READ_PHONE_STATE权限的值---没有权限或出错时用""代替，其余字段照常读取
	private String readPhoneState(Callable<String> getter) {
		try {
			return translateNullValue(getter.call());
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			return "";
		}
	}
}
