/*
 * Backs a two-page flavor picker from a database cursor: on the class page each row shows a flavor
 * class display name, and on the flavor page each row shows a name plus a vCPU, RAM and disk
 * summary. The page number given at construction picks the mode through FlavorsListType, and
 * getView inflates a different row layout and view holder for each mode. swapCursor replaces the
 * data and closes the old cursor. The selected row is read back as a Bundle through getFlavor, or
 * as a class id through getFlavorClass. Every read first moves the one shared cursor to the wanted
 * row.
 */
package com.dalvilio.cloudmobile.flavors;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.ServersConstants.FlavorClass;
import com.dalvilio.cloudmobile.utils.Utils;
import com.dalvilio.cloudmobile.widget.AppTextView;

import java.util.EnumSet;

public class FlavorsListAdapter extends BaseAdapter {
    /**
     * Raw class id for the flavors shown; buildFlavorDetailString uses it to decide whether the
     * disk figure is printed.
     */
    public String mFlavorClass;	
	/**
	 * Column indexes into each cursor row; the RAM and class id constants both resolve to index 1,
	 * so they read the same column.
	 */
	public static final int FLAVOR_ID_COL = 0;
	public static final int FLAVOR_CLASS_ID_COL = 1;
	public static final int FLAVOR_RS_ID_COL = 2;
	public static final int FLAVOR_DISK_COL = 3;
	public static final int FLAVOR_RAM_COL = 1;
	public static final int FLAVOR_VCPUS_COL = 4;
	public static final int FLAVOR_EPHEMERAL_COL = 6;
	public static final int FLAVOR_NAME_COL = 5;


    public Context mContext;
    public Cursor mCursor;
    public FlavorsListType mListType;

	/**
	 * page must be a FlavorsListType page number (0 or 1); any other value leaves mListType null,
	 * and getView then treats the list as the flavor page because it only tests for CLASSES.
	 */
	public FlavorsListAdapter(Context context, Cursor cursor, int page,
							  String flavorClass) {
		mContext = context;
        mCursor = cursor;
        mListType = FlavorsListType.getByPage(page);
		this.mFlavorClass = flavorClass;
	}

	@Override
	public int getCount() {
        // A null cursor counts as an empty list until swapCursor supplies one.
        if (mCursor != null) {
        	return mCursor.getCount();
        }
        return 0;
	}

	@Override
	public Object getItem(int i) {
        if (mCursor != null) {
        	// Returns the Boolean from moveToPosition, which is true when row i exists, rather
        	// than row data; the cursor is left on that row.
        	return mCursor.moveToPosition(i);
        }
        return null;
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids are not stable across cursor swaps.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		FlavorItemViewHolder itemViewHolder = null;
		FlavorClassViewHolder classViewHolder = null;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mListType == FlavorsListType.CLASSES) {
            // Inflate and look up child views only for a fresh row; a recycled view carries its
            // holder in its tag, and the cast assumes it was inflated for the same mode.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, viewGroup, false);
                classViewHolder = new FlavorClassViewHolder();
                classViewHolder.title = (AppTextView) view.findViewById(androidx.media.R.id.title);

                view.setTag(classViewHolder);
            } else {
            	classViewHolder = (FlavorClassViewHolder) view.getTag();
            }

