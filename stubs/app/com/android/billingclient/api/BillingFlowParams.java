// Stand-in for Play Billing (see BillingClient).
package com.android.billingclient.api;

public class BillingFlowParams {

    final String accountId;
    final SkuDetails skuDetails;

    private BillingFlowParams(String accountId, SkuDetails skuDetails) {
        this.accountId = accountId;
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String accountId;
        private SkuDetails skuDetails;

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * build checks nothing here; the library's build rejects missing product details.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(accountId, skuDetails);
        }
    }
}
