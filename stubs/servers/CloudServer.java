// Stand-in for the app's outside servers: the status/maintenance check, the wallet, the dispatch
// and queue server (matrix API; a finished dispatch carries the streaming SDK's holder message), the player's notifications, the pay server (cloud-order, price tiers, goods, pay ways), the client config box, the area list, the release check, the wallet's cost records, the log-report sink and the report SDKs' event sinks (crash, APM, attribution, track points), and for the app shell the home page's UI config, announcement, red dots, function shield, A/B list, a newer release and the QR login. Run: java stubs/servers/CloudServer.java PORT
// It listens on 127.0.0.1:PORT and computes each answer from the request and its own state:
// a fixed number of game seats (QUEUE_SEATS, default 1), tickets that move up as seats free, a
// wallet per player (the open id of the request's x-rpc-combo_token; "guest" without one), and orders that stay unpaid unless a test marks them paid (POST /stub/pay);
// a paid order of the pay server adds its goods to its buyer's wallet once (a coin good's coins, a play card's days).
// Maintenance is on while the time is inside MAINTENANCE=start,end (epoch seconds), or after a test's POST /stub/maintenance.
// The game login takes a combo token that the combo login verify issued (sent in x-rpc-combo_token) and then
// issues that player's cookie token for web pages.
// The passport (under /passport/): a captcha it sent to a phone signs that phone in (a new phone
// gets an account) and gets a passport token; a password login signs in the account whose phone or email
// it names (it can't check the password: the app encrypts it with a key whose private half is not held here)
// and refuses a name it doesn't know. A TapTap login (the token the TapTap SDK stand-in makes for its user)
// signs in the account that TapTap user has, or makes one, or asks for a phone bind (-3202) when the request
// says no_regist; taptap/bind ties the TapTap user to the account of a bind ticket. The combo login verify turns a uid and
// passport token it issued into a combo token. A test reads the captcha "sent" with POST /stub/captcha.
// The combo server also answers its config, price tiers and orders (unpaid), the heartbeat of an account
// whose phone a test gave a play limit (POST /stub/playLimit; banned once it is used up), and the forum gateway
// (ugc_gateway) keeps which role agreed to the forum agreement.
// A saved login (uid and the passport token issued to it) signs in again; a device gets one guest account,
// which a bind hands over to a phone account; the human check before a captcha asks no slide test;
// a real name given for a signed-in account is kept and reported by its later logins (is_realname).
// A login from a new device (after a test's POST /stub/newDevice) gets its token once a captcha sent to its phone grants the device.
// A deactivated account (after a test's POST /stub/deactivate) gets its token once its login's ticket reactivates it.
// A saved login of an account a test marked (POST /stub/safePhone) asks for a safety phone: an action ticket, a captcha to the new phone
// (after one to the account's email passes its check, when it has one) binds it. The web pages under /user/ bind from their forms.
// The account SDK cashier's orders (pay/create_order, pay/check_order) are kept the same way.
// A WeChat order is paid on its H5 pay page (/wxpay/h5), which sends the browser on to the WeChat app (weixin://); the order stays unpaid unless a test pays it (POST /stub/pay).
// An Alipay order is paid in Alipay, whose SDK stand-in (PayTask) asks Alipay's order query (/alipay/query) while it waits; it too stays unpaid unless a test pays it.
// The email check page (/user/verify_email) passes the account's bound email with a captcha sent to it; logins report that email and whether its check passed.
// The watermark service draws the mark of the user string it is sent; the device id SDK's cert is made
// for the asked package; the streaming SDK's plugin list offers a newer plugin only after a test's
// POST /stub/plugin, and serves the app's own plugin asset at that version code.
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
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    static final Set<String> GAMES = Set.of("hk4e_cn", "clgm_cn");
    static final int SEATS = Integer.parseInt(System.getenv().getOrDefault("QUEUE_SEATS", "1"));
    static final List<String> seated = new ArrayList<>();     // tickets playing
    static final List<String> waiting = new ArrayList<>();    // tickets in line, first = rank 1
    static final Map<String, String> status = new HashMap<>(); // ticket -> ticket_status
    static final Map<String, Long> freeTime = new HashMap<>(); // account -> seconds
    static final Map<String, Boolean> paid = new HashMap<>();  // order -> paid
    static final Map<String, Long> coins = new HashMap<>();    // account -> coin balance (negative: owed)
    static final Map<String, String[]> bought = new HashMap<>(); // pay server's order -> buyer account, goods id; delivered once paid
    static final Map<String, Long> cards = new HashMap<>();    // account -> its play card's expiry (epoch seconds)
    static boolean maintenanceOn = false;                     // set by a test (POST /stub/maintenance)
    static boolean goodsOnSale = true;                        // set by a test (POST /stub/goods)
    static String payGuide = "null";                          // the queue's pay guide, as JSON, set by a test (POST /stub/payGuide); "null" none
    static long linkKBps = 4000, linkPing = 20;               // this machine's link to the node, as a device's speed test finds it (set by a test, POST /stub/network)
    static final long MIN_KBPS = 1000, MIN_PING = 80, GOOD_KBPS = 2500, GOOD_PING = 40; // the least a game needs, and what it is recommended
    static final Map<String, List<Long>> costs = new HashMap<>(); // account + kind -> minutes of each cost record, newest first
    static final Map<String, String> tokens = new HashMap<>(); // account -> token issued by /stub/token
    static final AtomicLong ids = new AtomicLong(1000);
    static final int TIER_VERSION = 1;
    static final long COIN_LIMIT = 10000;                     // the most coins an account may hold
    static final long CARD_LIMIT_DAYS = 90;                   // the pay dialog takes no more play card once one covers this many days
    static final Map<String, Long> TIERS = new TreeMap<>(Map.of("tier_6", 600L, "tier_30", 3000L, "tier_68", 6800L)); // price tier -> price in cents
    static final String[][] GOODS = {                          // item id, name, type, price tier, amount (days or coins)
            {"card_30", "Play card (30 days)", "ITEM_TYPE_PLAY_CARD", "tier_30", "30"},
            {"coin_60", "60 cloud coins", "ITEM_TYPE_COIN", "tier_6", "60"},
            {"coin_680", "680 cloud coins", "ITEM_TYPE_COIN", "tier_68", "680"}};
    static final Map<String, List<String>> uploads = new HashMap<>(); // report path -> event bodies posted to it, oldest first
    static final Map<String, String> comboTokens = new HashMap<>();    // open id -> combo token
    static final Set<String> gamers = new HashSet<>();                 // open ids that passed the game login
    static String comboSign = "";                                      // the request's x-rpc-combo_token
    static com.sun.net.httpserver.Headers headers;                     // the request's headers
    static final Map<String, String> ugcTokens = new HashMap<>();       // forum (ugc) token -> game role uid it was issued to
    static final Set<String> ugcAgreed = new HashSet<>();               // role uid + "@" + region that approved the forum agreement
    static final Map<String, String> captchas = new HashMap<>();   // mobile -> captcha sent, until used
    static final Map<String, String> uids = new HashMap<>();       // mobile -> passport uid
    static final Map<String, String> passportTokens = new HashMap<>(); // uid -> passport token
    static final Map<String, String> mobiles = new HashMap<>();    // passport uid -> its masked mobile
    static final Map<String, String> realNames = new HashMap<>();  // passport uid -> masked ID card number of the real name given
    static final Map<String, String> guests = new HashMap<>();     // device id -> guest uid
    static final Map<String, Long> playLimits = new HashMap<>();   // mobile -> seconds its (minor's) account may play, set by POST /stub/playLimit; its combo session has a heartbeat
    static final Set<String> newDevices = new HashSet<>();         // mobiles whose next login comes from a new device (POST /stub/newDevice)
    static final Map<String, String> grantTickets = new HashMap<>(); // a login's device grant ticket, and the pre-grant tickets ("p...") made with it -> mobile of the login
    static final Set<String> deactivated = new HashSet<>();        // mobiles whose account is deactivated (POST /stub/deactivate), until reactivated
    static final Map<String, String> reactivateTickets = new HashMap<>(); // a deactivated account's login ticket -> its mobile
    static final Map<String, String> safePhoneRequired = new HashMap<>(); // passport uid -> its email to check first ("" none), until a safety phone is bound (POST /stub/safePhone)
    static final Set<String> emailChecked = new HashSet<>();         // passport uids whose email check passed
    static final Map<String, String> actionTickets = new HashMap<>(); // action ticket -> passport uid it was made for
    static final Map<String, String> safeMobiles = new HashMap<>();   // passport uid -> its safety phone (masked)
    static final Map<String, String> cookieTokens = new HashMap<>();  // web cookie token -> passport uid it was issued to
    static final Map<String, String> emails = new HashMap<>();        // passport uid -> email bound on its web page
    static final Random random = new Random();
    static final Map<Long, String[]> notices = new TreeMap<>();      // notification id -> player, type, status, msg (set by POST /stub/notification)
    static final Map<String, String[]> dispatched = new HashMap<>(); // ticket -> node, game, player of the dispatch that made it
    static final Map<String, Long> nodes = new LinkedHashMap<>(Map.of("local", 1L)); // node id -> its delay in ms: this machine's, and those a test added (POST /stub/node)
    static final Map<String, List<String[]>> gears = new HashMap<>(); // client type -> its picture-quality gears: name, bottom and top kbps (set by POST /stub/gears)
    static final String SDK_MSG_KEY = "YOUR_AES_KEY";              // the streaming SDK's message key (its AesCipher.defaultKey)

    static String link(long kbps, long ping) {
        return "{\"ping_result\":" + ping + ",\"bandwidth\":" + kbps * 8 + ",\"bandwidth_KBps\":" + kbps + "}";
    }
    // The app shell's state (home page, settings, reminders, upgrade); each is set only by a test's own /stub/ call.
    static final Map<String, String> clientConfig = new TreeMap<>(Map.of(   // client config box: key -> value (a JSON text for lists)
            "language_list", "[{\"zh-CN\":\"language_name_zh_CN\"},{\"en-US\":\"language_name_en_US\"}]"));
    static final Map<String, Set<String>> shielded = new TreeMap<>();  // function key -> app versions it is shielded in
    static String background = "img_home_bg";                          // the home page's background: a drawable of the app's res
    static String announcement = "";                                   // the words of the current announcement ("" none)
    static long announcementId = 0;
    static boolean feedbackReplied = false;                            // an unread feedback reply (the red dot)
    static String releaseVersion = "";                                 // a newer app version to take ("" none)
    static final Map<String, Integer> groups = new HashMap<>();        // experiment id -> group a test set (else computed from the uid)
    static final Map<String, String> qrTickets = new HashMap<>();      // QR login ticket -> its state: Init, Scanned, Confirmed
    static final Map<String, String> qrApps = new HashMap<>();         // QR login ticket -> the app id it was shown for
    static final List<String[]> pluginTasks = new ArrayList<>();  // plugin update tasks set by a test: tenant, env, app package, plugin, base version, version, patch MD5 announced (or "")
    static final List<String[]> attributionBlacklist = new ArrayList<>(); // devices (model, OS release; "*" for any) a test put on the attribution blacklist (POST /stub/attributionBlacklist)
    static String self = "";                                       // this server's base URL, for the files it names
    static long agreementMajor = 1, agreementMinimum = 0;          // the user agreement's current version (a test publishes a newer one, POST /stub/agreement)

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18421");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        self = "http://127.0.0.1:" + port;
        server.createContext("/", CloudServer::handle);
        server.start();
        System.out.println("CloudServer listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        // The request target as sent: a path that starts with "//" (a base URL ending in "/" before an API path that starts with one) is still a path, not a host.
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        comboSign = Optional.ofNullable(ex.getRequestHeaders().getFirst("x-rpc-combo_token")).orElse("");
        String account = Optional.ofNullable(comboOpenId()).orElse("guest"); // the player the app sends its combo token for
        headers = ex.getRequestHeaders();
        String out;
        if (path.equals("/wxpay/h5")) { // WeChat's H5 pay page of an order sends the browser on to the WeChat app, which pays nothing here
            ex.getResponseHeaders().set("Location", "weixin://wap/pay?" + ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        if (path.startsWith("/user/")) { // the passport's web pages: a page, or the app link a finished bind sends the browser to
            String page = userPage(path.substring("/user/".length()), Optional.ofNullable(ex.getRequestURI().getRawQuery()).orElse(""),
                    Optional.ofNullable(ex.getRequestHeaders().getFirst("Cookie")).orElse(""));
            if (page.startsWith("uniwebview://")) ex.getResponseHeaders().set("Location", page);
            byte[] html = page.startsWith("uniwebview://") ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(page.startsWith("uniwebview://") ? 302 : 200, html.length == 0 ? -1 : html.length);
            if (html.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(html); }
            ex.close();
            return;
        }
        byte[] file = file(path, ex.getRequestURI().getQuery()); // a file this machine serves, not a JSON answer
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(file); }
            return;
        }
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
        if (path.startsWith("/sdk/oaid/cert/")) { // where the device id SDK's cert of an app package (package_name) for a game is, and its MD5
            String pkg = param(query, "package_name", "");
            if (pkg.isEmpty()) return reply(-1, "package_name missing", "null");
            return reply(0, "OK", "{\"game_biz\":\"" + game(path.substring("/sdk/oaid/cert/".length())) + "\",\"package_name\":\"" + pkg
                    + "\",\"md5_value\":\"" + md5(oaidCert(pkg)) + "\",\"pem_download_url\":\"" + self + "/sdk/oaid/pem/" + pkg + ".pem\"}");
        }
        switch (path) {
            case "/matrix/api/statusCheck":
            case "/dispatcher/api/statusCheck": {
                game(str(body, "biz_key"));
                return reply(0, "OK", "{\"maintenance_info\":" + maintenance() + "}");
            }
            case "/wallet/wallet/get": {
                long t = freeTime.computeIfAbsent(account, a -> 600L);
                // status 4: neither free time, a play card nor coins are left to start a game
                String walletStatus = t <= 0 && coins.getOrDefault(account, 0L) <= 0 && cards.getOrDefault(account, 0L) <= System.currentTimeMillis() / 1000 ? "{\"status\":4}" : "null";
                return reply(0, "OK", "{\"coin\":{\"coin_num\":" + coins.getOrDefault(account, 0L) + ",\"coin_limit\":" + COIN_LIMIT + "},\"free_time\":{\"free_time\":" + (t / 60) + "},\"play_card\":" + playCard(account) + ",\"status\":" + walletStatus + "}");
            }
            case "/matrix/api/preDispatchVerify": {
                game(str(body, "biz_key"));
                return reply(0, "OK", "{\"queue_info\":{\"queue_len\":" + waiting.size() + "},\"maintenance_info\":" + maintenance() + "}");
            }
            case "/matrix/api/getNodesInfo": { // the nodes, all loaded as the seats are; the one of least delay is recommended
                game(str(body, "biz_key"));
                if (!"null".equals(maintenance())) return reply(0, "OK", "{\"resultCode\":\"MAINTENANCE\",\"maintenanceInfo\":" + maintenance() + "}");
                boolean full = seated.size() >= SEATS;
                long least = Collections.min(nodes.values());
                StringJoiner list = new StringJoiner(",");
                nodes.forEach((id, delay) -> list.add("{\"nodeId\":\"" + id + "\",\"nodeName\":\"" + id + "\",\"netValue\":" + delay
                        + ",\"queueState\":" + (full ? 2 : 1) + ",\"queueValue\":" + waiting.size() + ",\"vendorId\":1,\"recommend\":" + (delay == least) + "}"));
                return reply(0, "OK", "{\"resultCode\":\"FINISHED\",\"waitSeconds\":5,\"nodes\":[" + list + "]}");
            }
            case "/matrix/api/obrevoDispatchNew":
            case "/dispatcher/api/dispatch": {
                String biz = game(str(body, "biz_key"));
                if (!"null".equals(maintenance())) return reply(0, "OK", "{\"result_code\":\"MAINTENANCE\",\"maintenance_info\":" + maintenance() + "}");
                if (linkKBps < MIN_KBPS || linkPing > MIN_PING) return reply(0, "OK", "{\"result_code\":\"BAD_NETWORK\",\"network_info\":{\"node_id\":\"" + str(body, "node")
                        + "\",\"node_info\":" + link(linkKBps, linkPing) + ",\"min_requirement\":" + link(MIN_KBPS, MIN_PING) + ",\"recommend_requirement\":" + link(GOOD_KBPS, GOOD_PING) + "}}");
                String ticket = "t" + ids.incrementAndGet();
                dispatched.put(ticket, new String[]{or(str(body, "node"), "local"), biz, Optional.ofNullable(comboOpenId()).orElse(account)});
                if (seated.size() < SEATS && waiting.isEmpty()) {
                    seated.add(ticket);
                    status.put(ticket, "SUCCESS");
                    return reply(0, "OK", "{\"result_code\":\"FINISHED\",\"finish_result\":" + finish(ticket) + "}");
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
                        ? "{\"ticket_status\":\"SUCCESS\",\"finish_result\":" + finish(ticket) + "}"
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
            case "/stub/payGuide": { // a test's own call: the pay guide queue info carries, open or not ("open"), with its button's text key ("button_i18n_key"); no "open" removes it
                payGuide = str(body, "open").isEmpty() ? "null" : "{\"open_v2\":" + "true".equals(str(body, "open")) + ",\"button_i18n_key\":\"" + str(body, "button_i18n_key") + "\"}";
                return reply(0, "OK", "null");
            }
            case "/cloud-order/api/createOrder": {
                String goods = str(body, "goods_id");
                if (goods.isEmpty()) throw new IllegalArgumentException("goods_id missing");
                String order = "o" + ids.incrementAndGet();
                paid.put(order, false);
                bought.put(order, new String[]{account, goods});
                // The order as the pay SDK takes it: its number, goods and amount, encoded.
                String encoded = Base64.getEncoder().encodeToString(("order_no=" + order + "&goods_id=" + goods + "&amount=" + num(body, "amount")).getBytes(StandardCharsets.UTF_8));
                if ("weixin".equals(str(body, "pay_plat"))) encoded = self + "/wxpay/h5?order_no=" + order; // a WeChat order is paid on WeChat's H5 pay page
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
            case "/goods/list": { // the goods platform: the goods on sale that a game asks for with its auth key, of the listed ids and types (all when none are listed), priced in the asked currency
                if (str(body, "auth_key").isEmpty()) return reply(-1, "auth_key missing", "null");
                String currency = or(str(body, "currency"), "CNY");
                List<String> ids = Arrays.asList(jstr(body, "goods_id_list").split("\\W+")), types = Arrays.asList(jstr(body, "goods_type_list").split("\\W+"));
                StringBuilder list = new StringBuilder();
                for (String[] g : goodsOnSale ? GOODS : new String[0][]) {
                    if (ids.stream().anyMatch(i -> !i.isEmpty()) && !ids.contains(g[0]) || types.stream().anyMatch(t -> !t.isEmpty()) && !types.contains(g[2])) continue;
                    list.append(list.length() > 0 ? "," : "").append("{\"goods_id\":\"").append(g[0]).append("\",\"goods_name\":\"").append(g[1]).append("\",\"goods_type\":\"").append(g[2])
                            .append("\",\"price_tier\":\"").append(g[3]).append("\",\"price\":").append(TIERS.get(g[3])).append(",\"currency\":\"").append(currency)
                            .append("\",\"symbol\":\"").append("CNY".equals(currency) ? "\u00a5" : currency + " ").append("\"}");
                }
                return reply(0, "OK", "{\"goods\":[" + list + "]}");
            }
            case "/luckycat/luckycat/listPayPlat": { // the pay ways for the asked currency: two for CNY, none for others
                boolean cny = "CNY".equals(or(str(body, "currency"), "CNY"));
                return reply(0, "OK", "{\"pay_ways\":" + (cny ? "[{\"pay_way\":1},{\"pay_way\":2}]" : "[]") + "}");
            }
            case "/gamer/api/getQueueNewsList": // no news of the asked kinds (news_type) are held on this machine
                return reply(0, "OK", "{\"rows\":[],\"store_page\":null}");
            case "/gamer/api/listNotifications": { // the player's notifications of the asked status and type, newest first when sorted
                String player = comboOpenId();
                if (player == null) return reply(-100, "not logged in", "null");
                List<Long> found = new ArrayList<>();
                for (Map.Entry<Long, String[]> n : notices.entrySet())
                    if (n.getValue()[0].equals(player) && n.getValue()[1].equals(param(query, "type", n.getValue()[1])) && n.getValue()[2].equals(param(query, "status", n.getValue()[2]))) found.add(n.getKey());
                if ("true".equals(param(query, "is_sort", "false"))) Collections.reverse(found);
                StringBuilder list = new StringBuilder();
                for (Long id : found) list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(id).append(",\"msg\":\"").append(notices.get(id)[3].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                return reply(0, "OK", "{\"list\":[" + list + "]}");
            }
            case "/gamer/api/ackNotification": { // the player has seen one of their notifications: it is read from now on
                String[] n = notices.get(Long.valueOf(or(str(body, "id"), "0")));
                if (n == null || !n[0].equals(comboOpenId())) return reply(-1, "unknown notification", "null");
                n[2] = "NotificationStatusRead";
                return reply(0, "OK", "null");
            }
            case "/stub/notification": { // a test's own call: an unread notification ("msg", the notice as JSON text) for a player ("open_id"), of a type (default popup)
                long id = ids.incrementAndGet();
                notices.put(id, new String[]{str(body, "open_id"), or(str(body, "type"), "NotificationTypePopup"), "NotificationStatusUnread", jstr(body, "msg")});
                return reply(0, "OK", "{\"id\":" + id + "}");
            }
            case "/gamer/api/adultOrNot": // accounts here hold no age: each counts as an adult
                return reply(0, "OK", "{\"adult\":true,\"msg\":\"\"}");
            case "/cloud-order/api/checkOrder":
            case "/luckycat/luckycat/checkOrder": {
                String order = str(body, "order_no");
                Boolean p = paid.get(order);
                if (p == null) throw new IllegalArgumentException("unknown order");
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"status\":\"" + (p ? "PAID" : "UNPAID") + "\"}");
            }
            case "/stub/pay": { // a test's own call: marks an order paid; a pay server's order then adds its goods to its buyer's wallet, once
                String order = str(body, "order_no");
                if (!paid.containsKey(order)) throw new IllegalArgumentException("unknown order");
                if (!paid.put(order, true)) deliver(order);
                return reply(0, "OK", "null");
            }
            case "/alipay/query": { // Alipay's order query, which the pay SDK stand-in asks while the player pays: whether the order is paid
                Boolean p = paid.get(str(body, "order_no"));
                if (p == null) return reply(-1, "unknown order", "null");
                return reply(0, "OK", "{\"order_no\":\"" + str(body, "order_no") + "\",\"paid\":" + p + "}");
            }
            case "/common/h5log/log/batch": { // the app's batched log upload (H5LogReporter, the report SDK's monitor): accepted, its size printed, kept for /stub/uploads
                System.out.println("log batch received, " + body.length() + " bytes");
                uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                return reply(0, "OK", "null");
            }
            case "/apm/dataUpload": // the report SDKs' event uploads and the track points: a JSON array of events, kept for /stub/uploads
            case "/crashdump/dataUpload":
            case "/adsdk/dataUpload":
            case "/plugin/action": // the streaming SDK's plugin install and update results
            case "/tracker": {
                if (!body.trim().startsWith("[")) return reply(-1, "events expected", "null");
                uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                System.out.println("events received on " + path + ", " + body.length() + " bytes");
                return reply(0, "OK", "null");
            }
            case "/report/trace": // the combo's trace events (TelemetryReportWorker) and game events (ReportWorker, which reads "code"): a JSON array, kept for /stub/uploads
            case "/report/tracking": {
                if (!body.trim().startsWith("[")) return "{\"code\":-1,\"message\":\"events expected\"}";
                uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                return "{\"code\":0,\"retcode\":0,\"message\":\"OK\",\"data\":null}";
            }
            case "/stub/uploads": { // a test's own call: the event bodies posted to one report path ("path"), as a JSON array of strings
                StringBuilder sb = new StringBuilder("[");
                for (String b : uploads.getOrDefault(str(body, "path"), List.of())) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append('"').append(b.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
                }
                return reply(0, "OK", sb.append(']').toString());
            }
            case "/gamer/api/getSpeedLimitConfig": { // the picture-quality gears a test set for a client ("speed_client_type", its screen width or refresh rate), numbered from 1; none for others
                if (param(query, "speed_client_type", "").isEmpty()) return reply(-1, "speed_client_type is required", "null");
                List<String[]> g = gears.getOrDefault(param(query, "speed_client_type", ""), List.of());
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < g.size(); i++)
                    list.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(g.get(i)[0]).append("\",\"name_i18n\":\"").append(g.get(i)[0])
                            .append("\",\"bottom\":").append(g.get(i)[1]).append(",\"top\":").append(g.get(i)[2]).append('}');
                return reply(0, "OK", "{\"bitrateList\":[" + list + "],\"default_gear\":-1,\"fluentBottom\":0}");
            }
            case "/stub/gears": { // a test's own call: sets the gears of a client type ("client_type"): "gears", each a name (a text key) and its bottom and top kbps
                List<String[]> list = new ArrayList<>();
                for (Matcher m = Pattern.compile("\\{[^{}]*}").matcher(body); m.find(); ) list.add(new String[]{str(m.group(), "name"), num(m.group(), "bottom"), num(m.group(), "top")});
                gears.put(str(body, "client_type"), list);
                return reply(0, "OK", "null");
            }
            case "/dispatcher/api/listArea": // one area: this machine's, under an area name the app has a text for
                return reply(0, "OK", "{\"areas\":[{\"game_id\":\"local\",\"i18n_key\":\"area_name_japan\",\"is_recommend\":true}]}");
            case "/ptolemaios_api/api/getLatestRelease": { // the newer version a test set, with its package's link and MD5; else none
                if (releaseVersion.isEmpty()) return reply(0, "OK", "{\"has_update\":false}");
                byte[] apk = file("/cdn/apk/" + releaseVersion + ".apk", null);
                return reply(0, "OK", "{\"has_update\":true,\"strategy_id\":1,\"update_type\":1,\"package_url\":\"" + self + "/cdn/apk/" + releaseVersion
                        + ".apk\",\"package_size\":" + apk.length + ",\"package_version\":\"" + releaseVersion + "\",\"package_md5\":\"" + md5(apk)
                        + "\",\"dialog_title\":\"Version " + releaseVersion + "\",\"dialog_content\":\"A new version is ready.\",\"user_defined\":\"{}\"}");
            }
            case "/sdk_global/marker/api/genMark": { // the watermark service: where the mark of a user string ("content") at the asked size is
                String content = jstr(body, "content"), width = num(body, "width"), height = num(body, "height");
                if (content.isEmpty() || width.isEmpty() || height.isEmpty()) return reply(-1, "content, width and height are required", "null");
                return reply(0, "OK", "{\"url\":\"" + self + "/sdk_global/marker/mark.png?width=" + width + "&height=" + height + "&content="
                        + java.net.URLEncoder.encode(content, StandardCharsets.UTF_8) + "\"}");
            }
            case "/stub/plugin": { // a test's own call: the plugin list of a tenant's app offers a plugin at a newer version, whole, and as a patch from its base when "patch_md5" announces one
                pluginTasks.add(new String[]{str(body, "tenant"), str(body, "env"), str(body, "app_package"), str(body, "plugin"), num(body, "base"), num(body, "version"), str(body, "patch_md5")});
                return reply(0, "OK", "null");
            }
            case "/config/client": // the combo SDK's client config for a game (game_biz): the device id (OAID) module is on
                return reply(0, "OK", "{\"game_biz\":\"" + game(param(query, "game_biz", "")) + "\",\"enable_oaid\":true,\"enable_attribution\":true}");
            case "/sdk_global/apphub/api/getAttributionReportConfig": { // the attribution report config of an app (app_id) for a client type: on, the fields it asks for, every 3 s, with the blacklist a test set
                if (param(query, "app_id", null) == null || param(query, "client_type", "").isEmpty()) return reply(-1, "app_id and client_type are required", "null");
                StringBuilder black = new StringBuilder("[");
                for (String[] d : attributionBlacklist)
                    black.append(black.length() > 1 ? "," : "").append("{\\\"device_model\\\":\\\"").append(d[0]).append("\\\",\\\"os_version\\\":\\\"").append(d[1]).append("\\\"}");
                return reply(0, "OK", "{\"enabled\":true,\"report_detail\":\"{\\\"allowed_fields\\\":[\\\"" + String.join("\\\",\\\"", "manufacturer", "os", "osversion", "model",
                        "pkgname", "app_version", "androidid", "deviceid", "network_type", "language", "tz", "carrier") + "\\\"]}\",\"device_blacklist\":\"" + black + "]\",\"report_interval_seconds\":3}");
            }
            case "/stub/attributionBlacklist": // a test's own call: puts a device ("device_model", "os_version"; "*" for any) on the attribution blacklist
                attributionBlacklist.add(new String[]{str(body, "device_model"), str(body, "os_version")});
                return reply(0, "OK", "null");
            case "/box/client_config":
            case "/cg_box/client_config": { // the client config box: the values held (the language list by default)
                StringBuilder vals = new StringBuilder();
                for (Map.Entry<String, String> e : clientConfig.entrySet())
                    vals.append(vals.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue().replace("\"", "\\\"")).append('"');
                return reply(0, "OK", "{\"vals\":{" + vals + "}}");
            }
            case "/stub/config": { // a test's own call: sets a client config value ("" removes it)
                if (str(body, "value").isEmpty()) clientConfig.remove(str(body, "key"));
                else clientConfig.put(str(body, "key"), jstr(body, "value"));
                return reply(0, "OK", "null");
            }
            case "/gamer/api/getFunctionShieldNew": { // the shielded functions, each with the app versions it is shielded in
                StringBuilder config = new StringBuilder();
                for (Map.Entry<String, Set<String>> e : shielded.entrySet())
                    config.append(config.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":{\"versions\":[\"").append(String.join("\",\"", e.getValue())).append("\"]}");
                return reply(0, "OK", "{\"config\":{" + config + "}}");
            }
            case "/stub/shield": { // a test's own call: shields a function key in an app version ("on":"false" lifts it)
                String key = str(body, "key");
                if (key.isEmpty()) throw new IllegalArgumentException("key missing");
                if ("false".equals(str(body, "on"))) shielded.remove(key);
                else shielded.computeIfAbsent(key, k -> new TreeSet<>()).add(str(body, "version"));
                return reply(0, "OK", "null");
            }
            case "/gamer/api/getUIConfig": { // the home page background for the asked screen: its link and the MD5 of its bytes
                if (Integer.parseInt(param(query, "height", "0")) <= 0 || Integer.parseInt(param(query, "width", "0")) <= 0) throw new IllegalArgumentException("bad screen size");
                byte[] image = file("/cdn/bg/" + background + ".png", null);
                if (image == null) return reply(0, "OK", "{\"bg_image\":null}");
                return reply(0, "OK", "{\"bg_image\":{\"url\":\"" + self + "/cdn/bg/" + background + ".png\",\"md5\":\"" + md5(image) + "\"}}");
            }
            case "/stub/background": // a test's own call: the home page background becomes another drawable of the app's res
                background = str(body, "name");
                return reply(0, "OK", "null");
            case "/gamer/api/getAnnouncementInfo": // the current announcement, shown until a day from now
                if (announcement.isEmpty()) return reply(0, "OK", "null");
                return reply(0, "OK", "{\"id\":" + announcementId + ",\"icon\":\"\",\"words\":\"" + announcement + "\",\"font_style\":0,\"end_time\":" + (System.currentTimeMillis() / 1000 + 86400) + "}");
            case "/common/clgm_cn/announcement/api/getAlertAnn": // the announcement red dot: on while an announcement is held
                return reply(0, "OK", "{\"remind\":" + !announcement.isEmpty() + "}");
            case "/stub/announcement": // a test's own call: a new announcement with these words ("" clears it)
                announcement = str(body, "words");
                announcementId = ids.incrementAndGet();
                return reply(0, "OK", "{\"id\":" + announcementId + "}");
            case "/red_dot/list": { // the feedback red dot: shown while a feedback reply is unread
                if (str(body, "uid").isEmpty()) throw new IllegalArgumentException("uid missing");
                return reply(0, "OK", "{\"infos\":[{\"display\":" + feedbackReplied + "}]}");
            }
            case "/stub/redDot": // a test's own call: a feedback reply arrives ("true") or is read
                feedbackReplied = "true".equals(str(body, "display"));
                return reply(0, "OK", "null");
            case "/ptolemaios_api/api/reportStrategyData": // the upgrade's strategy steps: accepted when they name a strategy
                if (num(body, "strategy_id").isEmpty() && str(body, "strategy_id").isEmpty()) throw new IllegalArgumentException("strategy_id missing");
                return reply(0, "OK", "null");
            case "/stub/release": // a test's own call: a newer app version to take ("" none)
                releaseVersion = str(body, "version");
                return reply(0, "OK", "null");
            case "/data_abtest_api/config/experiment/list": { // each asked experiment with the group of the uid (a test's /stub/experiment, else from the uid's hash)
                String uid = str(body, "uid");
                StringBuilder list = new StringBuilder();
                for (String id : str(body, "experiment_id").split(",")) {
                    if (id.isBlank()) continue;
                    int group = groups.getOrDefault(id, Math.floorMod((uid + ":" + id).hashCode(), 2) + 1);
                    list.append(list.length() > 0 ? "," : "").append("{\"expId\":\"").append(id).append("\",\"periodId\":\"1\",\"version\":\"").append(group)
                            .append("\",\"configMap\":{},\"code\":{\"value\":").append(group).append("}}");
                }
                return reply(0, "OK", "[" + list + "]");
            }
            case "/stub/qrTicket": { // a test's own call: a device shows a login QR code for an app id; its text
                String app = num(body, "app_id");
                if (app.isEmpty()) throw new IllegalArgumentException("app_id missing");
                String ticket = "qr" + ids.incrementAndGet();
                qrTickets.put(ticket, "Init");
                qrApps.put(ticket, app);
                return reply(0, "OK", "{\"ticket\":\"" + ticket + "\",\"url\":\"https://localhost/qr?app_id=" + app + "&ticket=" + ticket + "&app_name=Cloud%20PC\"}");
            }
            case "/sdk/qr/scan": // a phone scanned a ticket's code: only a ticket shown for that app and not yet scanned
            case "/sdk/qr/confirm": { // the phone's player confirms the login on the device that showed the code
                String ticket = str(body, "ticket");
                boolean scan = path.endsWith("/scan");
                if (!num(body, "app_id").equals(qrApps.get(ticket)) || !(scan ? "Init" : "Scanned").equals(qrTickets.get(ticket)))
                    return reply(-106, "ticket expired or unknown", "null");
                if (!scan && !body.contains("\"payload\"")) return reply(-1, "payload missing", "null");
                qrTickets.put(ticket, scan ? "Scanned" : "Confirmed");
                return reply(0, "OK", "null");
            }
            case "/stub/qrStatus": // a test's own call: the state of a login QR ticket
                return reply(0, "OK", "{\"stat\":\"" + qrTickets.getOrDefault(str(body, "ticket"), "") + "\"}");
            case "/stub/experiment": // a test's own call: the group (0 = outside) every uid gets in an experiment
                groups.put(str(body, "id"), Integer.parseInt(str(body, "group")));
                return reply(0, "OK", "null");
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
            case "/stub/network": { // a test's own call: this machine's link to the node ("bandwidth_KBps", "ping" in ms, as strings)
                linkKBps = Long.parseLong(str(body, "bandwidth_KBps"));
                linkPing = Long.parseLong(str(body, "ping"));
                return reply(0, "OK", "null");
            }
            case "/stub/node": // a test's own call: adds a node ("node_id") with its delay ("net_value", ms, as a string)
                nodes.put(str(body, "node_id"), Long.parseLong(str(body, "net_value")));
                return reply(0, "OK", "null");
            case "/stub/maintenance": { // a test's own call: maintenance on ("true") or off for the next hour
                maintenanceOn = "true".equals(str(body, "on"));
                return reply(0, "OK", "null");
            }
            case "/stub/wallet": { // a test's own call: sets an account's coin balance ("coin_num" as a string; negative means owed) and, if given, its free time ("free_time", minutes)
                coins.put(str(body, "account").isEmpty() ? account : str(body, "account"), Long.parseLong(str(body, "coin_num")));
                if (!str(body, "free_time").isEmpty()) freeTime.put(str(body, "account").isEmpty() ? account : str(body, "account"), Long.parseLong(str(body, "free_time")) * 60);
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
            case "/stub/captcha": { // a test's own call: the captcha last sent to a phone (its SMS), or to an "email"
                String code = captchas.get(or(str(body, "mobile"), str(body, "email")));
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
                mobiles.put(uid, mobile.replaceAll("^(\\d{3})\\d+(\\d{2})$", "$1******$2"));
                if (deactivated.contains(mobile)) { // a deactivated account: no token, a ticket that reactivates it (/account/reactivate)
                    String ticket = UUID.randomUUID().toString().replace("-", "");
                    reactivateTickets.put(ticket, mobile);
                    return reply(0, "OK", loginAnswer(uid, "").replace("\"account\":{", "\"reactivate_required\":true,\"account\":{\"reactivate_ticket\":\"" + ticket + "\","));
                }
                if (newDevices.remove(mobile)) { // a new device: no token until the device is granted (/device/grant)
                    String ticket = UUID.randomUUID().toString().replace("-", "");
                    grantTickets.put(ticket, mobile);
                    return reply(0, "OK", loginAnswer(uid, "").replace("\"account\":{", "\"device_grant_required\":true,\"account\":{\"device_grant_ticket\":\"" + ticket + "\",\"verify_type\":1,"));
                }
                passportTokens.put(uid, token);
                return reply(0, "OK", loginAnswer(uid, token));
            }
            case "/stub/deactivate": // a test's own call: the account of a phone ("mobile") is deactivated
                deactivated.add(str(body, "mobile"));
                return reply(0, "OK", "null");
            case "/account/reactivate": { // a deactivated account's login ticket reactivates it, once: the login's token
                String mobile = reactivateTickets.remove(str(body, "action_ticket"));
                if (mobile == null) return reply(-3101, "reactivate ticket invalid", "null");
                deactivated.remove(mobile);
                String uid = uids.get(mobile), token = UUID.randomUUID().toString().replace("-", "");
                passportTokens.put(uid, token);
                return reply(0, "OK", loginAnswer(uid, token));
            }
            case "/stub/newDevice": // a test's own call: the next login of a phone ("mobile") comes from a new device
                newDevices.add(str(body, "mobile"));
                return reply(0, "OK", "null");
            case "/stub/safePhone": { // a test's own call: the account of a phone ("mobile") must bind a safety phone, after an email check when it has an "email"
                String uid = uids.get(str(body, "mobile"));
                if (uid == null) throw new IllegalArgumentException("no account for this phone");
                safePhoneRequired.put(uid, str(body, "email"));
                return reply(0, "OK", "null");
            }
            case "/ticket/create": { // an action ticket for a signed-in account (account_id, game_token)
                String uid = str(body, "account_id");
                if (!issued(uid, str(body, "game_token"))) return reply(-210, "login token invalid", "null");
                String ticket = "a" + UUID.randomUUID().toString().replace("-", "");
                actionTickets.put(ticket, uid);
                return reply(0, "OK", "{\"ticket\":\"" + ticket + "\"}");
            }
            case "/captcha/email_by_ticket": { // a captcha sent to the email of the ticket's account
                String uid = actionTickets.get(str(body, "action_ticket")), email = uid == null ? "" : safePhoneRequired.getOrDefault(uid, "");
                if (email.isEmpty()) return reply(-3101, "action ticket invalid", "null");
                captchas.put(email, String.format("%06d", random.nextInt(1000000)));
                return reply(0, "OK", "null");
            }
            case "/captcha/verify_email": { // the captcha sent to the email passes the account's email check, once
                String uid = actionTickets.get(str(body, "action_ticket")), email = uid == null ? "" : safePhoneRequired.getOrDefault(uid, "");
                if (email.isEmpty() || !str(body, "captcha").equals(captchas.get(email))) return reply(-3205, "captcha wrong or expired", "null");
                captchas.remove(email);
                emailChecked.add(uid);
                return reply(0, "OK", "null");
            }
            case "/captcha/mobile_by_ticket": { // a captcha sent to the phone to be bound to the ticket's account
                String mobile = str(body, "mobile");
                if (!actionTickets.containsKey(str(body, "action_ticket"))) return reply(-3101, "action ticket invalid", "null");
                if (!mobile.matches("\\d{11}")) return reply(-3101, "mobile invalid", "null");
                captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return reply(0, "OK", "null");
            }
            case "/account/bind_mobile": { // the captcha sent to the phone binds it as the account's safety phone (after the email check its account needs)
                String uid = str(body, "uid"), mobile = str(body, "mobile");
                if (!uid.equals(actionTickets.get(str(body, "ticket")))) return reply(-3101, "action ticket invalid", "null");
                if (!safePhoneRequired.getOrDefault(uid, "").isEmpty() && !emailChecked.contains(uid)) return reply(-3101, "email not checked", "null");
                if (!str(body, "captcha").equals(captchas.get(mobile))) return reply(-3205, "captcha wrong or expired", "null");
                captchas.remove(mobile);
                safePhoneRequired.remove(uid);
                safeMobiles.put(uid, mobile.replaceAll("^(\\d{3})\\d+(\\d{2})$", "$1******$2"));
                return reply(0, "OK", "null");
            }
            case "/device/pre_grant_by_ticket": { // a login's device grant ticket sends a captcha to its phone; the answer's ticket goes with it to /device/grant
                String mobile = grantTickets.get(str(body, "action_ticket"));
                if (mobile == null) return reply(-3101, "grant ticket invalid", "null");
                captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
                String ticket = "p" + UUID.randomUUID().toString().replace("-", "");
                grantTickets.put(ticket, mobile);
                return reply(0, "OK", "{\"ticket\":\"" + ticket + "\"}");
            }
            case "/device/grant": { // the captcha sent for a pre-grant ticket grants the device: the login's token
                String mobile = grantTickets.get(str(body, "ticket"));
                if (mobile == null || !str(body, "ticket").startsWith("p") || !str(body, "code").equals(captchas.get(mobile))) return reply(-3205, "captcha wrong or expired", "null");
                grantTickets.remove(str(body, "ticket"));
                captchas.remove(mobile);
                String token = UUID.randomUUID().toString().replace("-", "");
                passportTokens.put(uids.get(mobile), token);
                return reply(0, "OK", "{\"game_token\":\"" + token + "\"}");
            }
            case "/account/auto_login": { // a saved login: the uid and the passport token issued to it sign in again
                String uid = str(body, "uid");
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                return reply(0, "OK", safePhoneAsked(uid, loginAnswer(uid, passportTokens.get(uid))));
            }
            case "/account/cookie_token": { // a cookie token for the web pages of a login the passport issued
                String uid = or(num(body, "uid"), str(body, "uid"));
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                String cookieToken = UUID.randomUUID().toString().replace("-", "");
                cookieTokens.put(cookieToken, uid);
                return reply(0, "OK", "{\"uid\":\"" + uid + "\",\"cookie_token\":\"" + cookieToken + "\"}");
            }
            case "/account/bind_realname": { // the real name and ID card number given for an account the passport signed in
                String uid = str(body, "uid"), name = str(body, "realname"), card = str(body, "identity_card");
                if (!issued(uid, str(body, "token"))) return reply(-210, "login token invalid", "null");
                if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) return reply(-3404, "name or ID card number invalid", "null");
                realNames.put(uid, card.substring(0, 1) + "****************" + card.substring(17));
                return reply(0, "OK", "null");
            }
            case "/mdk/loadConfig": // the login config of a game: the page first of the login type a test set (POST /stub/config "login_type"; the phone page unless set), a guest may play, TapTap login is on; the companion-app login stays off
                return reply(0, "OK", "{\"login_type\":\"" + clientConfig.getOrDefault("login_type", "normal") + "\",\"guest\":true,\"taptap\":true,\"enable_auth_login\":false}");
            case "/mdk/pay/ways": { // the pay ways of the account SDK's cashier for a signed-in account: Alipay and WeChat in CNY, none in another currency
                if (!issued(str(body, "account"), str(body, "token"))) return reply(-210, "login token invalid", "null");
                return reply(0, "OK", "{\"pay_plats\":" + ("CNY".equals(str(body, "currency")) ? "[{\"name\":\"alipay\",\"pay_types\":[]},{\"name\":\"weixin\",\"pay_types\":[]}]" : "[]") + "}");
            }
            case "/pay/create_order": { // the account SDK cashier's order for a signed-in account ("who"): unpaid until a test's POST /stub/pay; a WeChat order is paid on WeChat's H5 pay page
                if (!issued(str(body, "account"), str(body, "token"))) return reply(-210, "login token invalid", "null");
                String goods = str(body, "goods_id"), amount = num(body, "amount");
                if (goods.isEmpty() || amount.isEmpty() || Long.parseLong(amount) <= 0) return reply(-1, "goods or amount invalid", "null");
                String order = "o" + ids.incrementAndGet();
                paid.put(order, false);
                String encoded = "weixin".equals(str(body, "pay_plat")) ? self + "/wxpay/h5?order_no=" + order
                        : Base64.getEncoder().encodeToString(("order_no=" + order + "&goods_id=" + goods + "&amount=" + amount).getBytes(StandardCharsets.UTF_8));
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"encode_order\":\"" + encoded + "\",\"amount\":" + amount + "}");
            }
            case "/pay/check_order": { // the state of a cashier order for a signed-in account: 1 paid, 0 not yet
                if (!issued(str(body, "account"), str(body, "token"))) return reply(-210, "login token invalid", "null");
                Boolean p = paid.get(str(body, "order_no"));
                if (p == null) return reply(-1, "unknown order", "null");
                return reply(0, "OK", "{\"order_no\":\"" + str(body, "order_no") + "\",\"status\":" + (p ? 1 : 0) + "}");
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
                return passwordLogin(body);
            case "/taptap/verify":
                return taptapVerify(body);
            case "/taptap/bind":
                return taptapBind(body);
            case "/combo/login/verify": { // comboLogin: a uid and passport token issued here become a combo session
                String data = jstr(body, "data");
                String uid = str(data, "uid"), token = str(data, "token");
                if (uid.isEmpty() || !token.equals(passportTokens.get(uid))) return reply(-106, "login token invalid", "null");
                String comboToken = UUID.randomUUID().toString().replace("-", "");
                comboTokens.put(uid, comboToken);
                return reply(0, "OK", "{\"combo_id\":" + ids.incrementAndGet() + ",\"open_id\":\"" + uid + "\",\"combo_token\":\"" + comboToken
                        + "\",\"data\":\"{\\\"guest\\\":" + data.matches(".*\"guest\"\\s*:\\s*true.*") + "}\",\"heartbeat\":" + (playLimit(uid) != null) + ",\"account_type\":1}");
            }
            case "/stub/playLimit": // a test's own call: the seconds the account of a phone ("mobile") may play ("limit", as a string)
                playLimits.put(str(body, "mobile"), Long.parseLong(str(body, "limit")));
                return reply(0, "OK", "null");
            case "/combo/ping": { // comboPing: a heartbeat's play time ("time", s) against the account's limit: the seconds left as the next interval, and a ban once none are left
                String openId = str(body, "open_id");
                if (openId.isEmpty() || !str(body, "combo_token").equals(comboTokens.get(openId))) return reply(-106, "combo token invalid", "null");
                Long limit = playLimit(openId);
                if (limit == null) return reply(-1, "no heartbeat for this account", "null");
                long time = Long.parseLong(or(num(body, "time"), "0"));
                return reply(0, "OK", "{\"interval\":" + Math.max(limit - time, 0) + ",\"banned\":" + (time >= limit)
                        + (time >= limit ? ",\"msg\":{\"title\":\"Play time is up\",\"content\":\"" + time + " s played of the " + limit + " s allowed\"}" : "") + "}");
            }
            case "/agreement/compare": // comboProtocol: the current user agreement, modified when the version the app last saw (major, minimum) is another
                return reply(0, "OK", "{\"modified\":" + !(param(query, "major", "") + "." + param(query, "minimum", "")).equals(agreementMajor + "." + agreementMinimum)
                        + ",\"userAgreement\":{\"major\":" + agreementMajor + ",\"minimum\":" + agreementMinimum + ",\"language\":\"" + param(query, "language", "") + "\"}}");
            case "/stub/agreement": // a test's own call: publishes a user agreement version ("major", "minimum", as strings)
                agreementMajor = Long.parseLong(str(body, "major"));
                agreementMinimum = Long.parseLong(or(str(body, "minimum"), "0"));
                return reply(0, "OK", "null");
            case "/combo/config": { // comboConfig: the combo settings of an app held here (app_id 4): its user centre and the announcement page are on, QR login on its channel 1; the login agreement is not
                if (!"4".equals(param(query, "app_id", ""))) return reply(-101, "unknown app", "null");
                return reply(0, "OK", "{\"protocol\":false,\"qr_enabled\":" + "1".equals(param(query, "channel_id", "")) + ",\"enable_user_center\":true,\"announce_url\":\"" + self
                        + "/announcement/index.html\",\"enable_announce_pic_popup\":false,\"push_alias_type\":0}");
            }
            case "/combo/price_tier/list": { // listPriceTier: the price of each tier in the asked currency (CNY prices in cents, in one country)
                String currency = or(str(body, "currency"), "CNY");
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, Long> t : TIERS.entrySet()) {
                    if (list.length() > 0) list.append(',');
                    list.append("{\"tierid\":\"").append(t.getKey()).append("\",\"tprice\":[{\"price\":\"").append(t.getValue())
                            .append("\",\"symbol\":\"").append("CNY".equals(currency) ? "\u00a5" : currency + " ").append("\",\"country\":\"CN\",\"currency\":\"").append(currency).append("\"}]}");
                }
                return reply(0, "OK", "{\"tiers\":[" + list + "]}");
            }
            case "/combo/order/create": { // comboCreateOrder: an unpaid order at its tier's price, for a player whose combo token the login verify issued
                String openId = str(body, "account"), goods = str(body, "goods_id"), tier = str(body, "price_tier");
                if (openId.isEmpty() || !str(body, "token").equals(comboTokens.get(openId))) return reply(-106, "combo token invalid", "null");
                if (goods.isEmpty()) return reply(-107, "goods_id missing", "null");
                if (!TIERS.containsKey(tier)) return reply(-107, "unknown price tier " + tier, "null");
                String order = "co" + ids.incrementAndGet();
                paid.put(order, false);
                String encoded = Base64.getEncoder().encodeToString(("order_no=" + order + "&goods_id=" + goods + "&amount=" + TIERS.get(tier)).getBytes(StandardCharsets.UTF_8));
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"amount\":" + TIERS.get(tier) + ",\"price_tier\":\"" + tier + "\",\"encode_order\":\"" + encoded + "\"}");
            }
            case "/stub/ugcToken": { // a test's own call, as the game's server: a forum token for a game role uid
                String token = "ugc" + ids.incrementAndGet();
                ugcTokens.put(token, str(body, "uid"));
                return reply(0, "OK", "{\"token\":\"" + token + "\"}");
            }
            case "/ugc_gateway/v1/bbs/agreement/status": // the forum agreement of the role (x-rpc-ugc_login_uid, _region) whose token this is
            case "/ugc_gateway/v1/bbs/agreement/approve": {
                String uid = Optional.ofNullable(headers.getFirst("x-rpc-ugc_login_uid")).orElse(""), region = Optional.ofNullable(headers.getFirst("x-rpc-ugc_login_region")).orElse("");
                String token = headers.keySet().stream().filter(k -> k.toLowerCase().matches("x-rpc-ugc_.*_token")).map(headers::getFirst).findFirst().orElse("");
                if (uid.isEmpty() || !uid.equals(ugcTokens.get(token))) return reply(-1000433, "ugc token invalid", "null");
                if (path.endsWith("approve")) ugcAgreed.add(uid + "@" + region);
                return reply(0, "OK", "{\"is_agree\":" + ugcAgreed.contains(uid + "@" + region) + "}");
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
                + (emails.containsKey(uid) ? "\",\"email\":\"" + emails.get(uid) : "") + "\",\"is_email_verify\":" + emailChecked.contains(uid) + ",\"is_realname\":" + (card != null) + ",\"identity_card\":\"" + (card == null ? "" : card) + "\"},\"realname_operation\":\"None\"}";
    }

    /** A login answer that asks for a safety phone while the account must bind one; the account's email is the one its check goes to. */
    static String safePhoneAsked(String uid, String answer) {
        String email = safePhoneRequired.get(uid);
        return email == null ? answer : answer.replace("\"account\":{", "\"safe_mobile_required\":true,\"account\":{\"email\":\"" + email + "\",");
    }

    /**
     * A password login (the account page): a plain sign-in stand-in, as the password can't be read here. The phone or the email
     * (bound on the web page) that the name is signs its account in; a name it doesn't know is refused.
     */
    static String passwordLogin(String body) {
        String name = str(body, "account");
        String uid = uids.containsKey(name) ? uids.get(name) : emails.entrySet().stream().filter(e -> e.getValue().equals(name)).map(Map.Entry::getKey).findFirst().orElse(null);
        if (uid == null) return reply(-3101, "no account has this phone or email", "null");
        String token = UUID.randomUUID().toString().replace("-", "");
        passportTokens.put(uid, token);
        return reply(0, "OK", loginAnswer(uid, token));
    }

    static final Map<String, String> taptapUids = new HashMap<>(); // TapTap user -> passport uid of the account it signs in

    /** The TapTap user of a request's access token (Base64 of mac_key, kid, client_id): its kid, when the mac_key is the MD5 of it (as the TapTap SDK stand-in makes it); else null. */
    static String taptapUser(String body) {
        String token = new String(Base64.getDecoder().decode(jstr(body, "access_token")), StandardCharsets.UTF_8), kid = str(token, "kid");
        return !kid.isEmpty() && str(token, "mac_key").equals(md5(kid.getBytes(StandardCharsets.UTF_8))) ? kid : null;
    }

    /** taptap/verify: a TapTap user it knows signs in to its account, under that user's name; an unknown one gets a new account, or -3202 (bind a phone first) when the request says no_regist. */
    static String taptapVerify(String body) {
        String user = taptapUser(body), uid = user == null ? null : taptapUids.get(user);
        if (user == null) return reply(-3101, "TapTap token invalid", "null");
        if (uid == null && body.matches("(?s).*\"no_regist\"\\s*:\\s*true.*")) return reply(-3202, "this TapTap user has no account yet", "null");
        if (uid == null) taptapUids.put(user, uid = String.valueOf(ids.incrementAndGet()));
        String token = UUID.randomUUID().toString().replace("-", "");
        passportTokens.put(uid, token);
        return reply(0, "OK", loginAnswer(uid, token).replace("\"account\":{", "\"account\":{\"nick_name\":\"" + user + "\","));
    }

    /** taptap/bind: the TapTap user of the access token is tied to the account of the bind ticket (ticket/create), unless another account has it (-3201). */
    static String taptapBind(String body) {
        String uid = actionTickets.get(str(body, "action_ticket")), user = taptapUser(body);
        if (uid == null || user == null) return reply(-3101, "action ticket or TapTap token invalid", "null");
        if (!uid.equals(taptapUids.getOrDefault(user, uid))) return reply(-3201, "this TapTap user is bound to another account", "null");
        taptapUids.put(user, uid);
        actionTickets.remove(str(body, "action_ticket"));
        return reply(0, "OK", "null");
    }

    /**
     * A passport web page (bind_email, bind_mobile, bind_realname, user_center, personal_info) for the account its query's uid and
     * token name (the personal info: its cookie token). A bind page shows its form; sent back filled in, it binds and gives the
     * app link with the result, or shows the form again with what was wrong (a real name refused gives its link with succ=0).
     */
    static String userPage(String page, String query, String cookie) {
        Map<String, String> q = new HashMap<>();
        for (String kv : (query + ";" + cookie.replace("; ", ";").replace(";", "&")).split("[&;]"))
            if (kv.contains("=")) q.put(kv.substring(0, kv.indexOf('=')).trim(), java.net.URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        String uid = q.getOrDefault("uid", ""), mobile = q.getOrDefault("mobile", ""), email = q.getOrDefault("email", "");
        if (page.equals("personal_info")) uid = cookieTokens.getOrDefault(q.getOrDefault("cookie_token", ""), "-").equals(q.get("account_id")) ? q.get("account_id") : "-";
        else if (!issued(uid, q.getOrDefault("token", ""))) uid = "-";
        if (uid.equals("-")) return html("Sign in first", "");
        String account = "Account " + uid + ", phone " + mobiles.getOrDefault(uid, "") + ", email " + emails.getOrDefault(uid, "")
                + ", real name " + (realNames.containsKey(uid) ? "given" : "not given");
        String form = "<input type=\"hidden\" name=\"uid\" value=\"" + uid + "\"><input type=\"hidden\" name=\"token\" value=\"" + q.get("token") + "\">";
        switch (page) {
            case "user_center":
            case "personal_info":
                return html(page.equals("user_center") ? "User centre" : "Personal information", account);
            case "bind_email":
                if (email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    emails.put(uid, email);
                    return "uniwebview://bind_email?email=" + email;
                }
                return html("Bind email", (email.isEmpty() ? "" : "<p>Not an email address</p>") + "<form action=\"bind_email\">" + form + "<input name=\"email\"></form>");
            case "bind_mobile":
                if (mobile.matches("1\\d{10}")) {
                    uids.values().remove(uid);
                    uids.put(mobile, uid);
                    mobiles.put(uid, mobile.replaceAll("^(\\d{3})\\d+(\\d{2})$", "$1******$2"));
                    return "uniwebview://bind_mobile?mobile=" + mobiles.get(uid);
                }
                return html("Bind phone", (mobile.isEmpty() ? "" : "<p>Not a phone number</p>") + "<form action=\"bind_mobile\">" + form + "<input name=\"mobile\"></form>");
            case "bind_realname": {
                String name = q.getOrDefault("realname", ""), card = q.getOrDefault("identity_card", "");
                if (!q.containsKey("realname")) return html("Real name", "<form action=\"bind_realname\">" + form + "<input name=\"realname\"><input name=\"identity_card\"></form>");
                if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) return "uniwebview://bind_identity?succ=0";
                realNames.put(uid, card.substring(0, 1) + "****************" + card.substring(17));
                return "uniwebview://bind_identity?succ=1";
            }
            case "verify_email": { // the email check: a captcha sent to the account's email passes it, once
                String bound = emails.getOrDefault(uid, ""), captcha = q.getOrDefault("captcha", "");
                if (bound.isEmpty()) return html("Email check", "<p>No email is bound to this account</p>");
                if (!captcha.isEmpty() && captcha.equals(captchas.get(bound))) {
                    captchas.remove(bound);
                    emailChecked.add(uid);
                    return "uniwebview://bind_email?email=" + bound;
                }
                if (captcha.isEmpty()) captchas.put(bound, String.format("%06d", random.nextInt(1000000)));
                return html("Email check", (captcha.isEmpty() ? "" : "<p>Wrong verification code</p>") + "<form action=\"verify_email\">" + form + "<input name=\"captcha\"></form>");
            }
            default:
                return html("Not found", "");
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** The files served as they are: a drawable of the app's res (/cdn/bg/NAME.png), the package of a newer version (/cdn/apk/VERSION.apk),
     *  a watermark image, the plugin list and plugin files, and the device id SDK's cert of an app package. */
    static byte[] file(String path, String query) {
        if (path.startsWith("/cdn/bg/")) {
            java.nio.file.Path png = java.nio.file.Path.of("src/main/res/drawable", path.substring(8).replaceAll("[^A-Za-z0-9_.]", ""));
            try {
                return java.nio.file.Files.exists(png) ? java.nio.file.Files.readAllBytes(png) : null;
            } catch (IOException e) {
                return null;
            }
        }
        if (path.equals("/announcement/index.html")) // the announcement page (the combo config's announce_url): the words of the current announcement
            return ("<html><body><h1>Announcements</h1><p>" + (announcement.isEmpty() ? "No announcement now." : announcement.replace("&", "&amp;").replace("<", "&lt;"))
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        if (path.startsWith("/cdn/apk/") && path.equals("/cdn/apk/" + releaseVersion + ".apk"))
            return ("stand-in package of version " + releaseVersion + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
        if (path.equals("/sdk_global/marker/mark.png")) {
            String content = java.net.URLDecoder.decode(param(query, "content", ""), StandardCharsets.UTF_8);
            int width = Integer.parseInt(param(query, "width", "0")), height = Integer.parseInt(param(query, "height", "0"));
            return content.isEmpty() || width <= 0 || height <= 0 ? null : mark(content, width, height);
        }
        if (path.startsWith("/plugin/version/")) { // the plugin update tasks of a tenant (version/<tenant>/<digest>.json), encrypted with the tenant's key
            String tenant = path.split("/")[3];
            StringBuilder list = new StringBuilder("[");
            for (String[] t : pluginTasks) {
                if (!t[0].equals(tenant)) continue;
                String whole = t[3] + "_" + t[5] + ".apk", patch = t[3] + "_pluginPatch_" + t[4] + "_to_" + t[5] + ".patch";
                list.append(list.length() > 1 ? "," : "").append("{\"id\":\"task-").append(t[3]).append('-').append(t[5])
                        .append("\",\"systemType\":\"1\",\"status\":1,\"type\":").append(t[6].isEmpty() ? 2 : 1).append(",\"version\":\"").append(t[4])
                        .append("\",\"tenantId\":\"").append(tenant).append("\",\"env\":\"").append(t[1]).append("\",\"appPackName\":\"").append(t[2])
                        .append("\",\"packageName\":\"").append(whole).append("\",\"packageAddress\":\"file/").append(whole)
                        .append("\",\"packageMd5\":\"").append(md5(plugin(t[3], Integer.parseInt(t[5])))).append('"');
                if (!t[6].isEmpty()) list.append(",\"serviceName\":\"").append(patch).append("\",\"serviceAddress\":\"file/").append(patch)
                        .append("\",\"serviceMd5\":\"").append(t[6]).append('"');
                list.append('}');
            }
            return encrypt(list.append(']').toString(), tenant).getBytes(StandardCharsets.UTF_8);
        }
        Matcher file = Pattern.compile("/plugin/file/(.+)_(\\d+)\\.apk").matcher(path);
        if (file.matches() && new java.io.File("src/main/assets/" + file.group(1) + ".apk").exists()) return plugin(file.group(1), Integer.parseInt(file.group(2)));
        if (path.startsWith("/plugin/file/") && path.endsWith(".patch")) // a patch names its plugin and versions; no diff engine runs here to make or apply one
            return path.substring("/plugin/file/".length()).getBytes(StandardCharsets.UTF_8);
        if (path.startsWith("/sdk/oaid/pem/") && path.endsWith(".pem"))
            return oaidCert(path.substring("/sdk/oaid/pem/".length(), path.length() - 4));
        return null;
    }

    /** The watermark of a user string: its UTF-8 bits, from the left, as faint dark columns (1) and clear ones (0), repeated across. */
    static byte[] mark(String content, int width, int height) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            int bit = x % (bytes.length * 8);
            if ((bytes[bit / 8] >> (7 - bit % 8) & 1) == 1) for (int y = 0; y < height; y++) image.setRGB(x, y, 0x40000000);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A plugin package at a version: the app's own plugin asset (src/main/assets/<plugin>.apk) with that versionCode in its manifest. */
    static byte[] plugin(String name, int version) {
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream("src/main/assets/" + name + ".apk"))) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    byte[] bytes = in.readAllBytes();
                    if (entry.getName().equals("AndroidManifest.xml")) setVersionCode(bytes, version);
                    java.util.zip.ZipEntry copy = new java.util.zip.ZipEntry(entry.getName());
                    copy.setTime(entry.getTime()); // the asset's own time, not now: the same version is the same bytes (and MD5) at each request
                    zip.putNextEntry(copy);
                    zip.write(bytes);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("no plugin " + name);
        }
    }

    /** Sets android:versionCode (resource id 0x0101021b) in a binary manifest: the int value of the attribute named by that id's index in the resource map. */
    static void setVersionCode(byte[] xml, int version) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(xml).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int index = -1;
        for (int at = 8; at < xml.length && index < 0; at += b.getInt(at + 4)) // chunks after the file header: find the resource map (type 0x0180)
            if (b.getShort(at) == 0x0180) for (int i = 0; i < (b.getInt(at + 4) - 8) / 4; i++) if (b.getInt(at + 8 + 4 * i) == 0x0101021b) index = i;
        for (int at = 0; index >= 0 && at + 20 <= xml.length; at += 4) // an attribute: namespace, name, raw value, then a typed value (size 8, type 0x10 int)
            if (b.getInt(at + 4) == index && b.getShort(at + 12) == 8 && xml[at + 15] == 0x10) { b.putInt(at + 16, version); return; }
        throw new IllegalArgumentException("no versionCode in the plugin's manifest");
    }

    /** What the plugin SDK decrypts with a tenant's key (its AES/CBC cipher, key and IV from the MD5 of the MD5 of tenant and shared key), in Base64. */
    static String encrypt(String text, String tenant) {
        try {
            String key = md5(md5((tenant + "YOUR_AES_KEY").getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.substring(16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device id SDK's cert for an app package: the package name, as a PEM block. */
    static byte[] oaidCert(String pkg) {
        return ("-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(("oaid:" + pkg).getBytes(StandardCharsets.UTF_8))
                + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The open id of the request's x-rpc-combo_token ("...;oi=ID;ct=TOKEN;...") when TOKEN is the one issued to ID, else null. */
    static String comboOpenId() {
        Matcher m = Pattern.compile("(?:^|;)oi=([^;]*);ct=([^;]*)").matcher(comboSign);
        return m.find() && !m.group(2).isEmpty() && m.group(2).equals(comboTokens.get(m.group(1))) ? m.group(1) : null;
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String maintenance() {
        String m = System.getenv("MAINTENANCE");
        if (maintenanceOn) { long t = System.currentTimeMillis() / 1000; m = (t - 60) + "," + (t + 3600); }
        if (m == null || !m.contains(",")) return "null";
        long now = System.currentTimeMillis() / 1000, start = Long.parseLong(m.split(",")[0].trim()), end = Long.parseLong(m.split(",")[1].trim());
        if (now < start || now > end) return "null";
        return "{\"start_time\":" + start + ",\"end_time\":" + end + ",\"title\":\"Maintenance\",\"content\":\"The service is under maintenance.\"}";
    }

    /** Adds the goods of a paid pay server's order to its buyer's wallet: a coin good's coins, a play card's days (from now, or from the end of the card held). */
    static void deliver(String order) {
        String[] o = bought.get(order);
        for (String[] g : GOODS) {
            if (o == null || !g[0].equals(o[1])) continue;
            if (g[2].equals("ITEM_TYPE_COIN")) coins.merge(o[0], Long.parseLong(g[4]), Long::sum);
            else cards.put(o[0], Math.max(cards.getOrDefault(o[0], 0L), System.currentTimeMillis() / 1000) + Long.parseLong(g[4]) * 86400);
        }
    }

    /** The wallet's play card as the app reads it (expiry and seconds left, its days left as text), or null without one. */
    static String playCard(String account) {
        if (!cards.containsKey(account)) return "null";
        long left = Math.max(0, cards.get(account) - System.currentTimeMillis() / 1000), days = (left + 86399) / 86400;
        return "{\"expire\":" + cards.get(account) + ",\"remaining_sec\":" + left + ",\"is_trial\":false,\"msg\":\"" + days + " days left\",\"short_msg\":\""
                + days + " days left\",\"play_card_limit\":" + CARD_LIMIT_DAYS + "}";
    }

    static String queueInfo(String ticket, String biz) {
        int rank = waiting.indexOf(ticket) + 1;
        return "{\"ticket\":\"" + ticket + "\",\"biz_key\":\"" + biz + "\",\"queue_length\":" + waiting.size() + ",\"queue_rank\":" + rank
                + ",\"node_name\":\"local\",\"node_id\":\"local\",\"query_interval\":\"1\",\"branch_queue_len\":" + waiting.size()
                + ",\"queue_type\":\"normal\",\"vip_buy\":false,\"vip_queue\":false,\"waiting_time_min\":" + rank + ",\"pay_guide\":" + payGuide + "}";
    }

    /** The node a dispatch hands the game to, with the holder message (sdk_msg) the streaming SDK starts the stream from. */
    static String finish(String ticket) {
        String[] d = dispatched.get(ticket);
        return "{\"cloud_provider\":\"local\",\"node_id\":\"" + d[0] + "\",\"session_id\":\"" + ticket
                + "\",\"ticket\":\"" + ticket + "\",\"queue_type\":\"normal\",\"cost_method\":0,\"sdk_msg\":\"" + sdkMsg(ticket, d).replace("\"", "\\\"") + "\"}";
    }

    /** {"auth": the session's record, tenant, node and user as a query, encrypted as the streaming SDK decrypts it (AES/CBC, iv and key from the key's MD5)}. */
    static String sdkMsg(String ticket, String[] d) {
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(SDK_MSG_KEY.getBytes(StandardCharsets.UTF_8)));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(16).getBytes(), "AES"), new IvParameterSpec(md5.substring(0, 16).getBytes()));
            String query = "r=" + ticket + "&t=" + d[1] + "&n=" + d[0] + "&u=" + d[2] + "&i=" + ticket;
            return "{\"auth\":\"" + Base64.getEncoder().encodeToString(cipher.doFinal(query.getBytes(StandardCharsets.UTF_8))) + "\"}";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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

    static Long playLimit(String uid) { // the play limit of the phone that passport uid signed in with, or null
        return uids.entrySet().stream().filter(e -> e.getValue().equals(uid)).map(e -> playLimits.get(e.getKey())).filter(Objects::nonNull).findFirst().orElse(null);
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
