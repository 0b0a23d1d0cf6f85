package com.ralverex.nixie.analytics;

import f.b0;
import f.d0;

import h.b_2;
import h.w.o;

/**
 * Paths are relative to the base URL set in ApiClient; each method takes a JSON body built in
 * RequestSender.
 */
public interface ApiService {
    @o("activation")
    b_2<d0> activate(@h.w.a_2 b0 requestBody);
    @o("google-activation")
    b_2<d0> activateGoogle(@h.w.a_2 b0 requestBody);
    @o("support")
    b_2<d0> sendSupport(@h.w.a_2 b0 requestBody);
    @o("device-statistic/add")
    b_2<d0> addStatistic(@h.w.a_2 b0 requestBody);
}
