package com.google.android.apps.mytracks.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment whose dialog is made by {@link #createDialog()}.
 */
public abstract class AbstractMyTracksDialogFragment extends DialogFragment {

  /**
   * Ignores savedInstanceState; createDialog builds a fresh dialog every time.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return createDialog();
  }

  protected abstract Dialog createDialog();
}
