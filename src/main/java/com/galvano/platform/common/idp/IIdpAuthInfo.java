package com.galvano.platform.common.idp;

import com.galvano.platform.common.core.AuthType;

/**
 * A sign-in provider that the game enables, with the id and secret the provider gave it.
 */
public interface IIdpAuthInfo {
    String getAuthProviderId();

    String getAuthProviderSecret();

    AuthType getAuthType();
}
