/*
 * Drives DeprecationDialogFragment through a host activity that shows it on resume. The tests
 * check the dialog's title, message, link, checkbox and button, and which preferences each way of
 * closing it writes. Every outcome check also expects the host's done callback exactly once.
 */
package com.google.android.apps.mytracks.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.text.format.DateUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;
import com.google.android.apps.mytracks.R;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeprecationDialogFragmentTest {

  /**
   * The host must implement DeprecationCaller; done counts the callbacks.
   */
  public static class Host extends FragmentActivity
      implements DeprecationDialogFragment.DeprecationCaller {
    int done;

    @Override
    protected void onResume() {
      super.onResume();
      new DeprecationDialogFragment().show(this, DeprecationDialogFragment.DEPRECATION_DIALOG_TAG);
    }

    @Override
    public void onDeprecationDialogDone() {
      done++;
    }
  }

  Host host;
  AlertDialog dialog;

  @Before
  public void setUp() {
    // setup() runs the activity through onResume, so the dialog is already showing here.
    host = Robolectric.buildActivity(Host.class).setup().get();
    // The fragment's dialog is the most recent one Robolectric recorded.
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void shown() {
    assertTrue(dialog.isShowing());
    assertEquals(host.getString(R.string.deprecation_notice_title),
        shadowOf(dialog).getTitle().toString());
    // The expected message embeds a fixed date, formatted with date and year for the host's
    // locale.
    String date = formatDateTime(host, new Date(116, 3, 30).getTime(),
        FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR);
    assertEquals(host.getString(R.string.deprecation_notice_message, date),
        text(R.id.deprecate_dialog_message).toString());
    Spanned more = (Spanned) text(R.id.deprecate_dialog_learn_more);
    URLSpan[] urls = more.getSpans(0, more.length(), URLSpan.class);
    assertTrue(urls[0].getURL().startsWith("https://support.google.com/"));
    assertFalse(box().isChecked());
    assertEquals(host.getString(R.string.generic_ok),
        dialog.getButton(BUTTON_POSITIVE).getText().toString());
  }

  @Test
  public void okChecked_hides() {
    // Checking the box and pressing OK sets the hide flag and records no time.
    box().setChecked(true);
    ok();
    assertOutcome(true, false);
  }

  @Test
  public void okUnchecked_recordsTime() {
    // Pressing OK without the box records a show time but does not hide the dialog.
    ok();
    assertOutcome(false, true);
  }

  @Test
  public void cancelChecked_recordsTime() {
    box().setChecked(true);
    // Cancel ignores the checked box, so only the time is recorded.
    dialog.cancel();
    idle();
    assertOutcome(false, true);
  }

  @Test
  public void plainHost_throws() {
    FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // Showing the dialog on a host without DeprecationCaller must throw a ClassCastException
    // naming that interface.
    ClassCastException e = assertThrows(ClassCastException.class,
        () -> new DeprecationDialogFragment().show(plain, "t"));
    assertTrue(e.getMessage().endsWith("must implement DeprecationCaller"));
  }

  CharSequence text(int id) {
    return ((TextView) dialog.findViewById(id)).getText();
  }

  CheckBox box() {
    return dialog.findViewById(R.id.deprecate_checkbox);
  }

  void ok() {
    dialog.getButton(BUTTON_POSITIVE).performClick();
    // Runs work posted to the main looper, such as the click's handling, before the asserts.
    idle();
  }

  void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  void assertOutcome(boolean hidden, boolean timed) {
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(host);
    assertEquals(hidden, p.getBoolean("hide_deprecation_dialog", false));
    // -1 is the read default, so any positive value means a time was written.
    assertEquals(timed, p.getLong("last_deprecation_dialog_time", -1) > 0);
    assertEquals(1, host.done);
  }
}
