// Stand-in for the app's own backend server (plans, VIP, orders, pay signatures, weather, avatar storage).
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's own backend, in process, on this machine: cloud-storage plans (from
 * plans.json), device VIP state, orders and pay signatures over HTTP at the port of the setting
 * aiot.backend.url (where AbConfig.BACKEND_URL points, 8086 by default), weather in the ShowAPI
 * shape from a small table by place (weather.json, AbConfig.WEATHER_URL), and the avatar storage
 * over HTTPS at the port of the setting standin.oss.host (where the IoT cloud stand-in's upload
 * signature points, 8443 by default). Billing answers unpaid: no device is VIP, unless a test calls
 * grantVip itself, and every order stays unpaid until Alipay reports it paid at /pay/notify.
 */
public final class BackendServer {
    public static final int HTTP_PORT = HttpUrl.parse(System.getProperty("aiot.backend.url", "http://localhost:8086/")).port();
    public static final int HTTPS_PORT = Integer.parseInt(System.getProperty("standin.oss.host", "localhost:8443").split(":")[1]);
    private static final String DIR = "stubs/server/standin/backend/";
    private static final byte[] SIGN_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    private static MockWebServer http;
    private static MockWebServer https;
    private static final Map<String, Long> vipEnd = new HashMap<>();
    private static final List<JSONObject> orders = new ArrayList<>();
    private static final Map<String, byte[]> objects = new HashMap<>();

    private BackendServer() {
    }

