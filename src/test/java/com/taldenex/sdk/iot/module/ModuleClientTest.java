/*
 * Tests DcClient against a running broker, daemon and hub bind service, using a fresh client and
 * HubWatcher per test, which @AfterEach closes. Status changes, shadows and customized inputs all
 * land in the single received queue, read in order with a 15 second limit, so each test expects
 * its items in arrival order.
 */
package com.taldenex.sdk.iot.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.m2m.edge.daemon.service.impl.AutoRefreshToken;
import com.huawei.m2m.edge.daemon.util.TokenHolder;
import com.taldenex.sdk.iot.module.dto.ModuleShadow;
import com.taldenex.sdk.iot.module.dto.ModuleShadowNotification;
import com.taldenex.sdk.iot.module.exception.GeneraException;
import com.taldenex.sdk.iot.module.transport.ConnectionStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * DcClient against the broker, daemon and hub bind stand-ins that stubs/start.sh starts.
 */
class ModuleClientTest {
    private static final String MODULE = "/modules/module-1";

    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    private DcClient client;

    private HubWatcher watcher;

    /**
     * The watcher comes first so nothing sent at open is missed, and open must report CONNECTED
     * before the test goes on.
     */
    private DcClient open(ClientConfig config) throws Exception {
        watcher = HubWatcher.watch(config);
        client = new DcClient(config);
        client.setConnectionStatusChangeCallback(received::add);
        client.open();
        assertEquals(ConnectionStatus.CONNECTED, next());
        return client;
    }

    private Object next() throws InterruptedException {
        return received.poll(15, TimeUnit.SECONDS);
    }

    @AfterEach
    void close() throws Exception {
        if (client != null) {
            client.close();
        }
        if (watcher != null) {
            watcher.close();
        }
    }

    @Test
    void akSkOpenBindsToHubOnceTheVerifyCodeIsRight() throws Exception {
        ClientConfig config = BaseClient.createConfigFromEnv();
        // With the daemon verify code cleared, a wrong verify code must make open fail and leave
        // no secret stored.
        config.setDaemonVerifyCode(null);
        config.setVerifyCode("wrong");
        assertThrows(GeneraException.class, () -> new DcClient(config).open());
        assertFalse(config.secretExist());

        // With the right code from the environment, open succeeds and a secret is kept.
        config.setVerifyCode(System.getenv("verify_code"));
        open(config);
        assertTrue(config.secretExist());
        // 64 hex digits are 32 bytes of MAC.
        assertEquals(64, config.hmacHex(config.getClientId()).length());
    }

    @Test
    void daemonTokenIsBoundRefreshedAndUsedToConnect() throws Exception {
        DcClient.createFromEnv();
        // The token is bound in the background after createFromEnv; this waits up to 100 × 100 ms
        // = 10 s for it.
        for (int i = 0; i < 100 && !TokenHolder.getToken().isPresent(); i++) {
            Thread.sleep(100);
        }
        String bound = TokenHolder.getToken().get();
        // With expiry two hours away, AutoRefreshToken must keep the token; with expiry one minute
        // away, it must replace the token within 5 s.
        TokenHolder.setExpiresAt(System.currentTimeMillis() + 2 * 60 * 60 * 1000);
        new AutoRefreshToken();
        Thread.sleep(500);
        assertEquals(bound, TokenHolder.getToken().get());

        TokenHolder.setExpiresAt(System.currentTimeMillis() + 60 * 1000);
        new AutoRefreshToken();
        for (int i = 0; i < 50 && bound.equals(TokenHolder.getToken().get()); i++) {
            Thread.sleep(100);
        }
        assertNotEquals(bound, TokenHolder.getToken().get());
        assertTrue(TokenHolder.getExpiresAt().get() > System.currentTimeMillis() + 30 * 60 * 1000);
        // The refreshed token must still let a client connect.
        open(BaseClient.createConfigFromEnv());
    }

    @Test
    void statusIsToldWhenTheBrokerDropsTheConnectionAndAfterReconnect() throws Exception {
        ClientConfig config = BaseClient.createConfigFromEnv();
        // Both the id read before open and the one read after are reused, so the takeover works
        // whichever id the client connected with.
        String before = config.getClientId();
        open(config);
        // A second client with the same id makes the broker drop the module's connection.
        for (String clientId : new String[] {before, config.getClientId()}) {
            new HubWatcher(config, clientId).close();
        }
        // The drop and the reconnect must show up in that order, each within 15 s.
        assertEquals(ConnectionStatus.DISCONNECTED, next());
        assertEquals(ConnectionStatus.CONNECTED, next());
    }

    @Test
    void moduleShadowsAreRequestedAndNotificationsDelivered() throws Exception {
        open(BaseClient.createConfigFromEnv());
        client.startModuleShadow(received::add);
        client.startShadow(received::add);
        // Starting each shadow must first send a get request.
        watcher.next(MODULE + "/shadow/get");
        watcher.next(MODULE + "/shadows/get");

        // The notification carries module_id and a shadow whose version arrives as a long.
        watcher.publish(MODULE + "/shadow/notify", "{\"module_id\":\"module-1\",\"shadow\":{\"version\":3}}");
        ModuleShadowNotification notification = (ModuleShadowNotification) next();
        assertEquals(3L, notification.getShadow().getVersion());
        watcher.publish(MODULE + "/shadows/notify", "{\"desired\":{\"rate\":5},\"version\":4}");
        // Desired values map to plain objects, so 5 compares equal as an Integer.
        assertEquals(5, ((ModuleShadow) next()).getDesired().get("rate"));
    }

    @Test
    void customizedMessagesGoOutAndComeInWithTheirPath() throws Exception {
        open(BaseClient.createConfigFromEnv());
        // The path a/b is appended under customized/outputs.
        client.sendCustomizedMessage("a/b", "out");
        assertEquals("out", watcher.next(MODULE + "/customized/outputs/a/b"));

        // Inputs under customized/inputs reach the callback with the rest of the topic as the
        // path.
        client.setCustomizedMessageCallback((path, payload) -> received.add(path + "=" + payload));
        watcher.publish(MODULE + "/customized/inputs/x/y", "in");
        assertEquals("x/y=in", next());
    }

    @Test
    void queuedSendsAreBoundedAndRateLimited() throws Exception {
        ClientConfig config = BaseClient.createConfigFromEnv();
        config.setSendQueueSize(3);
        config.setSendPeriod(200);
        watcher = HubWatcher.watch(config);
        client = new DcClient(config);
        // Five sends before open go into a queue of 3, so the last two are dropped and logged and
        // only 0, 1 and 2 arrive.
        for (int i = 0; i < 5; i++) {
            client.sendCustomizedMessage("n", String.valueOf(i));
        }
        client.open();
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i), watcher.next(MODULE + "/customized/outputs/n"));
        }
        // Taking at least 350 ms for three messages with sendPeriod 200 shows they did not all
        // leave in the first period.
        assertTrue(System.currentTimeMillis() - start >= 350);
        // The queue has room again, so a later send gets through.
        client.sendCustomizedMessage("n", "last");
        assertEquals("last", watcher.next(MODULE + "/customized/outputs/n"));
    }
}
