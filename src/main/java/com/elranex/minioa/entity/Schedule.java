/*
 * Schedule entry that is built from a JSON object or from a Parcel and is written back to a
 * Parcel. The start date sdate is parsed and formatted with a per-instance yyyy-MM-dd formatter,
 * so any time of day is dropped when the entry crosses a Parcel.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.ListUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Schedule implements Parcelable, Serializable {

	public int id;
	public int userid;
	public Date sdate;
	public String content;
	public int duration;
	public int isprivate;
	public int type;
	public String addDate;
	public int orgid;
	public int orguid;
	public String orgtruename;
	public String orgava;
	public List<User> shareUsers;

	public Schedule() {

	}

	/**
	 * Field initializers run before any constructor body, so sdf is ready although it is declared
	 * after the no-argument constructor.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	public Schedule(JSON json) {
		this.id = json.getInt("_id");
		this.userid = json.getInt("userid");
		String sdateStr = json.getString("sdate");
		// A missing or unparseable sdate leaves the field null rather than failing the whole
		// entry.
		if (sdateStr == null) {
			this.sdate = null;
		} else {
			try {
				this.sdate = sdf.parse(sdateStr);
			} catch (ParseException e) {
				this.sdate = null;
			}
		}
		this.addDate = json.getString("adddate");
		this.content = json.getString("content");
		this.duration = json.getInt("duration");
		this.isprivate = json.getInt("isprivate");
		this.type = json.getInt("type");
		this.orgid = json.getInt("orgid", 0);
		this.orguid = json.getInt("orguid", 0);
		this.orgtruename = json.getString("orgtruename", "");
		this.orgava = json.getString("orgava", "");
		List<JSON> shares = json.getList("share");
		// shareUsers is created only when at least one share is present, so it stays null
		// otherwise.
		if (ListUtils.getSize(shares) > 0) {
			shareUsers = new ArrayList<User>();
			for (JSON share : shares) {
				shareUsers.add(new User(share));
			}
		}
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; changing either order alone
	 * misaligns every later field.
	 */
	public Schedule(Parcel in) {

		id = in.readInt();
		userid = in.readInt();
		String sdateStr = in.readString();
		try {
			// A null string marks an absent date, matching the null that writeToParcel writes for
			// it.
			sdate = sdateStr == null ? null : sdf.parse(sdateStr);
		} catch (ParseException e) {
			sdate = null;
		}

		content = in.readString();
		duration = in.readInt();
		isprivate = in.readInt();
		type = in.readInt();
		addDate = in.readString();
		orgid = in.readInt();
		orguid = in.readInt();
		orgtruename = in.readString();
		orgava = in.readString();

	}

	public static final Parcelable.Creator<Schedule> CREATOR = new Creator<Schedule>() {

		@Override
		public Schedule[] newArray(int size) {
			return new Schedule[size];
		}

		@Override
		public Schedule createFromParcel(Parcel source) {
			return new Schedule(source);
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
		dest.writeString(sdate == null ? null : sdf.format(sdate));
		dest.writeString(content);
		dest.writeInt(duration);
		dest.writeInt(isprivate);
		dest.writeInt(type);
		dest.writeString(addDate);
		dest.writeInt(orgid);
		dest.writeInt(orguid);
		dest.writeString(orgtruename);
		dest.writeString(orgava);
	}
}
