// Stand-in for the app's outside servers: the status/maintenance check, the wallet, the dispatch
// and queue server (matrix API), the pay server (cloud-order), the client config box, the area list, the release check, the wallet's cost records and the log-report sink. Run: java stubs/servers/CloudServer.java PORT
// It listens on 127.0.0.1:PORT and computes each answer from the request and its own state:
// a fixed number of game seats (QUEUE_SEATS, default 1), tickets that move up as seats free, a
// wallet per account, and orders that stay unpaid unless a test marks them paid (POST /stub/pay).
// Maintenance is on while the time is inside MAINTENANCE=start,end (epoch seconds), or after a test's POST /stub/maintenance.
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
    static final Map<String, List<Long>> costs = new HashMap<>(); // account + kind -> minutes of each cost record, newest first
    static final AtomicLong ids = new AtomicLong(1000);
    static final Map<String, String> comboTokens = new HashMap<>(); // open id -> combo token issued to it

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
                return reply(0, "OK", "{\"coin\":{\"coin_num\":" + coins.getOrDefault(account, 0L) + "},\"free_time\":{\"free_time\":" + (t / 60) + "},\"play_card\":null}");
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
                return reply(0, "OK", "{\"order_no\":\"" + order + "\",\"goods_id\":\"" + goods + "\"}");
            }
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
            case "/common/h5log/log/batch": { // the app's batched log upload (H5LogReporter): accepted, its size printed
                System.out.println("log batch received, " + body.length() + " bytes");
                return reply(0, "OK", "null");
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
            case "/stub/maintenance": { // a test's own call: maintenance on ("true") or off for the next hour
                maintenanceOn = "true".equals(str(body, "on"));
                return reply(0, "OK", "null");
            }
            case "/stub/wallet": { // a test's own call: sets an account's coin balance ("coin_num" as a string; negative means owed)
                coins.put(str(body, "account").isEmpty() ? account : str(body, "account"), Long.parseLong(str(body, "coin_num")));
                return reply(0, "OK", "null");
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
            default:
                return null;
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

    static String param(String query, String key, String dflt) {
        if (query != null) for (String kv : query.split("&")) if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        return dflt;
    }

    static String reply(int retcode, String message, String data) {
        return "{\"retcode\":" + retcode + ",\"message\":\"" + message.replace("\"", "'") + "\",\"data\":" + data + "}";
    }
}
