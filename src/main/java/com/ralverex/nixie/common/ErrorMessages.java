/*
 * Maps numeric error codes to string resources for display: HTTP status codes plus 600 and 601,
 * and billing library response codes.
 */
package com.ralverex.nixie.common;

import com.android.billingclient.api.BillingClient;
import com.ralverex.nixie.R;

public final class ErrorMessages {
  /**
   * Unknown codes fall back to unknown_error; for example, 500 gives server_error while 502 gives
   * unknown_error.
   */
  public static int getHttpErrorRes(int code) {
    int res;
    switch (code) {
      case 600:
        res = R.string.no_internet;
        break;
      case 601:
        res = R.string.error601;
        break;
      case 403:
        res = R.string.error403;
        break;
      case 404:
        res = R.string.error404;
        break;
      case 500:
        res = R.string.server_error;
        break;
      default:
        res = R.string.unknown_error;
        break;
    }
    return res;
  }

  /**
   * Matches BillingHelper.getErrorResId except that ITEM_UNAVAILABLE has no case here. That code
   * falls through to billing_ERROR, along with OK and every other unlisted code.
   */
  public static int getBillingErrorRes(int code) {
    int res;
    switch (code) {
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        res = R.string.billing_DEVELOPER_ERROR;
        break;
      case BillingClient.BillingResponseCode.ERROR:
        res = R.string.billing_ERROR;
        break;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
        res = R.string.billing_SERVICE_DISCONNECTED;
        break;
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
        res = R.string.billing_SERVICE_UNAVAILABLE;
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        res = R.string.billing_USER_CANCELED;
        break;

      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
        res = R.string.billing_BILLING_UNAVAILABLE;
        break;
      default:
        res = R.string.billing_ERROR;
        break;
    }
    return res;
  }
}
