/*
 * Member summary mapped from JSON by fastjson field names, passed between Android components as a
 * Parcelable and also Serializable. toMember copies it into a Member, renaming email to mail,
 * turning did into a string and passing both date fields through DateUtil.formatUtcDate. The
 * Parcel constructor and writeToParcel must keep the same order over all twenty fields.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.DateUtil;

import java.io.Serializable;

public class SimpleMember implements Parcelable, Serializable {


	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old id unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@JSONField(name = "mid")
	public int mid;
	@JSONField(name = "tid")
	public int tid;
	@JSONField(name = "uid")
	public int uid;
	@JSONField(name = "username")
	public String username;
	@JSONField(name = "truename")
	public String truename;
	@JSONField(name = "avatar")
	public String avatar;
	@JSONField(name = "remark")
	public String remark;
	@JSONField(name = "gjpusertype")
	public int gjpusertype;
	@JSONField(name = "did")
	public int did;
	@JSONField(name = "mobile")
	public String mobile;
	@JSONField(name = "email")
	public String email;
	@JSONField(name = "departmentrole")
	public int departmentrole;
	@JSONField(name = "status")
	public int status;
	@JSONField(name = "idnumber")
	public String idnumber;
	@JSONField(name = "quitdate")
	public String quitdate;
	@JSONField(name = "recruitdate")
	public String recruitdate;
	@JSONField(name = "isdismiss")
	public int isdismiss;
	@JSONField(name = "role")
	public int role;
	@JSONField(name = "vip")
	public int vip;
	@JSONField(name = "departmentlevel")
	public int departmentlevel;

	/**
	 * Plain accessors exist for seven of the fields; the rest are read and written directly.
	 */
	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SimpleMember() {
	}

	/**
	 * 转化为Member类
	 *
	 * @return 转化后的Member类
	 */
	public Member toMember() {

		// Builds a new Member on each call, so later changes to one object's fields do not reach
		// the other.
		Member member = new Member();

		member.mid = this.mid;
		member.tid = this.tid;
		member.uid = this.uid;
		member.username = this.username;
		member.truename = this.truename;
		member.avatar = this.avatar;
		member.remark = this.remark;
		member.gjpusertype = this.gjpusertype;
		// Member stores did as text, so the number is converted, for example 12 becomes "12".
		member.did = String.valueOf(this.did);
		member.mobile = this.mobile;
		member.mail = this.email;
		member.departmentrole = this.departmentrole;
		member.status = this.status;
		member.idnumber = this.idnumber;
		// Both dates go through DateUtil.formatUtcDate rather than being copied, so Member
		// receives that method's output for each raw string.
		member.quitdate = DateUtil.formatUtcDate(this.quitdate);
		member.recruitdate = DateUtil.formatUtcDate(this.recruitdate);
		member.isdismiss = this.isdismiss;
		member.role = this.role;
		member.departmentlevel = this.departmentlevel;
		member.vip = this.vip;

		return member;
	}

	/**
	 * Reads the twenty fields in the same order writeToParcel writes them; a mismatch shifts every
	 * later value.
	 */
	public SimpleMember(Parcel in) {

		mid = in.readInt();
		tid = in.readInt();
		uid = in.readInt();
		username = in.readString();
		truename = in.readString();
		avatar = in.readString();
		remark = in.readString();
		gjpusertype = in.readInt();
		did = in.readInt();
		mobile = in.readString();
		email = in.readString();
		departmentrole = in.readInt();
		status = in.readInt();
		idnumber = in.readString();
		quitdate = in.readString();
		recruitdate = in.readString();
		isdismiss = in.readInt();
		role = in.readInt();
		vip = in.readInt();
		departmentlevel = in.readInt();
	}

	/**
	 * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Creator<SimpleMember> CREATOR = new Creator<SimpleMember>() {

		@Override
		public SimpleMember[] newArray(int size) {

			return new SimpleMember[size];
		}

		@Override
		public SimpleMember createFromParcel(Parcel source) {
			return new SimpleMember(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mid);
		dest.writeInt(tid);
		dest.writeInt(uid);
		dest.writeString(username);
		dest.writeString(truename);
		dest.writeString(avatar);
		dest.writeString(remark);
		dest.writeInt(gjpusertype);
		dest.writeInt(did);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeInt(departmentrole);
		dest.writeInt(status);
		dest.writeString(idnumber);
		dest.writeString(quitdate);
		dest.writeString(recruitdate);
		dest.writeInt(isdismiss);
		dest.writeInt(role);
		dest.writeInt(vip);
		dest.writeInt(departmentlevel);
	}
}
