/*
 * Stand-in for the Google Mobile Ads ad request: holds the test devices it is built with.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public class PublisherAdRequest {
    private final List<String> test_devices;

    private PublisherAdRequest(List<String> test_devices) {
        this.test_devices = test_devices;
    }

    /**
     * Keeps only test devices; the SDK builder also takes keywords, targeting and more.
     */
    public static class Builder {
        private final List<String> test_devices = new ArrayList<String>();

        public Builder addTestDevice(String device_id) {
            test_devices.add(device_id);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<String>(test_devices));
        }
    }
}
