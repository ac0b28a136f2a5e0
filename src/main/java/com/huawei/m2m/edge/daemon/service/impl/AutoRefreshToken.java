/*
 * Keeps the daemon token stored in TokenHolder from expiring. The constructor starts a
 * single-thread scheduler that runs the inner task at once and then every five minutes. Each run
 * stops early when no token is stored. Otherwise it asks isRefresh whether the stored expiry is
 * missing or within thirty minutes, and if so calls Token.sign with the current token. The
 * returned token and expiry are then written back to TokenHolder, and failures are only logged, so
 * the next run tries again.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.BindResponseBody;
import com.huawei.m2m.edge.daemon.service.Token;
import com.huawei.m2m.edge.daemon.util.TokenHolder;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token续期定时任务程序，每隔5分钟检查并按需续期token
 *
 */
public class AutoRefreshToken {
    private static final Logger log = LoggerFactory.getLogger(AutoRefreshToken.class);

    /**
     * 更新token提前的时间
     */
    public static final int DEFAULT_MIN_REFRESH_TIME_AT = 30 * 60 * 1000;

    private final Token tokenImpl = Token.getInstance();

    public AutoRefreshToken() {
        ScheduledExecutorService taskScheduler = Executors.newScheduledThreadPool(1);
        // Delay 0 makes the first check immediate; later runs start 5 minutes apart, and
        // fixed-rate scheduling never runs the task twice at the same time.
        taskScheduler.scheduleAtFixedRate(new AutoRefreshTokenTask(), 0, 5, TimeUnit.MINUTES);
    }

    class AutoRefreshTokenTask implements Runnable {

        @Override
        public void run() {
            // Without a stored token there is nothing to present to sign, so this run ends and the
            // next run checks again.
            if (!TokenHolder.getToken().isPresent()) {
                log.warn("modules has not bind.");
                return;
            }
            if (!isRefresh()) {
                log.info("no need to refresh token.");
                return;
            }
            TokenHolder.getToken().ifPresent(token -> {
                try {
                    // The current token becomes the Authorization header; TokenHolder is only
                    // overwritten after sign returns, so a failed call leaves the old token in
                    // place.
                    BindResponseBody responseBody = tokenImpl.sign(token);
                    TokenHolder.setToken(responseBody.getToken());
                    TokenHolder.setExpiresAt(responseBody.getExpiresAt());
                    log.info("refresh token success.expiresAt:{}", responseBody.getExpiresAt());
                } catch (DaemonHttpException e) {
                    log.error("refresh token error,message = {}, error = {}", e, e.getMessage());
                }
            });
        }
    }

    /**
     * 判断是否需要刷新token有效期间
     *
     * @return 需要刷新true；不需刷新false
     */
    private boolean isRefresh() {
        // An unknown expiry is treated as needing a refresh.
        if (!TokenHolder.getExpiresAt().isPresent()) {
            return true;
        }
        long currentTime = ZonedDateTime.now(ZoneOffset.UTC).toInstant().toEpochMilli();
        long expiresTime = TokenHolder.getExpiresAt().get();
        log.debug("currentTime:{}, expiresTime:{}", currentTime, expiresTime);
        // Example: an expiry exactly 1,800,000 ms ahead gives true, 1,800,001 ms ahead gives
        // false, and an already passed expiry gives a negative gap and so true.
        return expiresTime - currentTime <= DEFAULT_MIN_REFRESH_TIME_AT;
    }
}
