/*
 * Two integer result codes that WebSender uses to decide which callback to fire.
 */
package com.valsavan.hotel.httpcomm;

public class ERRORCode {
    public final static int ERROR_SUCCEEDED = 0x0101;
    public final static int ERROR_FAILED = 0x0102;
}
