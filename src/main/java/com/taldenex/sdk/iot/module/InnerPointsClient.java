/*
 * Adds nothing to InnerClient; its constructor only passes the configuration on.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.exception.GeneraException;

/**
 * Parent of DcClient: the module client without the driver calls.
 */
class InnerPointsClient extends InnerClient {
    InnerPointsClient(ClientConfig config) throws GeneraException {
        super(config);
    }
}
