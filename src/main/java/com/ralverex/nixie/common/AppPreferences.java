/*
 * Reads and writes app settings in one private SharedPreferences file, each under a fixed key,
 * using apply so writes are saved asynchronously. When a key is absent, getters return a default:
 * null for strings, false for booleans, 0 for times and the angle, 2 for the calibration value,
 * and the alert_nixie_pic view id for the alert item. Recording the license check time also logs
 * an event to LogStore, the only reason the context is kept.
 */
package com.ralverex.nixie.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.nixie.R;
import com.ralverex.nixie.util.LogStore;

// A helper class for accessing app shared preferences.
public class AppPreferences {

  private SharedPreferences prefs;
  private Context context;

  public AppPreferences(Context context) {
    prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
     this.context = context;
  }

  public void setVibratorOn(boolean vibratorOn) {
    prefs.edit().putBoolean("vibrator_status", vibratorOn).apply();
  }

  public String getActivationString() {
    return prefs.getString("activation_string", null);
  }

  public int getAlertItem() {
    // Holds an R.id value; alert_nixie_pic is returned until one is stored.
    return prefs.getInt("alert_item", R.id.alert_nixie_pic);
  }

  public String getAlertUserText() {
    return prefs.getString("alert_user_text", null);
  }

  public boolean isAutostartHelper() {
    return prefs.getBoolean("autostart_helper", false);
  }

  public float getCameraAngle() {
    return prefs.getFloat("camera_angle", 0.0f);
  }

  public int getCalibrationValue() {
    return prefs.getInt("calibration_value", 2);
  }

  public boolean isEulaState() {
    return prefs.getBoolean("eula_state", false);
  }

  public String getEventsJsonObject() {
    return prefs.getString("events_json_object", null);
  }

  public long getLastRequestTime() {
    return prefs.getLong("last_request_time", 0);
  }

  public String getPinCode() {
    return prefs.getString("pin_code", null);
  }

  public String getUnsentRequest() {
    return prefs.getString("unsent_request", null);
  }

  public boolean isVibratorOn() {
    return prefs.getBoolean("vibrator_status", false);
  }

  /**
   * The key comes from the caller, so a key that matches a fixed one here, such as eula_state,
   * reads that setting.
   */
  public boolean isFlagSet(String key) {
    return prefs.getBoolean(key, false);
  }

  public void setEventsJsonObject(String eventsJsonObject) {
    prefs.edit().putString("events_json_object", eventsJsonObject).apply();
  }

  public void setLastRequestTime(long requestTime) {
    prefs.edit().putLong("last_request_time", requestTime).apply();
  }

  public void setUnsentRequest(String request) {
    prefs.edit().putString("unsent_request", request).apply();
  }

  public void setActivationString(String activationString) {
    prefs.edit().putString("activation_string", activationString).apply();
  }

  public void setAlertItem(int alertItem) {
    prefs.edit().putInt("alert_item", alertItem).apply();
  }

  public void setAlertUserText(String alertUserText) {
    prefs.edit().putString("alert_user_text", alertUserText).apply();
  }

  public void setAutostartHelper(boolean autostartHelper) {
    prefs.edit().putBoolean("autostart_helper", autostartHelper).apply();
  }

  public void setCameraAngle(float cameraAngle) {
    prefs.edit().putFloat("camera_angle", cameraAngle).apply();
  }

  public void setCalibrationValue(int calibrationValue) {
    prefs.edit().putInt("calibration_value", calibrationValue).apply();
  }

  public void setEulaState(boolean eulaState) {
    prefs.edit().putBoolean("eula_state", eulaState).apply();
  }

  /**
   * No getter reads license_check_time here; each write is followed by a LogStore event.
   */
  public void setLicenseCheckTime(long licenseCheckTime) {
    prefs.edit().putLong("license_check_time", licenseCheckTime).apply();
    LogStore.logEvent(context, "Google subscription checking");
  }

  public void setPinCode(String pinCode) {
    prefs.edit().putString("pin_code", pinCode).apply();
  }

  /**
   * Like isFlagSet, a caller key that matches a fixed key overwrites that setting.
   */
  public void setFlag(String flag, boolean value) {
    prefs.edit().putBoolean(flag, value).apply();
  }
}
