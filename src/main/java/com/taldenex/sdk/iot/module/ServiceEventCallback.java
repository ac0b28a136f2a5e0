/*
 * A single-method listener; InnerServiceClient keeps one per service id.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.ServiceEvent;

public interface ServiceEventCallback {
    void onServiceEventReceived(ServiceEvent serviceEvent);
}
