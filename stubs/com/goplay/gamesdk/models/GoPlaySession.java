// Stand-in for the GoPlay (VTC) SDK's login session.
package com.goplay.gamesdk.models;

import java.io.Serializable;

public class GoPlaySession implements Serializable {
    public long userId;
    public String userName;
    public String accessToken;
}
