/*
 * Traceroute result made of hops, each with a number, an IP and round-trip times. It is Parcelable
 * so it can travel in a Bundle or Intent. getTotal adds up the slowest time of each hop and gives
 * -1 as soon as any hop has no reply.
 */
package com.dalvilio.cloudmobile.servers.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TracerouteResponseJSON implements Parcelable {
  public static class TracerouteResultJSON implements Parcelable {
    public static final Parcelable.Creator<TracerouteResultJSON> CREATOR = new Parcelable.Creator<TracerouteResultJSON>() {
      @Override
      public TracerouteResultJSON createFromParcel(Parcel parcel) {
        return new TracerouteResultJSON(parcel);
      }

      @Override
      public TracerouteResultJSON[] newArray(int size) {
        return new TracerouteResultJSON[size];
      }
    };

    public String number;
    public String ip;
    public double[] rtts;
    
    public TracerouteResultJSON() {
    }

    /**
     * Returns the largest rtt, rounded, starting from 0, so {12.4, 30.6, 18.0} gives 31 and an
     * empty array gives 0; rtts must not be null.
     */
    public int getMaxRtts() {
      double val = 0;
      for (double rtt : rtts) {
        if (rtt > val) {
          val = rtt;
        }
      }
      return (int)Math.round(val);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them: number, ip, then the rtts array;
     * changing one order without the other corrupts the data.
     */
    public void readFromParcel(Parcel parcel) {
      number = parcel.readString();
      ip = parcel.readString();
      rtts = parcel.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(number);
      parcel.writeString(ip);
      parcel.writeDoubleArray(rtts);
    }

    public TracerouteResultJSON(Parcel parcel) {
      readFromParcel(parcel);
    }
  }
  
  public static final Parcelable.Creator<TracerouteResponseJSON> CREATOR = new Parcelable.Creator<TracerouteResponseJSON>() {
    @Override
    public TracerouteResponseJSON createFromParcel(Parcel parcel) {
      return new TracerouteResponseJSON(parcel);
    }

    @Override
    public TracerouteResponseJSON[] newArray(int size) {
      return new TracerouteResponseJSON[size];
    }
  };
  
  public TracerouteResultJSON[] result;

  public TracerouteResponseJSON() {
  }

  public int getTotal() {
    int rtt = 0;
    // Adds each hop's slowest time, so hops of 10 and 31 give 41. A hop whose ip is null or "*"
    // makes the whole total -1, even after earlier hops were added. result must not be null.
    for (TracerouteResultJSON res : result) {
      if (res.ip == null || res.ip.equals("*")) {
        rtt = -1;
        break;
      }
      rtt += res.getMaxRtts();
    }
    return rtt;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void readFromParcel(Parcel parcel) {
    // The typed array is rebuilt with TracerouteResultJSON.CREATOR, matching writeTypedArray in
    // writeToParcel.
    result = parcel.createTypedArray(TracerouteResultJSON.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeTypedArray(result, flags);
  }

  public TracerouteResponseJSON(Parcel parcel) {
    readFromParcel(parcel);
  }
}
