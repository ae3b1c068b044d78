/*
 * Writes JavaScript console output from a WebView for WeiboActionActivity to the app's Logger,
 * with source and line, and then leaves the rest to WebChromeClient's default handling.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalvirex.caipiao.commons.log.Logger;

class WeiboActionChromeClient extends WebChromeClient{
    private final WeiboActionActivity activity;
    
    WeiboActionChromeClient(WeiboActionActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Logger.log("sourceID: %s lineNumber: %d message: %s", sourceID, lineNumber, message);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        int lineNumber = consoleMessage.lineNumber();
        String sourceID = consoleMessage.sourceId();
        // Only this form prefixes the message level, because the three-argument callback does not
        // carry one.
        Logger.log("[%s] sourceID: %s lineNumber: %d message: %s", consoleMessage.messageLevel(), sourceID, lineNumber, message);
        // Returning the superclass result keeps its default decision on whether the message counts
        // as handled.
        return super.onConsoleMessage(consoleMessage);
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
