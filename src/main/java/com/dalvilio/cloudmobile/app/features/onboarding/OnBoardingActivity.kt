/*
 * Runs a two-page onboarding pager with a circle indicator under it. Page 0 is an introduction,
 * and page 1 asks whether to save the account. Each page fragment builds its own presenter on the
 * default shared preferences and records that onboarding was shown. A button tap stores the
 * choice, then the presenter calls goToLoginScreen, which opens login and closes this activity.
 */
package com.dalvilio.cloudmobile.app.features.onboarding

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.pref.PrefRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseActivity
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.viewpagerindicator.CirclePageIndicator

class OnBoardingActivity : BaseActivity() {

    private lateinit var mPagerAdapter: PagerAdapter
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // The page fragments come from getItem on demand; FragmentPagerAdapter keeps them in
        // supportFragmentManager.
        mPagerAdapter = CustonPagerAdapter(supportFragmentManager)
        mViewPager = findViewById(R.id.container) as ViewPager
        mViewPager.adapter = mPagerAdapter

        // The indicator reads its page count from the pager, so the adapter has to be set before
        // setViewPager is called.
        val indicator = findViewById(R.id.indicator) as CirclePageIndicator
        indicator.setViewPager(mViewPager)

    }

    inner class CustonPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * There are always two pages, positions 0 and 1.
         */
        override fun getCount(): Int {
            return 2;
        }

        override fun getItem(position: Int): Fragment {
            return ViewPagerFragmentHolder.newInstance(position)
        }

    }

    /**
     * Acts as the OnBoardingView so the presenter can trigger navigation from either page.
     */
    class ViewPagerFragmentHolder : Fragment(), OnBoardingView {
        private lateinit var mPresenter: OnBoardingPresenter

        override fun onCreateView(inflater: LayoutInflater,
                                  container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {

            // A new presenter is made each time a page view is created, so updateOnboardingPref
            // runs for both pages and again on each recreation.
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity)
            mPresenter = OnBoardingPresenterImpl(this, PrefRepositoryImpl(sharedPreference))
            mPresenter.updateOnboardingPref()

            val rootView: View
            // Page 0 gets the intro layout; missing arguments or any other number give page 2 with
            // the two buttons.
            if (arguments != null && (arguments!!.getInt(ARG_PAGE_NUMBER) == 0)) {
                rootView = inflater.inflate(
                        R.layout.fragment_onboarding_page1, container, false)

            } else {
                rootView = inflater.inflate(
                        R.layout.fragment_onboarding_page2, container, false)

                // Saves the account flag as true, which leads to login, then logs the analytics
                // event.
                rootView.findViewById<Button>(R.id.onboarding_page2_btn1).setOnClickListener {
                    mPresenter.saveAccount()
                    Analytics.logEvent(activity?.application, "OnBoarding.Save Account Clicked")
                }

                // Same path as the save button but stores false.
                rootView.findViewById<Button>(R.id.onboarding_page2_btn2).setOnClickListener {
                    mPresenter.doNotSaveAccount()
                    Analytics.logEvent(activity?.application, "OnBoarding.Skip Save Account Clicked")
                }
            }

            // Runs for every page view created; activity!! throws if the fragment is not attached.
            activity!!.window.statusBarColor = activity!!.resources.getColor(R.color.theme_black)
            return rootView
        }


        /**
         * Calling finish removes onboarding from the back stack, so Back from the login screen
         * does not return here.
         */
        override fun goToLoginScreen() {
            startActivity(Intent(activity, LoginActivityV2::class.java))
            activity?.finish()
        }

        companion object {
            var ARG_PAGE_NUMBER = "page_number"

            /**
             * Keeps the page number in the fragment arguments so the fragment can be rebuilt with
             * the right layout.
             */
            fun newInstance(pageNumber: Int): ViewPagerFragmentHolder {
                val current = ViewPagerFragmentHolder()
                val bundle = Bundle()
                bundle.putInt(ARG_PAGE_NUMBER, pageNumber)
                current.arguments = bundle
                return current
            }
        }


    }


}
