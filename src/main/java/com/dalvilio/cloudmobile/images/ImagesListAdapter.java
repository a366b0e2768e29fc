/*
 * Backs a multi-page image picker: an OS type page read from a cursor, a distro page read from a
 * list of distro codes, and version or volume pages read from the cursor. Every row uses one icon,
 * title and subtitle layout. The mode, set from the page number or by the swap methods, decides
 * which source getCount, getItem and getView read, and how an image name is split into title and
 * subtitle. getImage and getVolume turn the chosen row into a Bundle.
 */
package com.dalvilio.cloudmobile.images;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSType;
import com.dalvilio.cloudmobile.widget.AppTextView;

import java.util.EnumSet;
import java.util.List;

public class ImagesListAdapter extends BaseAdapter {
	/**
	 * Column indexes depend on which query backs the cursor: type rows, image rows and volume rows
	 * each use their own set. Several constants share an index, so each one is meaningful only for
	 * its own query.
	 */
	public static final int IMAGE_OS_TYPE_COL = 0;
	public static final int IMAGE_OS_DISTRO_COL = 1;
	public static final int IMAGE_OS_VERSION_COL = 2;
	public static final int IMAGE_ID_COL = 0;
	public static final int IMAGE_NAME_COL = 2;
	public static final int IMAGE_RS_ID_COL = 3;
	public static final int IMAGE_MIN_RAM = 4;
	public static final int IMAGE_MIN_DISK = 5;
	public static final int IMAGE_SERVER_ID_COL = 6;
	public static final int IMAGE_FLAVOR_CLASS_RULES = 7;
	public static final int VOLUME_ID_COL = 0;
	public static final int VOLUME_RS_ID_COL = 1;
	public static final int VOLUME_NAME_COL = 2;
	public static final int VOLUME_SIZE_COL = 3;

    public Context mContext;
    public Cursor mCursor;
    /**
     * Distro codes for the NAMES page; the other pages use mCursor instead.
     */
    public List<Integer> mDistroList;
    public ImagesListType mListType;

	public ImagesListAdapter(Context context, List<Integer> distroList, Cursor cursor,
			int page) {
		mDistroList = distroList;
		mContext = context;
        mCursor = cursor;
        mListType = ImagesListType.getByPage(page);
	}

	@Override
	public int getCount() {
		// On the NAMES page the distro list wins over the cursor; if that list is null, the
		// cursor's count is used instead.
		if (mListType == ImagesListType.NAMES && mDistroList != null) {
			return mDistroList.size();
		} else if (mCursor != null) {
        	return mCursor.getCount();
        }
        return 0;
	}

