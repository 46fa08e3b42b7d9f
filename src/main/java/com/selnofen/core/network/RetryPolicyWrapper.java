/*
 * Exposes a library RetryPolicy through IRetryPolicy. Timeout and retry-count reads forward to the
 * wrapped policy, and getPolicy returns it so that RequestWrapper can pass it back to the request.
 */
package com.selnofen.core.network;

import com.selnofen.core.volley.RetryPolicy;

final class RetryPolicyWrapper<RP extends RetryPolicy> implements IRetryPolicy<RP> {

    private RP policy;

    public RetryPolicyWrapper(RP policy) {
        this.policy = policy;
    }

    @Override
    public final int getCurrentTimeout() {
        return policy.getCurrentTimeout();
    }

    @Override
    public final int getCurrentRetryCount() {
        return policy.getCurrentRetryCount();
    }

    @Override
    public final RP getPolicy() {
        return policy;
    }
}
