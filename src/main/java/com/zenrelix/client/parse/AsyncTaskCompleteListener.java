/*
 * Callback that HttpRequester and MultiPartRequester call only for requests that returned a body.
 */
package com.zenrelix.client.parse;

/**
 * Receives the body of a finished server request on the main thread, with the service code the
 * request was started with.
 */
public interface AsyncTaskCompleteListener {

    void onTaskCompleted(String response, int serviceCode);
}
