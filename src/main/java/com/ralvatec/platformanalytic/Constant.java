package com.ralvatec.platformanalytic;

public class Constant {
	public static String notify_url = "http://analysis.stats-host.example/log/index";
}
