// Stand-in for the support library's DialogFragment, plainest form.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment implements DialogInterface.OnCancelListener {
  private FragmentActivity activity;

  /**
   * This ignores the tag and creates and shows the dialog at once, unlike the library, which adds
   * the fragment through a FragmentManager.
   */
  public void show(FragmentActivity activity, String tag) {
    this.activity = activity;
    onAttach(activity);
    Dialog dialog = onCreateDialog(null);
    dialog.setOnCancelListener(this);
    dialog.show();
  }

  public void onAttach(Activity activity) {}

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new Dialog(getActivity());
  }

  public FragmentActivity getActivity() {
    return activity;
  }

  public final String getString(int resId) {
    return activity.getString(resId);
  }

  public final String getString(int resId, Object... formatArgs) {
    return activity.getString(resId, formatArgs);
  }

  @Override
  public void onCancel(DialogInterface dialog) {}
}
