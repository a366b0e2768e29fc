/*
 * Keeps three parallel string lists of ids, labels and averages, meant to be filled and cleared
 * together so that index i of each describes one zone; getSize counts only ids. The lists are
 * parcelled in a fixed order. The Parcel constructor takes them from the parcel instead of
 * allocating empty ones.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MonitoringZones implements Parcelable {
	public ArrayList<String> ids;
	public ArrayList<String> labels;
	public ArrayList<String> averages;

	public MonitoringZones() {
		ids = new ArrayList<String>();
		labels = new ArrayList<String>();
		averages = new ArrayList<String>();
	}

	public void clear() {
		ids.clear();
		labels.clear();
		averages.clear();
	}

	public int getSize() {
		return ids.size();
	}

	public MonitoringZones(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Order must match writeToParcel: ids, labels, averages.
	 */
	public void readFromParcel(Parcel in) {
		ids = in.createStringArrayList();
		labels = in.createStringArrayList();
		averages = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(ids);
		dest.writeStringList(labels);
		dest.writeStringList(averages);
	}

	public static final Creator<MonitoringZones> CREATOR = new Creator<MonitoringZones>() {

		@Override
		public MonitoringZones createFromParcel(Parcel in) {
			return new MonitoringZones(in);
		}

		@Override
		public MonitoringZones[] newArray(int size) {
			return new MonitoringZones[size];
		}
	};
}