	@Override
	public Object getItem(int i) {
		if (mListType == ImagesListType.NAMES && mDistroList != null) {
			return mDistroList.get(i);
		} else if (mCursor != null) {
        	return mCursor.moveToPosition(i);
        }
        return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        if (view == null) {
            view = inflater.inflate(R.layout.list_dialog_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.title = (AppTextView) view.findViewById(R.id.firstLine);
            viewHolder.subtitle = (AppTextView) view.findViewById(R.id.secondLine);

            view.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) view.getTag();
        }

        // Hide the subtitle on every bind because a recycled row may still show one; only the
        // branches that set a subtitle turn it back on.
        viewHolder.subtitle.setVisibility(View.GONE);
        // TYPES rows read the OS type code at column 0 and show its icon and display name.
        if (mListType == ImagesListType.TYPES) {
			if (mCursor.moveToPosition(i)) {
				int osTypeId = mCursor.getInt(IMAGE_OS_TYPE_COL);
				OSType osType = OSType.getByCode(osTypeId);
				if (osType != null) {
		            viewHolder.icon.setImageResource(osType.getPressableIconCode());
					viewHolder.title.setText(osType.getDisplayName());
				}
			}
        } else if (mListType == ImagesListType.NAMES) {
			// Distro codes with no OSDistro fall back to UNKNOWN, so an icon and a name are always
			// set.
			int distroCode = mDistroList.get(i);
			OSDistro osDistro = OSDistro.getByCode(distroCode);
			if (osDistro == null) osDistro = OSDistro.UNKNOWN;
			viewHolder.icon.setImageResource(osDistro.getPressableIconCode());
			String os = osDistro.getDisplayName();
			viewHolder.title.setText(os);
        } else if (mCursor.moveToPosition(i)) {
        	int distroCode = mCursor.getInt(IMAGE_OS_DISTRO_COL);
	        OSDistro osDistro = OSDistro.getByCode(distroCode);
	        if (osDistro == null) osDistro = OSDistro.UNKNOWN;
        	viewHolder.icon.setImageResource(osDistro.getPressableIconCode());
			// Rows with a server id keep the full name as the title and show no subtitle.
			if(!mCursor.isNull(IMAGE_SERVER_ID_COL)) {
				viewHolder.title.setText(mCursor.getString(IMAGE_NAME_COL));
			} else {
            	String os = mCursor.getString(IMAGE_NAME_COL);
				// Split the image name into a title and a subtitle
				String subtitle = "";
				switch (osDistro) {
				case WINDOWS:
					// Example: a name "Windows Server 2012 R2 + SQL Server" splits on " + " into
					// the title "2012 R2" and the subtitle "SQL Server"; a "(with updates)" part
					// becomes "+ updates" in the title.
					String[] tokens = TextUtils.split(os, " \\+ ");
					String title = tokens[0].replaceFirst("^Windows Server ", "")
							.replaceFirst("\\(with updates\\)", "+ updates");
					viewHolder.title.setText(title);
					if (tokens.length > 1) {
						subtitle = tokens[1];
						viewHolder.subtitle.setText(subtitle);
				        viewHolder.subtitle.setVisibility(View.VISIBLE);
					}
					break;
				case RHEL:
					viewHolder.title.setText(
							OSDistro.RHEL.getDisplayName());
					// RHEL rows show the distro display name as the title, and the name with its
					// first "Red Hat Enterprise Linux " removed as the subtitle.
					subtitle = os.replaceFirst("Red Hat Enterprise Linux ", "");
					viewHolder.subtitle.setText(subtitle);
					viewHolder.subtitle.setVisibility(View.VISIBLE);
					break;
				case VYATTA:
					viewHolder.title.setText(os);
					break;
				default:
					// Splits on both parentheses: "Ubuntu 14.04 (PVHVM)" gives the title "Ubuntu
					// 14.04 " and the subtitle "PVHVM". Later non-blank pieces are appended with "
					// - ", so "A (B) (C)" gives the subtitle "B - C", because the blank piece
					// between the groups is skipped.
					String[] tokenArray = 
						TextUtils.split(os, "[()]");
					viewHolder.title.setText(tokenArray[0]);
					if (tokenArray.length > 1) {
						for (int j = 1; j < tokenArray.length; j++) {
							if (j > 1) {
								if (tokenArray[j].trim().length() > 0) {
									subtitle = String.format("%s - %s", subtitle, tokenArray[j]);
								}
							} else {
								subtitle = tokenArray[j];
							}
						}
						viewHolder.subtitle.setText(subtitle);
				        viewHolder.subtitle.setVisibility(View.VISIBLE);						
					}
					break;
				}
			}
        }

        viewHolder.title.setSelected(true);
        viewHolder.title.requestFocus();
        viewHolder.subtitle.setSelected(true);
        viewHolder.subtitle.requestFocus();

        return view;
	}

    /**
     * Empties the previous list object with clear() before storing the new one and its mode; the
     * cursor is left untouched.
     */
    public void swapCursor(List<Integer> distroList, ImagesListType listType) {
    	if (mDistroList != null) {
    		mDistroList.clear();
    	}
        mDistroList = distroList;
        mListType = listType;
        notifyDataSetChanged();
    }

