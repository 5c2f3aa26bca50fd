// Stand-in for the update SDK's UpdateResponse: the new version and its log.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
