/*
 * Builds a ClientConfig from environment variables, including a TLS context that trusts only the
 * CA certificate in a given PEM file. open then decides whether the module needs its hub secret.
 * With a non-empty daemon verify code or a secret already stored, it returns at once; otherwise it
 * posts the verify code to the hub's bind endpoint over that TLS context and saves the reply.
 * Subclasses reach the configuration through the protected config field, and constructing any
 * client also loads InitSDK.
 */
package com.taldenex.sdk.iot.module;

import com.huawei.m2m.edge.daemon.service.impl.InitSDK;
import com.huawei.m2m.edge.daemon.util.StringUtil;
import com.taldenex.sdk.iot.module.dto.BindRsp;
import com.taldenex.sdk.iot.module.exception.GeneraException;
import com.taldenex.sdk.iot.module.exception.TransportException;
import com.taldenex.sdk.iot.utils.JsonUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration from the environment, and the bind to the hub that gives the module its secret.
 */
class BaseClient {
    private static final Logger LOG = LoggerFactory.getLogger(BaseClient.class);

    private static final String BIND_URL = "%s/modules/%s/bind";

    protected final ClientConfig config;

    BaseClient(ClientConfig config) {
        this.config = config;
        // Loading InitSDK starts the bind to the daemon when daemon_verify_code is set.
        new InitSDK();
    }

    /**
     * Unset variables are passed on as null; the CA file is the one input that is read and checked
     * here.
     */
    static ClientConfig createConfigFromEnv() throws GeneraException {
        ClientConfig config = new ClientConfig();
        config.setModuleId(System.getenv("module_id"));
        config.setDeviceId(System.getenv("device_id"));
        config.setMqttServerURI(System.getenv("mqtt_server_uri"));
        config.setHttpServerURI(System.getenv("http_server_uri"));
        config.setVerifyCode(System.getenv("verify_code"));
        config.setDaemonVerifyCode(System.getenv("daemon_verify_code"));
        config.setSslContext(createSslContext(System.getenv("ca_file_path")));
        return config;
    }

    /**
     * An SSLContext that trusts the CA of the PEM file only.
     */
    private static SSLContext createSslContext(String caFilePath) throws GeneraException {
        try (InputStream in = new FileInputStream(caFilePath)) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initializes an empty store, which setCertificateEntry needs before
            // it accepts an entry.
            trustStore.load(null, null);
            // Only the first certificate in the file is read, and it is stored under the alias ca.
            trustStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so the client presents no certificate of its own; the
            // null random source selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (IOException | GeneralSecurityException e) {
            throw new GeneraException("Load CA file " + caFilePath + " fail, error = " + e.getMessage(), e);
        }
    }

    /**
     * With the daemon the token is the credential; otherwise the module binds to the hub once per
     * verify code and keeps the secret it is given.
     */
    public void open() throws GeneraException {
        // isNotEmpty treats an empty daemon verify code like an absent one, so only a non-empty
        // value skips the bind.
        if (StringUtil.isNotEmpty(config.getDaemonVerifyCode()) || config.secretExist()) {
            return;
        }
        config.saveSecret(bind());
        LOG.info("Bind to hub success");
    }

    private BindRsp bind() throws GeneraException {
        HttpPost request = new HttpPost(String.format(BIND_URL, config.getHttpServerURI(), config.getModuleId()));
        request.setEntity(new StringEntity(JsonUtil.toJson(Collections.singletonMap("verify_code",
                config.getVerifyCode())), ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = HttpClients.custom().setSSLContext(config.getSslContext()).build();
             CloseableHttpResponse response = client.execute(request)) {
            // The body is read before the status check so that a failure message can include the
            // hub's reply.
            String rsp = EntityUtils.toString(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299 fails, for example 199 or 401.
            if (status < 200 || status >= 300) {
                throw new GeneraException("Bind to hub fail, status " + status + ", response " + rsp);
            }
            return JsonUtil.fromJson(rsp, BindRsp.class);
        } catch (IOException e) {
            throw new GeneraException("Bind to hub fail, error = " + e.getMessage(), e);
        }
    }

    /**
     * Nothing of its own to release.
     */
    public void close() throws TransportException {
    }
}
