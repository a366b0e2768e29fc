/*
 * Shared monitoring constants: durations in milliseconds, Bundle keys, alarm states with their
 * display resources, entity kinds and a cyclic graph palette. AlarmState builds two lookup tables
 * once at class load, one keyed by its numeric code and one by its upper-case name. getByCode and
 * getByName read these tables.
 */
package com.dalvilio.cloudmobile.monitoring;

import android.graphics.Color;
import android.util.SparseArray;

import com.dalvilio.cloudmobile.R;

import java.util.EnumSet;
import java.util.HashMap;

public class MonitoringConstants {
    /**
     * Durations are in milliseconds: an hour is 3,600,000 and a day is 86,400,000.
     */
    public static final long DURATION_HOUR = 60 * 60 * 1000;
    public static final long DURATION_DAY = 24 * DURATION_HOUR;
    public static final long DURATION_EIGHT_HOUR = DURATION_DAY / 3;
    /**
     * Multiplying before dividing keeps the value exact: 3 × 28,800,000 / 4 = 21,600,000, which is
     * six hours.
     */
    public static final long DURATION_SIX_HOUR = 3 * DURATION_EIGHT_HOUR / 4;
    public static final long DURATION_WEEK = 7 * DURATION_DAY;

    public static final String CHECK_METRICS_TABLE = "check_metrics";
    public static final String CHECK_METRICS_CHECK_ID = "check_metrics_check_id";

    public enum AlarmState {
        /**
         * The codes are not in declaration order. UNKNOWN is declared last with code 3 and the
         * name "ERROR".
         */
        NA(0, "NOT AVAILABLE", "Not Available", R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018, R.drawable.grey_state_round_corner, R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018),
        OTHERS(1, "OTHERS", "Others", R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018, R.drawable.grey_state_round_corner, R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018),
        OK(2, "OK", "OK", R.color.global_ok_green_2018, R.color.global_ok_green_2018, R.drawable.green_state_round_corner, R.color.global_ok_green_2018, R.color.global_ok_green_2018),
        WARNING(4, "WARNING", "Warning", R.color.global_warning_yellow_2018, R.color.global_warning_yellow_2018, R.drawable.yellow_state_round_corner, R.color.global_warning_yellow_2018, R.color.global_warning_yellow_2018),
        CRITICAL(5, "CRITICAL", "Critical", R.color.global_critical_red_2018, R.color.global_critical_red_2018, R.drawable.red_state_round_corner, R.color.global_critical_red_2018, R.color.global_critical_red_2018),
        UNKNOWN(3, "ERROR", "Error", R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018, R.drawable.grey_state_round_corner, R.color.global_text_secondary_grey_color_2018, R.color.global_text_secondary_grey_color_2018);

        /**
         * This field is the server-facing label and differs from the constant's own name(). For
         * UNKNOWN, getName() returns "ERROR".
         */
        public String name;
        public String titleName;
        public int code;
        public int indicator;
        public int indicatorFaded;
        public int indicatorWithCorner;
        public int listItemColor;
        public int listItemColorFaded;
        public static SparseArray<AlarmState> codeMap;
        public static HashMap<String, AlarmState> nameMap;

        static {
            // This block runs after every constant is constructed, so each one is already present
            // to be registered by its code and name.
            codeMap = new SparseArray<AlarmState>();
            nameMap = new HashMap<String, AlarmState>();
            for(AlarmState s : EnumSet.allOf(AlarmState.class)) {
                codeMap.put(s.code, s);
                nameMap.put(s.name, s);
            }
        }

        AlarmState(int code, String name, String titleName, int indicator, int indicatorFaded,
                   int indicatorWithCorner, int listItemColor, int listItemColorFaded) {
            this.code = code;
            this.name = name;
            this.titleName = titleName;
            this.indicator = indicator;
            this.indicatorFaded = indicatorFaded;
            this.indicatorWithCorner = indicatorWithCorner;
            this.listItemColor = listItemColor;
            this.listItemColorFaded = listItemColorFaded;
        }

        public static AlarmState getByCode(int code) {
            // Codes missing from the map, such as 6, return null here, unlike getByName.
            return codeMap.get(code);
        }

        public static AlarmState getByName(String name) {
            AlarmState state = nameMap.get(name);
            // Names that are unknown or null fall back to OTHERS, so callers always get a state.
            if (state == null) state = AlarmState.OTHERS;
            return state;
        }

        public int getCode() {
            return code;
        }

        public int getIndicator() {
            return indicator;
        }

        public int getListItemColor() {
            return listItemColor;
        }

        public int getListItemColorFaded() {
            return listItemColorFaded;
        }

        public String getName() {
            return name;
        }

        public String getTitleName() {
            return titleName;
        }
    }

    public enum EntityType {
        SERVER,
        DATABASE,
        OTHER
    }

    public static class GraphColor {
        /**
         * The ten entries are filled in the static block, and all of them use alpha 128, so the
         * plotted colours are half-transparent.
         */
        public static int mGraphColor[] = new int[10];

        static {
            mGraphColor[0] = Color.argb(128, 0x9f, 0x3d, 0xa5);
            mGraphColor[1] = Color.argb(128, 0x1b, 0xda, 0x99);
            mGraphColor[2] = Color.argb(128, 0xf7, 0x7d, 0xaa);
            mGraphColor[3] = Color.argb(128, 0x1e, 0x6d, 0xc0);
            mGraphColor[4] = Color.argb(128, 0xbc, 0xd4, 0x19);
            mGraphColor[5] = Color.argb(128, 0xa4, 0x4b, 0x4b);
            mGraphColor[6] = Color.argb(128, 0x66, 0x66, 0x66);
            mGraphColor[7] = Color.argb(128, 0xf8, 0x84, 0x65);
            mGraphColor[8] = Color.argb(128, 0x0e, 0x9a, 0xbd);
            mGraphColor[9] = Color.argb(128, 0xff, 0xd2, 0);
        }

        public static int getGraphColor(int index) {
            // Indexes wrap around the ten-colour palette, so series 12 gets colour 2. The index
            // must be non-negative, because a negative remainder is not a valid array index.
            return mGraphColor[index % mGraphColor.length];
        }
    }
}
