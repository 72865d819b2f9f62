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
    static final Random random = new Random();
    static final List<String[]> pluginTasks = new ArrayList<>();  // plugin update tasks set by a test: tenant, env, app package, plugin, base version, version, patch MD5 announced (or "")
    static String self = "";                                       // this server's base URL, for the files it names

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18421");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        self = "http://127.0.0.1:" + port;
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
            case "/plugin/action": // the streaming SDK's plugin install and update results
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
                return reply(0, "OK", "{\"game_biz\":\"" + game(param(query, "game_biz", "")) + "\",\"enable_oaid\":true}");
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
                return reply(0, "OK", "{\"account\":{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"name\":\"\",\"mobile\":\""
                        + mobile.replaceAll("^(\\d{3})\\d+(\\d{2})$", "$1******$2") + "\",\"is_realname\":true},\"realname_operation\":\"None\"}");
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
                        + "\",\"data\":\"{\\\"guest\\\":false}\",\"heartbeat\":false,\"account_type\":1}");
            }
            default:
                return null;
        }
    }

    /** The files served as they are: a watermark image, the plugin list and plugin files, and the device id SDK's cert of an app package. */
    static byte[] file(String path, String query) {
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
                    zip.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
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

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
