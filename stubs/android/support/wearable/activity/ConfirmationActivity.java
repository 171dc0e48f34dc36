// Stand-in for the wearable ConfirmationActivity: finishes at once.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class ConfirmationActivity extends Activity {
  public static final String EXTRA_ANIMATION_TYPE = "animation_type";
  public static final int SUCCESS_ANIMATION = 1;
  public static final int FAILURE_ANIMATION = 3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This finishes at once, unlike the library's activity, which first plays the animation.
    finish();
  }
}
