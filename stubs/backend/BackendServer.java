// Stand-in for the app's backend server (and for the two fixed outside hosts the app reads: the
// map provider's city geocoder and the missing-person site), for runs and tests on this machine.
// A small working replacement: JDK only, in memory, on 127.0.0.1. The wire protocol is the one
// the client (com.quaneren.phonelocation.net.net.HttpUtils / CommonApiService) speaks:
// POST /api/<call> with a JSON body and a "token" header, answer {"code","msg","data"}.
// Billing stand-in: orders stay PENDING; it has no way to pay one.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Start with {@code new BackendServer(port).start()} (port 0 picks a free one, see
 * {@link #getPort()}), stop with {@link #stop()}; or run {@code java backend.BackendServer [port]}
 * (default 18080).
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILURE = 1;
    private static final int CODE_NOT_REGISTERED = 101;
    private static final int CODE_ALREADY_FRIEND = 102;
    private static final int CODE_TOKEN_INVALID = 401;

    private static final String PUSH_FRIEND_REQUEST = "FRIEND_REQUEST";
    private static final String PUSH_FRIEND_REQUEST_RESULT = "FRIEND_REQUEST_RESULT";
    private static final String PUSH_ASK_LOCATION = "ASK_LOCATION";
    private static final String PUSH_REPLY_LOCATION = "REPLY_LOCATION";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final MiniHttp http;

    // ---------- state ----------
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Set<String> freeCities = new HashSet<>();
    private int pageSize = 20;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private int nextRequestId = 1;
    private final List<LocationAsk> locationAsks = new ArrayList<>();
    private int nextAskCode = 1;
    private final List<Product> products = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrderSeq = 1;
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, double[]> cities = new LinkedHashMap<>();

    public BackendServer() {
        this(DEFAULT_PORT);
    }

    public BackendServer(int port) {
        http = new MiniHttp(port, this::handle);
        config.put("needVerificationCode", "false");
        config.put("ischarge", "true");
        config.put("dw_show_addfriend_tip", "true");
        config.put("wxappId", "");
        config.put("disableAlipay", "false");

        products.add(new Product(1, "9.9", new ProductFeature(false, 0, true, 1, "MONTH")));
        products.add(new Product(2, "29.9", new ProductFeature(false, 0, true, 1, "YEAR")));
        products.add(new Product(3, "49.9", new ProductFeature(false, 0, false, 0, null)));

        // city centres (lat, lng), map provider coordinates
        cities.put("北京", new double[]{39.910925, 116.413384});
        cities.put("上海", new double[]{31.236276, 121.480248});
        cities.put("广州", new double[]{23.135336, 113.271431});
        cities.put("深圳", new double[]{22.546054, 114.065939});
        cities.put("杭州", new double[]{30.280059, 120.161693});
        cities.put("成都", new double[]{30.578994, 104.072747});
        cities.put("武汉", new double[]{30.598467, 114.311582});
        cities.put("南京", new double[]{32.064652, 118.802422});
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port);
        server.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
        // the server's threads are daemons (they never keep a test's JVM alive): wait here
        Thread.currentThread().join();
    }

    public void start() throws java.io.IOException {
        http.start();
    }

    public void stop() {
        http.stop();
    }

    public int getPort() {
        return http.getPort();
    }

    // ---------- settings and hooks for tests ----------

    /** One of needVerificationCode, ischarge, dw_show_addfriend_tip, wxappId, disableAlipay. */
    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    /** The cities whose users use the app without paying (isCityFree). None by default. */
    public synchronized void setFreeCities(String... cityNames) {
        freeCities.clear();
        for (String city : cityNames) {
            freeCities.add(city);
        }
    }

    /** Page size of the friends list and of the pending friend requests (20 by default). */
    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The last SMS code "sent" to the number, or null. */
    public synchronized String getLastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The order numbers of a user, oldest first. */
    public synchronized List<String> getOrderNumbers(String userName) {
        List<String> numbers = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userName.equals(userName)) {
                numbers.add(order.orderNo);
            }
        }
        return numbers;
    }

    /** A location report with a time of the test's choice (reports over HTTP take the server's time). */
    public synchronized void addLocation(String userName, double latitude, double longitude, String address, long time) {
        User user = users.get(userName);
        if (user != null) {
            user.locations.add(new Location(userName, latitude, longitude, address, null, time));
            user.locations.sort((a, b) -> Long.compare(a.locationTime, b.locationTime));
        }
    }

    /** A page that any other GET on this server answers (e.g. a proxied page of the missing-person site). */
    public synchronized void putPage(String path, String html) {
        pages.put(path, html);
    }

    // ---------- HTTP ----------

    private synchronized MiniHttp.Response handle(MiniHttp.Request request) {
        String path = request.path;
        if (path.startsWith("/api/")) {
            JsonObject body = new JsonObject();
            String text = request.bodyText().trim();
            if (!text.isEmpty()) {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
            JsonObject answer = api(path.substring("/api/".length()), body, request.header("token"));
            if (answer == null) {
                return MiniHttp.Response.notFound();
            }
            return MiniHttp.Response.json(gson.toJson(answer));
        }
        if (path.equals("/geocoder")) {
            return MiniHttp.Response.json(gson.toJson(geocode(request.query.get("address"))));
        }
        String page = pages.get(path);
        if (page != null && ("GET".equals(request.method) || "HEAD".equals(request.method))) {
            return MiniHttp.Response.html(page);
        }
        return MiniHttp.Response.notFound();
    }

    private JsonObject api(String call, JsonObject body, String token) {
        switch (call) {
            case "config":
                return ok(configJson());
            case "login":
                return login(body);
            case "sendSmsCode":
                return sendSmsCode(body);
            case "register":
                return register(body);
            default:
                break;
        }
        String userName = token == null ? null : sessions.get(token);
        User me = userName == null ? null : users.get(userName);
        if (me == null) {
            return result(CODE_TOKEN_INVALID, "登录失效，请重新登录");
        }
        switch (call) {
            case "deleteUserBySelf":
                return deleteUserBySelf(me, body);
            case "friendList":
                return friendList(me, body);
            case "friendRequestList":
                return friendRequestList(me, body);
            case "processRequestFriend":
                return processRequestFriend(me, body);
            case "homeQueryIsFriend":
                return homeQueryIsFriend(me, body);
            case "requestFriend":
                return requestFriend(me, body);
            case "addLocation":
                return addLocation(me, body);
            case "lastLocation":
                return lastLocation(me, body);
            case "queryLocationHistory":
                return queryLocationHistory(me, body);
            case "isUserLocationShared":
                return isUserLocationShared(body);
            case "setShareMyLocation":
                me.shareLocation = bool(body, "canShare");
                return ok();
            case "askForFriendLocation":
                return askForFriendLocation(me, body);
            case "replyAskForFriendLocation":
                return replyAskForFriendLocation(me, body);
            case "isCityFree":
                return ok(gson.toJsonTree(freeCities.contains(str(body, "cityName"))));
            case "products":
                return ok(gson.toJsonTree(products));
            case "createOrder":
                return createOrder(me, body);
            case "orderStatus":
                return orderStatus(me, body);
            case "userFeatures":
                return ok(userFeaturesJson(me));
            case "pushMessages":
                return pushMessages(me);
            default:
                return null;
        }
    }

    // ---------- accounts ----------

    private JsonObject login(JsonObject body) {
        User user = users.get(str(body, "userName"));
        if (user == null || !user.password.equals(str(body, "password"))) {
            return result(CODE_FAILURE, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.userName);
        JsonObject data = new JsonObject();
        data.addProperty("userName", user.userName);
        data.addProperty("token", token);
        data.add("config", configJson());
        data.add("userFeatures", userFeaturesJson(user));
        return ok(data);
    }

    private JsonObject sendSmsCode(JsonObject body) {
        String phone = str(body, "phone");
        if (isEmpty(phone)) {
            return result(CODE_FAILURE, "请输入手机号");
        }
        if (users.containsKey(phone)) {
            return result(CODE_FAILURE, "该手机号已注册");
        }
        // four digits: the register screen takes and checks a code of exactly four
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
        return result(CODE_SUCCESS, "验证码已发送");
    }

    private JsonObject register(JsonObject body) {
        String userName = str(body, "userName");
        String password = str(body, "password");
        if (isEmpty(userName) || isEmpty(password)) {
            return result(CODE_FAILURE, "请输入手机号和密码");
        }
        if (users.containsKey(userName)) {
            return result(CODE_FAILURE, "该手机号已注册");
        }
        if (Boolean.parseBoolean(config.get("needVerificationCode"))) {
            String code = smsCodes.get(userName);
            if (code == null || !code.equals(str(body, "smsCode"))) {
                return result(CODE_FAILURE, "验证码错误");
            }
            smsCodes.remove(userName);
        }
        users.put(userName, new User(userName, password));
        return result(CODE_SUCCESS, "注册成功");
    }

    private JsonObject deleteUserBySelf(User me, JsonObject body) {
        if (!me.password.equals(str(body, "password"))) {
            return result(CODE_FAILURE, "密码错误");
        }
        users.remove(me.userName);
        sessions.values().removeIf(me.userName::equals);
        for (User other : users.values()) {
            other.friends.remove(me.userName);
        }
        friendRequests.removeIf(r -> r.userName.equals(me.userName) || r.otherUserName.equals(me.userName));
        locationAsks.removeIf(a -> a.asker.equals(me.userName) || a.target.equals(me.userName));
        return result(CODE_SUCCESS, "账号已注销");
    }

    private JsonObject configJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }

    // ---------- friends ----------

    private JsonObject friendList(User me, JsonObject body) {
        List<JsonObject> friends = new ArrayList<>();
        for (Map.Entry<String, String> friend : me.friends.entrySet()) {
            JsonObject vo = new JsonObject();
            vo.addProperty("userName", friend.getKey());
            vo.addProperty("friendRemark", friend.getValue());
            friends.add(vo);
        }
        return ok(page(friends, integer(body, "pageIndex")));
    }

    private JsonObject friendRequestList(User me, JsonObject body) {
        List<JsonObject> pending = new ArrayList<>();
        for (FriendRequest request : friendRequests) {
            if (request.otherUserName.equals(me.userName) && "PENDING".equals(request.requestStatus)) {
                pending.add(gson.toJsonTree(request).getAsJsonObject());
            }
        }
        return ok(page(pending, integer(body, "pageIndex")));
    }

    private JsonObject page(List<JsonObject> all, int pageIndex) {
        JsonArray content = new JsonArray();
        for (int i = pageIndex * pageSize; i >= 0 && i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            content.add(all.get(i));
        }
        JsonObject paged = new JsonObject();
        paged.add("content", content);
        paged.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
        return paged;
    }

    private JsonObject processRequestFriend(User me, JsonObject body) {
        int requestId = integer(body, "requestId");
        FriendRequest request = null;
        for (FriendRequest r : friendRequests) {
            if (r.id == requestId && r.otherUserName.equals(me.userName)) {
                request = r;
            }
        }
        if (request == null) {
            return result(CODE_FAILURE, "好友请求不存在");
        }
        if (!"PENDING".equals(request.requestStatus)) {
            return result(CODE_FAILURE, "该请求已处理");
        }
        boolean accept = bool(body, "accept");
        request.requestStatus = accept ? "ACCEPT" : "DENIED";
        request.processTime = formatTime(System.currentTimeMillis());
        User requester = users.get(request.userName);
        if (accept && requester != null) {
            requester.friends.put(me.userName, request.requestRemark == null ? "" : request.requestRemark);
            if (!me.friends.containsKey(requester.userName)) {
                me.friends.put(requester.userName, "");
            }
        }
        if (requester != null) {
            requester.push(PUSH_FRIEND_REQUEST_RESULT, gson.toJsonTree(request));
        }
        return result(CODE_SUCCESS, accept ? "已同意" : "已拒绝");
    }

    private JsonObject homeQueryIsFriend(User me, JsonObject body) {
        String other = str(body, "otherUserName");
        if (!users.containsKey(other)) {
            return result(CODE_NOT_REGISTERED, "对方未注册");
        }
        if (me.friends.containsKey(other)) {
            return result(CODE_ALREADY_FRIEND, "对方已是您的好友");
        }
        if (other.equals(me.userName)) {
            return result(CODE_FAILURE, "不能添加自己为好友");
        }
        return result(CODE_SUCCESS, "成功");
    }

    private JsonObject requestFriend(User me, JsonObject body) {
        String otherName = str(body, "otherUserName");
        User other = users.get(otherName);
        if (other == null) {
            return result(CODE_NOT_REGISTERED, "对方未注册");
        }
        if (otherName.equals(me.userName)) {
            return result(CODE_FAILURE, "不能添加自己为好友");
        }
        if (me.friends.containsKey(otherName)) {
            return result(CODE_ALREADY_FRIEND, "对方已是您的好友");
        }
        FriendRequest request = new FriendRequest();
        request.id = nextRequestId++;
        request.userName = me.userName;
        request.otherUserName = otherName;
        request.requestStatus = "PENDING";
        request.requestRemark = str(body, "friendRemark");
        request.createTime = formatTime(System.currentTimeMillis());
        friendRequests.add(request);
        other.push(PUSH_FRIEND_REQUEST, gson.toJsonTree(request));
        return result(CODE_SUCCESS, "好友请求已发送");
    }

    // ---------- locations ----------

    private JsonObject addLocation(User me, JsonObject body) {
        me.locations.add(new Location(me.userName, dbl(body, "latituide"), dbl(body, "logituide"),
                str(body, "address"), str(body, "netName"), System.currentTimeMillis()));
        return result(CODE_SUCCESS, "成功");
    }

    /** The user whose locations the caller may see: the caller, or a friend who shares. */
    private User locationOwner(User me, String otherUserName, StringBuilder error) {
        if (isEmpty(otherUserName) || otherUserName.equals(me.userName)) {
            return me;
        }
        User other = users.get(otherUserName);
        if (other == null || !me.friends.containsKey(otherUserName)) {
            error.append("对方不是您的好友");
            return null;
        }
        if (!other.shareLocation) {
            error.append("对方已关闭定位和运动轨迹分享");
            return null;
        }
        return other;
    }

    private JsonObject lastLocation(User me, JsonObject body) {
        StringBuilder error = new StringBuilder();
        User owner = locationOwner(me, str(body, "otherUserName"), error);
        if (owner == null) {
            return result(CODE_FAILURE, error.toString());
        }
        if (owner.locations.isEmpty()) {
            return ok();
        }
        return ok(gson.toJsonTree(owner.locations.get(owner.locations.size() - 1)));
    }

    private JsonObject queryLocationHistory(User me, JsonObject body) {
        StringBuilder error = new StringBuilder();
        User owner = locationOwner(me, str(body, "otherUserName"), error);
        if (owner == null) {
            return result(CODE_FAILURE, error.toString());
        }
        String day = str(body, "day");
        List<Location> found = new ArrayList<>();
        for (Location location : owner.locations) {
            if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(location.locationTime)).equals(day)) {
                found.add(location);
            }
        }
        return ok(gson.toJsonTree(found));
    }

    private JsonObject isUserLocationShared(JsonObject body) {
        User user = users.get(str(body, "userName"));
        if (user == null) {
            return result(CODE_NOT_REGISTERED, "对方未注册");
        }
        return ok(gson.toJsonTree(user.shareLocation));
    }

    private JsonObject askForFriendLocation(User me, JsonObject body) {
        String otherName = str(body, "otherUserName");
        User other = users.get(otherName);
        if (other == null || !me.friends.containsKey(otherName)) {
            return result(CODE_FAILURE, "对方不是您的好友");
        }
        if (!other.shareLocation) {
            return result(CODE_FAILURE, "对方已关闭定位和运动轨迹分享");
        }
        LocationAsk ask = new LocationAsk();
        ask.asker = me.userName;
        ask.target = otherName;
        ask.requestCode = nextAskCode++;
        locationAsks.add(ask);
        JsonObject msg = new JsonObject();
        msg.addProperty("friendUserName", me.userName);
        msg.addProperty("friendRemark", other.friends.get(me.userName));
        msg.addProperty("requestCode", ask.requestCode);
        other.push(PUSH_ASK_LOCATION, msg);
        return result(CODE_SUCCESS, "已发送请求");
    }

    private JsonObject replyAskForFriendLocation(User me, JsonObject body) {
        String askerName = str(body, "friendUserName");
        int requestCode = integer(body, "requestCode");
        LocationAsk ask = null;
        for (Iterator<LocationAsk> it = locationAsks.iterator(); it.hasNext(); ) {
            LocationAsk a = it.next();
            if (a.asker.equals(askerName) && a.target.equals(me.userName) && a.requestCode == requestCode) {
                ask = a;
                it.remove();
            }
        }
        User asker = users.get(askerName);
        if (ask == null || asker == null) {
            return result(CODE_FAILURE, "请求不存在或已处理");
        }
        boolean agreement = bool(body, "agreement");
        JsonObject msg = new JsonObject();
        msg.addProperty("friendUserName", me.userName);
        msg.addProperty("friendRemark", asker.friends.get(me.userName));
        msg.addProperty("agreement", agreement);
        msg.addProperty("requestCode", requestCode);
        asker.push(PUSH_REPLY_LOCATION, msg);
        return result(CODE_SUCCESS, "成功");
    }

    // ---------- pay ----------

    Product findProduct(long id) {
        for (Product product : products) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    private JsonObject createOrder(User me, JsonObject body) {
        Product product = findProduct(body.has("productId") ? body.get("productId").getAsLong() : -1);
        if (product == null) {
            return result(CODE_FAILURE, "商品不存在");
        }
        String payType = str(body, "payType");
        if (!"ALIPAY_APP".equals(payType) && !"WXPAY_APP".equals(payType)) {
            return result(CODE_FAILURE, "不支持的支付方式");
        }
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrderSeq++);
        order.userName = me.userName;
        order.productId = product.id;
        order.payType = payType;
        order.phone = str(body, "phone");
        order.payStatus = "PENDING";
        String nonce = Long.toHexString(random.nextLong());
        if ("WXPAY_APP".equals(payType)) {
            order.payParams.put("appId", config.get("wxappId"));
            order.payParams.put("partnerId", "1900000109");
            order.payParams.put("prepayId", "wx" + order.orderNo);
            order.payParams.put("nonceStr", nonce);
            order.payParams.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.payParams.put("packageValue", "Sign=WXPay");
            order.payParams.put("sign", md5(order.payParams.toString()));
        } else {
            String orderInfo = "out_trade_no=" + order.orderNo + "&total_amount=" + product.price.toPlainString()
                    + "&subject=VIP" + "&nonce=" + nonce;
            order.payParams.put("orderInfo", orderInfo + "&sign=" + md5(orderInfo));
        }
        orders.put(order.orderNo, order);
        return ok(orderJson(order));
    }

    private JsonObject orderStatus(User me, JsonObject body) {
        Order order = orders.get(str(body, "orderNo"));
        if (order == null || !order.userName.equals(me.userName)) {
            return result(CODE_FAILURE, "订单不存在");
        }
        return ok(orderJson(order));
    }

    private JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", order.orderNo);
        json.addProperty("payStatus", order.payStatus);
        json.add("payParams", gson.toJsonTree(order.payParams));
        return json;
    }

    private JsonArray userFeaturesJson(User user) {
        JsonArray features = new JsonArray();
        for (UserFeature feature : user.features.values()) {
            JsonObject json = gson.toJsonTree(feature).getAsJsonObject();
            if (!feature.limitExpireTime) {
                json.remove("expireTime");
            }
            features.add(json);
        }
        return features;
    }

    // ---------- push ----------

    private JsonObject pushMessages(User me) {
        JsonArray messages = new JsonArray();
        for (JsonObject message : me.pushQueue) {
            messages.add(message);
        }
        me.pushQueue.clear();
        return ok(messages);
    }

    // ---------- geocoder ----------

    /** The city named in the address; the city parameter (the client always sends 北京市) is a hint only. */
    private JsonObject geocode(String address) {
        double[] point = null;
        if (!isEmpty(address)) {
            for (Map.Entry<String, double[]> entry : cities.entrySet()) {
                if (address.contains(entry.getKey())) {
                    point = entry.getValue();
                    break;
                }
            }
        }
        JsonObject json = new JsonObject();
        if (point == null) {
            // the provider's answer for an address it cannot place: status OK with an empty result
            json.addProperty("status", "OK");
            json.add("result", new JsonArray());
            return json;
        }
        JsonObject location = new JsonObject();
        location.addProperty("lng", point[1]);
        location.addProperty("lat", point[0]);
        JsonObject result = new JsonObject();
        result.add("location", location);
        result.addProperty("precise", 0);
        result.addProperty("confidence", 12);
        result.addProperty("level", "城市");
        json.addProperty("status", "OK");
        json.add("result", result);
        return json;
    }

    // ---------- helpers ----------

    private static JsonObject result(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private static JsonObject ok() {
        return result(CODE_SUCCESS, "成功");
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject json = ok();
        json.add("data", data);
        return json;
    }

    private static String str(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    private static int integer(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value instanceof JsonNull ? 0 : value.getAsInt();
    }

    private static double dbl(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value instanceof JsonNull ? 0 : value.getAsDouble();
    }

    private static boolean bool(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && !(value instanceof JsonNull) && value.getAsBoolean();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- records ----------

    static class User {
        final String userName;
        final String password;
        boolean shareLocation = true;
        /** friend's user name → the remark this user gave that friend */
        final Map<String, String> friends = new LinkedHashMap<>();
        final List<Location> locations = new ArrayList<>();
        final Map<String, UserFeature> features = new LinkedHashMap<>();
        final List<JsonObject> pushQueue = new ArrayList<>();

        User(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        void push(String type, JsonElement content) {
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.add("content", content);
            pushQueue.add(message);
        }
    }

    /** Serialized as the client's JPushBean. */
    private static class FriendRequest {
        int id;
        String userName;
        String otherUserName;
        String requestStatus;
        String requestRemark;
        String createTime;
        String processTime;
        String application;
    }

    private static class LocationAsk {
        String asker;
        String target;
        int requestCode;
    }

    /** Serialized as the client's LocationHistory (locationTime in epoch milliseconds). */
    private static class Location {
        final String userName;
        final double latituide;
        final double logituide;
        final String address;
        final String netName;
        final long locationTime;

        Location(String userName, double latituide, double logituide, String address, String netName, long locationTime) {
            this.userName = userName;
            this.latituide = latituide;
            this.logituide = logituide;
            this.address = address;
            this.netName = netName;
            this.locationTime = locationTime;
        }
    }

    /** Serialized as the client's ProductVO. */
    static class Product {
        final long id;
        final BigDecimal price;
        final List<ProductFeature> productFeatures = new ArrayList<>();

        Product(long id, String price, ProductFeature... features) {
            this.id = id;
            this.price = new BigDecimal(price);
            for (ProductFeature feature : features) {
                productFeatures.add(feature);
            }
        }
    }

    /** Serialized as the client's ProductFeatureVO; the feature code and name are the server's. */
    static class ProductFeature {
        final transient String featureCode = "VIP";
        final transient String featureName = "VIP会员";
        final boolean limitAmount;
        final int amount;
        final boolean limitExpireTime;
        final int expireLength;
        final String expireUnit;

        ProductFeature(boolean limitAmount, int amount, boolean limitExpireTime, int expireLength, String expireUnit) {
            this.limitAmount = limitAmount;
            this.amount = amount;
            this.limitExpireTime = limitExpireTime;
            this.expireLength = expireLength;
            this.expireUnit = expireUnit;
        }
    }

    /** Serialized as the client's UserFeatureVO (expireTime in epoch milliseconds). */
    static class UserFeature {
        final String featureCode;
        final String featureName;
        boolean limitAmount;
        int amount;
        boolean limitExpireTime;
        long expireTime;

        UserFeature(String featureCode, String featureName) {
            this.featureCode = featureCode;
            this.featureName = featureName;
        }
    }

    static class Order {
        String orderNo;
        String userName;
        long productId;
        String payType;
        String phone;
        String payStatus;
        final Map<String, String> payParams = new LinkedHashMap<>();
    }
}
