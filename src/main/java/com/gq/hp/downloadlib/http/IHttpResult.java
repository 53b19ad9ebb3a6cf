package com.gq.hp.downloadlib.http;

/**
 * Answer of an HttpSender request, called on the request's own background thread.
 */
public interface IHttpResult {
    /**
     * result is the response body decoded as UTF-8.
     */
    void success(String result);

    /**
     * msg is "http code N" or the exception's text.
     */
    void error(String msg);
}
