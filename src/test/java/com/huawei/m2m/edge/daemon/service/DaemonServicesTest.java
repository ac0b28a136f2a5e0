/*
 * Exercises the daemon service singletons Token, Cert, Cipher and Identity against a running
 * daemon; failed calls surface as DaemonHttpException. A token bound once before all tests serves
 * the cases that only need a valid token, and the tests that replace a token bind their own. The
 * cases check expiry times against the clock, check that sign invalidates the token it replaces,
 * check that 401 appears in the exception message, and check that encryption and signatures
 * round-trip through decrypt and verify.
 */
package com.huawei.m2m.edge.daemon.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.BindResponseBody;
import com.huawei.m2m.edge.daemon.dto.CloudTokenRespBody;
import com.huawei.m2m.edge.daemon.dto.DecryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.DeviceSignRespBody;
import com.huawei.m2m.edge.daemon.dto.DigestRequestBody;
import com.huawei.m2m.edge.daemon.dto.EncryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.NodeCert;
import com.huawei.m2m.edge.daemon.dto.VerifyRequestBody;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Against the daemon stand-in that stubs/start.sh starts.
 */
class DaemonServicesTest {
    /**
     * The PEM header; certificates are only checked to start with it, not parsed.
     */
    private static final String PEM_CERT = "-----BEGIN CERTIFICATE-----";

    private static String token;

    @BeforeAll
    static void bind() throws DaemonHttpException {
        token = Token.getInstance().bind().getToken();
    }

    @Test
    void bindGivesTokenWithExpiry() throws DaemonHttpException {
        BindResponseBody rsp = Token.getInstance().bind();
        assertFalse(rsp.getToken().isEmpty());
        // Compared with currentTimeMillis, so the expiry is in epoch milliseconds.
        assertTrue(rsp.getExpiresAt() > System.currentTimeMillis());
    }

    @Test
    void signReplacesTheToken() throws DaemonHttpException {
        String old = Token.getInstance().bind().getToken();
        BindResponseBody rsp = Token.getInstance().sign(old);
        assertNotEquals(old, rsp.getToken());
        assertTrue(rsp.getExpiresAt() > System.currentTimeMillis());
        // Once replaced, the old token must be refused.
        DaemonHttpException e = assertThrows(DaemonHttpException.class, () -> Token.getInstance().sign(old));
        // The message doubles as the failure text, so a different error shows what came back.
        assertTrue(e.getMessage().contains("error 401"), e.getMessage());
    }

    @Test
    void unknownTokenIsRefused() {
        // A token that was never bound gets 401; listNodeCerts only serves as the probe.
        DaemonHttpException e = assertThrows(DaemonHttpException.class,
                () -> Cert.getInstance().listNodeCerts("not-a-token"));
        assertTrue(e.getMessage().contains("error 401"), e.getMessage());
    }

    @Test
    void listsNodeCertsAndTrustCerts() throws DaemonHttpException {
        // get(0) needs at least one certificate; an empty list ends the test with an exception
        // instead of a failed assertion.
        NodeCert cert = Cert.getInstance().listNodeCerts(token).getCerts().get(0);
        assertTrue(cert.getCertificate().startsWith(PEM_CERT));
        assertTrue(cert.getPrivateKey().contains("PRIVATE KEY"));
        // Certificate expiry is a date string ending in GMT, unlike the millisecond numbers in
        // token responses.
        assertTrue(cert.getExpiresAt().endsWith("GMT"));
        assertTrue(Cert.getInstance().listNodeTrustCerts(token).getTrustCerts().get(0).startsWith(PEM_CERT));
    }

    @Test
    void decryptGivesBackWhatEncryptHid() throws DaemonHttpException {
        EncryptRequestBody encrypt = new EncryptRequestBody();
        // Includes a non-ASCII character, so the round trip also checks the text encoding.
        encrypt.setPlainText("plain text ü");
        String cipherText = Cipher.getInstance().encrypt(token, encrypt).getCipherText();
        // Only checks that the clear word does not appear in the output.
        assertFalse(cipherText.contains("plain"));
        DecryptRequestBody decrypt = new DecryptRequestBody();
        decrypt.setCipherText(cipherText);
        assertEquals("plain text ü", Cipher.getInstance().decrypt(token, decrypt).getPlainText());
    }

    @Test
    void verifyAcceptsTheDigestAndRefusesChangedData() throws DaemonHttpException {
        DigestRequestBody digest = new DigestRequestBody();
        digest.setData("data");
        VerifyRequestBody verify = new VerifyRequestBody();
        // The signature from digest goes straight to verify with the same data.
        verify.setSignature(Identity.getInstance().digest(token, digest).getSignature());
        verify.setData("data");
        assertTrue(Identity.getInstance().verify(token, verify).isResult());
        // Changing one letter must make verification fail.
        verify.setData("date");
        assertFalse(Identity.getInstance().verify(token, verify).isResult());
    }

    @Test
    void cloudTokenIsIssued() throws DaemonHttpException {
        CloudTokenRespBody rsp = Identity.getInstance().cloudToken(token);
        assertFalse(rsp.getToken().isEmpty());
        assertTrue(rsp.getExpiresAt() > System.currentTimeMillis());
    }

    @Test
    void deviceSignatureVerifies() throws DaemonHttpException {
        DeviceSignRespBody rsp = Identity.getInstance().deviceSign(token);
        VerifyRequestBody verify = new VerifyRequestBody();
        // The device signature covers the decimal text of its timestamp, which this line rebuilds.
        verify.setData(String.valueOf(rsp.getTimestamp()));
        verify.setSignature(rsp.getSignature());
        assertTrue(Identity.getInstance().verify(token, verify).isResult());
    }

    @Test
    void callsFromManyThreadsAtOnceAllSucceed() throws Exception {
        DigestRequestBody digest = new DigestRequestBody();
        digest.setData("data");
        // All 32 calls share one request body and the same token.
        Callable<String> call = () -> Identity.getInstance().digest(token, digest).getSignature();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        // 32 calls on 8 threads means about four per thread; invokeAll waits for all of them, and
        // get rethrows a task's failure as an ExecutionException.
        for (Future<String> signature : pool.invokeAll(Collections.nCopies(32, call))) {
            assertFalse(signature.get().isEmpty());
        }
        pool.shutdown();
    }
}
