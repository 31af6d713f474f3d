/*
 * Queue item for WebSender. It is either a request carrying a callback, data and URL, or an exit
 * marker built with the no-argument constructor that makes the worker loop stop.
 */
package com.valsavan.hotel.httpcomm;

public class WebCommand
implements Comparable<WebCommand>{

    private IWebMsgCallBack source;

    private SendData data;

    private String url;

    private boolean fIsExitCommand = false;

    /**
     * Sentinel constructor: source, data and url stay null, so the worker checks isExitCommand
     * before touching them.
     */
    public WebCommand() {
        fIsExitCommand = true;
    }

    public WebCommand(IWebMsgCallBack source, SendData data, String url) {
        this.source = source;
        this.data = data;
        this.url = url;

    }

    public IWebMsgCallBack getSource() {
        return source;
    }

    public SendData getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public boolean isfIsExitCommand() {
        return fIsExitCommand;
    }

    public boolean isExitCommand() {
        return fIsExitCommand;
    }

    /**
     * Every pair compares equal, so the PriorityBlockingQueue gives no ordering guarantee among
     * queued commands, not even arrival order.
     */
    @Override
    public int compareTo(WebCommand another) {
        return 0;
    }

}
