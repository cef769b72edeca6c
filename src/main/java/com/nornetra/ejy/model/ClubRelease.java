/*
 * Carries one release of a series, with its dates, state, prices, password, leader and group ids,
 * between Android components as a Parcelable. All sixteen fields are strings. writeToParcel writes
 * them one by one and the Parcel constructor reads them back.
 */
package com.nornetra.ejy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubRelease implements Parcelable{
	
	/*开始时间*/ 
	public String startDate;
	
	/*发布状态:01报名中，02满员截止，03过期*/
	public String releaseState;
	
	/*密码*/
	public String passwd;
	
	/*儿童价格*/
	public String childPrice;
	
	/*发布系列主键ID*/
	public String releaseId;
	
	/*巡游系列ID*/
	public String formatId;
	
	/*领队电话*/
	public String leaderPhone;
	
	/*成人价格*/
	public String adultPrice;
	
	/*结束时间*/
	public String endDate;
	
	/*领队ID*/
	public String leaderId;
	
	/*领队姓名*/
	public String leaderName;
	
	/*报名人数*/
	public String userCount;
	
	/*领队标识1领队,2副班长,3普通*/
	public String userFlag;
	
	/*车队id*/
	public String rl_id;
	
	/*当前车队组id*/
	public String charGroupId;
	
	/*截止日期*/
	public String deadline;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
	 * names, so adding or reordering a field means changing both methods in step, or every later
	 * field shifts into the wrong slot.
	 */
	public ClubRelease(Parcel in) {
        startDate = in.readString();
        releaseState = in.readString();
        passwd = in.readString();
        childPrice = in.readString();
        releaseId = in.readString();
        formatId = in.readString();
        leaderPhone = in.readString();
        adultPrice = in.readString();
        endDate = in.readString();
        leaderId = in.readString();
        leaderName = in.readString();
        userCount = in.readString();
        userFlag = in.readString();
        rl_id = in.readString();
        charGroupId = in.readString();
        deadline = in.readString();
    }
	
	@Override
	public int describeContents() {
		
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(startDate);
		dest.writeString(releaseState);
		dest.writeString(passwd);
		dest.writeString(childPrice);
		dest.writeString(releaseId);
		dest.writeString(formatId);
		dest.writeString(leaderPhone);
		dest.writeString(adultPrice);
		dest.writeString(endDate);
		dest.writeString(leaderId);
		dest.writeString(leaderName);
		dest.writeString(userCount);
		dest.writeString(userFlag);
		dest.writeString(rl_id);
		dest.writeString(charGroupId);
		dest.writeString(deadline);
	}
	
	/**
	 * CREATOR is the static field Android looks up to rebuild instances; newArray only allocates
	 * an empty typed array.
	 */
	public static final Creator<ClubRelease> CREATOR = new Creator<ClubRelease>() {
        public ClubRelease createFromParcel(Parcel source) {
            return new ClubRelease(source);
        }
        public ClubRelease[] newArray(int size) {
            return new ClubRelease[size];
        }
    };
}
