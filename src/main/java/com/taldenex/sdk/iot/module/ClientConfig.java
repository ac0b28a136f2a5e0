/*
 * Holds the settings a module client is built from: project, device and module identifiers, MQTT
 * and HTTP server URIs, verify codes, send and reconnect tuning values, auth type, TLS context and
 * report mode. It also derives a client id stamped with the current UTC time. Every secret
 * operation (HMAC-SHA256 signing, crypt key lookup, existence check, saving a bind response) is
 * forwarded to the ModuleSecret singleton. verifyCode is passed along where the call needs it, so
 * it must be set before secretExist or saveSecret is called.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.crypt.ModuleSecret;
import com.taldenex.sdk.iot.module.dto.BindRsp;
import com.taldenex.sdk.iot.module.exception.CryptException;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class ClientConfig {
    private String projectId;
    private String cloudEndpoint;
    private String deviceId;
    private String moduleId;
    private String mqttServerURI;
    private String httpServerURI;
    private String verifyCode;
    private String daemonVerifyCode;
    /**
     * Defaults kept unless the matching setter is called; the class applies no range checks to any
     * of these values.
     */
    private int sendPeriod = 10;
    private int maxPerPeriod = 1;
    private int sendQueueSize = 360000;
    /**
     * The first %s takes moduleId and the second the UTC timestamp from CLIENT_ID_TIME_FORMAT,
     * giving "module_<moduleId>_1_" followed by 14 digits, year through second.
     */
    private static final String CLIENT_ID = "module_%s_1_%s";
    private static final String CLIENT_ID_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String UTC = "UTC";
    /**
     * Fixed value returned by getReportTimeout; there is no setter, so every instance reports the
     * same timeout.
     */
    private static final long REPORT_MESSAGE_TIMEOUT = 3000;
    private int minReconnectPeriod = 1000;
    private int maxReconnectPeriod = 60000;
    private AuthType authType = AuthType.AK_SK;
    private SSLContext sslContext;
    /**
     * Volatile so a mode set by setReportMode on one thread is seen by isSyncReport on any other.
     */
    private volatile ReportMode reportMode = ReportMode.ASYNC;

    public enum AuthType {
        X509_CERTIFICATE, AK_SK
    }

    public enum ReportMode {
        ASYNC, SYNC
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCloudEndpoint() {
        return cloudEndpoint;
    }

    public void setCloudEndpoint(String cloudEndpoint) {
        this.cloudEndpoint = cloudEndpoint;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getMqttServerURI() {
        return mqttServerURI;
    }

    public void setMqttServerURI(String mqttServerURI) {
        this.mqttServerURI = mqttServerURI;
    }

    public String getHttpServerURI() {
        return httpServerURI;
    }

    public void setHttpServerURI(String httpServerURI) {
        this.httpServerURI = httpServerURI;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getSendPeriod() {
        return sendPeriod;
    }

    public void setSendPeriod(int sendPeriod) {
        this.sendPeriod = sendPeriod;
    }

    public int getMaxPerPeriod() {
        return maxPerPeriod;
    }

    public void setMaxPerPeriod(int maxPerPeriod) {
        this.maxPerPeriod = maxPerPeriod;
    }

    public int getSendQueueSize() {
        return sendQueueSize;
    }

    public void setSendQueueSize(int sendQueueSize) {
        this.sendQueueSize = sendQueueSize;
    }

    public int getMinReconnectPeriod() {
        return minReconnectPeriod;
    }

    public void setMinReconnectPeriod(int minReconnectPeriod) {
        this.minReconnectPeriod = minReconnectPeriod;
    }

    public int getMaxReconnectPeriod() {
        return maxReconnectPeriod;
    }

    public void setMaxReconnectPeriod(int maxReconnectPeriod) {
        this.maxReconnectPeriod = maxReconnectPeriod;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setReportMode(ReportMode reportMode) {
        this.reportMode = reportMode;
    }

    /**
     * Comparing from the constant side means a null reportMode gives false, so it is handled like
     * ASYNC.
     */
    public boolean isSyncReport() {
        return ReportMode.SYNC.equals(reportMode);
    }

    public long getReportTimeout() {
        return REPORT_MESSAGE_TIMEOUT;
    }

    /**
     * Builds a new id on each call; two calls in the same UTC second with the same moduleId return
     * equal ids, and an unset moduleId is formatted as "null".
     */
    public String getClientId() {
        String curTime = ZonedDateTime.now()
                .format(DateTimeFormatter.ofPattern(CLIENT_ID_TIME_FORMAT).withZone(ZoneId.of(UTC)));
        return String.format(CLIENT_ID, moduleId, curTime);
    }

    /**
     * Creates a fresh HmacUtils keyed with the stored secret on every call and returns the
     * HMAC-SHA256 of plain as 64 lowercase hex characters.
     */
    public String hmacHex(String plain) throws CryptException {
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, ModuleSecret.getInstance().getSecret()).hmacHex(plain);
    }

    public String getCryptKey() throws CryptException {
        return ModuleSecret.getInstance().getCryptKey();
    }

    public boolean secretExist() throws CryptException {
        return ModuleSecret.getInstance().secretExist(verifyCode);
    }

    public void saveSecret(final BindRsp bindRsp) throws CryptException {
        ModuleSecret.getInstance().save(verifyCode, bindRsp);
    }

    public String getSecret() throws CryptException {
        return ModuleSecret.getInstance().getSecret();
    }

    public String getDaemonVerifyCode() {
        return this.daemonVerifyCode;
    }

    public void setDaemonVerifyCode(String daemonVerifyCode) {
        this.daemonVerifyCode = daemonVerifyCode;
    }

}
