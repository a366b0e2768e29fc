/*
 * Holds one support phone entry and the comparators that order a list of them. complicatedSort
 * applies four stable sorts in turn, so the last sort decides the main order and each earlier one
 * only breaks ties left by the later ones. The display helpers build a title and country initials
 * from the first two characters of mFlag, and a dialable string from the country code and number.
 */
package com.dalvilio.cloudmobile.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SupportNumber {
    public String mFlag;
    public String mCountryCode;
    public String mPhoneNumber;
    public boolean mIsPrimary;

    public SupportNumber(String flag, String countryCode, String phoneNumber, boolean isPrimary) {
        mFlag = flag;
        mCountryCode = countryCode;
        mPhoneNumber = phoneNumber;
        mIsPrimary = isPrimary;
    }

    /**
     * Only the first two characters of mFlag are compared, lowercased, against targetCode, which
     * must already be lowercase. Matching entries sort before non-matching ones, and entries with
     * the same result tie at 0.
     */
    public static Comparator<SupportNumber> countryComparator(final String targetCode) {
    	return new Comparator<SupportNumber>() {
			@Override
			public int compare(SupportNumber lhs, SupportNumber rhs) {
                boolean lhsMatches = lhs.mFlag.length() >= 2 && lhs.mFlag.substring(0, 2).toLowerCase().equals(targetCode);
                boolean rhsMatches = rhs.mFlag.length() >= 2 && rhs.mFlag.substring(0, 2).toLowerCase().equals(targetCode);
                if (lhsMatches && rhsMatches)
                    return 0;
                if (lhsMatches)
                    return -1;
                else if (rhsMatches)
                    return 1;
                return 0;
            }
		};
    }

    /**
     * Collections.sort is stable, so each pass keeps the order of equal elements from the pass
     * before. For flags "ukA" (primary), "usB", "deC" and "ukD", the result is ukA, usB, ukD, deC:
     * primary first, then us, then uk, then by flag. The list passed in is sorted in place and
     * returned.
     */
    public static ArrayList<SupportNumber> complicatedSort(ArrayList<SupportNumber> numbers) {
        Collections.sort(numbers, defaultComparator());
        Collections.sort(numbers, countryComparator("uk"));
        Collections.sort(numbers, countryComparator("us"));
        Collections.sort(numbers, primaryComparator());
        return numbers;
    }
    
    public static Comparator<SupportNumber> defaultComparator() {
    	return new Comparator<SupportNumber>() {
			@Override
			public int compare(SupportNumber lhs, SupportNumber rhs) {
                return lhs.mFlag.compareTo(rhs.mFlag);
            }
		};
    }

    public String getFullNumber() {
        // Spaces only in the phone number become hyphens, so "12" and "34 56" give "12 34-56".
        return String.format("%s %s", mCountryCode, mPhoneNumber.replace(" ", "-"));
    }
    
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getCountryInitials() {
        if (mFlag == null) return null;
        // Flags longer than two characters are cut to two, and shorter ones are kept whole, so
        // "us-east" gives "US" and "a" gives "A".
        return (mFlag.length() > 2 ? mFlag.substring(0, 2) : mFlag).toUpperCase();
    }
    
    public static Comparator<SupportNumber> primaryComparator() {
    	return new Comparator<SupportNumber>() {
			@Override
			public int compare(SupportNumber lhs, SupportNumber rhs) {
                if (lhs.mIsPrimary == rhs.mIsPrimary) return 0;
                if (lhs.mIsPrimary) return -1;
                else if (rhs.mIsPrimary) return 1;
                return 0;
            }
		};
    }

    public String getTitle() {
        return String.format("%s Support", getCountryInitials());
    }
}