    /**
     * Closes the current cursor before storing the new one and its mode, so the adapter owns the
     * cursor it holds.
     */
    public void swapVersionCursor(Cursor cursor, ImagesListType listType) {
        if (mCursor != null) {
        	mCursor.close();
        }
        mCursor = cursor;
        mListType = listType;
        notifyDataSetChanged();
    }
    
    /**
     * Returns null without a cursor or for an out-of-range index; otherwise the Bundle holds the
     * image row's rs id, minimum RAM and disk, name and flavor class rules string.
     */
    public Bundle getImage(int index) {
    	if (mCursor != null) {
	    	if (mCursor.moveToPosition(index)) {
				Bundle bundle = new Bundle();
				String rsId = mCursor.getString(IMAGE_RS_ID_COL);
				int ram = mCursor.getInt(IMAGE_MIN_RAM);
				int disk = mCursor.getInt(IMAGE_MIN_DISK);
	            String displayName = mCursor.getString(IMAGE_NAME_COL);
				bundle.putString("com.dalvilio.cloudmobile.ImageRsId", rsId);
				bundle.putInt("com.dalvilio.cloudmobile.ImageMinRam", ram);
				bundle.putInt("com.dalvilio.cloudmobile.ImageMinDisk", disk);
				bundle.putString("com.dalvilio.cloudmobile.ImageName", displayName);
				String rules = mCursor.getString(IMAGE_FLAVOR_CLASS_RULES);
				bundle.putString("images_flavor_classes", rules);
	    		return bundle;
	    	}
    	}
    	return null;
    }
    
    /**
     * Uses the same image keys as getImage for id, disk size and name, so code that reads image
     * bundles can read volume bundles too; there is no RAM entry.
     */
    public Bundle getVolume(int index) {
    	if (mCursor != null) {
	    	if (mCursor.moveToPosition(index)) {
				Bundle bundle = new Bundle();
				String rsId = mCursor.getString(VOLUME_RS_ID_COL);
				int disk = mCursor.getInt(VOLUME_SIZE_COL);
	            String displayName = mCursor.getString(VOLUME_NAME_COL);
				bundle.putString("com.dalvilio.cloudmobile.ImageRsId", rsId);
				bundle.putInt("com.dalvilio.cloudmobile.ImageMinDisk", disk);
				bundle.putString("com.dalvilio.cloudmobile.ImageName", displayName);
	    		return bundle;
	    	}
    	}
    	return null;
    }

    /**
     * -1 means no distro is known, which is the result in every mode except NAMES with a list.
     */
    public int getDistroCode(int index) {
    	if (mListType == ImagesListType.NAMES && mDistroList != null) {
    		return mDistroList.get(index);
    	} else {
    		return -1;
    	}
    }
    
    /**
     * Reads the OS type code at column 0 of row i, as the TYPES rows in getView do, with no
     * null-cursor or bounds check.
     */
    public String getOsType(int i) {
		mCursor.moveToPosition(i);
		int osTypeCode = mCursor.getInt(0);
        OSType osType = OSType.getByCode(osTypeCode);
		return osType.getName();
	}

    /**
     * Page numbers 0 to 3 map to these modes; getByPage returns null for any other number.
     */
    public enum ImagesListType {
    	TYPES(0),
    	NAMES(1),
    	VERSIONS(2),
    	VOLUMES(3);
    	
    	public int _pageNum;
        private ImagesListType(int i) {
            _pageNum = i;
        }

        public int getPage() {
        	return _pageNum;
        }

        public static ImagesListType getByPage(int pageNum) {
            return pageMap.get(pageNum);
        }

        /**
         * Built once at class initialization from the page number of each constant.
         */
        public static SparseArray<ImagesListType> pageMap = 
			new SparseArray<ImagesListType>();
		static {
		    for (ImagesListType pageType : EnumSet.allOf(ImagesListType.class))
		    	pageMap.put(pageType.getPage(), pageType);
		}
    }
    
    /**
     * Cached child views, stored in each row's tag.
     */
    public class ViewHolder {
        public ImageView icon;
        public AppTextView title;
        public AppTextView subtitle;

        private ViewHolder() {}
    }
}
