// Stand-in for Google Play Billing's SkuDetailsParams: the product type and ids a details query
// asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
  private String skuType;
  private List<String> skusList;

  private SkuDetailsParams() {
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  String getSkuType() {
    return skuType;
  }

  /**
   * Both getters are package-private here; Play Billing's SkuDetailsParams makes them public.
   */
  List<String> getSkusList() {
    return skusList;
  }

  public static final class Builder {
    private String skuType;
    private List<String> skusList;

    private Builder() {
    }

    public Builder setSkusList(List<String> skusList) {
      this.skusList = new ArrayList<String>(skusList);
      return this;
    }

    public Builder setType(String type) {
      this.skuType = type;
      return this;
    }

    public SkuDetailsParams build() {
      SkuDetailsParams params = new SkuDetailsParams();
      params.skuType = skuType;
      params.skusList = skusList;
      return params;
    }
  }
}
