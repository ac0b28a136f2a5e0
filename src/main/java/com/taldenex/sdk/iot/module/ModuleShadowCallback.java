/*
 * A single-method listener that receives the bare shadow without the module id.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.ModuleShadow;

/**
 * @deprecated use {@link ModuleShadowNotificationCallback}
 */
@Deprecated
public interface ModuleShadowCallback {
    void onShadowReceived(ModuleShadow moduleShadow);
}
