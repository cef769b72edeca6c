/*
 * Record of one chat group: ids, command, a count, creator, head portrait and creation date
 * strings.
 */
package com.nornetra.ejy.model;

/**
 * 聊天群组
 */
public class MyGroup {
	public String rl_id;
	public String charGroupId;
	public String groupId;
	public String command;
	public String count;
	public String creatorId;
	public String headPortrait;
	public String createDate;

}
