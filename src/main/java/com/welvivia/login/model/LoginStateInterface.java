/*
 * Callbacks through which LoginUtils reports each login outcome.
 */
package com.welvivia.login.model;

public interface LoginStateInterface {
    void dismissDialog();

    void success();

    void failed(String errorMsg);

    void failedXMpp();
}
