/*
 * Sign-in record with time, date, coordinates and address, built from JSON or a Parcel and written
 * back to a Parcel in the same field order.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elranex.minioa.dao.common.JSON;

/**
 * 签到
 */

public class SignIn implements Parcelable {
	public int id;
	public int userid;
	public String check_time;
	public String check_date;
	public double lat;
	public double lng;
	public String address;

	/**
	 * Reads seven fields by key; check_time and check_date stay raw strings.
	 */
	public SignIn(JSON json) {
		this.id = json.getInt("_id");
		this.userid = json.getInt("userid");
		this.check_time = json.getString("check_time");
		this.check_date = json.getString("check_date");
		this.lat = json.getDouble("lat");
		this.lng = json.getDouble("lng");
		this.address = json.getString("address");
	}

	/**
	 * Must read in the order writeToParcel writes: two ints, two strings, two doubles, then the
	 * address.
	 */
	public SignIn(Parcel in) {
		this.id = in.readInt();
		this.userid = in.readInt();
		this.check_time = in.readString();
		this.check_date = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.address = in.readString();
	}

	/**
	 * Android uses this creator to rebuild SignIn objects from a Parcel and to allocate arrays of
	 * them.
	 */
	public static final Parcelable.Creator<SignIn> CREATOR = new Creator<SignIn>() {

		@Override
		public SignIn[] newArray(int size) {
			return new SignIn[size];
		}

		@Override
		public SignIn createFromParcel(Parcel source) {
			return new SignIn(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(userid);

		dest.writeString(check_time);
		dest.writeString(check_date);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(address);

	}
}
