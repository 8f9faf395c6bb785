/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from the platform after API 22): a
 * small working replacement that hands on to the served Apache httpclient 4.x. Like the platform
 * class it sets a user agent, 60 s timeouts and no redirects (read from getParams() at each
 * execute), and uses the platform's default TLS context (SSLContext.getDefault()).
 */
package android.net.http;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;
    private static final String REDIRECTING = "http.protocol.handle-redirects";

    private final CloseableHttpClient delegate;
    private final HttpParams params;
    private boolean closed;

    private AndroidHttpClient(CloseableHttpClient delegate, HttpParams params) {
        this.delegate = delegate;
        this.params = params;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        params.setBooleanParameter(REDIRECTING, false);
        HttpClientBuilder builder = HttpClientBuilder.create().disableRedirectHandling();
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        try {
            builder.setSslcontext(SSLContext.getDefault());
        } catch (NoSuchAlgorithmException e) {
            // the builder's own TLS context is used
        }
        return new AndroidHttpClient(builder.build(), params);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (closed) {
            throw new IllegalStateException("AndroidHttpClient is closed");
        }
        // Only these three settings from getParams() reach a request, and only when the request
        // has no RequestConfig of its own. The platform class applies every parameter.
        if (request instanceof HttpRequestBase && ((HttpRequestBase) request).getConfig() == null) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params))
                    .setSocketTimeout(HttpConnectionParams.getSoTimeout(params))
                    .setRedirectsEnabled(params.getBooleanParameter(REDIRECTING, false))
                    .build());
        }
        return delegate.execute(request);
    }

    public void close() {
        closed = true;
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
