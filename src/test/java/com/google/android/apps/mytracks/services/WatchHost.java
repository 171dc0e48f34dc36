package com.google.android.apps.mytracks.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.apps.mytracks.R;
import com.google.android.apps.mytracks.util.LocationManagerUtils;
import com.google.android.gms.wearable.PairedPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the app under Robolectric: opens the launcher activity, creates and
 * starts each service that the app starts, binds WearRecordingService to its real binder, ends
 * the services that stop themselves and reports the ones that run. Its test is the start command
 * of the README: {@code mvn -q test -Dtest=WatchHost} (add {@code -Dgps=false} for a watch
 * without GPS).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHost {

  final Application app = RuntimeEnvironment.getApplication();
  /**
   * One controller per service class, in order of creation; recordingService() reads it.
   */
  final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
  /**
   * Each service's latest start id, which an IntentService's stopSelf(id) is compared with.
   */
  private final Map<Service, Integer> lastStartIds = new HashMap<>();
  private ServiceController<WearRecordingService> recording;
  private int startId;

  public WatchHost() {
    setGps(true);
    // PairedPhone state is static, so each new host clears it.
    PairedPhone.reset();
    prepareRecordingService();
  }

  @Test
  public void start() {
    // Any value but "false", including none, means the watch has GPS.
    boolean hasGps = !"false".equals(System.getProperty("gps"));
    setGps(hasGps);
    PairedPhone.connect("phone");
    Activity activity = launch().get();
    ImageButton button = activity.findViewById(R.id.main_image_button);
    TextView text = activity.findViewById(R.id.main_text);
    System.out.println("Watch " + (hasGps ? "with" : "without") + " GPS, main screen: button \""
        + button.getContentDescription() + "\", text \"" + text.getText() + "\"");
    System.out.println("Messages the phone received: " + PairedPhone.getMessages().size());
    PairedPhone.getMessages().forEach(m -> System.out.println("  " + m.getPath()));
  }

  void setGps(boolean hasGps) {
    shadowOf(app.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, hasGps);
  }

  /** Opens the activity that the manifest names as launcher, as a launcher does. */
  @SuppressWarnings("unchecked")
  ActivityController<? extends Activity> launch() {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    try {
      Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
          intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(cls, intent).setup();
      // This runs the services that the activity started during setup.
      settle();
      return controller;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Gives a fix to the GPS provider and lets the app handle it. */
  void fix(Location location) {
    LocationManager locationManager =
        (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locationManager).simulateLocation(location);
    settle();
  }

  /** Starts a service with the given action as the app's notification or screen would. */
  void startService(Class<? extends Service> cls, String action) {
    app.startService(new Intent(app, cls).setAction(action));
    settle();
  }

  Notification notification() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(1);
  }

  String notificationText() {
    Notification notification = notification();
    // This fails with a NullPointerException when notification 1 is not posted.
    return notification.extras.getString(Notification.EXTRA_TITLE) + " "
        + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
  }

  /** Taps the notification's action with the given title. */
  void tap(String title) throws PendingIntent.CanceledException {
    // The first action with that title is sent; if none matches, an AssertionError is thrown.
    for (Notification.Action action : notification().actions) {
      if (action.title.equals(title)) {
        action.actionIntent.send();
        settle();
        return;
      }
    }
    throw new AssertionError("No action " + title);
  }

  WearRecordingService recordingService() {
    // The recording controller may be built but not yet created, so it is only returned while
    // running.
    return running.containsKey(WearRecordingService.class) ? recording.get() : null;
  }

  /** Runs the system's part until every started service is done with its work. */
  void settle() {
    // If services stay busy for 20 s, the test fails rather than hanging.
    long deadline = System.currentTimeMillis() + 20000;
    boolean busy = true;
    while (busy) {
      Intent intent;
      // Start intents are drained before the looper runs, since starting can queue more.
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
        start(intent);
      }
      shadowOf(Looper.getMainLooper()).idle();
      busy = false;
      for (Iterator<ServiceController<? extends Service>> it = running.values().iterator();
          it.hasNext();) {
        ServiceController<? extends Service> controller = it.next();
        Service service = controller.get();
        boolean intentService = service instanceof IntentService;
        // An IntentService calls stopSelf(startId) after each intent; it ends only once the last
        // delivered start is handled.
        if (shadowOf(service).isStoppedBySelf() && (!intentService
            || shadowOf(service).getStopSelfId() == lastStartIds.get(service))) {
          controller.destroy();
          it.remove();
          busy = true;
          if (service == recording.get()) {
            // A new recording controller with its binder registered is built, so the next bind
            // reaches a live service.
            prepareRecordingService();
          }
        } else if (intentService) {
          // Its worker thread is still handling intents; check again after a short sleep.
          busy = true;
        } else if (service == recording.get()) {
          try {
            // This blocks until an empty task submitted now has run, so the executor has taken up
            // everything queued before it.
            recording.get().executorService.submit(() -> { }).get();
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      }
      // This lets the app's ActivityManager queries see the services the host treats as running.
      reportRunningServices();
      if (busy) {
        if (System.currentTimeMillis() > deadline) {
          throw new AssertionError("Services still busy: " + running.keySet());
        }
        sleep();
      }
    }
    // Handles main-thread posts made during the last round.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @SuppressWarnings("unchecked")
  private void start(Intent intent) {
    try {
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(
          intent.getComponent().getClassName());
      // Created before the controller service, as the comment below explains.
      if (cls == WearControlRecordingService.class && LocationManagerUtils.hasGps(app)) {
        // Its onCreate starts and binds the recording service, and Robolectric delivers the bind
        // while the controller idles, before the host could create that service: create it first.
        create(WearRecordingService.class, recording);
      }
      ServiceController<? extends Service> controller = running.get(cls);
      if (controller == null) {
        // The recording service reuses the prepared controller, whose binder is already
        // registered.
        controller = create(cls, cls == WearRecordingService.class ? recording
            : Robolectric.buildService(cls, intent));
      }
      // This is stored before startCommand, so a later stopSelf can be matched against this start.
      lastStartIds.put(controller.get(), ++startId);
      controller.withIntent(intent).startCommand(0, startId);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  private ServiceController<? extends Service> create(
      Class<?> cls, ServiceController<? extends Service> controller) {
    // Created only once per class; later starts reuse the running controller.
    if (!running.containsKey(cls)) {
      controller.create();
      running.put(cls, controller);
    }
    return running.get(cls);
  }

  /**
   * Robolectric hands a bind the binder registered when bindService is called, so the recording
   * service is built ahead of its start and its binder registered.
   */
  private void prepareRecordingService() {
    Intent intent = new Intent(app, WearRecordingService.class);
    recording = Robolectric.buildService(WearRecordingService.class, intent);
    // Binds to this component get this binder even before the service is created.
    shadowOf(app).setComponentNameAndServiceForBindService(
        intent.getComponent(), recording.get().onBind(intent));
  }

  private void reportRunningServices() {
    List<RunningServiceInfo> infos = new ArrayList<>();
    for (Class<?> cls : running.keySet()) {
      RunningServiceInfo info = new RunningServiceInfo();
      info.service = new ComponentName(app, cls);
      infos.add(info);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
  }

  private static void sleep() {
    try {
      Thread.sleep(5);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
