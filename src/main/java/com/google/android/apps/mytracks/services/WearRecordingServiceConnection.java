/*
 * Passes the bound recording service to its controlling service and raises that service's
 * connected flag, which releases any thread waiting for the binding.
 */
package com.google.android.apps.mytracks.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A service connection for {@link WearControlRecordingService} to
 * {@link WearRecordingService}.
 */
class WearRecordingServiceConnection implements ServiceConnection {
  final WearControlRecordingService wearControlService;

  WearRecordingServiceConnection(WearControlRecordingService wearControlService) {
    this.wearControlService = wearControlService;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    // The cast holds only when the binder comes from WearRecordingService in the same process.
    WearRecordingService.LocalBinder binder = (WearRecordingService.LocalBinder) service;
    wearControlService.wearRecordingService = binder.getService();
    // The field is set before the notify call, so a thread woken by it finds the service ready to
    // use.
    wearControlService.notifyConnected();
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // Clears the flag so onDestroy skips unbinding.
    wearControlService.connected = false;
  }
}
