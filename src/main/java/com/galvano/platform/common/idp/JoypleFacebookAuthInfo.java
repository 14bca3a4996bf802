/*
 * Wraps the Facebook app id given at construction and returns it unchanged as the provider id,
 * alongside a constant empty secret and the FACEBOOK auth type; the id is not checked.
 */
package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleFacebookAuthInfo implements IIdpAuthInfo
{

    private String mFacebookAppId;

    public JoypleFacebookAuthInfo(String facebookAppId)
    {
        mFacebookAppId = facebookAppId;
    }

    @Override
    public String getAuthProviderId()
    {
        return mFacebookAppId;
    }

    @Override
    public String getAuthProviderSecret()
    {
        return "";
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.FACEBOOK;
    }

}
