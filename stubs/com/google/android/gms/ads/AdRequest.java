// Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads 19 API): the request
// keeps the network extras, the child-directed tag and the content rating it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    final Map<Class<?>, Bundle> networkExtras;
    final boolean childDirected;
    final String maxAdContentRating;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        childDirected = builder.childDirected;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private boolean childDirected;
        private String maxAdContentRating;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
