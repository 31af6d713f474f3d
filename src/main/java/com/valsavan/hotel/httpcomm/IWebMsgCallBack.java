/*
 * WebSender's worker thread invokes one of these per command: OnReceive with the response text, or
 * OnSend with a failure code.
 */
package com.valsavan.hotel.httpcomm;

public interface IWebMsgCallBack {
    void OnReceive(int bizCode, String data);

    void OnSend(int bizCode, long errorCode);
}
