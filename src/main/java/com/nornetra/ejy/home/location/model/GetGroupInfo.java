/*
 * Holds result, error and service codes plus one ResData payload that bundles group members, the
 * group's command and name, and a GroupPlan list. resData has no initializer, so it stays null
 * until assigned, while the payload's two lists start empty.
 */
package com.nornetra.ejy.home.location.model;

import java.util.ArrayList;

public class GetGroupInfo {
	
	public String resCode;	
	public String errCode;
	public String serviceCode;
	public ResData resData;
	
 
	public class ResData{
		public ArrayList<GroupMember> list = new ArrayList<GroupMember>();
		public GroupInfo groupInfo;
		public ArrayList<GroupPlan> planList = new ArrayList<GroupPlan>();
	}


	public class GroupMember{
		public String id;
		public String groupId;
		public String userId;
		public String state;
		public String flag;
		public String nickname;
		public String joinDate;
		public String outDate;
		public String sequenceId;
		public String headPortrait;

	}
	public class GroupInfo{
		public String command;
		public String groupName;
	}
}
