/*
 * Test-host stand-in for the support library's FragmentActivity. The NewRelic agent's
 * GestureObserver (called from BaseFragment.onStart/onStop) refers to it, and the JVM's verifier
 * must load it before the observer can run; on a device the agent's missing support classes are
 * only checked lazily. Nothing uses it.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
