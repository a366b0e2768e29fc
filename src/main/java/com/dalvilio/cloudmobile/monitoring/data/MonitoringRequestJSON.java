/*
 * Holds the request side of a multi-metric plot query: a list of metric descriptors, each naming
 * an entity, a check and a metric, that can be passed between Android components as Parcelables.
 * The outer object writes its list with writeTypedList and rebuilds it with createTypedArrayList
 * using the inner CREATOR. Both sides therefore depend on each element writing and reading its
 * three strings in the same order.
 */
package com.dalvilio.cloudmobile.monitoring.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public interface MonitoringRequestJSON {

	public static class MultiplePlotRequestJSON implements Parcelable {
		public ArrayList<MetricRequestJSON> metrics;

		public MultiplePlotRequestJSON() {

		}

		/**
		 * A null parcel leaves metrics null rather than empty.
		 */
		public MultiplePlotRequestJSON(Parcel in) {
			if (in == null)
				return;
			metrics = in.createTypedArrayList(MetricRequestJSON.CREATOR);
		}

		/**
		 * Deep copy: each element is cloned, so later edits to the copy's entries don't reach the
		 * source. A null source yields an empty list, while a non-null source must have a non-null
		 * metrics list to be iterated.
		 */
		public MultiplePlotRequestJSON(MultiplePlotRequestJSON oldCopy) {
			metrics = new ArrayList<MetricRequestJSON>();
			if (oldCopy != null) {
				for (MetricRequestJSON m : oldCopy.metrics) {
					MetricRequestJSON m1 = new MetricRequestJSON(m);
					metrics.add(m1);
				}
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(metrics);
		}

		public static final Creator<MultiplePlotRequestJSON> CREATOR = new Creator<MultiplePlotRequestJSON>() {

			@Override
			public MultiplePlotRequestJSON createFromParcel(Parcel in) {
				return new MultiplePlotRequestJSON(in);
			}

			@Override
			public MultiplePlotRequestJSON[] newArray(int size) {
				return new MultiplePlotRequestJSON[size];
			}
		};

		public static class MetricRequestJSON implements Parcelable {
			public String entity_id;
			public String check_id;
			public String metric;

			public MetricRequestJSON(String entity_id, String check_id,
					String metric) {
				this.entity_id = entity_id;
				this.check_id = check_id;
				this.metric = metric;
			}

			public MetricRequestJSON(MetricRequestJSON oldCopy) {
				this.entity_id = oldCopy.entity_id;
				this.check_id = oldCopy.check_id;
				this.metric = oldCopy.metric;
			}

			public MetricRequestJSON(Parcel in) {
				if (in == null)
					return;
				entity_id = in.readString();
				check_id = in.readString();
				metric = in.readString();
			}

			@Override
			public int describeContents() {
				return 0;
			}

			/**
			 * Field order here must match the Parcel constructor: entity, check, then metric.
			 */
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.entity_id);
				dest.writeString(this.check_id);
				dest.writeString(this.metric);
			}

			public static final Creator<MetricRequestJSON> CREATOR = new Creator<MetricRequestJSON>() {

				@Override
				public MetricRequestJSON createFromParcel(Parcel in) {
					return new MetricRequestJSON(in);
				}

				@Override
				public MetricRequestJSON[] newArray(int size) {
					return new MetricRequestJSON[size];
				}
			};
		}

	}
}
