/*
 * Performs one blocking HTTP POST per call with Apache HttpClient and returns the response body,
 * or null on failure. send builds a fresh DefaultHttpClient each time and applies the connect and
 * socket timeouts given to the constructor. It posts the raw bytes through buildPost and shuts the
 * client's connection manager down on every exit path. Callers get null for a transport exception,
 * a non-200 status, an unreadable body or a body under nine bytes.
 */
package com.valsavan.hotel.httpcomm;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebCommunication {

    private int fSoTimeout;

    private int fConnectTimeout;

    private static final String TAG = "WebCommunication";

    public WebCommunication(int connectTimeout, int soTimeout) {
        fConnectTimeout = connectTimeout;
        fSoTimeout = soTimeout;
    }

    public byte[] send(String url, byte[] sendData) {

        byte[] receiveData = null;

        HttpClient client = new DefaultHttpClient();
        HttpParams paras = client.getParams();
        paras.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, fSoTimeout);
        paras.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                fConnectTimeout);

        HttpPost httpPost = buildPost(url, sendData);

        HttpResponse res;

        try {
            res = client.execute(httpPost);
        } catch (Exception e) {
            Log.e(TAG, "send();error", e);
            client.getConnectionManager().shutdown();
            return receiveData;
        }

        // -1 stands for a missing status line, so that case also fails the 200 check below.
        int stateCode = -1;

        StatusLine startline = res.getStatusLine();

        if (startline != null) {
            stateCode = startline.getStatusCode();
        }

        if (stateCode != HttpStatus.SC_OK) {
            Log.e(TAG, "receive();receive data illegal,resCode=" + stateCode);
            client.getConnectionManager().shutdown();
            return receiveData;
        }

        byte[] tempData = null;

        // Any exception while reading the body leaves receiveData null but still falls through to
        // the shared shutdown below.
        try {
            tempData = EntityUtils.toByteArray(res.getEntity());
            // responses shorter than 9 bytes are rejected
            if (tempData.length < 9) {
                Log.w(TAG, "receive();error data ");
            } else {
                receiveData = tempData;
            }

        } catch (Exception e) {
            Log.e(TAG, "receive();receive data illegal", e);
        }

        // Reached on both the success path and the short-body path; the client isn't reused, so
        // its connections are released here.
        client.getConnectionManager().shutdown();
        return receiveData;
    }

    /**
     * Wraps the packet as the raw POST body; returns null when HttpPost rejects the URL string
     * with IllegalArgumentException.
     */
    private HttpPost buildPost(String url, byte[] packet) {

        HttpPost httpPost;
        try {
            httpPost = new HttpPost(url);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal url:" + url, e);
            return null;
        }

        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(packet);

        httpPost.setEntity(byteArrayEntity);

        return httpPost;
    }
}
