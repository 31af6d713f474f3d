/*
 * Mutable request holder; WebSender overwrites strSendData with the decoded response before
 * passing it to OnReceive.
 */
package com.valsavan.hotel.httpcomm;

public class SendData {
    public int bizCode;

    public String strSendData;
}
