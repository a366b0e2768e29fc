/*
 * Carries one alarm's ids, state code, disabled flag and display names as a Parcelable.
 * writeToParcel writes four ints and then six strings, and readFromParcel reads them back in
 * exactly that order. The Parcel constructor delegates to readFromParcel.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data container for a single monitoring alarm.
 */
public class MonitoringAlarm implements Parcelable {
    public int alarmId;
    public int alarmStateCode;
    public int checkId;
    /**
     * Stored as an int, not a boolean, and parcelled with writeInt.
     */
    public int disabled;
    public String alarmRsId;
    public String checkRsId;
    public String entityRsId;
    public String alarmName;
    public String entityName;
    public String checkName;


    /**
     * MonitoringCheck also uses this creator to rebuild its alarm list through
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<MonitoringAlarm> CREATOR = new Parcelable.Creator<MonitoringAlarm>() {
        public MonitoringAlarm createFromParcel(Parcel in) {
            return new MonitoringAlarm(in);
        }

        public MonitoringAlarm[] newArray(int size) {
            return new MonitoringAlarm[size];
        }
    };

    /**
     * With a null Parcel the object keeps its defaults: ints are 0 and strings are null.
     */
    public MonitoringAlarm(Parcel in) {
        if (in != null)
            readFromParcel(in);
    }

    /**
     * Populate object with alarm data.
     */
    public void readFromParcel(Parcel in) {
        // The order must mirror writeToParcel, with the ints first and then the strings.
        // Reordering one side without the other misassigns every later field.
        if (in != null) {
            alarmId = in.readInt();
            alarmStateCode = in.readInt();
            checkId = in.readInt();
            disabled = in.readInt();
            alarmRsId = in.readString();
            checkRsId = in.readString();
            entityRsId = in.readString();
            alarmName = in.readString();
            entityName = in.readString();
            checkName = in.readString();
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmId);
        dest.writeInt(alarmStateCode);
        dest.writeInt(checkId);
        dest.writeInt(disabled);
        dest.writeString(alarmRsId);
        dest.writeString(checkRsId);
        dest.writeString(entityRsId);
        dest.writeString(alarmName);
        dest.writeString(entityName);
        dest.writeString(checkName);
    }
}
