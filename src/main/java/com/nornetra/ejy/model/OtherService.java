/*
 * Service item that can travel through an Android Parcel: writeToParcel writes seven fields and
 * the Parcel constructor reads them back in the same order.
 */
package com.nornetra.ejy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description 其他服务bean
 */
public class OtherService implements Parcelable {

	public String unit; // 单位
	public String price; // 价格
	public String item_name; // item名称
	public String item_id; // itemID
	public boolean checked = false; // 是否选中
	public int num1; // 第一列：儿童数量
	public int num2; // 第二列：成人数量

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing either order alone
	 * shifts and corrupts every restored value.
	 */
	public OtherService(Parcel in) {
		unit = in.readString();
		price = in.readString();
		item_name = in.readString();
		item_id = in.readString();
		// The boolean travels as a byte, so any nonzero byte restores as true and 0 as false.
		checked = (in.readByte() != 0);
		num1 = in.readInt();
		num2 = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(unit);
		dest.writeString(price);
		dest.writeString(item_name);
		dest.writeString(item_id);
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeInt(num1);
		dest.writeInt(num2);
	}

	public static final Creator<OtherService> CREATOR = new Creator<OtherService>() {
		@Override
		public OtherService createFromParcel(Parcel in) {
			return new OtherService(in);
		}

		@Override
		public OtherService[] newArray(int size) {
			return new OtherService[size];
		}
	};
}
