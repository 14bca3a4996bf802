/*
 * Wraps the server client id given at construction and returns it unchanged as the provider id,
 * alongside a constant empty secret and the GOOGLE auth type; the id is not checked.
 */
package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleGoogleAuthInfo implements IIdpAuthInfo
{

    private String mServerClientId;

    public JoypleGoogleAuthInfo(String serverClientId)
    {
        mServerClientId = serverClientId;
    }

    @Override
    public String getAuthProviderId()
    {
        return mServerClientId;
    }

    @Override
    public String getAuthProviderSecret()
    {
        return "";
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.GOOGLE;
    }

}
