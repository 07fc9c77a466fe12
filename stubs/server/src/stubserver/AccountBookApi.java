/*
 * Stand-in for the app's own server (stubs/server): a user's bookkeeping as the 记账 screens use it —
 * account types in the user's order (person/getpersonaccounttype, postpersonaccounttype,
 * removepersonaccounttype, orderaccounttype), entries (person/getpersonaccountlist, postpersonaccount,
 * removepersonaccount) and the totals computed from the stored entries (person/accountinfo: this
 * week, month and year; person/getpersonaccountbytype: one month by type). Every total is the sum
 * of the stored amounts (the app records expenses: 支出).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountBookApi {
    /** The system type (sysid 13) the app shows grey and lets no one change. */
    static final int SYSTEM_TYPE = 13;

    private final Store store;
    /** Account types: _id -> {_id, uid, name, sysid, sort}. */
    private final Map<Integer, JsonObject> types = new LinkedHashMap<>();
    /** Entries: _id -> {_id, uid, typeid, money, eventdate ("yyyy-MM-dd"), noteid, comment, adddate}. */
    private final Map<Integer, JsonObject> entries = new LinkedHashMap<>();

    AccountBookApi(StubServer server) {
        store = server.store;
        server.on("person/getpersonaccounttype", this::types);
        server.on("person/postpersonaccounttype", this::postType);
        server.on("person/removepersonaccounttype", this::removeType);
        server.on("person/orderaccounttype", this::orderTypes);
        server.on("person/getpersonaccountlist", this::entries);
        server.on("person/postpersonaccount", this::postEntry);
        server.on("person/removepersonaccount", this::removeEntry);
        server.on("person/accountinfo", this::totals);
        server.on("person/getpersonaccountbytype", this::byType);
    }

    private List<JsonObject> typesOf(int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : types.values()) {
            if (t.get("uid").getAsInt() == uid) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject t) -> t.get("sort").getAsInt()));
        return list;
    }

    private JsonObject ownType(Req req, int id) {
        JsonObject t = types.get(id);
        if (t == null || t.get("uid").getAsInt() != req.uid) {
            throw new ApiError("记账分类不存在", 404);
        }
        return t;
    }

    private JsonObject types(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : typesOf(req.uid)) {
            JsonObject item = new JsonObject();
            item.add("_id", t.get("_id"));
            item.add("name", t.get("name"));
            item.add("sysid", t.get("sysid"));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A new type (no id, or 0) goes last; with an id, the user's own type is renamed. */
    private JsonObject postType(Req req) {
        String name = req.need("name").trim();
        int id = req.integer("id");
        JsonObject t;
        if (id > 0) {
            t = ownType(req, id);
            if (t.get("sysid").getAsInt() == SYSTEM_TYPE) {
                throw new ApiError("系统分类不支持删改", 403);
            }
        } else {
            id = store.newId();
            t = new JsonObject();
            t.addProperty("_id", id);
            t.addProperty("uid", req.uid);
            t.addProperty("sysid", 0);
            t.addProperty("sort", typesOf(req.uid).size());
            types.put(id, t);
        }
        t.addProperty("name", name);
        return t.deepCopy();
    }

    private JsonObject removeType(Req req) {
        JsonObject t = ownType(req, req.integer("id"));
        if (t.get("sysid").getAsInt() == SYSTEM_TYPE) {
            throw new ApiError("系统分类不支持删改", 403);
        }
        types.remove(t.get("_id").getAsInt());
        return new JsonObject();
    }

    /** ids: the user's types in their new order, comma-joined. */
    private JsonObject orderTypes(Req req) {
        String[] ids = req.need("ids").split(",");
        for (int i = 0; i < ids.length; i++) {
            int id;
            try {
                id = Integer.parseInt(ids[i].trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误：ids", 400);
            }
            ownType(req, id).addProperty("sort", i);
        }
        return new JsonObject();
    }

    private List<JsonObject> entriesOf(int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : entries.values()) {
            if (e.get("uid").getAsInt() == uid) {
                list.add(e);
            }
        }
        return list;
    }

    /** An entry as the app reads it (AccountMoney), with its type's current name. */
    private JsonObject view(JsonObject e) {
        JsonObject item = e.deepCopy();
        item.remove("uid");
        JsonObject t = types.get(e.get("typeid").getAsInt());
        item.addProperty("typename", t == null ? "" : t.get("name").getAsString());
        return item;
    }

    /** One page of the user's entries (of a note when noteid > 0), latest day first, with the totals. */
    private JsonObject entries(Req req) {
        int noteid = req.integer("noteid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : entriesOf(req.uid)) {
            if (noteid == 0 || e.get("noteid").getAsInt() == noteid) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparing((JsonObject e) -> e.get("eventdate").getAsString(), Comparator.reverseOrder())
                .thenComparing((JsonObject e) -> -e.get("_id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject e : StatusApi.page(found, req)) {
            list.add(view(e));
        }
        JsonObject r = totals(req);
        r.add("list", list);
        return r;
    }

    private JsonObject postEntry(Req req) {
        double money;
        try {
            money = Double.parseDouble(req.need("money").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("金额格式错误", 400);
        }
        if (money == 0) {
            throw new ApiError("金额不能为0", 400);
        }
        ownType(req, req.integer("typeid"));
        Date event = Store.parse(req.need("eventdate"));
        int id = req.integer("id");
        JsonObject e;
        if (id > 0) {
            e = ownEntry(req, id);
        } else {
            id = store.newId();
            e = new JsonObject();
            e.addProperty("_id", id);
            e.addProperty("uid", req.uid);
            e.addProperty("adddate", Store.now());
            entries.put(id, e);
        }
        e.addProperty("typeid", req.integer("typeid"));
        e.addProperty("money", money);
        e.addProperty("eventdate", Store.day(event));
        e.addProperty("noteid", req.integer("noteid"));
        e.addProperty("comment", req.str("comment"));
        return view(e);
    }

    private JsonObject ownEntry(Req req, int id) {
        JsonObject e = entries.get(id);
        if (e == null || e.get("uid").getAsInt() != req.uid) {
            throw new ApiError("记账不存在", 404);
        }
        return e;
    }

    private JsonObject removeEntry(Req req) {
        entries.remove(ownEntry(req, req.integer("id")).get("_id").getAsInt());
        return new JsonObject();
    }

    /** The sums of the user's amounts in this week (from Monday), this month and this year. */
    private JsonObject totals(Req req) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(Store.parse(Store.day(new Date())));
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date weekStart = c.getTime();
        c.setTime(new Date());
        String month = Store.day(c.getTime()).substring(0, 7);
        String year = month.substring(0, 4);
        double week = 0, monthTotal = 0, yearTotal = 0;
        for (JsonObject e : entriesOf(req.uid)) {
            String day = e.get("eventdate").getAsString();
            double money = e.get("money").getAsDouble();
            Date d = Store.parse(day);
            if (!d.before(weekStart) && d.before(new Date(weekStart.getTime() + 7 * 86400000L))) {
                week += money;
            }
            if (day.startsWith(month)) {
                monthTotal += money;
            }
            if (day.startsWith(year)) {
                yearTotal += money;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("weektotal", week);
        r.addProperty("monthtotal", monthTotal);
        r.addProperty("yeartotal", yearTotal);
        return r;
    }

    /** One month (year, month 1-12): the sum of the user's amounts per type, in the user's type order. */
    private JsonObject byType(Req req) {
        String month = String.format("%04d-%02d", req.integer("year"), req.integer("month"));
        Map<Integer, Double> sums = new LinkedHashMap<>();
        for (JsonObject e : entriesOf(req.uid)) {
            if (e.get("eventdate").getAsString().startsWith(month)) {
                sums.merge(e.get("typeid").getAsInt(), e.get("money").getAsDouble(), Double::sum);
            }
        }
        JsonArray list = new JsonArray();
        List<Integer> order = new ArrayList<>();
        typesOf(req.uid).forEach(t -> order.add(t.get("_id").getAsInt()));
        sums.keySet().stream().filter(id -> !order.contains(id)).forEach(order::add);
        for (int typeid : order) {
            if (sums.containsKey(typeid)) {
                JsonObject item = new JsonObject();
                item.addProperty("typeid", typeid);
                JsonObject t = types.get(typeid);
                item.addProperty("typename", t == null ? "" : t.get("name").getAsString());
                item.addProperty("money", sums.get(typeid));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
