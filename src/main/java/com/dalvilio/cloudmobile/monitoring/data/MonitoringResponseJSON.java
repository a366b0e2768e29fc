/*
 * Holds the response of a multi-metric plot query: an array of metrics, each with its identifiers
 * and a series of data points carrying a point count, timestamp and average. Every level is
 * Parcelable and nests the next level's CREATOR, so a whole response can be written and rebuilt in
 * one pass. This works as long as each reader consumes fields in the order its writer produced
 * them. setData is the one place values are changed: for a fixed set of counter metric names it
 * rewrites the series into per-interval rates before storing it.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MonitoringResponseJSON {
	public static class MultiplePlotResponseJSON implements Parcelable {

		public MetricJSON[] metrics;

		public MultiplePlotResponseJSON() {

		}

		public MultiplePlotResponseJSON(Parcel in) {
			readFromParcel(in);
		}

		public void readFromParcel(Parcel in) {

			// Unlike MetricJSON and DataJSON, this level tolerates a null parcel and leaves
			// metrics null.
			if (in == null)
				return;
			metrics = in.createTypedArray(MetricJSON.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedArray(metrics, flags);
		}

		public static final Creator<MultiplePlotResponseJSON> CREATOR = new Creator<MultiplePlotResponseJSON>() {

			@Override
			public MultiplePlotResponseJSON createFromParcel(Parcel in) {
				return new MultiplePlotResponseJSON(in);
			}

			@Override
			public MultiplePlotResponseJSON[] newArray(int size) {
				return new MultiplePlotResponseJSON[size];
			}
		};

		public static class MetricJSON implements Parcelable {
			public String entity_id;
			public String check_id;
			public String metric;
			public DataJSON[] data;

			public MetricJSON() {

			}

			public MetricJSON(Parcel in) {
				readFromParcel(in);
			}

			public void readFromParcel(Parcel in) {
				entity_id = in.readString();
				check_id = in.readString();
				metric = in.readString();
				data = in.createTypedArray(DataJSON.CREATOR);
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(entity_id);
				dest.writeString(check_id);
				dest.writeString(metric);
				dest.writeTypedArray(data, flags);
			}

			public DataJSON[] getData() {
				return data;
			}

			// Turns cumulative counter values into per-second rates
			// (byte counters are also scaled to kilobytes).
			public void setData(DataJSON[] data) {
				// metric must be set before this call; names are matched ignoring case, and any
				// other name stores the series unchanged.
				if (metric.equalsIgnoreCase("read_bytes")
						|| metric.equalsIgnoreCase("write_bytes")
						|| metric.equalsIgnoreCase("rx_bytes")
						|| metric.equalsIgnoreCase("tx_bytes")) {
					// Each pass reads only original entries, because it overwrites index i-1 and
					// never an index it still needs; the last element is left as it was. Example:
					// averages 0 and 10240 at timestamps 0 and 10000 give diff 10 and diffTime 10,
					// so index 0 becomes average 1.0 with timestamp 10000.
					for (int i = 1; i < data.length; i++) {
						int last = i - 1;
						// A zero point count at the earlier sample skips the pair, leaving that
						// entry unconverted.
						if (data[last].numPoints == 0)
							continue;
						DataJSON temp = new DataJSON();
						double diff = (data[i].average - data[last].average) / 1024;
						// The timestamp gap is divided by 1000 in integer arithmetic, so gaps
						// under 1000 give 0 and the double division then yields an infinite or NaN
						// average.
						long diffTime = (data[i].timestamp - data[last].timestamp) / 1000;

						temp.timestamp = data[i].timestamp;
						temp.numPoints = data[i].numPoints;
						temp.average = diff / diffTime;
						data[last] = temp;
					}
				} else if (metric.equalsIgnoreCase("reads")
						|| metric.equalsIgnoreCase("writes")) {
					// Same conversion without the 1024 scaling, so the rate stays in plain counts.
					for (int i = 1; i < data.length; i++) {
						int last = i - 1;
						if (data[last].numPoints == 0)
							continue;
						DataJSON temp = new DataJSON();
						double diff = data[i].average - data[last].average;
						long diffTime = (data[i].timestamp - data[last].timestamp) / 1000;

						temp.timestamp = data[i].timestamp;
						temp.numPoints = data[i].numPoints;
						temp.average = diff / diffTime;
						data[last] = temp;
					}
				}

				this.data = data;
			}

			public static final Creator<MetricJSON> CREATOR = new Creator<MetricJSON>() {

				@Override
				public MetricJSON createFromParcel(Parcel in) {
					return new MetricJSON(in);
				}

				@Override
				public MetricJSON[] newArray(int size) {
					return new MetricJSON[size];
				}
			};

			@Override
			public String toString() {

				return entity_id + ", " + check_id + ", " + metric + ", "
						+ Arrays.toString(data);
			}

			public static class DataJSON implements Parcelable {
				public int numPoints;
				public long timestamp;
				public double average;

				public DataJSON() {

				}

				public DataJSON(Parcel in) {
					readFromParcel(in);
				}

				public void readFromParcel(Parcel in) {

					numPoints = in.readInt();
					timestamp = in.readLong();
					average = in.readDouble();
				}

				@Override
				public String toString() {
					return String.valueOf(average);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeInt(numPoints);
					dest.writeLong(timestamp);
					dest.writeDouble(average);
				}

				public static final Creator<DataJSON> CREATOR = new Creator<DataJSON>() {

					@Override
					public DataJSON createFromParcel(Parcel in) {
						return new DataJSON(in);
					}

					@Override
					public DataJSON[] newArray(int size) {
						return new DataJSON[size];
					}
				};
			}
		}
	}
}
