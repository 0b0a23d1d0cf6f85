/*
 * Holds app-wide strings: broadcast action names prefixed with the package name, and the fixed
 * list of event names.
 */
package com.ralverex.nixie.common;

import com.ralverex.nixie.MyApplication;

import java.util.Arrays;
import java.util.List;

public class Constants {

  /**
   * Read from MyApplication.getInstance() when the class first loads, so that instance must exist
   * before any constant here is used.
   */
  private static final String packageName = MyApplication.getInstance().getPackageName();
// intent filters and actions
  public static final String EYES_IN_SAFETY_ACTION = packageName + ".EYES_IN_SAFETY";
  public static final String EYES_IN_SAFETY_TEST_ACTION = packageName + ".EYES_IN_SAFETY_TEST";
  public static final String SHUT_DOWN_ACTION = packageName + ".SHUT_DOWN";
  /**
   * Arrays.asList gives a fixed-size list; adding or removing names throws
   * UnsupportedOperationException.
   */
  public static final List<String> EVENT_NAMES = Arrays.asList(
      "start_subscribe_activity",
      "select_month_subscribe",
      "select_year_subscribe",
      "nixie_alert",
      "subscribe_button_from_alert",
      "subscribe_button_from_menu",
      "subscribe_button_from_home",
      "continue_button_from_alert",
      "start_eye_tracking",
      "error",
      "face_detected",
      "stop_eye_tracking"
  );
}
