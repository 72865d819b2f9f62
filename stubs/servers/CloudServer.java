// Stand-in for the app's outside servers: the status/maintenance check, the wallet, the dispatch
// and queue server (matrix API), the pay server (cloud-order, price tiers, goods, pay ways), the client config box, the area list, the release check, the wallet's cost records, the log-report sink and the report SDKs' event sinks (crash, APM, attribution, track points). Run: java stubs/servers/CloudServer.java PORT
// It listens on 127.0.0.1:PORT and computes each answer from the request and its own state:
// a fixed number of game seats (QUEUE_SEATS, default 1), tickets that move up as seats free, a
// wallet per account, and orders that stay unpaid unless a test marks them paid (POST /stub/pay).
// Maintenance is on while the time is inside MAINTENANCE=start,end (epoch seconds), or after a test's POST /stub/maintenance.
// The game login takes a combo token that the combo login verify issued (sent in x-rpc-combo_token) and then
// issues that player's cookie token for web pages.
// The passport (under /passport/): a captcha it sent to a phone signs that phone in (a new phone
// gets an account) and gets a passport token; a password login is refused, as the app encrypts the
// password with a key whose private half is not held here. The combo login verify turns a uid and
// passport token it issued into a combo token. A test reads the captcha "sent" with POST /stub/captcha.
// A saved login (uid and the passport token issued to it) signs in again; a device gets one guest account,
// which a bind hands over to a phone account; the human check before a captcha asks no slide test;
// a real name given for a signed-in account is kept and reported by its later logins (is_realname).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    static final Set<String> GAMES = Set.of("hk4e_cn", "clgm_cn");
    static final int SEATS = Integer.parseInt(System.getenv().getOrDefault("QUEUE_SEATS", "1"));
    static final List<String> seated = new ArrayList<>();     // tickets playing
    static final List<String> waiting = new ArrayList<>();    // tickets in line, first = rank 1
    static final Map<String, String> status = new HashMap<>(); // ticket -> ticket_status
    static final Map<String, Long> freeTime = new HashMap<>(); // account -> seconds
    static final Map<String, Boolean> paid = new HashMap<>();  // order -> paid
    static final Map<String, Long> coins = new HashMap<>();    // account -> coin balance (negative: owed)
    static boolean maintenanceOn = false;                     // set by a test (POST /stub/maintenance)
    static boolean goodsOnSale = true;                        // set by a test (POST /stub/goods)
    static final Map<String, List<Long>> costs = new HashMap<>(); // account + kind -> minutes of each cost record, newest first
    static final Map<String, String> tokens = new HashMap<>(); // account -> token issued by /stub/token
    static final AtomicLong ids = new AtomicLong(1000);
    static final int TIER_VERSION = 1;
    static final long COIN_LIMIT = 10000;                     // the most coins an account may hold
    static final Map<String, Long> TIERS = new TreeMap<>(Map.of("tier_6", 600L, "tier_30", 3000L, "tier_68", 6800L)); // price tier -> price in cents
    static final String[][] GOODS = {                          // item id, name, type, price tier, amount (days or coins)
            {"card_30", "Play card (30 days)", "ITEM_TYPE_PLAY_CARD", "tier_30", "30"},
            {"coin_60", "60 cloud coins", "ITEM_TYPE_COIN", "tier_6", "60"},
            {"coin_680", "680 cloud coins", "ITEM_TYPE_COIN", "tier_68", "680"}};
    static final Map<String, List<String>> uploads = new HashMap<>(); // report path -> event bodies posted to it, oldest first
    static final Map<String, String> comboTokens = new HashMap<>();    // open id -> combo token
    static final Set<String> gamers = new HashSet<>();                 // open ids that passed the game login
    static String comboSign = "";                                      // the request's x-rpc-combo_token
    static final Map<String, String> captchas = new HashMap<>();   // mobile -> captcha sent, until used
    static final Map<String, String> uids = new HashMap<>();       // mobile -> passport uid
    static final Map<String, String> passportTokens = new HashMap<>(); // uid -> passport token
    static final Map<String, String> mobiles = new HashMap<>();    // passport uid -> its masked mobile
    static final Map<String, String> realNames = new HashMap<>();  // passport uid -> masked ID card number of the real name given
    static final Map<String, String> guests = new HashMap<>();     // device id -> guest uid
    static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18421");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudServer::handle);
        server.start();
        System.out.println("CloudServer listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String account = Optional.ofNullable(ex.getRequestHeaders().getFirst("x-rpc-account")).orElse("guest");
        comboSign = Optional.ofNullable(ex.getRequestHeaders().getFirst("x-rpc-combo_token")).orElse("");
        String out;
        try {
            out = answer(path, body, account, ex.getRequestURI().getQuery());
            // A base URL's own folder (e.g. /upgrade/ from the runtime config) comes before the API path.
            if (out == null && path.indexOf('/', 1) > 0) out = answer(path.substring(path.indexOf('/', 1)), body, account, ex.getRequestURI().getQuery());
        } catch (IllegalArgumentException e) {
            out = reply(-1, e.getMessage(), "null");
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static String answer(String path, String body, String account, String query) {
        switch (path) {
            case "/matrix/api/statusCheck":
            case "/dispatcher/api/statusCheck": {
                game(str(body, "biz_key"));
                return reply(0, "OK", "{\"maintenance_info\":" + maintenance() + "}");
            }
            case "/wallet/wallet/get": {
                long t = freeTime.computeIfAbsent(account, a -> 600L);
                return reply(0, "OK", "{\"coin\":{\"coin_num\":" + coins.getOrDefault(account, 0L) + ",\"coin_limit\":" + COIN_LIMIT + "},\"free_time\":{\"free_time\":" + (t / 60) + "},\"play_card\":null}");
            }
            case "/matrix/api/preDispatchVerify": {
                game(str(body, "biz_key"));
                return reply(0, "OK", "{\"queue_info\":{\"queue_len\":" + waiting.size() + "},\"maintenance_info\":" + maintenance() + "}");
            }
            case "/matrix/api/getNodesInfo": { // one node: this machine, loaded as its seats are
                game(str(body, "biz_key"));
                if (!"null".equals(maintenance())) return reply(0, "OK", "{\"resultCode\":\"MAINTENANCE\",\"maintenanceInfo\":" + maintenance() + "}");
                boolean full = seated.size() >= SEATS;
                return reply(0, "OK", "{\"resultCode\":\"FINISHED\",\"waitSeconds\":5,\"nodes\":[{\"nodeId\":\"local\",\"nodeName\":\"local\",\"netValue\":1,"
                        + "\"queueState\":" + (full ? 2 : 1) + ",\"queueValue\":" + waiting.size() + ",\"vendorId\":1,\"recommend\":true}]}");
            }
            case "/matrix/api/obrevoDispatchNew":
            case "/dispatcher/api/dispatch": {
                String biz = game(str(body, "biz_key"));
                if (!"null".equals(maintenance())) return reply(0, "OK", "{\"result_code\":\"MAINTENANCE\",\"maintenance_info\":" + maintenance() + "}");
                String ticket = "t" + ids.incrementAndGet();
                if (seated.size() < SEATS && waiting.isEmpty()) {
                    seated.add(ticket);
                    status.put(ticket, "SUCCESS");
                    return reply(0, "OK", "{\"result_code\":\"FINISHED\",\"finish_result\":" + finish(ticket, str(body, "node")) + "}");
                }
                waiting.add(ticket);
                status.put(ticket, "QUEUEING");
                return reply(0, "OK", "{\"result_code\":\"QUEUED\",\"queue_info\":" + queueInfo(ticket, biz) + "}");
            }
            case "/matrix/api/getDispatchTicketInfo": {
                String biz = game(str(body, "biz_key"));
                String ticket = known(str(body, "ticket"));
                if ("QUEUEING".equals(status.get(ticket)) && waiting.indexOf(ticket) == 0 && seated.size() < SEATS) {
                    waiting.remove(ticket);
                    seated.add(ticket);
                    status.put(ticket, "SUCCESS");
                }
                String st = status.get(ticket);
                String data = "SUCCESS".equals(st)
                        ? "{\"ticket_status\":\"SUCCESS\",\"finish_result\":" + finish(ticket, "") + "}"
                        : "{\"ticket_status\":\"" + st + "\",\"queue_info\":" + queueInfo(ticket, biz) + "}";
                return reply(0, "OK", data);
            }
            case "/matrix/api/ackDispatchTicket": {
                known(str(body, "ticket"));
                return reply(0, "OK", "null");
            }
            case "/matrix/api/leaveDispatchQueue": {
                String ticket = known(str(body, "ticket"));
                waiting.remove(ticket);
                seated.remove(ticket);
                status.put(ticket, "FAILED");
                return reply(0, "OK", "null");
            }
            case "/cloud-order/api/createOrder": {
                String goods = str(body, "goods_id");
                if (goods.isEmpty()) throw new IllegalArgumentException("goods_id missing");
                String order = "o" + ids.incrementAndGet();
                paid.put(order, false);
                // The order as the pay SDK takes it: its number, goods and amount, encoded.
                String encoded = Base64.getEncoder().encodeToString(("order_no=" + order + "&goods_id=" + goods + "&amount=" + num(body, "amount")).getBytes(StandardCharsets.UTF_8));
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"goods_id\":\"" + goods + "\",\"encode_order\":\"" + encoded + "\"}");
            }
            case "/shopwindow/shopwindow/getCurrencyAndCountryByIp": // the caller's country and currency (as asked, else this machine's: CN, CNY)
                return reply(0, "OK", "{\"country\":\"" + or(str(body, "country"), "CN") + "\",\"currency\":\"" + or(str(body, "currency"), "CNY") + "\",\"price_tier_version\":" + TIER_VERSION + "}");
            case "/shopwindow/shopwindow/listPriceTier":
            case "/shopwindow/shopwindow/listPriceTierV2": { // the price of each tier in the asked country and currency
                String country = or(str(body, "country"), "CN"), currency = or(str(body, "currency"), "CNY");
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, Long> t : TIERS.entrySet()) {
                    if (list.length() > 0) list.append(',');
                    list.append("{\"tier_id\":\"").append(t.getKey()).append("\",\"tier_price\":[{\"price\":").append(t.getValue())
                            .append(",\"symbol\":\"").append("CNY".equals(currency) ? "\u00a5" : currency + " ").append("\",\"country\":\"").append(country)
                            .append("\",\"currency\":\"").append(currency).append("\"}]}");
                }
                return reply(0, "OK", "{\"tiers\":[" + list + "],\"price_tier_version\":" + TIER_VERSION + "}");
            }
            case "/cloud_item/item/list":
            case "/cloud_item/item/allList": { // the goods on sale for a game (biz, default clgm_cn)
                String biz = game(param(query, "biz", "clgm_cn"));
                StringBuilder list = new StringBuilder();
                for (String[] g : goodsOnSale ? GOODS : new String[0][]) {
                    if (list.length() > 0) list.append(',');
                    list.append("{\"item_id\":\"").append(g[0]).append("\",\"name\":\"").append(g[1]).append("\",\"type\":\"").append(g[2])
                            .append("\",\"tier\":\"").append(g[3]).append("\",\"amount\":").append(g[4]).append('}');
                }
                return reply(0, "OK", "{\"items\":[" + list + "],\"game_items\":[],\"uid\":\"" + account + "\",\"game_region\":\"" + biz + "\"}");
            }
            case "/luckycat/luckycat/listPayPlat": { // the pay ways for the asked currency: two for CNY, none for others
                boolean cny = "CNY".equals(or(str(body, "currency"), "CNY"));
                return reply(0, "OK", "{\"pay_ways\":" + (cny ? "[{\"pay_way\":1},{\"pay_way\":2}]" : "[]") + "}");
            }
            case "/gamer/api/getQueueNewsList": // no news of the asked kinds (news_type) are held on this machine
                return reply(0, "OK", "{\"rows\":[],\"store_page\":null}");
            case "/gamer/api/adultOrNot": // accounts here hold no age: each counts as an adult
                return reply(0, "OK", "{\"adult\":true,\"msg\":\"\"}");
            case "/cloud-order/api/checkOrder":
            case "/luckycat/luckycat/checkOrder": {
                String order = str(body, "order_no");
                Boolean p = paid.get(order);
                if (p == null) throw new IllegalArgumentException("unknown order");
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"status\":\"" + (p ? "PAID" : "UNPAID") + "\"}");
            }
            case "/stub/pay": { // a test's own call: marks an order paid
                String order = str(body, "order_no");
                if (!paid.containsKey(order)) throw new IllegalArgumentException("unknown order");
                paid.put(order, true);
                return reply(0, "OK", "null");
            }
            case "/common/h5log/log/batch": { // the app's batched log upload (H5LogReporter, the report SDK's monitor): accepted, its size printed, kept for /stub/uploads
                System.out.println("log batch received, " + body.length() + " bytes");
                uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                return reply(0, "OK", "null");
            }
            case "/apm/dataUpload": // the report SDKs' event uploads and the track points: a JSON array of events, kept for /stub/uploads
            case "/crashdump/dataUpload":
            case "/adsdk/dataUpload":
            case "/tracker": {
                if (!body.trim().startsWith("[")) return reply(-1, "events expected", "null");
                uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                System.out.println("events received on " + path + ", " + body.length() + " bytes");
                return reply(0, "OK", "null");
            }
            case "/stub/uploads": { // a test's own call: the event bodies posted to one report path ("path"), as a JSON array of strings
                StringBuilder sb = new StringBuilder("[");
                for (String b : uploads.getOrDefault(str(body, "path"), List.of())) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append('"').append(b.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
                }
                return reply(0, "OK", sb.append(']').toString());
            }
            case "/dispatcher/api/listArea": // one area: this machine's
                return reply(0, "OK", "{\"areas\":[{\"game_id\":\"local\",\"i18n_key\":\"local\",\"is_recommend\":true}]}");
            case "/ptolemaios_api/api/getLatestRelease": // no release newer than the installed app is held here
                return reply(0, "OK", "{\"has_update\":false}");
            case "/box/client_config":
            case "/cg_box/client_config": // the client config box: no values are set on this machine
                return reply(0, "OK", "{\"vals\":{}}");
            case "/wallet/wallet/coinCosts": // the account's cost records of one kind, page by page (page from 1)
            case "/wallet/wallet/freeTimeCosts": {
                String kind = path.endsWith("coinCosts") ? "MYB_DEDUCT" : "FREE_TIME";
                int page = Integer.parseInt(param(query, "page", "1")), size = Integer.parseInt(param(query, "page_size", "10"));
                if (page < 1 || size < 1) throw new IllegalArgumentException("bad page");
                List<Long> all = costs.getOrDefault(account + "/" + kind, List.of());
                StringBuilder list = new StringBuilder();
                long now = System.currentTimeMillis() / 1000;
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    long m = all.get(i);
                    if (list.length() > 0) list.append(',');
                    list.append("{\"source_name\":\"hk4e_cn\",\"op_type\":\"DEDUCT\",\"num\":").append(m).append(",\"total_minutes\":").append(m)
                            .append(",\"source\":\"RecordSourceGame\",\"create_date\":").append(now - i * 3600L).append(",\"start\":").append(now - i * 3600L - m * 60).append('}');
                }
                return reply(0, "OK", "{\"list\":[" + list + "],\"is_last\":" + (page * size >= all.size()) + "}");
            }
            case "/stub/consume": { // a test's own call: the account's cost records of a kind ("FREE_TIME" or "MYB_DEDUCT") become the given minutes
                String kind = str(body, "kind");
                if (!kind.equals("FREE_TIME") && !kind.equals("MYB_DEDUCT")) throw new IllegalArgumentException("unknown kind");
                Matcher m = Pattern.compile("\"minutes\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
                List<Long> minutes = new ArrayList<>();
                if (m.find()) for (String v : m.group(1).split(",")) if (!v.isBlank()) minutes.add(Long.parseLong(v.trim()));
                costs.put(account + "/" + kind, minutes);
                return reply(0, "OK", "null");
            }
            case "/gamer/api/getGlobalApplicationMaintenance": // the app's own maintenance notice (home page start, MaintenanceDialog)
                return reply(0, "OK", "{\"application_maintenance\":" + maintenance() + "}");
            case "/stub/maintenance": { // a test's own call: maintenance on ("true") or off for the next hour
                maintenanceOn = "true".equals(str(body, "on"));
                return reply(0, "OK", "null");
            }
            case "/stub/wallet": { // a test's own call: sets an account's coin balance ("coin_num" as a string; negative means owed)
                coins.put(str(body, "account").isEmpty() ? account : str(body, "account"), Long.parseLong(str(body, "coin_num")));
                return reply(0, "OK", "null");
            }
            case "/sdk/vox/enter_room": { // the voice service: a GME room auth for a caller that names the room and holds an auth key
                String room = str(body, "room_id"), key = str(body, "auth_key");
                if (room.isEmpty() || key.isEmpty()) return reply(-1, "room_id and auth_key required", "null");
                String auth = HexFormat.of().formatHex((room + "_" + str(body, "region") + ":" + account).getBytes(StandardCharsets.UTF_8));
                return reply(0, "OK", "{\"provider_type\":1,\"gme_auth_info\":{\"auth_buffer\":\"" + auth + "\",\"dw_sdk_app_id\":1400000001}}");
            }
            case "/stub/goods": { // a test's own call: the goods go off sale ("on_sale":"false") or back on
                goodsOnSale = !"false".equals(str(body, "on_sale"));
                return reply(0, "OK", "null");
            }
            case "/stub/token": { // a test's own call, until the app's login reaches the sign-in stand-in: a new account and its token
                String id = String.valueOf(ids.incrementAndGet()), token = UUID.randomUUID().toString();
                tokens.put(id, token);
                return reply(0, "OK", "{\"account\":\"" + id + "\",\"token\":\"" + token + "\"}");
            }
            case "/gamer/api/login": { // the game login: the combo token must be one issued for that open id
                String openId = comboOpenId();
                if (openId == null) return reply(-100, "combo token invalid", "null");
                gamers.add(openId);
                return reply(0, "OK", "{}");
            }
            case "/gamer/api/getCookieToken": { // a cookie token for a uid that passed the game login with this combo token
                String openId = comboOpenId(), uid = param(query, "uid", str(body, "uid"));
                if (openId == null || !gamers.contains(openId) || !openId.equals(uid)) return reply(-100, "not logged in", "null");
                return reply(0, "OK", "{\"cookie_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
            }
            case "/stub/comboToken": { // a test's own call: issues a combo token for an open id (the account login's result)
                String token = "ct" + ids.incrementAndGet();
                comboTokens.put(str(body, "open_id"), token);
                return reply(0, "OK", "{\"combo_token\":\"" + token + "\"}");
            }
            case "/stub/free": { // a game session ends: its seat frees
                seated.remove(known(str(body, "ticket")));
                return reply(0, "OK", "null");
            }
            case "/account/login_captcha": { // the passport sends a login captcha to the phone
                String mobile = str(body, "mobile");
                if (mobile.isEmpty()) throw new IllegalArgumentException("mobile missing");
                captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return reply(0, "OK", "{\"action\":\"" + (uids.containsKey(mobile) ? "Login" : "Register") + "\"}");
            }
            case "/stub/captcha": { // a test's own call: the captcha last sent to a phone (its SMS)
                String code = captchas.get(str(body, "mobile"));
                if (code == null) throw new IllegalArgumentException("no captcha sent");
                return reply(0, "OK", "{\"captcha\":\"" + code + "\"}");
            }
            case "/account/phone_login": { // a captcha the passport sent signs that phone in, once
                String mobile = str(body, "mobile");
                String code = captchas.get(mobile);
                if (code == null || !code.equals(str(body, "captcha"))) return reply(-3205, "captcha wrong or expired", "null");
                captchas.remove(mobile);
                String uid = uids.computeIfAbsent(mobile, m -> String.valueOf(ids.incrementAndGet()));
                String token = UUID.randomUUID().toString().replace("-", "");
                passportTokens.put(uid, token);
                mobiles.put(uid, mobile.replaceAll("^(\\d{3})\\d+(\\d{2})$", "$1******$2"));
                return reply(0, "OK", loginAnswer(uid, token));
            }
            case "/account/auto_login": { // a saved login: the uid and the passport token issued to it sign in again
                String uid = str(body, "uid");
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                return reply(0, "OK", loginAnswer(uid, passportTokens.get(uid)));
            }
            case "/account/cookie_token": { // a cookie token for the web pages of a login the passport issued
                String uid = or(num(body, "uid"), str(body, "uid"));
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                return reply(0, "OK", "{\"uid\":\"" + uid + "\",\"cookie_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
            }
            case "/account/bind_realname": { // the real name and ID card number given for an account the passport signed in
                String uid = str(body, "uid"), name = str(body, "realname"), card = str(body, "identity_card");
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) return reply(-3404, "name or ID card number invalid", "null");
                realNames.put(uid, card.substring(0, 1) + "****************" + card.substring(17));
                return reply(0, "OK", "null");
            }
            case "/mdk/loadConfig": // the login config of a game: the phone page first, a guest may play; TapTap and the companion-app login stay off
                return reply(0, "OK", "{\"login_type\":\"normal\",\"guest\":true,\"taptap\":false,\"enable_auth_login\":false}");
            case "/mdk/pay/ways": { // the pay ways of the account SDK's cashier for a signed-in account: Alipay and WeChat in CNY, none in another currency
                if (!issued(str(body, "account"), str(body, "token"))) return reply(-210, "login token invalid", "null");
                return reply(0, "OK", "{\"pay_plats\":" + ("CNY".equals(str(body, "currency")) ? "[{\"name\":\"alipay\",\"pay_types\":[]},{\"name\":\"weixin\",\"pay_types\":[]}]" : "[]") + "}");
            }
            case "/guest/login": { // a guest account per device (the same device gets the same guest again)
                String device = str(body, "device");
                if (device.isEmpty()) return reply(-1, "device missing", "null");
                String uid = guests.computeIfAbsent(device, d -> String.valueOf(ids.incrementAndGet()));
                String token = UUID.randomUUID().toString().replace("-", "");
                passportTokens.put(uid, token);
                return reply(0, "OK", "{\"guest_id\":\"" + uid + "\",\"account\":{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}}");
            }
            case "/mmt/create": // the human check before a captcha is sent: no slide test is asked here (the slide-test service is outside), only a fresh key
                return reply(0, "OK", "{\"mmt_type\":0,\"mmt_data\":{\"mmt_key\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}");
            case "/guest/bind": { // the device's guest goes over to a phone account the passport just signed in; the device gets a new guest next time
                String device = str(body, "device"), aid = str(body, "aid");
                if (!str(body, "guest_id").equals(guests.get(device))) return reply(-1, "not this device's guest", "null");
                if (!issued(aid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                guests.remove(device);
                return reply(0, "OK", "null");
            }
            case "/account/login": // the password is encrypted for the real passport's key: not readable here
                return reply(-3101, "password login is not available here, log in with a phone captcha", "null");
            case "/combo/login/verify": { // comboLogin: a uid and passport token issued here become a combo session
                String data = jstr(body, "data");
                String uid = str(data, "uid"), token = str(data, "token");
                if (uid.isEmpty() || !token.equals(passportTokens.get(uid))) return reply(-106, "login token invalid", "null");
                String comboToken = UUID.randomUUID().toString().replace("-", "");
                comboTokens.put(uid, comboToken);
                return reply(0, "OK", "{\"combo_id\":" + ids.incrementAndGet() + ",\"open_id\":\"" + uid + "\",\"combo_token\":\"" + comboToken
                        + "\",\"data\":\"{\\\"guest\\\":" + data.matches(".*\"guest\"\\s*:\\s*true.*") + "}\",\"heartbeat\":false,\"account_type\":1}");
            }
            default:
                return null;
        }
    }

    /** Whether token is the passport token issued to uid. */
    static boolean issued(String uid, String token) {
        return !uid.isEmpty() && !token.isEmpty() && token.equals(passportTokens.get(uid));
    }

    /** A passport login's answer: the account, real-named once a real name was given for it. */
    static String loginAnswer(String uid, String token) {
        String card = realNames.get(uid);
        return "{\"account\":{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"name\":\"\",\"mobile\":\"" + mobiles.getOrDefault(uid, "")
                + "\",\"is_realname\":" + (card != null) + ",\"identity_card\":\"" + (card == null ? "" : card) + "\"},\"realname_operation\":\"None\"}";
    }

    /** The open id of the request's x-rpc-combo_token ("...;oi=ID;ct=TOKEN;...") when TOKEN is the one issued to ID, else null. */
    static String comboOpenId() {
        Matcher m = Pattern.compile("(?:^|;)oi=([^;]*);ct=([^;]*)").matcher(comboSign);
        return m.find() && !m.group(2).isEmpty() && m.group(2).equals(comboTokens.get(m.group(1))) ? m.group(1) : null;
    }

    static String maintenance() {
        String m = System.getenv("MAINTENANCE");
        if (maintenanceOn) { long t = System.currentTimeMillis() / 1000; m = (t - 60) + "," + (t + 3600); }
        if (m == null || !m.contains(",")) return "null";
        long now = System.currentTimeMillis() / 1000, start = Long.parseLong(m.split(",")[0].trim()), end = Long.parseLong(m.split(",")[1].trim());
        if (now < start || now > end) return "null";
        return "{\"start_time\":" + start + ",\"end_time\":" + end + ",\"title\":\"Maintenance\",\"content\":\"The service is under maintenance.\"}";
    }

    static String queueInfo(String ticket, String biz) {
        int rank = waiting.indexOf(ticket) + 1;
        return "{\"ticket\":\"" + ticket + "\",\"biz_key\":\"" + biz + "\",\"queue_length\":" + waiting.size() + ",\"queue_rank\":" + rank
                + ",\"node_name\":\"local\",\"node_id\":\"local\",\"query_interval\":\"1\",\"branch_queue_len\":" + waiting.size()
                + ",\"queue_type\":\"normal\",\"vip_buy\":false,\"vip_queue\":false,\"waiting_time_min\":" + rank + "}";
    }

    static String finish(String ticket, String node) {
        return "{\"cloud_provider\":\"local\",\"node_id\":\"" + (node.isEmpty() ? "local" : node) + "\",\"session_id\":\"" + ticket
                + "\",\"ticket\":\"" + ticket + "\",\"queue_type\":\"normal\",\"cost_method\":0}";
    }

    static String game(String biz) {
        if (!GAMES.contains(biz)) throw new IllegalArgumentException("unknown game " + biz);
        return biz;
    }

    static String known(String ticket) {
        if (!status.containsKey(ticket)) throw new IllegalArgumentException("unknown ticket");
        return ticket;
    }

    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String num(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String or(String value, String dflt) {
        return value.isEmpty() ? dflt : value;
    }

    /** A string value that may hold escaped characters (e.g. a JSON text inside a JSON field). */
    static String jstr(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return "";
        StringBuilder out = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\' || i + 1 >= v.length()) { out.append(c); continue; }
            char n = v.charAt(++i);
            if (n == 'u' && i + 4 < v.length()) { out.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; }
            else out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
        }
        return out.toString();
    }

    static String param(String query, String key, String dflt) {
        if (query != null) for (String kv : query.split("&")) if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        return dflt;
    }

    static String reply(int retcode, String message, String data) {
        return "{\"retcode\":" + retcode + ",\"message\":\"" + message.replace("\"", "'") + "\",\"data\":" + data + "}";
    }
}
