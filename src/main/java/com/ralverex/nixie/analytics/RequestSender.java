package com.ralverex.nixie.analytics;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralverex.nixie.model.FeedbackRequest;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.util.StreamUtils;

import f.b0;
import f.d0;
import f.v;

import h.b_2;
import h.d_2;
import h.r;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers that post JSON bodies through ApiClient and report through RequestCallback. Local
 * failures are reported as 500, and other failures pass on f().c().
 */
public class RequestSender {

    public static void activateGoogle(PurchasesRequest purchasesRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();
        Gson gson = new GsonBuilder().create();
        // Uses Gson's default settings, so null fields such as an unset model are left out.
        String purchasesRequestJsonString = gson.toJson(purchasesRequest);
        Log.d("RequestSender", "JSON Request sent");

        b_2<d0> requestCall = api.activateGoogle(
                b0.d(v.d(
                        "application/json; charset=utf-8"),
                        purchasesRequestJsonString)
        );
        requestCall.T(new d_2<d0>() {
                          @Override
                          public void a(b_2<d0> call, Throwable t) {
                              callback.onError(500);
                          }

                          @Override
                          public void b(b_2<d0> call, r<d0> response) {
                              // Success needs both d() and a non-null a(); when d() is true but
                              // a() is null, the code falls through to the error branch and
                              // reports f().c().
                              if (response.d() && response.a() != null) {
                                  InputStream inputStream = response.a().a();
                                  try {
                                      byte[] inputStreamBytes = StreamUtils.readAllBytes(inputStream);
                                      // Decoded with the platform's default charset.
                                      String jsonString = new String(inputStreamBytes);
                                      callback.onSuccess(jsonString);
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                      // A failure to read the body is reported as 500, the same as
                                      // other local failures.
                                      callback.onError(500);
                                  }
                              } else {
                                  int errorCode = response.f().c();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * The map becomes a flat JSON object with string values.
     */
    public static void activate(HashMap<String, String> map, RequestCallback callback) {
        ApiService api = ApiClient.getApi();

        b_2<d0> requestCall = api.activate(
                b0.d(v.d(
                        "application/json; charset=utf-8"),
                        new JSONObject(map).toString())
        );
        requestCall.T(new d_2<d0>() {
                          @Override
                          public void a(b_2<d0> call, Throwable t) {
                              callback.onError(500);
                          }

                          @Override
                          public void b(b_2<d0> call, r<d0> response) {
                              if (response.d()) {
                                  // Unlike activateGoogle, neither callback runs when a() is null.
                                  if (response.a() == null) return;
                                  InputStream inputStream = response.a().a();
                                  try {
                                      byte[] inputStreamBytes = StreamUtils.readAllBytes(inputStream);
                                      String jsonString = new String(inputStreamBytes);
                                      callback.onSuccess(jsonString);
                                      Log.d("Activation", "Activation string: ");
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                      callback.onError(500);
                                  }
                              } else {
                                  int errorCode = response.f().c();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * The response body is never read, and onSuccess receives null.
     */
    public static void sendSupport(FeedbackRequest feedbackRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();
        Gson gson = new GsonBuilder().create();
        String feedback = gson.toJson(feedbackRequest);

        b_2<d0> requestCall = api.sendSupport(
                b0.d(v.d(
                        "application/json; charset=utf-8"),
                        feedback)
        );
        requestCall.T(new d_2<d0>() {
                          @Override
                          public void a(b_2<d0> call, Throwable t) {
                              callback.onError(500);
                          }

                          @Override
                          public void b(b_2<d0> call, r<d0> response) {
                              if (response.d()) {
                                  callback.onSuccess(null);
                              } else {
                                  int errorCode = response.f().c();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * jsonRequest is sent as is; EventTracker passes the JSON it stored, and onSuccess receives
     * null.
     */
    public static void sendStatistic(String jsonRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();

        b_2<d0> requestCall = api.addStatistic(
                b0.d(v.d(
                        "application/json; charset=utf-8"),
                        jsonRequest)
        );
        Log.d("RequestSender", "JSON Request sent");
        requestCall.T(new d_2<d0>() {
                          @Override
                          public void a(b_2<d0> call, Throwable t) {
                              callback.onError(500);
                          }

                          @Override
                          public void b(b_2<d0> call, r<d0> response) {
                              if (response.d()) {
                                  callback.onSuccess(null);
                              } else {
                                  int errorCode = response.f().c();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    public interface RequestCallback {
        void onSuccess(String message);

        /**
         * Receives an HTTP status code, or 500 for local failures; EventTracker maps it to a
         * message through ErrorMessages.
         */
        void onError(int messageRes);
    }
}
