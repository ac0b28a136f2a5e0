/*
 * Message-channel client that adds only a public constructor and an environment-based factory on
 * top of InnerPointsClient.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.exception.GeneraException;

/**
 * 消息通道DcClient
 */
public class DcClient extends InnerPointsClient {

    public static DcClient createFromEnv()
            throws GeneraException {
        return new DcClient(createConfigFromEnv());
    }

    public DcClient(ClientConfig config) throws GeneraException {
        super(config);
    }

}
