package com.ralvatec.platformanalytic.utils;

public class DeviceDefine {
	public	static final String BRAND="brand";
	public	static final String MODEL="model";
	public	static final String DISPLAY="Display";
	public	static final String RELEASE="release";
	public	static final String IMEI ="imei";
	public	static final String SDK="sdk";
	public	static final String PHONETYPE="PhoneType";
	public	static final String SOFTWAREVERSION="SoftwareVersion";	// 获得手机的软件版本号
	public	static final String LINE1NUMBER="Line1Number";			// 获得手机号码，如果SIM卡没有打印在卡上，该方法可能返回null
	public	static final String NETWORKCOUNTRYISO="NetworkCountryIso";// 获得网络注册国家的ISO国家代码
	public	static final String NETWORKTYPE="NetworkType";// 获得数据网络类型
	public	static final String NETWORKOPERATOR="NetworkOperator";// 获得注册网络运营商代码
	public	static final String NETWORKOPERATORNAME="NetworkOperatorName";// 获得注册的网络运营商名字
	public	static final String SIMCOUNTRYISO="SimCountryIso";// 获得SIM卡所在国家的ISO国家代码
	public	static final String SIMOPERATOR="SimOperator"; // 返回当前SIM卡中提供者的MNC and MCC Code
	public	static final String SIMOPERATORNAME="SimOperatorName";// 返回当前SIM卡中服务提供商的名称[CMCC(中国移动), CU（中国联通）
	public	static final String SIMSERIALNUMBER="SimSerialNumber";// SIM卡的序列号
	public	static final String SIMSTATE="SimState"; // SIM卡的状态
	public	static final String IMSI="imsi";
	public	static final String PROVIDERSNAME="ProvidersName";// 移动/联通/电信
	public	static final String VOICEMAILNUMBER="VoiceMailNumber";// 获得语音信箱号码，如果在SIM上没有存储，该方法可能返回null
}
