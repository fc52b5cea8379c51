package com.ralvatec.platformanalytic;

public class Constant {
	public static final String notify_url = "http://analysis.stats-host.example/log/index";
}
