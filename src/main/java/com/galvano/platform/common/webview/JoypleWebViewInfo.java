/*
 * Pairs a web view event, CLOSE_VIEW or APPLE_LOGIN, with string data, exposed through two
 * getters.
 */
package com.galvano.platform.common.webview;

public class JoypleWebViewInfo
{
    public enum eWebViewEvent
    {
        CLOSE_VIEW,
        APPLE_LOGIN
    }
    
    eWebViewEvent event;
    String data;
    
    public eWebViewEvent getEvent()
    {        
        return event;
    }
    
    public String getData()
    {
        return data;
    }
}
