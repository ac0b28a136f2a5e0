package com.huawei.m2m.edge.daemon.client;

import com.huawei.m2m.edge.daemon.util.ExceptionUtil;
import com.huawei.m2m.edge.daemon.util.JacksonUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaemonHttpClient {
    private static final Logger log = LoggerFactory.getLogger(DaemonHttpClient.class);
    private static final String SCHEMA_FILE = "file";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String HOST = "localhost";
    /* connection request timeout. 5 seconds */
    private static final int CONNECTION_REQUEST_TIMEOUT = 5000; // milliseconds

    /* socket timeout. 5 seconds */
    private static final int SOCKET_TIMEOUT = 5000; // milliseconds

    /* connection setup timeout. 5 seconds */
    private static final int CONNECT_TIMEOUT = 5000; // milliseconds
    /**
     * Null unless daemon_uri starts with "unix:"; executeRequest checks it before every call.
     */
    private CloseableHttpClient client;

    private DaemonHttpClient() {
        String daemonUri = getEnv("daemon_uri");

        if (StringUtils.isEmpty(daemonUri)) {
            log.error("get daemon_uri form env is null.");
            return;
        }

        // An "http:" value reaches initHttpClient, which returns null, and any other prefix
        // assigns nothing, so both leave the client unset.
        if (daemonUri.startsWith("unix:")) {
            client = initUnixSocketClient();
        } else if (daemonUri.startsWith("http:")) {
            client = initHttpClient();
        }
    }

    private CloseableHttpClient initUnixSocketClient() {
        RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
        // Registering under "file" matches the scheme that buildUri puts on every request, so each
        // pooled connection is opened by DaemonSocketFactory.
        registryBuilder.register(SCHEMA_FILE, new DaemonSocketFactory());

        // This registry knows only the "file" scheme. The pool below gets null connection and DNS
        // factories, which fall back to library defaults. Its time-to-live of -1 means pooled
        // connections have no fixed expiry.
        Registry<ConnectionSocketFactory> registry = registryBuilder.build();

        // the unix socket has no port, so every host resolves to port 0
        SchemePortResolver resolver = host -> 0;

        // The pool lets threads sharing this client make requests at once; past its limit a request
        // waits for a free connection.
        HttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry, null,
                resolver, null, -1, TimeUnit.MILLISECONDS);

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();

        // The resolver is set here as well as on the pool so that route planning also resolves
        // port 0 for the "file" scheme.
        return HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setSchemePortResolver(resolver)
                .setDefaultRequestConfig(requestConfig)
                .build();

    }

    /**
     * Returns null, so an "http:" daemon_uri ends up with no client at all.
     */
    private CloseableHttpClient initHttpClient() {
        // not support
        log.error("not support http.");
        return null;
    }

    /**
     * Logs a missing or empty variable but still returns it unchanged, so callers must handle both
     * null and "".
     */
    public String getEnv(String name) {
        String env = System.getenv(name);
        if (StringUtils.isEmpty(env)) {
            log.error("env:[{}] is empty", name);
        }
        return env;
    }

    /**
     * The holder class is initialized on the first call, so the constructor runs once, lazily,
     * under the JVM's class-initialization lock; the environment is read only once per process.
     */
    public static DaemonHttpClient getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    private static class StaticSingletonHolder {
        private static final DaemonHttpClient INSTANCE = new DaemonHttpClient();
    }

    /**
     * Content-Type is added before the caller's headers, and addHeader appends rather than
     * replaces, so a caller-supplied Content-Type yields two such headers. A null obj sends the
     * POST with no body.
     */
    public String postJson(String path, Object obj, Map<String, String> header) throws DaemonHttpException {
        HttpPost request = new HttpPost(buildUri(path));
        request.addHeader(CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        if (header != null) {
            header.forEach(request::addHeader);
        }

        if (obj != null) {
            request.setEntity(new StringEntity(JacksonUtil.pojo2Json(obj), ContentType.APPLICATION_JSON));
        }

        return executeRequest(request);
    }

    public <T> T postJson(String path, Object obj, Map<String, String> header, Class<T> cls)
            throws DaemonHttpException {
        // A response without an entity comes back as null, which is returned as null instead of
        // being parsed.
        String rsp = postJson(path, obj, header);
        if (rsp == null) {
            return null;
        }
        return JacksonUtil.json2Pojo(rsp, cls);
    }

    public String getJson(String path, Map<String, String> header) throws DaemonHttpException {
        HttpGet request = new HttpGet(buildUri(path));
        // The JSON Content-Type is sent on GET too, even though no body is attached.
        request.addHeader(CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        if (header != null) {
            header.forEach(request::addHeader);
        }

        return executeRequest(request);
    }

    public <T> T getJson(String path, Map<String, String> header, Class<T> cls) throws DaemonHttpException {
        // Same rule as the typed postJson: no response body means a null result and no parsing.
        String rsp = getJson(path, header);
        if (rsp == null) {
            return null;
        }
        return JacksonUtil.json2Pojo(rsp, cls);
    }

    /**
     * The body is read before the status check so a failure message can include it. The try block
     * closes the response on every path. I/O errors are logged and rethrown wrapped, as is a missing
     * client.
     */
    private String executeRequest(HttpRequestBase req) throws DaemonHttpException {
        // A null client means daemon_uri was missing or did not start with "unix:". The message
        // rereads the variable, so it shows null when the variable is missing.
        if (client == null) {
            throw new DaemonHttpException("No daemon client for daemon_uri " + System.getenv("daemon_uri"));
        }
        try (CloseableHttpResponse response = client.execute(req)) {
            String rsp = getEntityToString(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            // Suppose status is 404 and the body is "x": this throws "Request /p error 404
            // responsex". That exception is not an IOException, so it passes the catch below
            // without being logged.
            if (non200(status)) {
                throw new DaemonHttpException("Request " + req.getURI().getPath()
                        + " error " + status + " response" + rsp);
            }
            return rsp;
        } catch (IOException e) {
            log.error("{} {} fail, error = {}", req.getMethod(), req.getURI().getPath(),
                    ExceptionUtil.getExceptionStackTrace(e));
            throw new DaemonHttpException(e.getMessage(), e);
        }
    }

    private boolean non200(int status) {
        // The whole 2xx range counts as success: 200 and 204 pass, 199 and 300 fail.
        return status < 200 || status >= 300;
    }

    private String getEntityToString(HttpEntity entity) throws IOException {
        // EntityUtils.toString reads the whole stream, using the charset from the entity's content
        // type or else the library default. No entity gives null, which callers pass on as a null
        // result.
        if (entity != null) {
            return EntityUtils.toString(entity);
        }

        return null;
    }

    private String buildUri(String path) {
        return new URIBuilder()
                .setScheme(SCHEMA_FILE)
                .setHost(HOST).setPath(path)
                .toString();
    }
}
