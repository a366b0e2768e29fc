/*
 * Carries one check, its alarm list and an optional plot request as a Parcelable. writeToParcel
 * writes two ints, three strings, the typed alarm list, the nested request and two more ints.
 * readFromParcel reads them back in that same sequence. Because requested and disabled sit at the
 * end, after the variable-length list and the nested parcelable, both sides must keep them there.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Data container for a single monitoring check and its alarms.
 */
public class MonitoringCheck implements Parcelable {
    public int checkId;
    public int checkStateCode;
    public int requested;
    public int disabled;
    public String checkRsId;
    public String checkName;
    public String checkType;
    /**
     * May be null after unparcelling if a null list was written, because createTypedArrayList
     * returns null for a list written as null.
     */
    public ArrayList<MonitoringAlarm> mAlarmsList;
    public MonitoringRequestJSON.MultiplePlotRequestJSON requestJson;

    public static final Parcelable.Creator<MonitoringCheck> CREATOR = new Parcelable.Creator<MonitoringCheck>() {
        public MonitoringCheck createFromParcel(Parcel in) {
            return new MonitoringCheck(in);
        }

        public MonitoringCheck[] newArray(int size) {
            return new MonitoringCheck[size];
        }
    };

    /**
     * With a null Parcel the object keeps its defaults: ints are 0 and references are null.
     */
    public MonitoringCheck(Parcel in) {
        if (in != null)
            readFromParcel(in);
    }

    /**
     * Populate object with check data.
     */
    public void readFromParcel(Parcel in) {
        if (in != null) {
            checkId = in.readInt();
            checkStateCode = in.readInt();
            checkRsId = in.readString();
            checkName = in.readString();
            checkType = in.readString();
            // Rebuilds each alarm with MonitoringAlarm.CREATOR. This must pair with writeTypedList
            // on the writing side.
            mAlarmsList = in.createTypedArrayList(MonitoringAlarm.CREATOR);
            // The class loader lets the Parcel find MultiplePlotRequestJSON's creator. A null
            // request that was written back is read back as null.
            requestJson = in.readParcelable(MonitoringRequestJSON.MultiplePlotRequestJSON.class.getClassLoader());
            requested = in.readInt();
            disabled = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkId);
        dest.writeInt(checkStateCode);
        dest.writeString(checkRsId);
        dest.writeString(checkName);
        dest.writeString(checkType);
        dest.writeTypedList(mAlarmsList);
        // The nested request is written with the same flags, so it follows the same write rules as
        // this object.
        dest.writeParcelable(requestJson, flags);
        dest.writeInt(requested);
        dest.writeInt(disabled);
    }
}
