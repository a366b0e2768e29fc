/*
 * A collapsible list row for one monitoring check: a header with the check's name, type and state
 * colour, and an expandable block holding a graph pager and a list of the check's alarms. The
 * constructor inflates the layout and then calls updateCheckBlock, which sets the header and swaps
 * in or reuses the inner GraphsPagerAdapter. Graph data comes later through updateGraphsData or
 * showErrorMessageView, and alarm rows through updateAlarmsList, which relies on mDisabled and
 * mEntityType set by updateCheckBlock. Message views start as ViewStubs and are inflated only when
 * first needed, then cached in their fields.
 */
package com.dalvilio.cloudmobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants;
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants.AlarmState;
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants.EntityType;
import com.dalvilio.cloudmobile.monitoring.data.CheckMetric;
import com.dalvilio.cloudmobile.monitoring.data.CheckMetric.GraphInfo;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringAlarm;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringCheck;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON;
import com.dalvilio.cloudmobile.utils.Logger;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBlock extends LinearLayout implements OnPageChangeListener {

	public static final String TAG = CheckBlock.class.getSimpleName();

	public AppTextView mCheckNameView;
	public AppTextView mCheckTypeView;
	public AppTextView mCheckStateText;
	public AppTextView mEmptyGraphMessageView;
	public AppTextView mNoAlarmsMessageView;
	public AppTextView mErrorStateMessageView;
	public ImageView mCarrotView;
	public View mCheckStateView;
	public int mGreyColor;
	public ColorStateList mGreyColorStateList;
	public LinearLayout mExpandableBlock;
	public LinearLayout mAlarmsBlock;
	public ProgressBar mProgressBar;
	public ViewPager mViewPager;
	public CirclePageIndicator mCircleIndicator;
	public GraphsPagerAdapter mGraphsAdapter;
	/**
	 * Null when AlarmState.getByCode finds no state for the check's code; toggleChilds and the
	 * state styling both test for that.
	 */
	public AlarmState mCheckState;
	
	public OnExpandedListener mExpandedListener	= null;
	public OnClickListener mOnClickListener		= null;	
	public MonitoringConstants.EntityType mEntityType;
	public double mDensity;
	/**
	 * Set by updateCheckBlock and read by updateAlarmsList, so a disabled check greys out every
	 * alarm row only if updateCheckBlock ran first.
	 */
	public boolean mDisabled;
	
	/**
	 * The four counters are rewritten by each non-empty updateAlarmsList call and read only by
	 * toggleChilds; mAlarmsCount holds the number of alarm rows present before that update, not
	 * the size of the alarm list.
	 */
	public int mAlarmsCount;
	public int mCriticalAlarmsCount;
	public int mWarningAlarmsCount;
	public int mOKAlarmsCount;
	
	public final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	 /**
     * Generate a value suitable for use in {@link #setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
	public static int generateViewIdCompat() {
        // Each CheckBlock inflates the same layout, so the pager would otherwise share one
        // resource id across rows; a generated id keeps every block's pager distinct.
        return View.generateViewId();
    }
    
	/**
	 * Check block OnExpandedListener Interface.
	 *
	 */
	public static interface OnExpandedListener {
		
		/**
		 * OnExpanded method.
		 * 
		 * @param checkBlock Check block
		 */
		public void onExpanded(CheckBlock checkBlock);
	}
	
	// Notifies the expanded listener once the expandable block is laid out
	public OnGlobalLayoutListener mOnGlobalLayourListener = new OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			
			// This fires on every layout pass of the tree, so the listener waits until the block
			// is actually visible and then removes itself, notifying mExpandedListener once per
			// call to expand.
			if (mExpandableBlock.getVisibility() == View.VISIBLE) {
				mExpandedListener.onExpanded(CheckBlock.this);
				
				removeGlabalOnLayoutListenerCompat();
			}
		}
	};
	
	@SuppressLint("NewApi")
    private void removeGlabalOnLayoutListenerCompat() {
        mExpandableBlock.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayourListener);
    }
	
	/**
	 * Constructor.
	 * 
	 * @param context Current context
	 * @param check Monitoring check to plot and display
	 * @param entityType Current EntityType
	 * @param density Current device density
	 * @param expandedListener Expanded listener
	 * @param onClickListener Item click listener
	 * @param metrics Metrics to plot
	 */
	public CheckBlock(
			Context context, 
			MonitoringCheck check,
			EntityType entityType, 
			double density,
			OnExpandedListener expandedListener,
			View.OnClickListener onClickListener,
			MetricJSON[] metrics) {
		
		super(context);
		
		init(context, density, expandedListener, onClickListener);
		// Header and adapter set-up happen here, but the pager stays hidden with the progress bar
		// showing until graph data or an error message arrives.
		updateCheckBlock(check, entityType, metrics);
	}
	
	/**
	 * Initializes the check block.
	 * 
	 * @param context Current context
	 * @param density Current device density
	 * @param expandedListener Expanded listener
	 * @param onClickListener Item click listener
	 */
	private void init(Context context, double density, OnExpandedListener expandedListener, View.OnClickListener onClickListener) {
		
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mDensity = density;
		
		// Attaching to this (third argument true) makes the inflated layout a child of the block,
		// which is why findViewById on this and on view both work below.
		View view = inflater.inflate(R.layout.checks_list_item, this, true);
		
		// Check header views
		mCheckNameView 			= (AppTextView) view.findViewById(R.id.check_name);
		mCheckStateText 		= (AppTextView) view.findViewById(R.id.check_status);
		mCheckTypeView			= (AppTextView) view.findViewById(R.id.check_type);
		mCheckStateView 		= view.findViewById(R.id.state_icon);
		mCarrotView				= (ImageView) view.findViewById(R.id.carrot);
		
		// Expandable block
		mExpandableBlock 	= (LinearLayout) this.findViewById(R.id.expandable_block);
		mAlarmsBlock 		= (LinearLayout) view.findViewById(R.id.alarms_block);
		mProgressBar	 	= (ProgressBar) view.findViewById(R.id.progress_bar);
		
		// Graph block
		mViewPager			= (ViewPager) mExpandableBlock.getChildAt(3);
		// The pager is the fourth child of the expandable block; it gets a fresh id here because
		// the XML gives none that is unique per row.
		mViewPager.setId(generateViewIdCompat());
		mCircleIndicator	= (CirclePageIndicator) this.findViewById(R.id.pager_indicator);
		// The indicator forwards page events to this block, whose three listener methods are all
		// empty.
		mCircleIndicator.setOnPageChangeListener(this);
		
		// Colors
		Resources resources = this.getResources();
		mGreyColorStateList = 	resources.getColorStateList(R.color.grey_list_item_color);
		mGreyColor			=	resources.getColor(R.color.grey_state_color);
		
		// Members
		mExpandedListener	= expandedListener;
		mOnClickListener	= onClickListener;
	}
	
	/**
	 * Clears the metrics held by the graphs adapter.
	 */
	public void reset() {
		if (mGraphsAdapter != null) {
			mGraphsAdapter.reset();
		}
	}
	
	/**
	 * Updates the current check information.
	 * 
	 * @param check Monitoring check to plot
	 * @param entityType Current EntityType
	 * @param metrics Metrics to plot
	 */
	public void updateCheckBlock(
			MonitoringCheck check, 
			EntityType entityType, 
			MetricJSON[] metrics) {
	
		mViewPager.setVisibility(View.GONE);
		mCircleIndicator.setVisibility(View.GONE);
		
		if (mEmptyGraphMessageView != null) {
			mEmptyGraphMessageView.setVisibility(View.GONE);
		}
		
		mProgressBar.setVisibility(View.VISIBLE);
		
		mEntityType = entityType; 
		
		// A new adapter is built only when none exists or the check type changed, compared
		// ignoring case; in that branch updateGraphsData is not called, so the spinner stays up
		// until the caller supplies data. With the same type, non-empty metrics go straight into
		// the existing adapter.
		if (mGraphsAdapter == null || !mGraphsAdapter.mCheckType.equalsIgnoreCase(check.checkType)) {
		
			// Get graphs per check
			int numOfGraphsByType = CheckMetric.getNumOfGraphsByType(check.checkType);
			// The limit equals the page count, so the pager keeps every graph page alive and
			// setMetrics can reach each through mPageReferenceMap.
			mViewPager.setOffscreenPageLimit(numOfGraphsByType);
			
			mGraphsAdapter = new GraphsPagerAdapter(check.checkType, mDensity, metrics);
			mViewPager.setAdapter(mGraphsAdapter);
			
			// would also synchronize viewpager with the indicator
			mCircleIndicator.setViewPager(mViewPager);
			
		} else if (metrics != null && metrics.length > 0) {
			updateGraphsData(metrics);
		}
		
		mCheckNameView.setText(check.checkName);
		
		// A code of -1 is logged but still passed to getByCode; if that returns null the state
		// views keep their previous text and colour.
		if (check.checkStateCode == -1) {
			Logger.LOGE(TAG, "check state is -1: " + check.checkRsId);
		}
		
		mCheckState = AlarmState.getByCode(check.checkStateCode);
		
		// A disabled check is shown grey with no error message regardless of its state code, and
		// mDisabled is recorded for the alarm rows.
		if (check.disabled == 1) {
			
			mCheckStateText.setText(R.string.disabled);
			mCheckStateText.setTextColor(mGreyColorStateList);
			mCheckStateView.setBackgroundColor(mGreyColor);
			
			if (mErrorStateMessageView != null) {
				mErrorStateMessageView.setVisibility(View.GONE);
			}
			
			mDisabled = true;
			
		} else {
			
			mDisabled = false;
			
			if (mCheckState != null) {
				
				ColorStateList statusColor = this.getResources().getColorStateList(mCheckState.getListItemColor());
				
				mCheckStateText.setText(mCheckState.getTitleName());
				mCheckStateText.setTextColor(statusColor);
				
				int color = this.getResources().getColor(mCheckState.getIndicator());
				mCheckStateView.setBackgroundColor(color);
				
				// Only UNKNOWN shows the error message; any other known state hides it if it was
				// ever inflated.
				if (mCheckState == AlarmState.UNKNOWN) {
					
					// Display check error state message
					if (mErrorStateMessageView == null) {
						// A ViewStub can be inflated only once, so the inflated text view is
						// cached in mErrorStateMessageView and the stub is never looked up again.
						ViewStub stub = (ViewStub) this.findViewById(R.id.stub_check_error_message);
						mErrorStateMessageView = (AppTextView) stub.inflate().findViewById(R.id.empty_message_view);
					}
					
					mErrorStateMessageView.setVisibility(VISIBLE);
					
					if (mEntityType == EntityType.SERVER) {
						mErrorStateMessageView.setText(R.string.check_error_state_message);
					} else if (mEntityType == EntityType.DATABASE) {
						mErrorStateMessageView.setText(R.string.check_error_state_message_database);
					} else {
						mErrorStateMessageView.setText(R.string.check_error_state_message_unsupported);
					}
					
				} else {
					// Hide message view
					if (mErrorStateMessageView != null) {
						mErrorStateMessageView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// The type is shown after a bullet so it reads as a suffix to the state text on the same
		// line.
		mCheckTypeView.setText(" \u2022 " + check.checkType);
	}
	
	/**
	 * Method to update the graphs data.
	 * 
	 * @param metrics Metrics data
	 */
	public void updateGraphsData(MetricJSON[] metrics) {
		
		mProgressBar.setVisibility(View.GONE);
		
		// Null or empty metrics replace the spinner with the no-data message rather than showing
		// an empty pager.
		if (metrics == null || metrics.length == 0) {
			showEmptyMessageView(R.string.no_graph_data_available);
			return;
		}
		
		// The pager is shown even when mGraphsAdapter is null, in which case no data is pushed.
		showViewPager(true);
		
		if (mGraphsAdapter != null) {
			mGraphsAdapter.setMetrics(metrics);
		}
	}
	
	/**
	 * Method to update the alarms list.
	 * 
	 * @param alarms Alarms list
	 */
	public void updateAlarmsList(ArrayList<MonitoringAlarm> alarms) {
		
		// A null or empty list hides the alarm rows and shows the no-alarms text for the entity
		// type.
		if (alarms != null && alarms.size() >= 1) {
			
			LayoutInflater inflater	= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources res 			= getResources();
			
			mAlarmsCount = mAlarmsBlock.getChildCount();
			int i = 0, disabledAlarms = 0;
			mCriticalAlarmsCount = 0;
			mWarningAlarmsCount = 0;
			mOKAlarmsCount = 0;
			
			for (MonitoringAlarm alarm : alarms) {
				
				View alarmItemView;
				
				// Rows are recycled: with 5 existing rows and 3 alarms, rows 0 to 2 are reused and
				// rows 3 and 4 are hidden by the loop below; with 2 rows and 4 alarms, 2 rows are
				// reused and 2 new ones inflated and attached.
				if (i < mAlarmsCount) {
					alarmItemView = mAlarmsBlock.getChildAt(i);
					alarmItemView.setVisibility(View.VISIBLE);
				} else {
					// Only newly inflated rows get the click listener; reused rows already carry
					// it, and each row's tag is reset to its alarm so the listener can read it.
					alarmItemView = inflater.inflate(R.layout.alarms_list_item, mAlarmsBlock, false);
					alarmItemView.setOnClickListener(mOnClickListener);
					mAlarmsBlock.addView(alarmItemView);
				}
				
				TextView alarmNameView = (TextView) alarmItemView.findViewById(R.id.alarm_name);
				alarmNameView.setText(alarm.alarmName);
				// Selecting and focusing the name lets a TextView set up for marquee scroll its
				// text when the name is too long.
				alarmNameView.setSelected(true);
				alarmNameView.requestFocus();
				alarmItemView.setTag(alarm);
				
				AlarmState alarmState = AlarmState.getByCode(alarm.alarmStateCode);
				
				ImageView infoView = (ImageView) alarmItemView.findViewById(R.id.alarm_state_info);
				
				// A disabled check counts every alarm as disabled, so with mDisabled true the
				// all-disabled message always shows.
				if (mDisabled || alarm.disabled == 1) {
					infoView.setImageResource(R.drawable.no_state);
					disabledAlarms++;
				} else {
					
					// A null state is treated as UNKNOWN, which matches no case, so its icon is
					// left unchanged and no counter increases.
					switch (alarmState == null ? AlarmState.UNKNOWN : alarmState) {
						case CRITICAL:
							infoView.setImageResource(R.drawable.critical_new);
							mCriticalAlarmsCount++;
							break;
						case WARNING:
							infoView.setImageResource(R.drawable.warning_new);
							mWarningAlarmsCount++;
							break;
						case OK:
							infoView.setImageResource(R.drawable.ok_new);
							mOKAlarmsCount++;
							break;
					}
				}
				
				i++;
			}
			
			// i equals the number of alarms here, so this holds only when every alarm was
			// disabled.
			if (disabledAlarms == i) {
				// All alarms are disabled
				showNoAlarmsMessage(true);
			} else if (mNoAlarmsMessageView != null) {
				mNoAlarmsMessageView.setVisibility(View.GONE);
			}
			
			// Hides leftover rows from an earlier, longer list without removing them, so they can
			// be reused later.
			while (i < mAlarmsCount) {
				mAlarmsBlock.getChildAt(i).setVisibility(View.GONE);
				i++;
			}
			
			mAlarmsBlock.setVisibility(View.VISIBLE);
			
		} else {
			mAlarmsBlock.setVisibility(View.GONE);
			showNoAlarmsMessage(false);
		}
	}
	
	/**
	 * Sets the current page to display in the ViewPager.
	 * 
	 * @param page Current page
	 */
	public void setCurrentPage(int page) {
		
		// Out-of-range pages, including -1 from getCurrentPage, are ignored rather than passed to
		// the pager.
		if (page > -1 && mViewPager != null && page < mViewPager.getAdapter().getCount()) {
			mViewPager.setCurrentItem(page);
		}
	}
	
	/**
	 * Returns the current page in the ViewPager.
	 * 
	 * @return Current page in the ViewPager
	 */
	public int getCurrentPage() {
		// -1 signals no pager and is rejected by setCurrentPage.
		return mViewPager != null ? mViewPager.getCurrentItem() : -1;
	}
	
	/**
	 * Shows the empty graph message view with a given message.
	 * 
	 * @param resourceId Message resource Id
	 */
	public void showEmptyMessageView(int resourceId) {
		// displayMessage guarantees mEmptyGraphMessageView is inflated before its text is set.
		displayMessage();
		mEmptyGraphMessageView.setText(resourceId);
	}
	
	/**
	 * Shows the empty graph message with a given error message. 
	 *
	 * @param error Error message
	 */
	public void showErrorMessageView(String error) {
		
		mProgressBar.setVisibility(View.GONE);
		
		displayMessage();
		mEmptyGraphMessageView.setText(error);
	}
	
	private void displayMessage() { 
		// This runs before the stub is inflated, so on the first call it finds no message view to
		// make visible; it also hides the progress bar.
		showViewPager(false);
		
		if (mEmptyGraphMessageView == null) {
			ViewStub stub = (ViewStub) this.findViewById(R.id.empty_message_stub);
			mEmptyGraphMessageView = (AppTextView) stub.inflate();
		}
	}

	/**
	 * Shows or hides the view pager based on the visible param. 
	 * 
	 * @param visible Show or hide the view pager
	 */
	public void showViewPager(boolean visible) {
		
		// The pager and indicator always share visibility, the message view takes the opposite,
		// and the spinner is hidden either way.
		mViewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
		mCircleIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		if (mEmptyGraphMessageView != null) {
			mEmptyGraphMessageView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * ViewPager OnPageChange listener methods.
	 * 
	 */
	@Override
	public void onPageSelected(int position) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageScrollStateChanged(int state) { }
	
	/**
	 * Toggles the expandable views.
	 */
	public void toggleChilds() {
		
		// Only GONE counts as collapsed; VISIBLE or INVISIBLE leads to collapse, which acts only
		// on VISIBLE.
		boolean expand = mExpandableBlock.getVisibility() == View.GONE;
		
		if (expand) {
			
			this.expand();
			
			// The alarm counts and state title gathered here come from the last updateAlarmsList
			// and updateCheckBlock calls; JSONObject.put reports JSONException, which is caught
			// and printed.
			JSONObject object = new JSONObject();
			try {
				object.put("Alarm Count", mAlarmsCount);
				object.put("Check Status", mCheckState == null ? null : mCheckState.getTitleName());
				object.put("Alarm Critical Count", mCriticalAlarmsCount);
				object.put("Alarm Warning Count", mWarningAlarmsCount);
				object.put("Alarm OK Count", mOKAlarmsCount);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			this.collapse();
		}
	}
	
	/**
	 * Expand views.
	 */
	public void expand() {
		
		mCarrotView.setBackgroundResource(R.drawable.carrot_up);
		mExpandableBlock.setVisibility(View.VISIBLE);
		// The listener is added on each expand and removes itself after the first visible layout,
		// so repeated expand calls notify once each.
		mExpandableBlock.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayourListener);
	}

	/**
	 * Collapse Views.
	 */
	public void collapse() {
		
		// Collapsing an already hidden block leaves the carrot icon as it is.
		boolean collapsing = mExpandableBlock.getVisibility() == View.VISIBLE;

		if (collapsing) {
			mCarrotView.setBackgroundResource(R.drawable.carrot_down);
			mExpandableBlock.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method to show no alarms views.
	 * 
	 * @param disabled Alarms disabled or not
	 */
	private void showNoAlarmsMessage(boolean disabled) {
		// Inflated once and cached, like the other stub-backed message views.
		if (mNoAlarmsMessageView == null) {
			ViewStub stub = (ViewStub) this.findViewById(R.id.stub_alarms_message);
			View view = stub.inflate();
			mNoAlarmsMessageView = (AppTextView) view.findViewById(R.id.no_alarms_message_view);
		}
		
		mNoAlarmsMessageView.setVisibility(View.VISIBLE);
		
		// mEntityType is set by updateCheckBlock; SERVER and DATABASE get their own wording and
		// every other type the unsupported text, in either the all-disabled or the no-alarms form.
		switch (mEntityType) {
		
			case SERVER:		
				mNoAlarmsMessageView.setText(disabled ? R.string.all_alarms_disabled : R.string.no_alarms);
				break;
			
			case DATABASE:
				mNoAlarmsMessageView.setText(disabled ? R.string.all_alarms_disabled_database : R.string.no_alarms_database);
				break;
				
			default:
				mNoAlarmsMessageView.setText(disabled ? R.string.all_alarms_disabled_unsupported : R.string.no_alarms_not_supported);
				break;
		}
	}
	
	/**
	 * Graphs Pager adapter used to display graphs for the selected EntityType.
	 */
	public class GraphsPagerAdapter extends PagerAdapter {

		public String mCheckType;
		public int mNumOfGraphs;
		public double mDensity;
		/**
		 * Maps a metric type, the part of the name after the first dot, to every MetricJSON with
		 * that type, in input order.
		 */
		public HashMap<String, ArrayList<MetricJSON>> mMap;
		/**
		 * Holds the pages the pager currently has instantiated, keyed by position, so setMetrics
		 * can update them in place.
		 */
		public SparseArray<GraphBlock> mPageReferenceMap;
		
		/**
		 * Graphs pager adapter constructor.
		 * 
		 * @param checkType Check type 
		 * @param density Current device density
		 * @param metrics Metrics to plot
		 */
		public GraphsPagerAdapter(String checkType, double density, MetricJSON[] metrics) {
			
			mCheckType 				= checkType;
			mDensity = density;
			mPageReferenceMap 		= new SparseArray<GraphBlock>();
			
			// mNumOfGraphs is still 0 here because only getCount sets it, so this call fills mMap
			// but updates no pages.
			setMetrics(metrics);
		}
		
		/**
		 * Method to return the metric type.
		 * 
		 * @param metricName Full metric name
		 * 
		 * @return Metric type
		 */
		private String getMetricType(String metricName) {
			
			// The metric type is everything after the first '.' of the full name
			
			int index = metricName.indexOf('.');
			
			// Examples: "cpu.usage" gives "usage", "a.b.c" gives "b.c", and "load" with no dot is
			// returned whole.
			if (index == -1) {
				return metricName;
			}
			
			return metricName.substring(index + 1);
		}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((GraphBlock) object);
			// Dropping the page from the map keeps setMetrics from updating a view no longer in
			// the pager; instantiateItem creates a new one for that position.
			mPageReferenceMap.remove(position);
		}

		/**
		 * @see androidx.viewpager.widget.PagerAdapter#finishUpdate(android.view.ViewGroup)
		 */
		@Override
		public void finishUpdate(ViewGroup container) {}

		/**
		 * @see androidx.viewpager.widget.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// The count is looked up from the check type on each call and cached in mNumOfGraphs
			// for setMetrics.
			mNumOfGraphs = CheckMetric.getNumOfGraphsByType(mCheckType);
			return mNumOfGraphs;
		}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#instantiateItem(android.view.View, int)
		 */
		@Override
		public Object instantiateItem(View pager, int index) {
		
			// Stays null when no metrics were ever set; after reset it is an empty map instead,
			// since mMap is cleared but kept.
			HashMap<String, ArrayList<MetricJSON>> mMetrics = null;
			
			if (mMap != null) {
				mMetrics = new HashMap<String, ArrayList<MetricJSON>>();
				
				// Each page gets only the metric lists named by its GraphInfo; keys with no data
				// are left out of the page's map.
				GraphInfo graphInfo = CheckMetric.getGraphInfo(mCheckType, index);
				
				if (graphInfo != null) {
					
					for (String key : graphInfo.getMetrics()) {
					
						ArrayList<MetricJSON> list = mMap.get(key);
					
						if (list != null) {
							mMetrics.put(key, list);
						}
					}
				}
			}

			// A page still in the map is refreshed with the current data instead of being rebuilt.
			GraphBlock page = mPageReferenceMap.get(index);
			
			if (page == null) {
				page = new GraphBlock(getContext(), mCheckType, index, mMetrics, mDensity);
			} else {
				page.updateGraph(mMetrics);
			}
			
			((ViewPager) pager).addView(page, 0);
			// Recorded after adding so later setMetrics calls reach this live page.
			mPageReferenceMap.put(index, page);
			
			return page;

		}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the GraphBlock view itself, so identity is enough.
			return view == object;
		}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#saveState()
		 */
		@Override
		public Parcelable saveState() {
			// No adapter state is saved; pages are rebuilt from mMap.
			return null;
		}
		
		/**
		 * @see androidx.viewpager.widget.PagerAdapter#startUpdate(android.view.ViewGroup)
		 */
		@Override
		public void startUpdate(ViewGroup container) {}
		
		/**
		 * Clears the stored metrics.
		 */
		public void reset() {
			// Live pages keep their drawn graphs until the next setMetrics or instantiateItem
			// call.
			if (mMap != null) {
				mMap.clear();
			}
		}
		
		/**
		 * Sets the graph metrics and update the graphs.
		 * 
		 * @param metrics Metrics to add
		 */
		public void setMetrics(MetricJSON[] metrics) {
			
			String metricType;
			
			// Null or empty input leaves both mMap and the pages unchanged.
			if (metrics != null && metrics.length != 0) {
				
				// The map is cleared instead of merged, so metrics from an earlier call do not
				// linger.
				if (mMap == null) {
					mMap = new HashMap<String, ArrayList<MetricJSON>>();
				} else {
					mMap.clear();
				}
				
				// Grouping by type: "x.cpu" and "y.cpu" both land in the "cpu" list, while "x.mem"
				// gets its own.
				for (MetricJSON metric : metrics) {
					
					metricType = getMetricType(metric.metric);
					ArrayList<MetricJSON> list = mMap.get(metricType);
					
					if (list == null) {
						list = new ArrayList<MetricJSON>();
					}
					
					list.add(metric);
					mMap.put(metricType, list);
				}
				
				// Positions are walked up to the last count getCount reported, and each page's map
				// is rebuilt the same way instantiateItem builds it.
				for (int index=0; index < mNumOfGraphs; index++) {
					
					GraphInfo graphInfo = CheckMetric.getGraphInfo(mCheckType, index);
					
					if (graphInfo != null) {
						HashMap<String, ArrayList<MetricJSON>> mMetrics = new HashMap<String, ArrayList<MetricJSON>>();
						
						for (String key : graphInfo.getMetrics()) {
						
							ArrayList<MetricJSON> list = mMap.get(key);
						
							if (list != null) {
								mMetrics.put(key, list);
							}
						}
						
						// Pages the pager has not instantiated are skipped; they read mMap when
						// created.
						GraphBlock page = mPageReferenceMap.get(index);
						
						if (page != null) {
							page.updateGraph(mMetrics);
						}
					}
				}
			}
		}
	}
}
