// Stand-in for the app's outside servers: the status/maintenance check, the wallet, the dispatch
// and queue server (matrix API), the pay server (cloud-order, price tiers, goods, pay ways), the client config box, the area list, the release check, the wallet's cost records, the log-report sink and the report SDKs' event sinks (crash, APM, attribution, track points), and for the app shell the home page's UI config, announcement, red dots, function shield, A/B list, a newer release and the QR login. Run: java stubs/servers/CloudServer.java PORT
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
    static String host = "";                                           // the request's Host, for the links served

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "18421");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudServer::handle);
        server.start();
        System.out.println("CloudServer listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        // The request target as sent: a path that starts with "//" (a base URL ending in "/" before an API path that starts with one) is still a path, not a host.
        String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String account = Optional.ofNullable(ex.getRequestHeaders().getFirst("x-rpc-account")).orElse("guest");
        comboSign = Optional.ofNullable(ex.getRequestHeaders().getFirst("x-rpc-combo_token")).orElse("");
        host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
        byte[] file = fileFor(path);
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(file); }
            return;
        }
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
            case "/ptolemaios_api/api/getLatestRelease": { // the newer version a test set, with its package's link and MD5; else none
                if (releaseVersion.isEmpty()) return reply(0, "OK", "{\"has_update\":false}");
                byte[] apk = fileFor("/cdn/apk/" + releaseVersion + ".apk");
                return reply(0, "OK", "{\"has_update\":true,\"strategy_id\":1,\"update_type\":1,\"package_url\":\"http://" + host + "/cdn/apk/" + releaseVersion
                        + ".apk\",\"package_size\":" + apk.length + ",\"package_version\":\"" + releaseVersion + "\",\"package_md5\":\"" + md5(apk)
                        + "\",\"dialog_title\":\"Version " + releaseVersion + "\",\"dialog_content\":\"A new version is ready.\",\"user_defined\":\"{}\"}");
            }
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
                byte[] image = fileFor("/cdn/bg/" + background + ".png");
                if (image == null) return reply(0, "OK", "{\"bg_image\":null}");
                return reply(0, "OK", "{\"bg_image\":{\"url\":\"http://" + host + "/cdn/bg/" + background + ".png\",\"md5\":\"" + md5(image) + "\"}}");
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
            case "/account/cookie_token": { // the passport's cookie token (for web pages) of a uid signed in with a passport token it issued
                String uid = or(num(body, "uid"), str(body, "uid")), token = str(body, "token");
                if (uid.isEmpty() || !token.equals(passportTokens.get(uid))) return reply(-100, "login token invalid", "null");
                return reply(0, "OK", "{\"uid\":\"" + uid + "\",\"cookie_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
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

    /** The open id of the request's x-rpc-combo_token ("...;oi=ID;ct=TOKEN;...") when TOKEN is the one issued to ID, else null. */
    static String comboOpenId() {
        Matcher m = Pattern.compile("(?:^|;)oi=([^;]*);ct=([^;]*)").matcher(comboSign);
        return m.find() && !m.group(2).isEmpty() && m.group(2).equals(comboTokens.get(m.group(1))) ? m.group(1) : null;
    }

    /** What the stand-in serves as files: a drawable of the app's res (/cdn/bg/NAME.png) or the package of a newer version (/cdn/apk/VERSION.apk). */
    static byte[] fileFor(String path) {
        try {
            if (path.startsWith("/cdn/bg/")) {
                java.nio.file.Path png = java.nio.file.Path.of("src/main/res/drawable", path.substring(8).replaceAll("[^A-Za-z0-9_.]", ""));
                return java.nio.file.Files.exists(png) ? java.nio.file.Files.readAllBytes(png) : null;
            }
            if (path.startsWith("/cdn/apk/") && path.equals("/cdn/apk/" + releaseVersion + ".apk"))
                return ("stand-in package of version " + releaseVersion + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        return null;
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
