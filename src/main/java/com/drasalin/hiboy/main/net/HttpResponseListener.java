/*
 * Receives each request's outcome, tagged with the caller's request code.
 */
package com.drasalin.hiboy.main.net;

public interface HttpResponseListener {

    void doResponseFalse(int requestCode,String errCode);

    void doResponseSuccess(int requestCode,Object data) throws InterruptedException;
}
