/*
 * Sends calls to the reporter API on the given domain and returns each response body as a JSON
 * object. Every overload adds the token as a body field, in form, JSON or multipart encoding, and
 * then hands off to request(HttpUriRequestBase). That method builds the shared pooled HTTP client
 * on first use, sets the headers and maps the status code to a result or an exception. The GET
 * methods also go through the form overload, so even they carry a form body that holds only the
 * token.
 */
package com.solnebex.client.reporter;

import com.solnebex.client.reporter.exceptions.NotFoundException;
import com.solnebex.client.reporter.exceptions.ServerException;
import com.solnebex.client.reporter.exceptions.UnprocessableEntityException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.StandardCookieSpec;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.json.JSONObject;

public class Connector {

    private final String token;

    private final String domain;

    /**
     * This stays null until the first request builds it; every later request reuses the same
     * client and its connection pool.
     */
    private CloseableHttpClient httpClient;

    public Connector(String domain, String token) {
        this.token = token;
        this.domain = domain;
    }

    private void initializeHttpClient() {
        // Connecting, waiting for a pooled connection and waiting for a response are each capped
        // at 5000 ms. Cookies are ignored, so no session state carries over between requests.
        RequestConfig requestConfig = RequestConfig.custom()
                .setResponseTimeout(5000, TimeUnit.MILLISECONDS)
                .setConnectTimeout(5000, TimeUnit.MILLISECONDS)
                .setConnectionRequestTimeout(5000, TimeUnit.MILLISECONDS)
                .setCookieSpec(StandardCookieSpec.IGNORE)
                .build();

        // The SSL context builder throws checked exceptions, which is why the whole client build
        // sits inside this try.
        try {
            this.httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(requestConfig)
                    .setUserAgent("TestMonitorJavaReporter/"
                            + Client.VERSION
                            + " ( Java "
                            + System.getProperty("java.version", "Unknown")
                            + "; +https://www.solnebex.com/)"
                    )
                    .setConnectionManager(
                            PoolingHttpClientConnectionManagerBuilder.create()
                                    .setSSLSocketFactory(
                                            SSLConnectionSocketFactoryBuilder.create()
                                                    .setSslContext(SSLContextBuilder.create()
                                                            // A null trust store selects the JVM's default trust anchors
                                                            .loadTrustMaterial((KeyStore) null, null)
                                                            .build()
                                                    )
                                                    .build()
                                    ).build()
                    )
                    .build();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            System.out.println("Error initializing HTTP client: " + e.getMessage());
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The domain goes straight after the scheme, so it must be a bare host with no scheme and no
     * trailing slash; nothing is stripped.
     */
    public String baseUrl() {
        return "https://" + domain + "/api/v1/reporters/";
    }

    /**
     * The path is appended as given, so it should not start with a slash. For example,
     * "selenium/create" lands directly after the fixed prefix.
     */
    public String baseUrl(String path) {
        return this.baseUrl() + path;
    }

    public JSONObject get(String uri) throws IOException {
        HttpGet httpget = new HttpGet(this.baseUrl(uri));

        // The empty list still gets the token added, so this GET sends a form-encoded body that
        // contains only the token.
        return this.request(httpget, new ArrayList<>());
    }

    /**
     * The query parameters go into the URL, which URIBuilder encodes, while the token still goes
     * in the form body.
     */
    public JSONObject get(String uri, List<NameValuePair> params) throws IOException, URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder(this.baseUrl(uri));

        uriBuilder.addParameters(params);

        HttpGet httpget = new HttpGet(uriBuilder.toString());

        return this.request(httpget, new ArrayList<>());
    }

    /**
     * The caller's list itself receives the token pair, so it must be mutable. Reusing the same
     * list for a second call leaves it with two token entries.
     */
    public JSONObject post(String uri, List<NameValuePair> params) throws IOException {
        HttpPost httppost = new HttpPost(this.baseUrl(uri));

        return this.request(httppost, params);
    }

    /**
     * Make a request with multi-part entity builder
     */
    public JSONObject request(HttpUriRequestBase httpUriRequestBase, MultipartEntityBuilder builder) throws IOException {
        // The token is added as one more text part after the caller's parts, and the caller's
        // builder is changed in place.
        builder.addTextBody("token", token);

        httpUriRequestBase.setEntity(builder.build());

        return this.request(httpUriRequestBase);
    }

    /**
     * Make a request with JSON object and content type
     */
    public JSONObject request(HttpUriRequestBase httpUriRequestBase, JSONObject params, ContentType contentType) throws IOException {
        // This writes into the caller's JSON object and overwrites any "token" key it already has.
        params.put("token", token);

        httpUriRequestBase.setEntity(new StringEntity(params.toString(), contentType));

        return this.request(httpUriRequestBase);
    }

    /**
     * Make a request with name value pair
     */
    public JSONObject request(HttpUriRequestBase httpUriRequestBase, List<NameValuePair> params) throws IOException {
        // This mutates the caller's list; an immutable list would throw
        // UnsupportedOperationException here.
        params.add(new BasicNameValuePair("token", token));

        httpUriRequestBase.setEntity(new UrlEncodedFormEntity(params));

        return this.request(httpUriRequestBase);
    }

    /**
     * Make the request and retrieve the response content.
     *
     * @param httpUriRequestBase The request.
     *
     * @return JSONObject The response content.
     *
     * @throws IOException Thrown when an error occurs.
     */
    public JSONObject request(HttpUriRequestBase httpUriRequestBase) throws IOException {
        // The client is built lazily, so constructing a Connector does no network or SSL setup.
        if (this.httpClient == null) {
            this.initializeHttpClient();
        }

        // Set the Accept header
        httpUriRequestBase.setHeader("Accept", "application/json");

        // Set the Content-Type header
        if (httpUriRequestBase.getEntity() != null
            && httpUriRequestBase.getEntity().getContentType() != null
            && httpUriRequestBase.getEntity().getContentType().contains("application/json")) {
            // When the entity's content type includes application/json, as the entity from the
            // JSON overload does, the header is set to the bare media type.
            httpUriRequestBase.setHeader("Content-Type", "application/json");
        }

        // Create a custom responseHandler to return the response body
        HttpClientResponseHandler<String> responseHandler = response -> {
            // The handler runs inside execute, which consumes and releases the response once the
            // handler returns or throws.
            int status = response.getCode();

            HttpEntity entity = response.getEntity();
            // The body is read before the status is checked, so each exception below can carry the
            // server's message. A missing entity becomes an empty string.
            String responseBody = (entity != null) ? EntityUtils.toString(entity) : "";

            // Any status from 200 through 299 counts as success. For example, a 204 with no entity
            // gives "", which the caller turns into an empty JSONObject.
            if (status >= HttpStatus.SC_SUCCESS && status < HttpStatus.SC_REDIRECTION) {
                return responseBody;
            } else if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                // The statuses 500, 422 and 404 each get their own exception type, and each one
                // carries the status and the body.
                throw new ServerException(status, responseBody);
            } else if (status == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
                throw new UnprocessableEntityException(status, responseBody);
            } else if (status == HttpStatus.SC_NOT_FOUND) {
                throw new NotFoundException(status, responseBody);
            } else {
                // Every other status, including redirects and 401, ends here, with the status and
                // the body placed on separate lines of the message.
                throw new ClientProtocolException("Unexpected response status: " + status + "\n" + responseBody);
            }
        };

        // Execute the request and get the response body as a string
        String responseBody = httpClient.execute(httpUriRequestBase, responseHandler);

        // Parse the response body into a JSONObject
        return responseBody.isEmpty() ? new JSONObject() : new JSONObject(responseBody);
    }
}
