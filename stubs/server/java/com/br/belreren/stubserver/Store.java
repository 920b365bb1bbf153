/*
 * Stand-in for the dealership backend, for tests and tries (see stubs/server/README.md).
 * The data it keeps: the catalogue read from catalog.json at start, and in memory what the app
 * sends (clients, cars, refuellings, appointments, proposals, contacts, survey answers, alert
 * reads, locations, uploaded files, installations). Ids come from one counter, so they are unique
 * across all kinds. Field names are the JSON keys the app reads; transient ones are not sent.
 */
package com.br.belreren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class Client {
        public long id;
        public String first_name, last_name, email, cpf_cnpj, birth_date, phone, facebook_id;
        public long crm_id;
        public String active = "1", chosen_company_id, chosen_company_name, picture, created, modified;
        public transient String password, reset_code;
        public transient Set<String> tours_seen = new HashSet<>();
    }

    public static class Car {
        public long id, client_id;
        public String license_plate, model, color, odometer, ano_modelo, ano_fabricacao, marca, efficiency, chassi;
        public String possui_veiculo = "SIM";
        public transient String imagem;
    }

    public static class Abastecimento {
        public long id, client_id, car_id;
        public String date_fueled, gas_type, odometer, gas_station;
        public double unit_price, total_price, efficiency;
        public String tank_filled;
    }

    public static class Event {
        public long id, client_id, car_id, empresa_id;
        public String date_picked, description, status, confirmed = "false", send_copy;
        public Long crm_id;
        public String date_confirmed, created, modified;
    }

    public static class Proposal {
        public long id, client_id, empresa_id, crm_id;
        public String intention, finality, marca, model, license_plate, extra_info;
        public String crm_status = "EM NEGOCIAÇÃO", created;
        public transient String json_interface;
        public transient boolean concluded;
    }

    public static class Contact {
        public long id, client_id;
        public String message, send_copy, motivo_contato, empresa_id, created;
    }

    public static class Push {
        public long id, client_id;
        public String message, type, created, picture_url, url_toopen;
        public boolean viewed;
    }

    public static class ClientAlert {
        public long id, client_id, alert_id;
        public String description, last_alert;
        public boolean viewed;
    }

    public static class Location {
        public long id, client_id, geo_push_id;
        public String latitude, longitude, created;
    }

    public static class SurveyAnswer {
        public long id, client_id, idPesquisa, idEvento;
        public JsonArray respostas;
        public String created;
    }

    public static class Installation {
        public long id;
        public String system_os, client_id, push_token, created;
    }

    public final JsonObject catalog;
    public final Map<Long, Client> clients = new LinkedHashMap<>();
    public final Map<Long, Car> cars = new LinkedHashMap<>();
    public final Map<Long, Abastecimento> abastecimentos = new LinkedHashMap<>();
    public final Map<Long, Event> events = new LinkedHashMap<>();
    public final Map<Long, Proposal> proposals = new LinkedHashMap<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final Map<Long, Push> pushes = new LinkedHashMap<>();
    public final Map<Long, ClientAlert> clientAlerts = new LinkedHashMap<>();
    public final List<Location> locations = new ArrayList<>();
    public final List<SurveyAnswer> surveyAnswers = new ArrayList<>();
    public final Map<Long, Installation> installations = new LinkedHashMap<>();
    /** Uploaded files by stored name, served from /files/uploads/<name>. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private long lastId = 1000;

    /** catalogText is the catalogue with "{server}" already replaced; its seed clients are added. */
    public Store(String catalogText) {
        catalog = new JsonParser().parse(catalogText).getAsJsonObject();
        for (JsonElement e : list("clientes")) {
            JsonObject c = e.getAsJsonObject();
            Client client = newClient(str(c, "first_name"), str(c, "last_name"), str(c, "email"), str(c, "cpf_cnpj"),
                    str(c, "password"));
            client.phone = str(c, "phone");
            client.birth_date = str(c, "birth_date");
            client.chosen_company_id = str(c, "chosen_company_id");
            client.chosen_company_name = str(c, "chosen_company_name");
            for (JsonElement ce : c.getAsJsonArray("cars")) {
                JsonObject o = ce.getAsJsonObject();
                Car car = new Car();
                car.id = newId();
                car.client_id = client.id;
                car.license_plate = str(o, "license_plate");
                car.chassi = str(o, "chassi");
                car.model = str(o, "model");
                car.color = str(o, "color");
                car.odometer = str(o, "odometer");
                car.ano_modelo = str(o, "ano_modelo");
                car.ano_fabricacao = str(o, "ano_fabricacao");
                car.marca = str(o, "marca");
                car.efficiency = str(o, "efficiency");
                cars.put(car.id, car);
            }
        }
    }

    public synchronized long newId() {
        return ++lastId;
    }

    /** A new client with the catalogue's welcome push notifications and alerts. */
    public Client newClient(String firstName, String lastName, String email, String cpf, String password) {
        Client c = new Client();
        c.id = newId();
        c.crm_id = 50000 + c.id;
        c.first_name = firstName;
        c.last_name = lastName;
        c.email = email;
        c.cpf_cnpj = cpf;
        c.password = password;
        c.created = c.modified = now();
        clients.put(c.id, c);
        for (JsonElement e : list("push_notifications")) {
            JsonObject o = e.getAsJsonObject();
            Push p = new Push();
            p.id = newId();
            p.client_id = c.id;
            p.message = str(o, "message");
            p.type = str(o, "type");
            p.picture_url = str(o, "picture_url");
            p.url_toopen = str(o, "url_toopen");
            p.created = now();
            pushes.put(p.id, p);
        }
        for (JsonElement e : list("alertas")) {
            JsonObject o = e.getAsJsonObject();
            ClientAlert a = new ClientAlert();
            a.id = newId();
            a.client_id = c.id;
            a.alert_id = o.get("id").getAsLong();
            a.description = str(o, "description");
            clientAlerts.put(a.id, a);
        }
        return c;
    }

    public Client client(String id) {
        try {
            return clients.get(Long.parseLong(id.trim()));
        } catch (Exception ex) {
            return null;
        }
    }

    /** The client whose CPF (compared by digits) or e-mail (ignoring case) is login. */
    public Client clientByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        for (Client c : clients.values()) {
            if (login.trim().equalsIgnoreCase(c.email)) return c;
            if (!digits(login).isEmpty() && digits(login).equals(digits(c.cpf_cnpj))) return c;
        }
        return null;
    }

    public List<Car> carsOf(long clientId) {
        List<Car> l = new ArrayList<>();
        for (Car c : cars.values()) if (c.client_id == clientId) l.add(c);
        return l;
    }

    /** Pending surveys of a client: the catalogue's surveys it has not answered yet. */
    public List<JsonObject> pendingSurveys(long clientId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("pesquisas")) {
            long id = e.getAsJsonObject().get("id").getAsLong();
            boolean answered = false;
            for (SurveyAnswer a : surveyAnswers) answered |= a.client_id == clientId && a.idPesquisa == id;
            if (!answered) l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** The car's efficiency after fills are removed: that of its latest fill that has one. */
    public double recomputeEfficiency(long carId) {
        Abastecimento last = null;
        for (Abastecimento a : abastecimentos.values()) {
            if (a.car_id != carId || a.efficiency == 0) continue;
            if (last == null || a.date_fueled.compareTo(last.date_fueled) >= 0) last = a;
        }
        double eff = last == null ? 0 : last.efficiency;
        Car car = cars.get(carId);
        if (car != null) car.efficiency = String.valueOf(eff);
        return eff;
    }

    public JsonArray list(String key) {
        return catalog.has(key) ? catalog.getAsJsonArray(key) : new JsonArray();
    }

    public JsonObject dealer(long empresaId) {
        for (JsonElement e : list("empresas"))
            if (e.getAsJsonObject().get("empresa_id").getAsLong() == empresaId) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Plate or chassis without mask, upper case, for comparing. */
    public static String plain(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The server form of a date the app sends as dd/MM/yyyy[ HH:mm[:ss]] (or already as
     * yyyy-MM-dd...): yyyy-MM-dd HH:mm:ss when a time was given or withTime, else yyyy-MM-dd.
     * Text in another form is kept as it is.
     */
    public static String serverDate(String s, boolean withTime) {
        if (s == null) return null;
        String t = s.trim();
        String[] in = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : in) {
            if (t.length() != f.length()) continue;
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                Date d = p.parse(t);
                boolean time = withTime || f.contains("H");
                return new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(d);
            } catch (ParseException ignored) {
            }
        }
        return s;
    }

    /** Epoch milliseconds of a server datetime, or null. */
    public static Long millis(String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverDate(s, true)).getTime();
        } catch (ParseException ex) {
            return null;
        }
    }
}
