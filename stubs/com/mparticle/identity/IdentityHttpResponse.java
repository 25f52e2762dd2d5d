// Stand-in for mParticle's IdentityHttpResponse (see MParticleTask: no response is ever produced).
package com.mparticle.identity;

public final class IdentityHttpResponse {

    private final int httpCode;

    private IdentityHttpResponse(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
