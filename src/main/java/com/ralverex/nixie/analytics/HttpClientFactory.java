package com.ralverex.nixie.analytics;

import f.x;

class HttpClientFactory {

    // Uses the platform's default certificate and host name checks.
    static x createClient() {
        x.b_2 builder = new x.b_2();
        return builder.a();
    }
}