    		// Column 1 holds the class id, which is mapped to a FlavorClass; an id with no
    		// FlavorClass skips setText.
    		if (mCursor.moveToPosition(i)) {
    			String id = mCursor.getString(1);
    	        FlavorClass flavorClass = FlavorClass.getByRaxClass(id);
    	        if (flavorClass != null) {
    	            classViewHolder.title.setText(Utils.toProperCase(flavorClass.getDisplayName()));
    	        }
                classViewHolder.title.setSelected(true);
                classViewHolder.title.requestFocus();
    		}
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.flavor_item, viewGroup, false);
                itemViewHolder = new FlavorItemViewHolder();
                itemViewHolder.firstLine = (AppTextView) view.findViewById(R.id.firstLine);
                itemViewHolder.secondLine = (AppTextView) view.findViewById(R.id.secondLine);

                view.setTag(itemViewHolder);
            } else {
            	itemViewHolder = (FlavorItemViewHolder) view.getTag();
            }

	        if (mCursor.moveToPosition(i)) {
	        	// Set first line
	        	itemViewHolder.firstLine.setText(mCursor.getString(FLAVOR_NAME_COL));
                itemViewHolder.firstLine.setSelected(true);
                itemViewHolder.firstLine.requestFocus();

	        	// Set second line
	        	int flavorVcpu = mCursor.getInt(FLAVOR_VCPUS_COL);
				// Shown disk is the root disk plus the ephemeral disk, for example 40 + 0 gives
				// 40, and a total of 0 is replaced by 50 below.
				int flavorDisk = mCursor.getInt(FLAVOR_DISK_COL) + mCursor.getInt(FLAVOR_EPHEMERAL_COL);
				// Fall back to a small default disk size
				if (0 == flavorDisk) flavorDisk = 50;
				String flavorDetailStr = buildFlavorDetailString(mFlavorClass,
						flavorVcpu, flavorDisk);
				itemViewHolder.secondLine.setText(flavorDetailStr);
                itemViewHolder.secondLine.setVisibility(View.VISIBLE);
                itemViewHolder.secondLine.setSelected(true);
                itemViewHolder.secondLine.requestFocus();
	        }
        }

        return view;
	}

	/**
	 * Joins the parts with a spaced bullet: with 2 vCPUs the result reads as the vCPU plural, a
	 * bullet, the RAM string plus " RAM", a bullet, then the disk string plus " DISK". With 0
	 * vCPUs the first part and its bullet are dropped, and for compute or memory classes the disk
	 * part is dropped.
	 */
	private String buildFlavorDetailString(String flavorClass,
			int flavorVcpu, int flavorDisk) {
		StringBuilder builder = new StringBuilder();
		String plus = " \u2022 ";
		if (flavorVcpu > 0) {
			Resources res = mContext.getResources();
			builder.append(res.getQuantityString(R.plurals.vcpus, flavorVcpu, flavorVcpu));
			builder.append(plus);
		}

		//ram
		builder.append(ServersConstants.getMbRamString(mCursor.getInt(FLAVOR_RAM_COL)));
		builder.append(" RAM");

		if (!isCbsRequired(flavorClass)) {
			builder.append(plus);
			builder.append(ServersConstants.getDiskString(flavorDisk));
			builder.append(" DISK");
		}

		return builder.toString();
	}

	/**
	 * True only for the COMPUTE and MEMORY classes; any other id, including one getByRaxClass does
	 * not recognize, returns false, so the disk is shown.
	 */
	private boolean isCbsRequired(String flavorClass) {
		FlavorClass classEnum = FlavorClass.getByRaxClass(flavorClass);
		return classEnum == FlavorClass.COMPUTE ||
				classEnum == FlavorClass.MEMORY;
	}

    /**
     * Closes the current cursor before taking the new one, so the adapter owns whatever cursor it
     * holds; passing null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null) {
        	mCursor.close();
        }

        mCursor = cursor;
        notifyDataSetChanged();
    }
    
    /**
     * Returns null when there is no cursor or the index is out of range. The disk value here is
     * the root disk only, without the ephemeral part that getView adds.
     */
    public Bundle getFlavor(int index) {
    	if (mCursor != null) {
	    	if (mCursor.moveToPosition(index)) {
				Bundle bundle = new Bundle();
				String rsId = mCursor.getString(FLAVOR_RS_ID_COL);
				int ram = mCursor.getInt(FLAVOR_RAM_COL);
				int disk = mCursor.getInt(FLAVOR_DISK_COL);
	            String displayName = mCursor.getString(FLAVOR_NAME_COL);
				bundle.putString("com.dalvilio.cloudmobile.FlavorRsId", rsId);
				bundle.putInt("com.dalvilio.cloudmobile.FlavorDiskSize", disk);
				bundle.putInt("com.dalvilio.cloudmobile.FlavorRamSize", ram);
				bundle.putString("com.dalvilio.cloudmobile.FlavorName", displayName);
	    		return bundle;
	    	}
    	}
    	return null;
    }

    /**
     * Reads column 1 on row i; unlike getFlavor, it does not check for a null cursor or a failed
     * move.
     */
    public String getFlavorClass(int i) {
		mCursor.moveToPosition(i);
		return mCursor.getString(1);
	}

    /**
     * Maps pager page numbers to list modes: page 0 shows classes and page 1 shows flavors.
     */
    public enum FlavorsListType {
    	CLASSES(0),
    	FLAVORS(1);
    	
    	public int _pageNum;
        private FlavorsListType(int i) {
            _pageNum = i;
        }

        public int getPage() {
        	return _pageNum;
        }

        public static FlavorsListType getByPage(int pageNum) {
            return pageMap.get(pageNum);
        }

        /**
         * Filled once when the enum class initializes; this declaration sits before the static
         * block, so the array exists when the block runs.
         */
        public static SparseArray<FlavorsListType> pageMap = 
			new SparseArray<FlavorsListType>();
		static {
		    for (FlavorsListType pageType : EnumSet.allOf(FlavorsListType.class))
		    	pageMap.put(pageType.getPage(), pageType);
		}
    }
    
    /**
     * Holders cache a row's text views in the view tag, so recycled rows skip findViewById.
     */
    public class FlavorItemViewHolder {
        public AppTextView firstLine;
        public AppTextView secondLine;

        private FlavorItemViewHolder() {}
    }
    
    public class FlavorClassViewHolder {
        public AppTextView title;

        private FlavorClassViewHolder() {}
    }
}
