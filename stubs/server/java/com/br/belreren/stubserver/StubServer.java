/*
 * Stand-in for the dealership backend, for tests and tries (see stubs/server/README.md).
 * It serves, on loopback, every path the app calls: form bodies with raw data[Model][field]
 * names, query strings, JSON bodies and the multipart upload, GET and POST alike, and always
 * answers HTTP 200 with JSON (uploaded pictures and the two HTML pages aside). What the app sends
 * is kept in a Store; the catalogue (dealers, brands, menus, surveys...) comes from catalog.json.
 *
 * Tests: StubServer s = StubServer.start(0); System.setProperty("belreren.urlServer", s.getUrl());
 * then read s.store; s.stop() at the end.
 */
package com.br.belreren.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: path segments after controller/action, and every parameter sent. */
    static class Req {
        List<String> seg = new ArrayList<>();
        Map<String, String> p = new HashMap<>();
        JsonObject json;
        String fileName;
        byte[] file;

        String arg(int i) {
            return i + 2 < seg.size() ? seg.get(i + 2) : "";
        }

        /** The form value data[model][field], or null when it was not sent. */
        String f(String model, String field) {
            return p.get("data[" + model + "][" + field + "]");
        }
    }

    /** An HTML page (the CRM agenda and the menu web pages). */
    static class Page {
        String title, body;

        Page(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    public final Store store;
    private final HttpServer http;
    private final String url;
    private final Map<String, Handler> routes = new HashMap<>();
    private boolean verbose;

    private StubServer(int port, String catalogPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(readCatalog(catalogPath).replace("{server}", url));
        routes();
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with the catalogue found as in readCatalog. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, null);
    }

    public static StubServer start(int port, String catalogPath) throws IOException {
        return new StubServer(port, catalogPath);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address, without a trailing slash, for the property belreren.urlServer. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: [port (8089)] [catalogue path]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = start(port, args.length > 1 ? args[1] : null);
        s.verbose = true;
        System.out.println("Servidor substituto em " + s.getUrl() + " (Ctrl+C para parar)");
    }

    /**
     * The catalogue text: the given path, else the property belreren.stubCatalog, else
     * stubs/server/catalog.json under the working directory, else catalog.json on the classpath.
     */
    static String readCatalog(String path) throws IOException {
        if (path == null) path = System.getProperty("belreren.stubCatalog");
        if (path == null && new File("stubs/server/catalog.json").exists()) path = "stubs/server/catalog.json";
        if (path != null) return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        InputStream in = StubServer.class.getResourceAsStream("/catalog.json");
        if (in == null) throw new IOException("catalog.json not found");
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private void routes() {
        routes.put("clientsinstallations/newinstallation", this::newInstallation);
        routes.put("clientsinstallations/registertoken", this::registerToken);
        routes.put("clients/add2", this::signUp);
        routes.put("clients/login", this::signIn);
        routes.put("clients/edit2", this::editClient);
        routes.put("clients/processuploadedimage", this::clientPicture);
        routes.put("clients/geturlcrm", this::urlCrm);
        routes.put("clients/retornaalertasquantidade", this::alertsQuantity);
        routes.put("clients/retornaalertaslista", this::alertsList);
        routes.put("clients/exibetelatour", this::showTour);
        routes.put("clients/telatourvista", this::tourSeen);
        routes.put("clients/cleartour", this::clearTour);
        routes.put("clientsresetpasswords/requestrecovercode", this::requestCode);
        routes.put("clientsresetpasswords/validaterecovercode", this::validateCode);
        routes.put("clientsresetpasswords/changepassword", this::changePassword);
        routes.put("push_notifications/edit2", this::pushViewed);
        routes.put("clients_alerts/edit2", this::alertViewed);
        routes.put("files/uploader.php", this::upload);
        routes.put("cars/add2", this::addCar);
        routes.put("cars/edit2", this::editCar);
        routes.put("cars/delete2", this::deleteCar);
        routes.put("cars/retornalistaatualizada", this::listCars);
        routes.put("cars/processuploadedimage", this::carPicture);
        routes.put("abastecimentos/add2", this::addFuel);
        routes.put("abastecimentos/retornalista", this::listFuel);
        routes.put("abastecimentos/delete2", this::deleteFuel);
        routes.put("abastecimentos/deleteallforcarid", r -> deleteFuels(r, false));
        routes.put("abastecimentos/deleteallformonth", r -> deleteFuels(r, true));
        routes.put("events/add2", this::addEvent);
        routes.put("events/retornalista", this::listEvents);
        routes.put("events/cancelaagendamento", this::cancelEvent);
        routes.put("events/getagendamentosfromcrm", this::crmEvents);
        routes.put("purchase_proposals/add2", this::addProposal);
        routes.put("purchase_proposals/retornalista", this::listProposals);
        routes.put("purchase_proposals/geteventinterface", this::eventInterface);
        routes.put("car_deals/getinterfacefor", this::dealInterface);
        routes.put("companies/listempresas", this::dealers);
        routes.put("companies/listmarcas2", this::brands);
        routes.put("companies/listempresasmarcas", this::dealerBrands);
        routes.put("companies/buscamodeloscrm", r -> byBrand(r, "modelos"));
        routes.put("companies/buscamodeloversaocrm", r -> byBrand(r, "versoes"));
        routes.put("companies/getwhatsapplist", this::whatsapp);
        routes.put("menus/retornalista", this::menus);
        routes.put("pesquisas/retornalista", this::survey);
        routes.put("pesquisas/retornapendentes", this::pendingSurveys);
        routes.put("pesquisas/receberespostas", this::answers);
        routes.put("historicoservicos/retornalista", this::historyCars);
        routes.put("historicoservicos/getoficinasfor", this::historyOrders);
        routes.put("historicoservicos/getdetailsfor", this::historyDetails);
        routes.put("fidelidades/getextrato", this::fidelity);
        routes.put("grupo_empresas/retornalista", r -> wrap("GrupoEmpresa", one(store.catalog.get("grupo"))));
        routes.put("rotinas/retornalista", r -> wrap("Rotina", store.list("rotinas")));
        routes.put("tweets/retornalista", this::tweets);
        routes.put("geo_pushes/listlocations", this::geoPushes);
        routes.put("clients_locations/add2", this::addLocation);
        routes.put("clients_contacts/add2", this::addContact);
        routes.put("moduloagenda", this::agendaPage);
        routes.put("paginas", this::page);
    }

    // ---------------------------------------------------------------- transport

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) r.seg.add(s);
            if (r.seg.size() >= 2 && r.seg.get(0).equalsIgnoreCase("files") && r.seg.get(1).equalsIgnoreCase("uploads")) {
                serveFile(ex, r.seg.size() > 2 ? r.seg.get(2) : "");
                return;
            }
            String one = r.seg.isEmpty() ? "" : r.seg.get(0).toLowerCase();
            Handler h = r.seg.size() >= 2 ? routes.get(one + "/" + r.seg.get(1).toLowerCase()) : null;
            if (h == null) {
                h = routes.get(one);
                r.seg.add(0, "");
            }
            Object out;
            try {
                readParams(ex, r);
                synchronized (store) {
                    out = h == null ? fail("Caminho desconhecido: " + ex.getRequestURI().getPath()) : h.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = fail("Erro no servidor: " + e);
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.p);
            if (out instanceof Page) {
                Page pg = (Page) out;
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + pg.title + "</title></head><body><h1>"
                        + pg.title + "</h1>" + pg.body + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Query string and body: form fields, a JSON object, or multipart parts (qqfile kept as the file). */
    private static void readParams(HttpExchange ex, Req r) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) parseMultipart(body, m.group(1), r);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) r.json = new JsonParser().parse(text).getAsJsonObject();
        else parseForm(text, r.p);
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            if (!name.isEmpty()) p.put(URLDecoder.decode(name, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Lenient: each part is headers, a blank line, then bytes up to CRLF and the next boundary. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            int end = next < 0 ? body.length : next;
            byte[] data = new byte[end - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                if (r.file == null || (name.find() && name.group(1).equals("qqfile"))) {
                    r.fileName = file.group(1);
                    r.file = data;
                }
            } else if (name.find()) {
                r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next < 0 ? -1 : next + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * An uploaded file; a car picture asked for as nr_<name> is the upload <name>; a menu icon of
     * the catalogue is drawn as a plain coloured square.
     */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(name);
            if (data == null && name.startsWith("nr_")) data = store.files.get(name.substring(3));
        }
        if (data == null) {
            for (JsonElement e : store.list("menus")) {
                if (name.equals(Store.str(e.getAsJsonObject(), "icon"))) data = icon(name);
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.toLowerCase().endsWith(".png") || data[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        send(ex, 200, type, data);
    }

    private static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key, value pairs (values through Gson; null stays null). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject ok() {
        return o("message", "ok");
    }

    /** The failure form of style A: message not "ok", errors an object of field messages. */
    static JsonObject errors(JsonObject errors) {
        return o("message", "erro", "errors", errors, "error", first(errors));
    }

    static JsonObject erro(String field, String msg) {
        return errors(o(field, msg));
    }

    /** A failure every style reads as one: message, errors and error. */
    static JsonObject fail(String msg) {
        return o("message", "erro", "error", msg, "errors", o("erro", msg));
    }

    private static String first(JsonObject errors) {
        Iterator<Map.Entry<String, JsonElement>> it = errors.entrySet().iterator();
        return it.hasNext() ? it.next().getValue().getAsString() : "";
    }

    static JsonArray wrap(String key, Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(o(key, i));
        return a;
    }

    static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(",", "."));
        } catch (Exception ex) {
            return 0;
        }
    }

    static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    /** The stored name of an upload: filename, with .ext when it has none. */
    static String uploadName(Req r) {
        String name = nz(r.p.get("filename"));
        return name.contains(".") || blank(r.p.get("ext")) ? name : name + "." + r.p.get("ext");
    }

    // ---------------------------------------------------------------- clients and sign-in

    private Object newInstallation(Req r) {
        Store.Installation i = new Store.Installation();
        i.id = store.newId();
        i.system_os = r.f("ClientsInstallation", "system_os");
        i.created = Store.now();
        store.installations.put(i.id, i);
        return o("newInstallation", i.id);
    }

    /** Push registration: the installation holding this token now belongs to the client sent. */
    private Object registerToken(Req r) {
        String token = r.f("ClientsInstallation", "token");
        if (blank(token)) return erro("token", "Token ausente.");
        Store.Installation i = null;
        for (Store.Installation x : store.installations.values()) if (token.equals(x.push_token)) i = x;
        if (i == null) {
            i = new Store.Installation();
            i.id = store.newId();
            i.created = Store.now();
            i.push_token = token;
            store.installations.put(i.id, i);
        }
        i.client_id = r.f("ClientsInstallation", "client_id");
        i.system_os = r.f("ClientsInstallation", "system_os");
        return o("message", "ok", "id", i.id);
    }

    /** The reply of sign-up, sign-in and profile saves. */
    private JsonObject clientReply(Store.Client c) {
        JsonArray cars = new JsonArray();
        for (Store.Car car : store.carsOf(c.id)) cars.add(carJson(car));
        return o("message", "ok", "id", c.id, "client", one(o("Client", c, "crm_id", c.crm_id)), "cars", cars);
    }

    /** E-mail and CPF checks shared by sign-up and profile saves; other is the client being saved. */
    private void checkIdentity(JsonObject errors, String email, String cpf, Store.Client other) {
        if (email != null) {
            if (blank(email) || !email.contains("@")) errors.addProperty("email", "Informe um e-mail válido.");
            else {
                Store.Client c = store.clientByLogin(email.trim());
                if (c != null && c != other && email.trim().equalsIgnoreCase(c.email)) errors.addProperty("email", "E-mail já cadastrado.");
            }
        }
        if (!blank(cpf)) {
            for (Store.Client c : store.clients.values())
                if (c != other && Store.digits(cpf).equals(Store.digits(c.cpf_cnpj))) errors.addProperty("cpf_cnpj", "CPF já cadastrado.");
        }
    }

    private Object signUp(Req r) {
        JsonObject errors = new JsonObject();
        String email = nz(r.f("Client", "email")), cpf = r.f("Client", "cpf_cnpj");
        if (blank(r.f("Client", "first_name"))) errors.addProperty("first_name", "Informe o nome.");
        checkIdentity(errors, email, cpf, null);
        if (blank(r.f("Client", "password")) && blank(r.f("Client", "facebook_id"))) errors.addProperty("password", "Informe a senha.");
        if (errors.entrySet().size() > 0) return errors(errors);
        Store.Client c = store.newClient(r.f("Client", "first_name").trim(), nz(r.f("Client", "last_name")).trim(),
                email.trim(), nz(cpf), r.f("Client", "password"));
        c.phone = r.f("Client", "phone");
        c.birth_date = Store.serverDate(r.f("Client", "birth_date"), false);
        c.facebook_id = r.f("Client", "facebook_id");
        return clientReply(c);
    }

    /** data[Client][login] (e-mail or CPF) with data[Client][password], or data[Client][facebook_id]. */
    private Object signIn(Req r) {
        String login = r.f("Client", "login"), password = r.f("Client", "password"), fb = r.f("Client", "facebook_id");
        if (login == null) login = r.f("Client", "email") != null ? r.f("Client", "email") : r.f("Client", "cpf_cnpj");
        Store.Client c = null;
        if (!blank(fb) && blank(password)) {
            for (Store.Client x : store.clients.values()) if (fb.equals(x.facebook_id)) c = x;
        } else {
            c = store.clientByLogin(login);
            if (c != null && (c.password == null || !c.password.equals(password))) c = null;
        }
        if (c == null) return erro("login", "E-mail/CPF ou senha inválidos.");
        c.active = "1";
        return clientReply(c);
    }

    private Object editClient(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        JsonObject errors = new JsonObject();
        checkIdentity(errors, r.f("Client", "email"), r.f("Client", "cpf_cnpj"), c);
        if (r.f("Client", "first_name") != null && blank(r.f("Client", "first_name"))) errors.addProperty("first_name", "Informe o nome.");
        if (errors.entrySet().size() > 0) return errors(errors);
        String[] fields = {"first_name", "last_name", "email", "cpf_cnpj", "birth_date", "facebook_id", "phone", "active",
                "chosen_company_id", "chosen_company_name"};
        for (String f : fields) {
            String v = r.f("Client", f);
            if (v == null) continue;
            switch (f) {
                case "first_name": c.first_name = v.trim(); break;
                case "last_name": c.last_name = v.trim(); break;
                case "email": c.email = v.trim(); break;
                case "cpf_cnpj": c.cpf_cnpj = v; break;
                case "birth_date": c.birth_date = Store.serverDate(v, false); break;
                case "facebook_id": c.facebook_id = v; break;
                case "phone": c.phone = v; break;
                case "active": c.active = v; break;
                case "chosen_company_id": c.chosen_company_id = v; break;
                default: c.chosen_company_name = v;
            }
        }
        c.modified = Store.now();
        return clientReply(c);
    }

    private Object clientPicture(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        c.picture = uploadName(r);
        return ok();
    }

    /** The CRM address: this server's /api, whose /moduloAgenda page is the online agenda. */
    private Object urlCrm(Req r) {
        if (store.client(r.arg(0)) == null) return erro("id", "Cliente não encontrado.");
        return o("message", "ok", "url_crm", url + "/api",
                "usa_agenda_online", Store.str(store.catalog.getAsJsonObject("crm"), "usa_agenda_online"));
    }

    private Object alertsQuantity(Req r) {
        long cid = id(r.arg(0));
        int n = 0;
        for (Store.Push p : store.pushes.values()) if (p.client_id == cid && !p.viewed) n++;
        for (Store.ClientAlert a : store.clientAlerts.values()) if (a.client_id == cid && !a.viewed) n++;
        JsonArray inner = one(o("alert", n));
        return one(inner);
    }

    /** /clients/retornaAlertasLista/{client}/exibeTodos/{true|false}: false leaves out what was read. */
    private Object alertsList(Req r) {
        long cid = id(r.arg(0));
        boolean all = !"false".equalsIgnoreCase(r.arg(2));
        JsonArray pushes = new JsonArray(), alerts = new JsonArray();
        List<Store.Push> ps = new ArrayList<>(store.pushes.values());
        Collections.reverse(ps);
        for (Store.Push p : ps) {
            if (p.client_id != cid || (p.viewed && !all)) continue;
            pushes.add(o("PushNotification", o("id", p.id, "message", p.message, "type", p.type, "created", p.created,
                    "picture_url", nz(p.picture_url), "url_toopen", nz(p.url_toopen), "viewed", p.viewed)));
        }
        for (Store.ClientAlert a : store.clientAlerts.values()) {
            if (a.client_id != cid || (a.viewed && !all)) continue;
            alerts.add(o("ClientsAlert", o("id", a.id, "alert_id", a.alert_id, "last_alert", a.last_alert, "viewed", a.viewed),
                    "Alert", o("id", a.alert_id, "description", a.description)));
        }
        return o("push_notifications", pushes, "alerts", alerts);
    }

    private Object pushViewed(Req r) {
        Store.Push p = store.pushes.get(id(r.arg(0)));
        if (p == null) return erro("id", "Notificação não encontrada.");
        String v = r.f("PushNotification", "viewed");
        if (v != null) p.viewed = !v.equals("0") && !v.equalsIgnoreCase("false");
        return ok();
    }

    /** Reading a client alert marks it viewed and checked now. */
    private Object alertViewed(Req r) {
        Store.ClientAlert a = store.clientAlerts.get(id(r.arg(0)));
        if (a == null) return erro("id", "Alerta não encontrado.");
        String v = r.f("ClientsAlert", "viewed");
        if (v != null) a.viewed = !v.equals("0") && !v.equalsIgnoreCase("false");
        if (a.viewed) a.last_alert = Store.now();
        return ok();
    }

    private Object showTour(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        return o("message", "ok", "exibe", c.tours_seen.contains(r.arg(1)) ? "false" : "true");
    }

    private Object tourSeen(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        c.tours_seen.add(r.arg(1));
        return ok();
    }

    private Object clearTour(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        c.tours_seen.clear();
        return ok();
    }

    // ---------------------------------------------------------------- password recovery (style C)

    /** The client whose CPF and e-mail are those sent (a blank one is not compared). */
    private Store.Client byCpfEmail(Req r) {
        String cpf = Store.digits(r.f("Client", "cpf_cnpj")), email = nz(r.f("Client", "email")).trim();
        if (cpf.isEmpty() && email.isEmpty()) return null;
        for (Store.Client c : store.clients.values())
            if ((cpf.isEmpty() || cpf.equals(Store.digits(c.cpf_cnpj))) && (email.isEmpty() || email.equalsIgnoreCase(c.email))) return c;
        return null;
    }

    /** Makes a 6-digit code; it would go by e-mail, here it is kept in the client and printed. */
    private Object requestCode(Req r) {
        Store.Client c = byCpfEmail(r);
        if (c == null) return o("error", "CPF e e-mail não conferem com nenhum cadastro.");
        c.reset_code = String.format("%06d", new Random().nextInt(1000000));
        System.out.println("Código de recuperação de senha do cliente " + c.id + ": " + c.reset_code);
        return o("message", "ok");
    }

    private Object validateCode(Req r) {
        Store.Client c = byCpfEmail(r);
        if (c == null || c.reset_code == null || !c.reset_code.equals(nz(r.f("Client", "reset_code")).trim()))
            return o("error", "Código inválido.");
        return o("id", String.valueOf(c.id));
    }

    private Object changePassword(Req r) {
        Store.Client c = byCpfEmail(r);
        if (c == null || c.id != id(r.arg(0)) || c.reset_code == null || !c.reset_code.equals(nz(r.f("Client", "reset_code")).trim()))
            return o("error", "Código inválido.");
        if (blank(r.f("Client", "password"))) return o("error", "Informe a nova senha.");
        c.password = r.f("Client", "password");
        c.reset_code = null;
        return o("message", "ok");
    }

    // ---------------------------------------------------------------- files (style E)

    private Object upload(Req r) {
        if (r.file == null || r.file.length == 0) return o("error", "Nenhum arquivo recebido.");
        String original = blank(r.fileName) ? "imagem.jpg" : r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.') + 1) : "jpg";
        String name = store.newId() + "_" + (original.contains(".") ? original : original + ".jpg");
        store.files.put(name, r.file);
        return o("error", "false", "success", true, "filename", name, "ext", ext);
    }

    // ---------------------------------------------------------------- cars

    static JsonObject carJson(Store.Car car) {
        JsonObject j = o("Car", car);
        if (car.imagem != null) j.add("CarsPicture", one(o("imagem", car.imagem)));
        return j;
    }

    private Object addCar(Req r) {
        Store.Client c = store.client(nz(r.f("Car", "client_id")));
        if (c == null) return erro("client_id", "Cliente não encontrado.");
        JsonObject errors = new JsonObject();
        String plate = nz(r.f("Car", "license_plate")), chassi = nz(r.f("Car", "chassi"));
        if (blank(r.f("Car", "model"))) errors.addProperty("model", "Informe o modelo.");
        if (blank(plate) && blank(chassi)) errors.addProperty("license_plate", "Informe a placa ou o chassi.");
        for (Store.Car car : store.carsOf(c.id)) {
            if (!blank(plate) && Store.plain(plate).equals(Store.plain(car.license_plate)))
                errors.addProperty("license_plate", "Você já cadastrou um veículo com esta placa.");
            if (!blank(chassi) && Store.plain(chassi).equals(Store.plain(car.chassi)))
                errors.addProperty("chassi", "Você já cadastrou um veículo com este chassi.");
        }
        if (errors.entrySet().size() > 0) return errors(errors);
        Store.Car car = new Store.Car();
        car.id = store.newId();
        car.client_id = c.id;
        car.license_plate = plate;
        car.chassi = chassi;
        car.model = r.f("Car", "model");
        car.color = nz(r.f("Car", "color"));
        car.odometer = nz(r.f("Car", "odometer"));
        car.ano_modelo = nz(r.f("Car", "ano_modelo"));
        car.ano_fabricacao = nz(r.f("Car", "ano_fabricacao"));
        car.marca = nz(r.f("Car", "marca"));
        car.efficiency = "";
        store.cars.put(car.id, car);
        return o("message", "ok", "car_id", car.id);
    }

    /** Only the fields sent change. */
    private Object editCar(Req r) {
        Store.Car car = store.cars.get(id(r.arg(0)));
        if (car == null) return erro("id", "Veículo não encontrado.");
        if (r.f("Car", "model") != null && blank(r.f("Car", "model"))) return erro("model", "Informe o modelo.");
        String[] fields = {"model", "color", "odometer", "ano_modelo", "ano_fabricacao", "marca", "license_plate", "chassi", "possui_veiculo", "efficiency"};
        for (String f : fields) {
            String v = r.f("Car", f);
            if (v == null) continue;
            switch (f) {
                case "model": car.model = v; break;
                case "color": car.color = v; break;
                case "odometer": car.odometer = v; break;
                case "ano_modelo": car.ano_modelo = v; break;
                case "ano_fabricacao": car.ano_fabricacao = v; break;
                case "marca": car.marca = v; break;
                case "license_plate": car.license_plate = v; break;
                case "chassi": car.chassi = v; break;
                case "possui_veiculo": car.possui_veiculo = v; break;
                default: car.efficiency = v;
            }
        }
        return ok();
    }

    private Object deleteCar(Req r) {
        if (store.cars.remove(id(r.arg(0))) == null) return erro("id", "Veículo não encontrado.");
        return ok();
    }

    private Object listCars(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Car car : store.carsOf(id(r.arg(0)))) a.add(carJson(car));
        return a;
    }

    private Object carPicture(Req r) {
        Store.Car car = store.cars.get(id(r.arg(0)));
        if (car == null) return erro("id", "Veículo não encontrado.");
        car.imagem = uploadName(r);
        return ok();
    }

    // ---------------------------------------------------------------- fuel

    private Object addFuel(Req r) {
        Store.Car car = store.cars.get(id(nz(r.f("Abastecimento", "car_id"))));
        if (car == null) return erro("car_id", "Veículo não encontrado.");
        JsonObject errors = new JsonObject();
        if (blank(r.f("Abastecimento", "odometer"))) errors.addProperty("odometer", "Informe a quilometragem.");
        if (num(r.f("Abastecimento", "total_price")) <= 0) errors.addProperty("total_price", "Informe o valor pago.");
        if (num(r.f("Abastecimento", "unit_price")) <= 0) errors.addProperty("unit_price", "Informe o preço do litro.");
        if (errors.entrySet().size() > 0) return errors(errors);
        Store.Abastecimento a = new Store.Abastecimento();
        a.id = store.newId();
        a.client_id = id(nz(r.f("Abastecimento", "client_id")));
        a.car_id = car.id;
        a.date_fueled = blank(r.f("Abastecimento", "date_fueled")) ? Store.now() : Store.serverDate(r.f("Abastecimento", "date_fueled"), true);
        a.gas_type = nz(r.f("Abastecimento", "gas_type"));
        a.unit_price = num(r.f("Abastecimento", "unit_price"));
        a.total_price = num(r.f("Abastecimento", "total_price"));
        a.odometer = r.f("Abastecimento", "odometer");
        String tank = nz(r.f("Abastecimento", "tank_filled"));
        a.tank_filled = tank.equals("1") || tank.equalsIgnoreCase("true") ? "true" : "false";
        a.efficiency = num(r.f("Abastecimento", "efficiency"));
        a.gas_station = nz(r.f("Abastecimento", "gas_station"));
        store.abastecimentos.put(a.id, a);
        if ("1".equals(r.f("Abastecimento", "updateOdometer"))) car.odometer = a.odometer;
        double eff = num(r.f("Car", "efficiency"));
        if (eff != 0) car.efficiency = String.valueOf(eff);
        return o("message", "ok", "id", a.id);
    }

    private Object listFuel(Req r) {
        long carId = id(nz(r.f("Abastecimento", "car_id")));
        List<Store.Abastecimento> l = new ArrayList<>();
        for (Store.Abastecimento a : store.abastecimentos.values()) if (a.car_id == carId) l.add(a);
        l.sort((x, y) -> x.date_fueled.compareTo(y.date_fueled));
        return wrap("Abastecimento", l);
    }

    private Object deleteFuel(Req r) {
        Store.Abastecimento a = store.abastecimentos.remove(id(r.arg(0)));
        if (a == null) return erro("id", "Abastecimento não encontrado.");
        return o("message", "ok", "efficiency", store.recomputeEfficiency(a.car_id));
    }

    /**
     * All fills of the car, or those of one month: data[Abastecimento][month] is the epoch ms of
     * local midnight on its 1st, so 12 h later it is that day in UTC whatever the zone.
     */
    private Object deleteFuels(Req r, boolean byMonth) {
        long carId = id(r.arg(0));
        if (!store.cars.containsKey(carId)) return erro("id", "Veículo não encontrado.");
        String month = null;
        if (byMonth) {
            long ms = id(nz(r.f("Abastecimento", "month")));
            if (ms < 0) return erro("month", "Mês inválido.");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            month = f.format(new Date(ms + 12 * 3600 * 1000L));
        }
        Iterator<Store.Abastecimento> it = store.abastecimentos.values().iterator();
        while (it.hasNext()) {
            Store.Abastecimento a = it.next();
            if (a.car_id == carId && (month == null || a.date_fueled.startsWith(month))) it.remove();
        }
        return o("message", "ok", "efficiency", String.valueOf(store.recomputeEfficiency(carId)));
    }

    // ---------------------------------------------------------------- appointments

    private Object addEvent(Req r) {
        Store.Client c = store.client(nz(r.f("Event", "client_id")));
        if (c == null) return erro("client_id", "Cliente não encontrado.");
        JsonObject errors = new JsonObject();
        Store.Car car = store.cars.get(id(nz(r.f("Event", "car_id"))));
        if (car == null || car.client_id != c.id) errors.addProperty("car_id", "Escolha um dos seus veículos.");
        String date = Store.serverDate(r.f("Event", "date_picked"), true);
        if (Store.millis(date) == null) errors.addProperty("date_picked", "Informe a data e a hora.");
        if (store.dealer(id(nz(r.f("Event", "empresa_id")))) == null) errors.addProperty("empresa_id", "Escolha a concessionária.");
        if (errors.entrySet().size() > 0) return errors(errors);
        Store.Event e = new Store.Event();
        e.id = store.newId();
        e.client_id = c.id;
        e.car_id = car.id;
        e.empresa_id = id(r.f("Event", "empresa_id"));
        e.date_picked = date;
        e.description = nz(r.f("Event", "description"));
        e.status = blank(r.f("Event", "status")) ? "AGUARDANDO CONFIRMAÇÃO" : r.f("Event", "status");
        e.send_copy = nz(r.f("Event", "send_copy"));
        e.created = e.modified = Store.now();
        store.events.put(e.id, e);
        return o("message", "ok", "id", e.id);
    }

    private List<Store.Event> eventsOf(long clientId) {
        List<Store.Event> l = new ArrayList<>();
        for (Store.Event e : store.events.values()) if (e.client_id == clientId) l.add(e);
        l.sort((x, y) -> y.date_picked.compareTo(x.date_picked));
        return l;
    }

    private Object listEvents(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Event e : eventsOf(id(r.arg(0)))) {
            Store.Car car = store.cars.get(e.car_id);
            a.add(o("Event", e, "Car", car == null ? o("id", e.car_id, "license_plate", "", "model", "", "chassi", "")
                    : o("id", car.id, "license_plate", car.license_plate, "model", car.model, "chassi", car.chassi)));
        }
        return a;
    }

    /** Style B. */
    private Object cancelEvent(Req r) {
        Store.Event e = store.events.get(id(r.arg(0)));
        if (e == null) return o("message", "erro", "error", "Agendamento não encontrado.");
        if ("CANCELADO".equals(e.status)) return o("message", "erro", "error", "Este agendamento já foi cancelado.");
        e.status = "CANCELADO";
        e.modified = Store.now();
        return ok();
    }

    /** The CRM's view of the client's appointments that are not cancelled. */
    private Object crmEvents(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Event e : eventsOf(id(r.arg(0)))) {
            if ("CANCELADO".equals(e.status)) continue;
            Store.Car car = store.cars.get(e.car_id);
            JsonObject dealer = store.dealer(e.empresa_id);
            a.add(o("veiculo", car == null ? new JsonObject() : o("idVeiculo", car.id, "modelo", car.model, "placa", car.license_plate, "chassi", car.chassi),
                    "nomeConsultor", dealer == null ? "" : Store.str(dealer, "consultor"), "assunto", e.description,
                    "dataProximaAcao", Store.millis(e.date_picked), "encaminhamentoAtivo", o("idEmpresa", e.empresa_id)));
        }
        return a;
    }

    // ---------------------------------------------------------------- negotiations

    private Object addProposal(Req r) {
        Store.Client c = store.client(nz(r.f("PurchaseProposal", "client_id")));
        if (c == null) return erro("client_id", "Cliente não encontrado.");
        JsonObject errors = new JsonObject();
        if (blank(r.f("PurchaseProposal", "intention"))) errors.addProperty("intention", "Informe o objetivo.");
        if (store.dealer(id(nz(r.f("PurchaseProposal", "empresa_id")))) == null) errors.addProperty("empresa_id", "Escolha a concessionária.");
        if (errors.entrySet().size() > 0) return errors(errors);
        Store.Proposal p = new Store.Proposal();
        p.id = store.newId();
        p.crm_id = 70000 + p.id;
        p.client_id = c.id;
        p.empresa_id = id(r.f("PurchaseProposal", "empresa_id"));
        p.intention = r.f("PurchaseProposal", "intention");
        p.finality = nz(r.f("PurchaseProposal", "finality"));
        p.marca = nz(r.f("PurchaseProposal", "marca"));
        p.model = nz(r.f("PurchaseProposal", "model"));
        p.license_plate = nz(r.f("PurchaseProposal", "license_plate"));
        p.extra_info = nz(r.f("PurchaseProposal", "extra_info"));
        p.json_interface = nz(r.f("PurchaseProposal", "json_interface"));
        p.created = Store.now();
        store.proposals.put(p.id, p);
        return o("message", "ok", "id", p.id, "crm_id", p.crm_id);
    }

    /** /purchase_proposals/retornaLista/{client}/{true: concluded | false: active}. */
    private Object listProposals(Req r) {
        long cid = id(r.arg(0));
        boolean concluded = "true".equalsIgnoreCase(r.arg(1));
        List<Store.Proposal> l = new ArrayList<>();
        for (Store.Proposal p : store.proposals.values()) if (p.client_id == cid && p.concluded == concluded) l.add(0, p);
        return wrap("PurchaseProposal", l);
    }

    /** The answers kept with a dynamic negotiation, as the one EventDeal of the list. */
    private Object eventInterface(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Proposal p : store.proposals.values()) {
            if (p.crm_id != id(r.arg(0)) || blank(p.json_interface)) continue;
            JsonObject ev = new JsonParser().parse(p.json_interface).getAsJsonObject();
            ev.addProperty("idRegistroInterface", p.id);
            JsonObject deal = deal(p.finality);
            if (!ev.has("idInterfaceNegociacao") && deal != null)
                ev.add("idInterfaceNegociacao", deal.getAsJsonObject("interface").get("idInterfaceNegociacao"));
            ev.addProperty("idEvent", String.valueOf(p.crm_id));
            a.add(ev);
        }
        return a;
    }

    private JsonObject deal(String finality) {
        for (JsonElement e : store.list("car_deals"))
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("finalidades"))
                if (f.getAsString().equalsIgnoreCase(finality)) return e.getAsJsonObject();
        return null;
    }

    /** /car_deals/getInterfaceFor/{finality}/{empresaId}[/{crmId}]; no interface: the fixed form. */
    private Object dealInterface(Req r) {
        JsonObject deal = deal(r.arg(0));
        if (deal == null) return erro("finality", "Não há formulário de negociação para " + r.arg(0) + ".");
        return o("interface", deal.get("interface"), "fields", deal.get("fields"), "options", deal.get("options"),
                "testdrive", deal.get("testdrive"));
    }

    // ---------------------------------------------------------------- dealers, brands, models

    /** The dealers (path chosen for ModelDealer.downloadList): company_id equals empresa_id. */
    private Object dealers(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.list("empresas")) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                if (kv.getValue().isJsonPrimitive()) c.add(kv.getKey(), kv.getValue());
            c.add("company_id", c.get("empresa_id"));
            a.add(o("Company", c));
        }
        return a;
    }

    private Object brands(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.list("marcas")) a.add(o("idMarca", e));
        return a;
    }

    private Object dealerBrands(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.list("empresas"))
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("marcas"))
                a.add(o("Marca", o("company_id", e.getAsJsonObject().get("empresa_id"), "descricao", m)));
        return a;
    }

    /** Models (names) or versions of the brand data[Marca]. */
    private Object byBrand(Req r, String key) {
        JsonObject all = store.catalog.getAsJsonObject(key);
        String brand = nz(r.p.get("data[Marca]")).trim();
        for (Map.Entry<String, JsonElement> kv : all.entrySet()) if (kv.getKey().equalsIgnoreCase(brand)) return kv.getValue();
        return new JsonArray();
    }

    private Object whatsapp(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.list("empresas")) {
            JsonObject d = e.getAsJsonObject();
            JsonArray l = d.getAsJsonArray("whatsapp");
            for (int i = 0; i < l.size(); i++) {
                JsonObject w = l.get(i).getAsJsonObject();
                a.add(o("CompaniesWhatsapp", o("id", d.get("empresa_id").getAsLong() * 100 + i + 1, "name", w.get("name"), "number", w.get("number")),
                        "Company", o("id", d.get("empresa_id"), "name", d.get("name"))));
            }
        }
        return a;
    }

    private Object tweets(Req r) {
        JsonArray a = new JsonArray();
        JsonObject d = store.dealer(id(r.arg(0)));
        if (d != null) for (JsonElement h : d.getAsJsonArray("twitter")) a.add(o("Tweet", o("screen_name", h)));
        return a;
    }

    /** The dealer's geo-push areas; with no dealer id, all of them. */
    private Object geoPushes(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : store.list("geo_pushes")) {
            JsonObject g = e.getAsJsonObject();
            if (blank(r.arg(0)) || g.get("empresa_id").getAsLong() == id(r.arg(0))) l.add(g);
        }
        return wrap("GeoPush", l);
    }

    // ---------------------------------------------------------------- menus and surveys

    /** Catalogue menus; "Pesquisas" carries the client's pending survey count as badge. */
    private Object menus(Req r) {
        Store.Client c = store.client(r.arg(0));
        JsonArray a = new JsonArray();
        for (JsonElement e : store.list("menus")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject out = o("ordem", m.get("ordem"), "name", m.get("name"), "display_name", m.get("display_name"),
                    "url", m.has("url") ? m.get("url") : null, "icon", m.get("icon"),
                    "abre_navegador_externo", m.has("abre_navegador_externo") ? m.get("abre_navegador_externo") : "false");
            int pending = c == null ? 0 : store.pendingSurveys(c.id).size();
            if ("Pesquisas".equals(Store.str(m, "name")) && pending > 0) out.addProperty("badge", String.valueOf(pending));
            a.add(o("Menu", out));
        }
        return a;
    }

    private JsonObject surveyById(long id) {
        for (JsonElement e : store.list("pesquisas")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private Object survey(Req r) {
        JsonObject s = surveyById(id(r.arg(0)));
        if (s == null) return erro("id", "Pesquisa não encontrada.");
        JsonArray questions = new JsonArray();
        for (JsonElement q : s.getAsJsonArray("perguntas")) {
            JsonObject copy = new JsonParser().parse(q.toString()).getAsJsonObject();
            for (JsonElement alt : copy.getAsJsonArray("alternativas")) alt.getAsJsonObject().add("idPergunta", copy.get("idPergunta"));
            questions.add(copy);
        }
        return o("id", s.get("id"), "nome", s.get("nome"), "perguntas", questions);
    }

    /** The surveys the client has not answered (path chosen for PesquisasFragment). */
    private Object pendingSurveys(Req r) {
        JsonArray a = new JsonArray();
        Store.Client c = store.client(r.arg(0));
        if (c != null)
            for (JsonObject s : store.pendingSurveys(c.id))
                a.add(o("idPesquisa", s.get("id"), "idEvento", 0, "nome", s.get("nome")));
        return a;
    }

    private Object answers(Req r) {
        Store.Client c = store.client(r.arg(0));
        if (c == null) return erro("id", "Cliente não encontrado.");
        if (r.json == null || !r.json.has("idPesquisa") || surveyById(r.json.get("idPesquisa").getAsLong()) == null)
            return erro("idPesquisa", "Pesquisa não encontrada.");
        Store.SurveyAnswer a = new Store.SurveyAnswer();
        a.id = store.newId();
        a.client_id = c.id;
        a.idPesquisa = r.json.get("idPesquisa").getAsLong();
        a.idEvento = r.json.has("idEvento") && !r.json.get("idEvento").isJsonNull() ? r.json.get("idEvento").getAsLong() : 0;
        a.respostas = r.json.has("respostas") ? r.json.getAsJsonArray("respostas") : new JsonArray();
        a.created = Store.now();
        store.surveyAnswers.add(a);
        return ok();
    }

    // ---------------------------------------------------------------- service history and loyalty

    /** Workshop orders of the catalogue for a plate or chassis (compared without mask). */
    private List<JsonObject> orders(String kind, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : store.list("historico_servicos")) {
            JsonObject h = e.getAsJsonObject();
            String v = Store.str(h, kind.equalsIgnoreCase("chassi") ? "chassi" : "placa");
            if (!blank(value) && Store.plain(value).equals(Store.plain(v)))
                for (JsonElement o : h.getAsJsonArray("ordens")) l.add(o.getAsJsonObject());
        }
        return l;
    }

    private Object historyCars(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Car car : store.carsOf(id(r.arg(0)))) {
            List<JsonObject> l = orders("placa", car.license_plate);
            if (l.isEmpty()) l = orders("chassi", car.chassi);
            double total = 0;
            for (JsonObject ord : l) {
                JsonObject d = ord.getAsJsonObject("details");
                total += d.get("valorItem").getAsDouble() + d.get("valorServico").getAsDouble();
            }
            JsonObject j = GSON.toJsonTree(car).getAsJsonObject();
            j.addProperty("picture", car.imagem);
            j.addProperty("totalRepairs", total);
            a.add(j);
        }
        return a;
    }

    /** /HistoricoServicos/getOficinasFor/{client}/{placa|chassi}/{value}/true: only the client's own cars. */
    private Object historyOrders(Req r) {
        JsonArray a = new JsonArray();
        boolean owns = false;
        for (Store.Car car : store.carsOf(id(r.arg(0))))
            owns |= Store.plain(r.arg(2)).equals(Store.plain(r.arg(1).equalsIgnoreCase("chassi") ? car.chassi : car.license_plate));
        if (!owns) return a;
        for (JsonObject ord : orders(r.arg(1), r.arg(2))) {
            JsonObject d = ord.getAsJsonObject("details");
            a.add(o("descricaoDepartamento", d.get("descricaoDepartamento"), "descricaoCategoria", ord.get("descricaoCategoria"),
                    "status", d.get("status"), "valorItem", d.get("valorItem"), "valorServico", d.get("valorServico"),
                    "dataEncerrada", Store.millis(Store.str(d, "dataEncerrada")), "_url", "ordens/" + ord.get("idRelacionamentoOS").getAsString(),
                    "primaryKey", o("idEmpresa", ord.get("idEmpresa"), "idRelacionamentoOS", ord.get("idRelacionamentoOS"),
                            "dataEmissao", Store.millis(Store.str(d, "dataEmissao")), "numeroOS", d.get("numeroOS"))));
        }
        return a;
    }

    /** The order named by the endpoint field; keys starting with "data" go out as epoch ms. */
    private Object historyDetails(Req r) {
        String endpoint = nz(r.p.get("endpoint"));
        for (JsonElement e : store.list("historico_servicos"))
            for (JsonElement oe : e.getAsJsonObject().getAsJsonArray("ordens")) {
                JsonObject ord = oe.getAsJsonObject();
                if (!endpoint.equals("ordens/" + ord.get("idRelacionamentoOS").getAsString())) continue;
                JsonObject details = new JsonObject();
                for (Map.Entry<String, JsonElement> kv : ord.getAsJsonObject("details").entrySet()) {
                    boolean date = kv.getKey().startsWith("data") && !kv.getValue().isJsonNull();
                    details.add(kv.getKey(), date ? GSON.toJsonTree(Store.millis(kv.getValue().getAsString())) : kv.getValue());
                }
                return o("details", details, "service", ord.get("service"), "request", ord.get("request"), "problem", ord.get("problem"));
            }
        return erro("endpoint", "Ordem de serviço não encontrada.");
    }

    /** The statement of the CPF of client {id}, or of the CPF {id} itself. */
    private Object fidelity(Req r) {
        Store.Client c = store.client(r.arg(0));
        String cpf = Store.digits(c != null ? c.cpf_cnpj : r.arg(0));
        JsonObject all = store.catalog.getAsJsonObject("fidelidade");
        return all.has(cpf) ? all.get(cpf) : new JsonArray();
    }

    // ---------------------------------------------------------------- contacts and locations

    private Object addContact(Req r) {
        Store.Client c = store.client(nz(r.f("ClientsContact", "client_id")));
        if (c == null) return erro("client_id", "Cliente não encontrado.");
        if (blank(r.f("ClientsContact", "message"))) return erro("message", "Escreva a sua mensagem.");
        Store.Contact k = new Store.Contact();
        k.id = store.newId();
        k.client_id = c.id;
        k.message = r.f("ClientsContact", "message");
        k.send_copy = r.f("ClientsContact", "send_copy");
        k.motivo_contato = r.f("ClientsContact", "motivo_contato");
        k.empresa_id = r.f("ClientsContact", "empresa_id");
        k.created = Store.now();
        store.contacts.add(k);
        return ok();
    }

    private Object addLocation(Req r) {
        Store.Location l = new Store.Location();
        l.id = store.newId();
        l.client_id = id(nz(r.f("ClientsLocation", "client_id")));
        l.latitude = r.f("ClientsLocation", "latitude");
        l.longitude = r.f("ClientsLocation", "longitude");
        l.geo_push_id = id(nz(r.f("ClientsLocation", "geo_push_id")));
        l.created = Store.now();
        store.locations.add(l);
        return ok();
    }

    // ---------------------------------------------------------------- pages

    /** The CRM's online agenda page (url_crm without /api, then /moduloAgenda?...). */
    private Object agendaPage(Req r) {
        Store.Client c = store.clientByLogin(r.p.get("cpfCnpj"));
        JsonObject d = store.dealer(id(nz(r.p.get("empresa"))));
        String car = !blank(r.p.get("placa")) ? r.p.get("placa") : nz(r.p.get("chassi"));
        return new Page("Agenda online", "<p>" + (c == null ? "Cliente não identificado" : c.first_name + " " + nz(c.last_name))
                + "</p><p>Veículo: " + car + "</p><p>" + (d == null ? nz(r.p.get("marca")) : Store.str(d, "name")) + "</p>");
    }

    private Object page(Req r) {
        JsonObject all = store.catalog.getAsJsonObject("paginas");
        JsonObject p = all.has(r.arg(0)) ? all.getAsJsonObject(r.arg(0)) : null;
        if (p == null) return new Page("Página não encontrada", "");
        return new Page(Store.str(p, "titulo"), "<p>" + Store.str(p, "texto") + "</p>");
    }
}
