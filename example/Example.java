/*
 * A module using the SDK: prints connection changes, gateway events and customized messages,
 * reports sub-device properties once, sends one customized message, and with the daemon prints an
 * encrypt/decrypt round trip. Then waits for messages until stopped. See the README to run it.
 */

import com.huawei.m2m.edge.daemon.dto.DecryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.EncryptRequestBody;
import com.huawei.m2m.edge.daemon.service.Cipher;
import com.huawei.m2m.edge.daemon.util.TokenHolder;
import com.taldenex.sdk.iot.module.DriverClient;
import com.taldenex.sdk.iot.module.GatewayCallback;
import com.taldenex.sdk.iot.module.dto.AddSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.DeleteSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.GetProductsRspEvent;
import com.taldenex.sdk.iot.module.dto.StartScanEvent;
import com.taldenex.sdk.iot.module.dto.SubDevicesPropsReport;

import java.util.Collections;

/**
 * Runs a module end to end against the SDK. It builds a DriverClient from environment variables
 * and registers printing callbacks for connection status, customized messages and the four gateway
 * events, then opens the client. After opening, it reports one temperature property of sensor-1
 * under service climate and publishes one customized message. Only when daemon_verify_code is set
 * does it encrypt a fixed text through the daemon with the held token and decrypt the result
 * again. The main thread then blocks for good so that callbacks keep arriving.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        DriverClient client = DriverClient.createFromEnv();
        client.setConnectionStatusChangeCallback(status -> System.out.println("connection: " + status));
        client.setCustomizedMessageCallback((path, payload) -> System.out.println("customized " + path + ": " + payload));
        client.setGatewayCallback(new GatewayCallback() {
            @Override
            public void onSubDevicesAdded(String eventId, AddSubDevicesEvent event) {
                System.out.println("sub-devices added, event " + eventId + ", version " + event.getVersion());
            }

            @Override
            public void onSubDevicesDeleted(String eventId, DeleteSubDevicesEvent event) {
                System.out.println("sub-devices deleted, event " + eventId + ", version " + event.getVersion());
            }

            @Override
            public void onGetProductsResponse(String eventId, GetProductsRspEvent event) {
                System.out.println("products, event " + eventId + ": " + event.getProducts().size());
            }

            @Override
            public void onStartScan(String eventId, StartScanEvent event) {
                System.out.println("start scan, event " + eventId + ", protocol " + event.getProtocol());
            }
        });
        client.open();

        SubDevicesPropsReport.DeviceProperties properties = new SubDevicesPropsReport.DeviceProperties();
        properties.setDeviceId("sensor-1");
        properties.setServiceId("climate");
        // singletonMap gives one read-only entry, temperature = 21.5, boxed as a Double.
        properties.setProperties(Collections.singletonMap("temperature", 21.5));
        SubDevicesPropsReport report = new SubDevicesPropsReport();
        report.setDevices(Collections.singletonList(properties));
        client.reportSubDevicesProperties(report);
        client.sendCustomizedMessage("hello", "{\"from\":\"example\"}");
        System.out.println("reported sensor-1 and sent customized/outputs/hello");

        // The check is only for null, so a daemon_verify_code that is set but empty still enters
        // this block.
        if (System.getenv("daemon_verify_code") != null) {
            // Optional.get throws NoSuchElementException if no token has been stored yet.
            String token = TokenHolder.getToken().get();
            EncryptRequestBody encrypt = new EncryptRequestBody();
            encrypt.setPlainText("meter reading 42");
            DecryptRequestBody decrypt = new DecryptRequestBody();
            // The cipher text from the encrypt reply becomes the decrypt request, so the round
            // trip uses the same token both ways.
            decrypt.setCipherText(Cipher.getInstance().encrypt(token, encrypt).getCipherText());
            System.out.println("daemon encrypted: " + decrypt.getCipherText());
            System.out.println("daemon decrypted: " + Cipher.getInstance().decrypt(token, decrypt).getPlainText());
        }
        System.out.println("waiting for messages, Ctrl-C stops");
        // A thread that joins itself never returns, so main blocks until the process is stopped.
        Thread.currentThread().join();
    }
}