    /**
     * Starts both servers once per process and makes this process trust the storage's
     * self-signed certificate.
     */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        SSLContext server = trustOwnCertificate();
        https = new MockWebServer();
        https.useHttps(server.getSocketFactory(), false);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return storage(request);
            }
        });
        https.start(HTTPS_PORT);
        http = new MockWebServer();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend(request);
            }
        });
        http.start(HTTP_PORT);
    }

    public static synchronized void reset() {
        vipEnd.clear();
        orders.clear();
        objects.clear();
    }

    /**
     * A test's own call: the device's cloud-storage plan runs for the given days from now.
     */
    public static synchronized void grantVip(String iotId, int days) {
        vipEnd.put(iotId, System.currentTimeMillis() + days * 86400000L);
    }

    private static synchronized MockResponse backend(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            switch (path) {
                case "/vip/query":
                    return ok(vip(url.queryParameter("iotId")));
                case "/commodity/list": {
                    JSONObject data = new JSONObject();
                    data.put("data", JSON.parseArray(read("plans.json")));
                    return ok(data);
                }
                case "/orders/query": {
                    JSONArray list = new JSONArray();
                    for (JSONObject order : orders) {
                        if (order.getString("identityId").equals(url.queryParameter("identityId"))
                                && order.getString("iotId").equals(url.queryParameter("iotId"))) {
                            list.add(order);
                        }
                    }
                    return ok(list);
                }
                case "/orders/payagain":
                    for (JSONObject order : orders) {
                        if (order.getString("out_trade_no").equals(url.queryParameter("out_trade_no"))) {
                            if (order.getIntValue("status") != 1) return fail(400, "订单不是未支付状态");
                            return ok(order.getJSONObject("payData"));
                        }
                    }
                    return fail(404, "订单不存在");
                case "/pay/notify":
                    for (JSONObject order : orders) {
                        if (order.getString("out_trade_no").equals(url.queryParameter("out_trade_no"))) order.put("status", 0);
                    }
                    return new MockResponse().setBody("success");
                case "/pay/alipay/sign":
                case "/pay/wechat/sign":
                    return ok(newOrder(JSON.parseObject(request.getBody().readUtf8()), path.contains("alipay")));
                case "/weather":
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                            .setBody(weather(Double.parseDouble(url.queryParameter("lat")), Double.parseDouble(url.queryParameter("lng"))).toJSONString());
                default:
                    return fail(404, "接口不存在");
            }
        } catch (Exception e) {
            return fail(500, e.toString());
        }
    }

    private static JSONObject vip(String iotId) {
        Long end = vipEnd.get(iotId);
        JSONObject data = new JSONObject();
        boolean isVip = end != null && end > System.currentTimeMillis();
        data.put("isVip", isVip);
        data.put("vipDays", isVip ? (int) ((end - System.currentTimeMillis()) / 86400000L) : 0);
        data.put("endTime", isVip ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)) : "");
        return data;
    }

    private static JSONObject newOrder(JSONObject param, boolean alipay) throws Exception {
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1);
        JSONObject payData = new JSONObject();
        if (alipay) {
            String content = "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                    + "&total_amount=" + param.getString("amount") + "&subject=" + param.getString("subject")
                    + "&notify_url=" + http.url("/pay/notify");
            // Signed with HMAC-SHA256 under a key made fresh in each process, whereas Alipay's
            // app-pay order strings carry the merchant's RSA signature.
            payData.put("orderInfo", content + "&sign=" + sign(content));
        } else {
            payData.put("appid", "stand-in");
            payData.put("partnerid", "stand-in");
            payData.put("prepayid", "wx" + tradeNo);
            payData.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            payData.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            payData.put("packageValue", "Sign=WXPay");
            // The WeChat fields are signed the same way, with the same per-process HMAC key over
            // three values, rather than WeChat Pay's signature over the sorted parameters with the
            // merchant key.
            payData.put("sign", sign(payData.getString("prepayid") + payData.getString("noncestr") + payData.getString("timestamp")));
        }
        JSONObject order = new JSONObject();
        order.put("out_trade_no", tradeNo);
        order.put("amount", param.getString("amount"));
        order.put("orderType", alipay ? "支付宝" : "微信");
        order.put("commodity_name", param.getString("commodityName"));
        order.put("status", 1);
        order.put("iotId", param.getString("iotId"));
        order.put("identityId", param.getString("identityId"));
        order.put("payData", payData);
        orders.add(order);
        return payData;
    }

    private static JSONObject weather(double lat, double lng) throws IOException {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (Object o : JSON.parseArray(read("weather.json"))) {
            JSONObject place = (JSONObject) o;
            double d = Math.pow(place.getDoubleValue("lat") - lat, 2) + Math.pow(place.getDoubleValue("lng") - lng, 2);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        JSONObject now = new JSONObject();
        for (String key : new String[]{"temperature", "weather", "weather_code"}) {
            now.put(key, nearest.getString(key));
        }
        JSONObject body = new JSONObject();
        body.put("now", now);
        JSONObject result = new JSONObject();
        result.put("showapi_res_body", body);
        return result;
    }

    /**
     * OSS-style form upload: the object named by the form field "key" is stored and then served
     * at https://host/key.
     */
    private static synchronized MockResponse storage(RecordedRequest request) {
        String key = request.getRequestUrl().encodedPath().substring(1);
        if ("GET".equals(request.getMethod())) {
            byte[] object = objects.get(key);
            // Every stored object is served as image/jpeg, unlike OSS, which answers with the
            // Content-Type recorded when the object was uploaded.
            return object == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(object));
        }
        String contentType = request.getHeader("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0) continue;
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(headerEnd + 4, part.length() - 2));
        }
        // Any form with key and file fields is stored without checking OSSAccessKeyId, policy or
        // Signature, whereas OSS rejects a POST upload to a private bucket when the policy
        // signature does not match.
        if (fields.get("key") == null || fields.get("file") == null) {
            return new MockResponse().setResponseCode(400);
        }
        objects.put(fields.get("key"), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
        return new MockResponse().setResponseCode(204);
    }

    private static MockResponse ok(Object data) {
        JSONObject result = new JSONObject();
        result.put("code", 200);
        result.put("message", "success");
        result.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(result.toJSONString());
    }

    private static MockResponse fail(int code, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(result.toJSONString());
    }

    private static String sign(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DIR + name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Makes a self-signed certificate for localhost with the JDK's keytool, returns the server's
     * SSLContext, and makes this process trust that certificate (the JVM trust store for OkHttp,
     * the default socket factory for HttpURLConnection).
     */
    private static SSLContext trustOwnCertificate() throws Exception {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File keyFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyFile.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        Certificate cert = keys.getCertificate("localhost");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", cert);
        File trustFile = new File(dir, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }
}
