// Stand-in for the support library's fragment-hosting activity.
package android.support.v4.app;

/**
 * Hosts no fragments, unlike the library class.
 */
public class FragmentActivity extends android.app.Activity {}
