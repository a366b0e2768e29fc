/*
 * Stand-in for the old support library's Fragment, which no registry here serves: the New Relic
 * agent's GestureObserver (called from BaseFragment.onStart/onStop) names it in its signatures, so
 * the class must exist for GestureObserver to load. Only the members the agent calls.
 */
package android.support.v4.app;

import android.view.View;

public class Fragment {
    private View mView;
    private FragmentActivity mActivity;

    public View getView() {
        return mView;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }
}
