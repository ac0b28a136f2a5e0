/*
 * A single-method listener that receives the shadow together with its module id.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.ModuleShadowNotification;

public interface ModuleShadowNotificationCallback {
    void onModuleShadowReceived(ModuleShadowNotification moduleShadowNotification);
}
