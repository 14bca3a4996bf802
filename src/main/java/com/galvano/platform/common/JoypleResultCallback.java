package com.galvano.platform.common;

import com.galvano.platform.common.core.IJoypleResultCallback;

/**
 * The older facade's name for a result callback; Galvano's callers implement it.
 */
public interface JoypleResultCallback<T> extends IJoypleResultCallback<T> {
}
