/*
 * Holds one page of changelog entries and its paging metadata as plain public fields. Each entry
 * can travel in a Parcel: writeToParcel writes six strings and then a long, and the Parcel
 * constructor reads them back through readFromParcel in that same order.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChangelogsResponseJSON {

    public ArrayList<ChangelogValueJSON> values;
    public ChangelogsMetaDataJSON metadata;

    public static class ChangelogsMetaDataJSON {
        public int count;
        public int limit;
        public String marker;
        public String next_href;
        public String next_marker;
    }

    public static class ChangelogValueJSON implements Parcelable {

        public String id;
        public String alarm_id;
        public String entity_id;
        public String check_id;
        public String state;
        public String analyzed_by_monitoring_zone_id;
        public long timestamp;


        /**
         * Android rebuilds entries through this creator, which calls the Parcel constructor.
         * newArray only allocates an array of nulls.
         */
        public static Parcelable.Creator<ChangelogValueJSON> CREATOR = new Parcelable.Creator<ChangelogValueJSON>() {
            @Override
            public ChangelogValueJSON createFromParcel(Parcel source) {
                return new ChangelogValueJSON(source);
            }

            @Override
            public ChangelogValueJSON[] newArray(int size) {
                return new ChangelogValueJSON[size];
            }
        };

        /**
         * Leaves every string null and timestamp at 0.
         */
        public ChangelogValueJSON() {

        }


        /**
         * Reads must match writeToParcel in order and type. A field added to only one side, or at
         * a different position, shifts every later read and corrupts the values.
         */
        public void readFromParcel(Parcel source) {
            id = source.readString();
            alarm_id = source.readString();
            entity_id = source.readString();
            check_id = source.readString();
            state = source.readString();
            analyzed_by_monitoring_zone_id = source.readString();
            timestamp = source.readLong();
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor, so no special contents flag is
            // needed.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(alarm_id);
            dest.writeString(entity_id);
            dest.writeString(check_id);
            dest.writeString(state);
            dest.writeString(analyzed_by_monitoring_zone_id);
            dest.writeLong(timestamp);
        }

        /**
         * Fills the new object straight from the Parcel. It relies on the Parcel being positioned
         * at data that writeToParcel produced.
         */
        public ChangelogValueJSON(Parcel source) {
            readFromParcel(source);
        }
    }
}
