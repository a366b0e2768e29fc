package com.dalvilio.cloudmobile.app.features.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalvilio.cloudmobile.R;

import java.util.ArrayList;

/**
 * A feature screen made of tabbed lists (monitoring, tickets, notifications): a search bar, a
 * filter bar, a TabLayout and a ViewPager whose pages are the tabs added in initializeAdapter().
 * Subclasses use the members either as getters or as Kotlin properties.
 */
public abstract class BaseFeatureFragment extends BaseFragment {
    public ViewPager mViewPager;
    public int mCurrentTab;

    private final ArrayList<BaseFeatureTab<?>> mFeatureTabs = new ArrayList<>();
    private BasePagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private View featureSearchBar;
    private SearchView featureSearchView;
    private TextView cancelSearchFilterButton;
    private View featureFilterView;
    private TextView featureFilterTextView;
    private TextView featureFilterBtn;

    /**
     * Creates the adapters and adds the tabs with addFeatureTab. Called from onCreate, so the
     * adapters exist before the subclass' own onCreate code runs.
     */
    public abstract void initializeAdapter();

    /**
     * Sets up the search view shown by showFeatureSearchBar.
     */
    public void setupSearchbar() {
    }

    /**
     * Starts the tabs' paging over; called when the lists get new views.
     */
    public void resetInfinitePagination() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_feature, container, false);
        featureSearchBar = view.findViewById(R.id.feature_search_bar);
        featureSearchView = view.findViewById(R.id.feature_search_view);
        cancelSearchFilterButton = view.findViewById(R.id.cancel_search_filter_button);
        featureFilterView = view.findViewById(R.id.feature_filter_view);
        featureFilterTextView = view.findViewById(R.id.feature_filter_tv);
        featureFilterBtn = view.findViewById(R.id.feature_filter_btn);
        mTabLayout = view.findViewById(R.id.feature_tab_layout);
        mViewPager = view.findViewById(R.id.feature_view_pager);

        mPagerAdapter = new BasePagerAdapter(mFeatureTabs, getBaseActivity());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new BaseFeatureFragmentTabListener(this));
        mViewPager.setCurrentItem(mCurrentTab);
        resetInfinitePagination();
        return view;
    }

    public <T> void addFeatureTab(BaseFeatureTab<T> tab) {
        mFeatureTabs.add(tab);
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    public void updateTabTitle(int position, String title) {
        if (mPagerAdapter != null) {
            mPagerAdapter.updateTabTitle(position, title);
        } else {
            mFeatureTabs.get(position).updateTitle(title);
        }
    }

    public void hideSwipeRefresh() {
        if (mPagerAdapter != null) {
            mPagerAdapter.hideSwipeRefresh();
        }
    }

    public void showFeatureSearchBar() {
        if (featureSearchBar != null) {
            featureSearchBar.setVisibility(View.VISIBLE);
            setupSearchbar();
        }
    }

    public SearchView getFeatureSearchView() {
        return featureSearchView;
    }

    public TextView getCancelSearchFilterButton() {
        return cancelSearchFilterButton;
    }

    public View getFeatureFilterView() {
        return featureFilterView;
    }

    public TextView getFeatureFilterTextView() {
        return featureFilterTextView;
    }

    public TextView getFeatureFilterBtn() {
        return featureFilterBtn;
    }
}
