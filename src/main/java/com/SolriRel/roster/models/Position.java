/*
 * writeToParcel writes page, group and item numbers as three ints, and CREATOR reads them back
 * into a fresh instance.
 */
package com.SolriRel.roster.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable position of an item, given by its page, group and item number.
 */
public class Position implements Parcelable {
	private int mPageNo;
	private int mGroupNo;
	private int mItemNo;
	
	public Position() {
		
	}

	public static final Creator<Position> CREATOR = new Creator<Position>() {

		@Override
		public Position createFromParcel(Parcel in) {
			Position p = new Position();
			p.mPageNo = in.readInt();
			p.mGroupNo = in.readInt();
			p.mItemNo = in.readInt();
			return p;
		}

		@Override
		public Position[] newArray(int size) {
			return new Position[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel; changing either one alone
		// would swap page, group and item numbers after a round trip.
		dest.writeInt(mPageNo);
		dest.writeInt(mGroupNo);
		dest.writeInt(mItemNo);
	}
	
	public int getPageNo() {
		return mPageNo;
	}

	public void setPageNo(int pageNo) {
		this.mPageNo = pageNo;
	}

	public int getGroupNo() {
		return mGroupNo;
	}

	public void setGroupNo(int groupNo) {
		this.mGroupNo = groupNo;
	}

	public int getItemNo() {
		return mItemNo;
	}

	public void setItemNo(int itemNo) {
		this.mItemNo = itemNo;
	}
}
