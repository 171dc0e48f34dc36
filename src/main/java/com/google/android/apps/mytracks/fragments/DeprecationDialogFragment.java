/*
 * Shows a notice dialog with a date-filled message, a tappable "learn more" link and a "do not
 * show" checkbox, and reports back to the hosting activity. onAttach stores the activity as the
 * callback target, so the host must implement DeprecationCaller. Pressing OK or cancelling both
 * save a preference through EulaUtils and then call onDeprecationDialogDone, so the host continues
 * either way.
 */
package com.google.android.apps.mytracks.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.apps.mytracks.R;
import com.google.android.apps.mytracks.util.EulaUtils;

import java.util.Date;

public class DeprecationDialogFragment extends AbstractMyTracksDialogFragment {

  /**
   * Interface for caller of this dialog fragment.
   */
  public interface DeprecationCaller {
    void onDeprecationDialogDone();
  }

  public static final String DEPRECATION_DIALOG_TAG = "deprecationDialog";

  private static final String LEARN_MORE_URL =
      "https://support.google.com/maps/?p=android_my_tracks";
  // Note that month is 0 indexed (3 is april).
  private static final Date DEPRECATION_DATE = new Date(116, 3, 30);  
  /**
   * Set in createDialog and read by the OK handler, so it always exists before a click.
   */
  CheckBox doNotShow;
  DeprecationCaller caller;
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A failed cast is rethrown with a message naming the activity and the required interface.
      caller = (DeprecationCaller) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString() + " must implement " + DeprecationCaller.class.getSimpleName());
    }
  }

  @Override
  protected Dialog createDialog() {
    FragmentActivity activity = getActivity();
    // Only the date and year are shown, localized for the activity's context.
    String formattedDate = DateUtils.formatDateTime(getActivity(), DEPRECATION_DATE.getTime(),
        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    View view = activity.getLayoutInflater().inflate(R.layout.deprecation_dialog, null);
    doNotShow = (CheckBox) view.findViewById(R.id.deprecate_checkbox);
    ((TextView) view.findViewById(R.id.deprecate_dialog_message)).setText(
        getString(R.string.deprecation_notice_message, formattedDate));
    TextView learnMore = (TextView) view.findViewById(R.id.deprecate_dialog_learn_more);
    // Without LinkMovementMethod the anchor text would show but taps would not open the link.
    learnMore.setMovementMethod(LinkMovementMethod.getInstance());
    learnMore.setText(
        Html.fromHtml(
            "<a href = \"" + LEARN_MORE_URL + "\">" + getString(R.string.deprecation_learn_more)
                + "</a>"));
    return new AlertDialog.Builder(activity)
        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // A checked box hides the dialog through EulaUtils; otherwise only the time of this
            // showing is stored.
            if(doNotShow.isChecked()) {
              EulaUtils.hideDeprecationDialog(getActivity());
            } else {
              EulaUtils.setLastDeprecationDialogTime(getActivity(), System.currentTimeMillis());
            }
            caller.onDeprecationDialogDone();
          }
        })
        .setTitle(R.string.deprecation_notice_title)
        .setView(view)
        .create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling, for example with back, acts like OK with the box unchecked: it records the time
    // and notifies the caller.
    EulaUtils.setLastDeprecationDialogTime(getActivity(), System.currentTimeMillis());
    caller.onDeprecationDialogDone();
  }
}
