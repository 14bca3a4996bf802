/*
 * Describes email sign-in for the provider abstraction: no configurable provider id or secret is
 * carried, only the EMAIL auth type.
 */
package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

public class JoypleEmailAuthInfo implements IIdpAuthInfo
{
    @Override
    public String getAuthProviderId()
    {
        return "";
    }

    @Override
    public String getAuthProviderSecret()
    {
        return "";
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.EMAIL;
    }
}
