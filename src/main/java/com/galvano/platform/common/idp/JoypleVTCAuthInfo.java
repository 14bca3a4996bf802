/*
 * Holds the client id and client secret passed at construction and returns them unchanged as
 * provider id and secret, tagged with the VTC auth type; neither value is validated.
 */
package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleVTCAuthInfo implements IIdpAuthInfo
{

    private String mClientId;
    private String mClientSecret;

    public JoypleVTCAuthInfo(String clientId, String clientSecret)
    {
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    @Override
    public String getAuthProviderId()
    {
        return mClientId;
    }

    @Override
    public String getAuthProviderSecret()
    {
        return mClientSecret;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.VTC;
    }

}
