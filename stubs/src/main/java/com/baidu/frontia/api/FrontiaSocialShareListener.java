/*
 * Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShareListener (not served by any
 * registry).
 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
    void onSuccess();

    void onFailure(int errCode, String errMsg);

    void onCancel();
}
