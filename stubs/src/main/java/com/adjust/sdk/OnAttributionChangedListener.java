package com.adjust.sdk;

/**
 * Stand-in for the Adjust Android SDK: OnAttributionChangedListener, told of each new attribution.
 */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
