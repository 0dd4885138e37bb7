// Stand-in for the Baidu Location SDK (no registry serves it): a location fix. Parcelable only (not
// Serializable), so Intent.putExtra(String, BDLocation) is not ambiguous. A failed fix has an error
// type, no city and the SDK's "no value" coordinates.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int mLocType = TypeNone;
	private double mLatitude = Double.MIN_VALUE;
	private double mLongitude = Double.MIN_VALUE;
	private String mCity = null;

	public BDLocation() {
	}

	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int locType) {
		mLocType = locType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** The city name as the SDK gives it, e.g. "北京市"; null without an address. */
	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mLocType);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeString(mCity);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			BDLocation location = new BDLocation();
			location.mLocType = in.readInt();
			location.mLatitude = in.readDouble();
			location.mLongitude = in.readDouble();
			location.mCity = in.readString();
			return location;
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
