/*
 * Supplies fixed Apple sign-in credentials: the literal "apple" is returned as both provider id
 * and secret, with the APPLE auth type.
 */
package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleAppleAuthInfo implements IIdpAuthInfo
{

    @Override
    public String getAuthProviderId()
    {
        return "apple";
    }

    @Override
    public String getAuthProviderSecret()
    {
        return "apple";
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.APPLE;
    }

}
