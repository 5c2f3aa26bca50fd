package com.umeng.update;

// Stand-in for the update SDK's UpdateResponse: the new version and its log.
public class UpdateResponse {
	public String version;
	public String updateLog;
}
