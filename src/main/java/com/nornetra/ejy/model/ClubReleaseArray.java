/*
 * Wraps a list of ClubRelease so that the whole list can travel as one Parcelable.
 */
package com.nornetra.ejy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClubReleaseArray implements Parcelable{
	
	public List<ClubRelease> reList;
	
	public ClubReleaseArray(List<ClubRelease> reList) {
        this.reList = reList;
    }

    public ClubReleaseArray(Parcel in) {
    	
        // readArrayList rebuilds each element with ClubRelease's class loader to match the
        // writeList call below, and it returns a new ArrayList.
        reList = in.readArrayList(ClubRelease.class.getClassLoader());
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// writeList writes the size and then each element; a null list is written as a marker and
		// read back as null.
		dest.writeList(reList);
	}
	
	public static final Creator<ClubReleaseArray> CREATOR = new Creator<ClubReleaseArray>() {
        public ClubReleaseArray createFromParcel(Parcel source) {
            return new ClubReleaseArray(source);
        }
        public ClubReleaseArray[] newArray(int size) {
            return new ClubReleaseArray[size];
        }
    };

}
