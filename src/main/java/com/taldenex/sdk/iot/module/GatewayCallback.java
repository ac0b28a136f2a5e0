/*
 * Has four abstract methods, so it cannot be a lambda. An implementer, such as an anonymous class,
 * must handle the added, deleted, products and scan events together.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.AddSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.DeleteSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.GetProductsRspEvent;
import com.taldenex.sdk.iot.module.dto.StartScanEvent;

/**
 * Sub-device events from the hub, each with its event id.
 */
public interface GatewayCallback {
    void onSubDevicesAdded(String eventId, AddSubDevicesEvent addSubDevicesEvent);

    void onSubDevicesDeleted(String eventId, DeleteSubDevicesEvent deleteSubDevicesEvent);

    void onGetProductsResponse(String eventId, GetProductsRspEvent getProductsRspEvent);

    void onStartScan(String eventId, StartScanEvent startScanEvent);
}
