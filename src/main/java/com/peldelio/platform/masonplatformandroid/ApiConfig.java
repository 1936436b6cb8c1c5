/*
 * Immutable holder for the REST API base URL. It is created only through Builder, whose build step
 * refuses a null URL.
 */
package com.peldelio.platform.masonplatformandroid;

class ApiConfig {
    private final String baseUrl;

    private ApiConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    static class Builder {
        private String baseUrl;

        Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Throws IllegalArgumentException when baseUrl was never set or was set to null. No other
         * check is made on the value.
         */
        ApiConfig build() {
            if (baseUrl == null) {
                throw new IllegalArgumentException("baseUrl must be defined");
            }

            return new ApiConfig(baseUrl);
        }
    }
}
