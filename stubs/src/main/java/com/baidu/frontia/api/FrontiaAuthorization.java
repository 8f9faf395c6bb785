/*
 * Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaAuthorization (not served by any
 * registry): only the MediaType names the app passes to the social share.
 */
package com.baidu.frontia.api;

public class FrontiaAuthorization {
    public enum MediaType {
        WEIXIN("weixin");

        private final String name;

        MediaType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
