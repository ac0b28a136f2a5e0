/*
 * Binds the module to the daemon when this class is first loaded, but only if the
 * daemon_verify_code environment variable is non-empty. A background thread calls Token.bind and
 * stores the returned token and expiry in TokenHolder. It then creates AutoRefreshToken to keep
 * renewing the token. On a DaemonHttpException it waits two seconds and tries again until a bind
 * succeeds, and without the variable no binding or refresh is started.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.BindResponseBody;
import com.huawei.m2m.edge.daemon.service.Token;
import com.huawei.m2m.edge.daemon.util.ExceptionUtil;
import com.huawei.m2m.edge.daemon.util.TokenHolder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在sdk初始化时自动向daemon绑定，获取token
 *
 */
public class InitSDK {
    private static final Logger log = LoggerFactory.getLogger(AutoRefreshToken.class);

    static {
        String daemonVerifyCode = System.getenv("daemon_verify_code");
        if (StringUtils.isNotEmpty(daemonVerifyCode)) {
            // Binding runs on its own thread so that loading the class does not wait for the
            // daemon.
            new BindTask().start();
            log.info("security supported by daemon.");
        } else {
            log.info("not security supported by daemon.");
        }
    }

    private static class BindTask extends Thread{

        public static final int TASK_SLEEP_INTERVAL = 2000;

        /**
         * 如果绑定失败，则一直循环绑定
         */
        @Override
        public void run() {
            while (true) {
                String verifyCode = System.getenv("daemon_verify_code");
                if (verifyCode == null) {
                    log.error("env verify_code is null.");
                    continue;
                }
                try {
                    BindResponseBody bindResponseBody = Token.getInstance().bind();
                    TokenHolder.setToken(bindResponseBody.getToken());
                    TokenHolder.setExpiresAt(bindResponseBody.getExpiresAt());
                    // Refresh is scheduled only after the token and expiry are stored, so its
                    // immediate first run finds a token to check.
                    new AutoRefreshToken();
                    log.info("bind success.");
                    break;
                } catch (DaemonHttpException e) {
                    log.error("daemon http exception,please retry.message:{}", e.getMessage());
                    try {
                        Thread.sleep(TASK_SLEEP_INTERVAL);
                    } catch (InterruptedException ex) {
                        log.info("{}", ExceptionUtil.getBriefExceptionStackTrace(ex));
                    }
                }
            }
        }
    }
}
