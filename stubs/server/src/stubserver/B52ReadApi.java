/*
 * Stand-in for the app's own server (stubs/server): the B52 reading club and its book lists.
 * Books (and coach materials, isclass=1): b52/getbookslist|getbookslistex (one by id, those linked to a
 * coach material by classid, or all, in their order), addbook (a new one or a change; others than a B52
 * super-admin add to the free list only, category 0, and change their own), delbook, orderbooks (a
 * super-admin), orderbooksex (one's own books), setclassid (links books to a coach material).
 * Reading: each user has one reading todo (category 1, public), made when first asked for
 * (fmitodo/getb52todo; users/show names it as todoid); each note on it is a book read, naming the book in bookid (FmiTodoApi's
 * createcomment|updatecomment|getcomments|gettodo, answered here with the book's name, cover and text
 * and the books read this year); fmitodo/setreadrecordbookid links a note to another book,
 * set52recommend (a super-admin) recommends it, getb52record lists the notes of a class, a book or all.
 * The B52 super-admins are the server operator's: records.json's "b52superadmins" (uids).
 * Statistics, counted from those notes: fmitodo/getb52books (a class's members and their books since
 * the class began, its 开班日期; readlevel 1), b52/b52readcount, readcount100days (books in the class's
 * first 100 days and since it began), readcountbytimeline (the user's classes: books per member in their
 * first 20, 50 and 100 days), readingdistribution (a class's books day by day and the user's place),
 * readcountbyb52 and setb52ignore (everyone's books; a super-admin leaves a user out of the ranking),
 * fmitodo/tododistribution (a user's books by month), gettodocount (each member's todos).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class B52ReadApi {
    /** Books and coach materials: _id -> {_id, pid, userid, username, name, author, comment, images, category, lifewheel_type, isclass, classid, ordinal, adddate}. */
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    /** The users a super-admin left out of the B52 ranking. */
    private final Set<Integer> ignored = new LinkedHashSet<>();
    private final Store store;
    private final StubServer.Handler todo;

    B52ReadApi(StubServer server) {
        store = server.store;
        server.on("b52/getbookslist", this::books);
        server.on("b52/getbookslistex", this::books);
        server.on("b52/addbook", this::saveBook);
        server.on("b52/delbook", this::deleteBook);
        server.on("b52/orderbooks", req -> order(req, false));
        server.on("b52/orderbooksex", req -> order(req, true));
        server.on("b52/setclassid", this::linkCoach);
        StubServer.Handler user = server.handler("users/show");
        server.on("users/show", req -> {
            JsonObject r = user.handle(req);
            JsonObject t = readingTodoOf(r.get("uid").getAsInt(), false);
            r.addProperty("todoid", t == null ? 0 : t.get("id").getAsInt());
            return r;
        });
        todo = server.handler("fmitodo/gettodo");
        server.on("fmitodo/gettodo", this::todo);
        server.on("fmitodo/getb52todo", this::readingTodo);
        StubServer.Handler create = server.handler("fmitodo/createcomment");
        server.on("fmitodo/createcomment", req -> withBook(create.handle(req)));
        StubServer.Handler update = server.handler("fmitodo/updatecomment");
        server.on("fmitodo/updatecomment", req -> withBook(update.handle(req)));
        StubServer.Handler comments = server.handler("fmitodo/getcomments");
        server.on("fmitodo/getcomments", req -> {
            JsonObject r = comments.handle(req);
            r.getAsJsonArray("list").forEach(c -> withBook(c.getAsJsonObject()));
            return r;
        });
        server.on("fmitodo/setreadrecordbookid", this::linkBook);
        server.on("fmitodo/set52recommend", this::recommend);
        server.on("fmitodo/getb52record", this::records);
        server.on("fmitodo/getb52books", this::classBooks);
        server.on("b52/b52readcount", this::readCount);
        server.on("b52/readcount100days", this::ranking);
        server.on("b52/readcountbytimeline", this::timeline);
        server.on("b52/readingdistribution", this::distribution);
        server.on("b52/readcountbyb52", this::b52Ranking);
        server.on("b52/setb52ignore", this::ignore);
        server.on("fmitodo/tododistribution", this::months);
        server.on("fmitodo/gettodocount", this::todoCount);
    }

    private boolean superAdmin(int uid) {
        return store.records("b52superadmins").contains(new com.google.gson.JsonPrimitive(uid));
    }

    private void needSuperAdmin(Req req) {
        if (!superAdmin(req.uid)) {
            throw new ApiError("只有B52管理员可以这样做", 403);
        }
    }

    private JsonObject book(int id) {
        JsonObject b = books.get(id);
        if (b == null) {
            throw new ApiError("书单不存在", 404);
        }
        return b;
    }

    /** A book as the lists read it (B52BookListItem): with its coach material and how often it was read (count). */
    private JsonObject bookView(JsonObject b) {
        JsonObject r = b.deepCopy();
        coach(b, r);
        int count = 0;
        for (JsonObject c : store.todoComments.values()) {
            count += c.has("bookid") && c.get("bookid").getAsInt() == b.get("_id").getAsInt() ? 1 : 0;
        }
        r.addProperty("count", count);
        return r;
    }

    /** The coach material a book is linked to, as classid, classname, classimages, classcomment and classcategory. */
    private void coach(JsonObject book, JsonObject into) {
        JsonObject c = books.get(book.get("classid").getAsInt());
        into.addProperty("classid", c == null ? 0 : c.get("_id").getAsInt());
        into.addProperty("classname", c == null ? "" : c.get("name").getAsString());
        into.addProperty("classimages", c == null ? "" : c.get("images").getAsString());
        into.addProperty("classcomment", c == null ? "" : c.get("comment").getAsString());
        into.addProperty("classcategory", c == null ? 0 : c.get("category").getAsInt());
    }

    /** One book (id), the books linked to a coach material (classid), or all books or all coach materials (isclass), in their order. */
    private JsonObject books(Req req) {
        int id = req.integer("id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (id > 0 ? b.get("_id").getAsInt() == id : b.get("isclass").getAsInt() == req.integer("isclass")
                    && (req.integer("classid") == 0 || b.get("classid").getAsInt() == req.integer("classid"))) {
                found.add(b);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject b) -> b.get("ordinal").getAsInt()).thenComparingInt(b -> b.get("_id").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(b -> list.add(bookView(b)));
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private JsonObject saveBook(Req req) {
        String name = req.str("name").trim();
        if (name.isEmpty()) {
            throw new ApiError("书名不能为空", 400);
        }
        if (req.integer("category") != 0 && !superAdmin(req.uid)) {
            throw new ApiError("只能推荐到自由行", 403);
        }
        JsonObject b;
        if (req.integer("id") > 0) {
            b = book(req.integer("id"));
            if (b.get("userid").getAsInt() != req.uid && !superAdmin(req.uid)) {
                throw new ApiError("只能修改自己推荐的书", 403);
            }
        } else {
            int id = store.newId();
            b = new JsonObject();
            b.addProperty("_id", id);
            b.addProperty("pid", 0);
            b.addProperty("userid", req.uid);
            b.add("username", store.users.get(req.uid).get("truename"));
            b.addProperty("ordinal", books.values().stream().mapToInt(o -> o.get("ordinal").getAsInt()).max().orElse(0) + 1);
            b.addProperty("adddate", Store.now());
            books.put(id, b);
        }
        b.addProperty("name", name);
        b.addProperty("author", req.str("author"));
        b.addProperty("images", req.str("images"));
        b.addProperty("comment", req.str("comment"));
        for (String key : new String[]{"category", "lifewheel_type", "isclass", "classid"}) {
            b.addProperty(key, req.integer(key));
        }
        return bookView(b);
    }

    /** Deletes one's own book (a super-admin any); the notes that named it and the books linked to it lose the link. */
    private JsonObject deleteBook(Req req) {
        JsonObject b = book(req.integer("id"));
        if (b.get("userid").getAsInt() != req.uid && !superAdmin(req.uid)) {
            throw new ApiError("只能删除自己推荐的书", 403);
        }
        int id = b.get("_id").getAsInt();
        books.remove(id);
        books.values().stream().filter(o -> o.get("classid").getAsInt() == id).forEach(o -> o.addProperty("classid", 0));
        for (JsonObject c : store.todoComments.values()) {
            if (c.has("bookid") && c.get("bookid").getAsInt() == id) {
                c.addProperty("bookid", 0);
            }
        }
        return new JsonObject();
    }

    /** ids: books in their new order; all of them (a super-admin), or one's own (ownOnly). */
    private JsonObject order(Req req, boolean ownOnly) {
        if (!ownOnly) {
            needSuperAdmin(req);
        }
        List<JsonObject> ordered = new ArrayList<>();
        for (String id : req.need("ids").split(",")) {
            JsonObject b = book(Integer.parseInt(id.trim()));
            if (ownOnly && b.get("userid").getAsInt() != req.uid) {
                throw new ApiError("只能给自己推荐的书排序", 403);
            }
            ordered.add(b);
        }
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).addProperty("ordinal", i + 1);
        }
        return new JsonObject();
    }

    /** Links books (bookids) to a coach material (classid, 0 unlinks); clear=1 first unlinks the books it had. */
    private JsonObject linkCoach(Req req) {
        needSuperAdmin(req);
        int classid = req.integer("classid");
        if (classid > 0) {
            book(classid);
        }
        for (JsonObject b : books.values()) {
            if (req.integer("clear") == 1 && classid > 0 && b.get("classid").getAsInt() == classid) {
                b.addProperty("classid", 0);
            }
        }
        for (String id : req.str("bookids").split(",")) {
            if (!id.trim().isEmpty()) {
                book(Integer.parseInt(id.trim())).addProperty("classid", classid);
            }
        }
        return new JsonObject();
    }

    /** A user's reading todo; made when asked for (create) and there is none, else null. */
    private JsonObject readingTodoOf(int uid, boolean create) {
        for (JsonObject t : store.todos.values()) {
            if (t.get("userid").getAsInt() == uid && t.get("category").getAsInt() == 1) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        int id = store.newId();
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("userid", uid);
        t.addProperty("category", 1);
        t.addProperty("content", "读书");
        t.addProperty("state", 0);
        t.addProperty("ordinal", 0);
        t.addProperty("ispublic", 1);
        t.addProperty("lifewheel_type", 0);
        t.addProperty("adddate", Store.now());
        store.todos.put(id, t);
        return t;
    }

    /** The books a user read (the notes on the reading todo), newest first. */
    private List<JsonObject> readOf(int uid) {
        JsonObject t = readingTodoOf(uid, false);
        List<JsonObject> read = new ArrayList<>();
        for (JsonObject c : store.todoComments.values()) {
            if (t != null && c.get("todoid").getAsInt() == t.get("id").getAsInt()) {
                read.add(0, c);
            }
        }
        return read;
    }

    /** How many of the notes were written from the day from on, before the day until (null: no end). */
    private static int countIn(List<JsonObject> read, Date from, Date until) {
        int n = 0;
        for (JsonObject c : read) {
            Date d = Store.parse(c.get("adddate").getAsString());
            n += !d.before(from) && (until == null || d.before(until)) ? 1 : 0;
        }
        return n;
    }

    private static Date plusDays(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(Store.parse(Store.day(d)));
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** A todo (FmiTodoApi); a reading todo with the books read this year (thisyearcommentcount). */
    private JsonObject todo(Req req) {
        JsonObject r = todo.handle(req);
        if (r.get("category").getAsInt() == 1) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_YEAR, 1);
            r.addProperty("thisyearcommentcount", countIn(readOf(r.get("userid").getAsInt()), plusDays(c.getTime(), 0), null));
        }
        return r;
    }

    /** The reading todo of a user (uid, else the caller), as fmitodo/gettodo answers it. */
    private JsonObject readingTodo(Req req) {
        int uid = req.integer("uid", req.uid);
        if (!store.users.containsKey(uid)) {
            throw new ApiError("用户不存在", 404);
        }
        req.fields.put("todoid", readingTodoOf(uid, true).get("id").getAsString());
        return todo(req);
    }

    /** A note with its book's name, cover, text and category, and the book's coach material. */
    private JsonObject withBook(JsonObject c) {
        JsonObject b = books.get(c.has("bookid") ? c.get("bookid").getAsInt() : 0);
        if (b != null) {
            c.add("bookname", b.get("name"));
            c.add("bookimages", b.get("images"));
            c.add("comment", b.get("comment"));
            c.add("bookcategory", b.get("category"));
            coach(b, c);
        }
        return c;
    }

    private JsonObject note(Req req) {
        JsonObject c = store.todoComments.get(req.integer(req.has("sid") ? "sid" : "id"));
        if (c == null) {
            throw new ApiError("读书记录不存在", 404);
        }
        return c;
    }

    /** Links a note (id) to a book (bookid, 0 unlinks): its writer or a super-admin. */
    private JsonObject linkBook(Req req) {
        JsonObject c = note(req);
        if (c.get("userid").getAsInt() != req.uid && !superAdmin(req.uid)) {
            throw new ApiError("只能修改自己的读书记录", 403);
        }
        if (req.integer("bookid") > 0) {
            book(req.integer("bookid"));
        }
        c.addProperty("bookid", req.integer("bookid"));
        return new JsonObject();
    }

    /** A super-admin recommends a note (recommend 2) or takes it back (0). */
    private JsonObject recommend(Req req) {
        needSuperAdmin(req);
        note(req).addProperty("recommend", req.integer("recommend"));
        return new JsonObject();
    }

    /** The members of a class (tid), for its members and the super-admins. */
    private List<JsonObject> classMembers(Req req, int tid) {
        if (!store.teams.containsKey(tid)) {
            throw new ApiError("群组不存在", 404);
        }
        if (store.memberOf(req.uid, tid) == null && !superAdmin(req.uid)) {
            throw new ApiError("不是该群组的成员", 403);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid) {
                list.add(m);
            }
        }
        return list;
    }

    /** The day a class began (its 开班日期). */
    private Date classStart(int tid) {
        return Store.parse(Store.day(Store.parse(store.teams.get(tid).get("adddate").getAsString())));
    }

    /** A member as the reading lists name it, with its role (2: a student). */
    private static JsonObject memberItem(JsonObject m) {
        JsonObject r = new JsonObject();
        r.add("mid", m.get("mid"));
        r.add("userid", m.get("uid"));
        r.add("truename", m.get("truename"));
        r.add("avatar", m.get("avatar"));
        r.add("role", m.get("role"));
        return r;
    }

    /** The class's members with the books they read since it began (the newest five by name), readlevel 1: counted from the class's start. */
    private JsonObject classBooks(Req req) {
        int tid = req.integer("tid");
        Date start = classStart(tid);
        JsonArray list = new JsonArray();
        for (JsonObject m : classMembers(req, tid)) {
            List<JsonObject> read = readOf(m.get("uid").getAsInt());
            JsonObject item = memberItem(m);
            JsonObject t = readingTodoOf(m.get("uid").getAsInt(), false);
            item.addProperty("todoid", t == null ? 0 : t.get("id").getAsInt());
            item.add("isdismiss", m.get("isdismiss"));
            item.addProperty("grade", m.has("b52grade") ? m.get("b52grade").getAsFloat() : 0);
            item.addProperty("adddate", Store.day(Store.parse(m.get("joindate").getAsString())));
            item.addProperty("teamid", tid);
            item.add("teamname", store.teams.get(tid).get("teamname"));
            item.addProperty("bookscount", countIn(read, start, null));
            JsonArray names = new JsonArray();
            for (JsonObject c : read.subList(0, Math.min(5, read.size()))) {
                JsonObject b = new JsonObject();
                b.add("id", c.get("id"));
                b.addProperty("content", books.containsKey(c.get("bookid").getAsInt())
                        ? books.get(c.get("bookid").getAsInt()).get("name").getAsString() : c.get("content").getAsString());
                names.add(b);
            }
            item.add("books", names);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("readlevel", 1);
        r.addProperty("adddate", Store.day(start));
        r.add("list", list);
        return r;
    }

    /** Per member: books read in all (readcount), since the class began and in its first 100 days, the school classes the user is in (reading), sign-ins and replies. */
    private JsonObject readCount(Req req) {
        int tid = req.integer("tid");
        Date start = classStart(tid);
        JsonArray list = new JsonArray();
        for (JsonObject m : classMembers(req, tid)) {
            int uid = m.get("uid").getAsInt();
            List<JsonObject> read = readOf(uid);
            JsonObject item = new JsonObject();
            item.addProperty("userid", uid);
            item.addProperty("readcount", read.size());
            item.addProperty("bookscount", countIn(read, start, null));
            item.addProperty("bookscount100", countIn(read, start, plusDays(start, 100)));
            int classes = 0;
            for (JsonObject o : store.members.values()) {
                int cfg = store.teams.get(o.get("tid").getAsInt()).get("cfg_vipteam").getAsInt();
                classes += o.get("uid").getAsInt() == uid && o.get("isdismiss").getAsInt() == 0 && (cfg == 5 || cfg == 6) ? 1 : 0;
            }
            item.addProperty("reading", classes);
            item.addProperty("login", m.get("latestlogin").getAsString().isEmpty() ? 0 : 1);
            int replies = 0;
            for (JsonObject s : store.statuses.values()) {
                replies += s.get("tid").getAsInt() == tid && s.get("uid").getAsInt() == uid && s.get("pid").getAsInt() > 0 ? 1 : 0;
            }
            item.addProperty("taskreplycount", replies);
            item.addProperty("b52grade", m.has("b52grade") ? m.get("b52grade").getAsFloat() : 0);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The class's members, most books since it began first (booksallcount, ranking), with their books in its first 100 days (bookscount). */
    private JsonObject ranking(Req req) {
        int tid = req.integer("tid");
        Date start = classStart(tid);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : classMembers(req, tid)) {
            if (m.get("isdismiss").getAsInt() != 0) {
                continue;
            }
            List<JsonObject> read = readOf(m.get("uid").getAsInt());
            JsonObject item = memberItem(m);
            JsonObject t = readingTodoOf(m.get("uid").getAsInt(), false);
            item.addProperty("todoid", t == null ? 0 : t.get("id").getAsInt());
            item.addProperty("bookscount", countIn(read, start, plusDays(start, 100)));
            item.addProperty("booksallcount", countIn(read, start, null));
            rows.add(item);
        }
        return ranked(rows, "booksallcount");
    }

    /** The rows, most of key first, each with its place (ranking). */
    private static JsonObject ranked(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparingInt((JsonObject o) -> -o.get(key).getAsInt()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("ranking", i + 1);
            list.add(rows.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The school classes the user is in (a super-admin: all), with the books per member in their first 20, 50 and 100 days. */
    private JsonObject timeline(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject team : store.teams.values()) {
            int tid = team.get("tid").getAsInt();
            int cfg = team.get("cfg_vipteam").getAsInt();
            if ((cfg != 5 && cfg != 6) || (store.memberOf(req.uid, tid) == null && !superAdmin(req.uid))) {
                continue;
            }
            Date start = classStart(tid);
            List<JsonObject> members = new ArrayList<>(classMembers(req, tid));
            members.removeIf(m -> m.get("isdismiss").getAsInt() != 0);
            JsonObject item = new JsonObject();
            item.addProperty("_id", tid);
            item.add("teamname", team.get("teamname"));
            item.addProperty("adddate", Store.day(start));
            item.addProperty("membercount", members.size());
            for (int days : new int[]{20, 50, 100}) {
                int n = 0;
                for (JsonObject m : members) {
                    n += countIn(readOf(m.get("uid").getAsInt()), start, plusDays(start, days));
                }
                item.addProperty("bookscount" + days, members.isEmpty() ? 0 : n / members.size());
            }
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The users whose books count: the members of a class (tid), or everyone who reads (0). */
    private List<Integer> readers(Req req, int tid) {
        List<Integer> uids = new ArrayList<>();
        if (tid > 0) {
            classMembers(req, tid).forEach(m -> uids.add(m.get("uid").getAsInt()));
        } else {
            store.todos.values().stream().filter(t -> t.get("category").getAsInt() == 1).forEach(t -> uids.add(t.get("userid").getAsInt()));
        }
        return uids;
    }

    /** Books read day by day, newest first (list of {adddate, cc}), in all (readtotal), and the caller's place by books (rankingsn, 0: none). */
    private JsonObject distribution(Req req) {
        Map<String, Integer> days = new TreeMap<>(Comparator.reverseOrder());
        List<Integer> counts = new ArrayList<>();
        int mine = 0;
        for (int uid : readers(req, req.integer("tid"))) {
            List<JsonObject> read = readOf(uid);
            read.forEach(c -> days.merge(Store.day(Store.parse(c.get("adddate").getAsString())), 1, Integer::sum));
            counts.add(read.size());
            mine = uid == req.uid ? read.size() : mine;
        }
        JsonArray list = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : days.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("adddate", e.getKey());
            d.addProperty("cc", e.getValue());
            list.add(d);
            total += e.getValue();
        }
        int place = 1;
        for (int n : counts) {
            place += n > mine ? 1 : 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("rankingsn", mine == 0 ? 0 : place);
        r.addProperty("readtotal", total);
        r.add("list", list);
        return r;
    }

    /** Everyone who reads, most books first; those a super-admin left out with ranking 0. */
    private JsonObject b52Ranking(Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (int uid : readers(req, 0)) {
            JsonObject u = store.users.get(uid);
            JsonObject item = new JsonObject();
            item.addProperty("userid", uid);
            item.add("truename", u.get("truename"));
            item.add("avatar", u.get("avatar"));
            item.add("todoid", readingTodoOf(uid, false).get("id"));
            item.addProperty("bookscount", readOf(uid).size());
            item.addProperty("booksallcount", readOf(uid).size());
            rows.add(item);
        }
        JsonObject r = ranked(rows, "bookscount");
        int place = 0;
        for (com.google.gson.JsonElement e : r.getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("ranking", ignored.contains(o.get("userid").getAsInt()) ? 0 : ++place);
        }
        return r;
    }

    /** A super-admin leaves a user out of the B52 ranking (ranking 0) or takes the user back in. */
    private JsonObject ignore(Req req) {
        needSuperAdmin(req);
        if (req.integer("ranking") == 0) {
            ignored.add(req.integer("uid"));
        } else {
            ignored.remove(req.integer("uid"));
        }
        return new JsonObject();
    }

    /** A reading todo's books by month: list of {year, month, count}. */
    private JsonObject months(Req req) {
        JsonObject t = store.todos.get(req.integer("todoid"));
        if (t == null || t.get("category").getAsInt() != 1) {
            throw new ApiError("读书记录不存在", 404);
        }
        Map<String, Integer> months = new TreeMap<>(Comparator.reverseOrder());
        readOf(t.get("userid").getAsInt()).forEach(c -> months.merge(c.get("adddate").getAsString().substring(0, 7), 1, Integer::sum));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : months.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("year", Integer.parseInt(e.getKey().substring(0, 4)));
            m.addProperty("month", Integer.parseInt(e.getKey().substring(5)));
            m.addProperty("count", e.getValue());
            list.add(m);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The notes on reading todos of a class (tid), or all, on a book (bookid), recommended ones (recommend 2) or with a word (key); newest first, a page at a time. */
    private JsonObject records(Req req) {
        List<Integer> readers = readers(req, req.integer("tid"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.todoComments.values()) {
            JsonObject t = store.todos.get(c.get("todoid").getAsInt());
            if (t != null && t.get("category").getAsInt() == 1 && readers.contains(t.get("userid").getAsInt())
                    && (req.integer("bookid") == 0 || c.get("bookid").getAsInt() == req.integer("bookid"))
                    && (req.integer("recommend") != 2 || (c.has("recommend") && c.get("recommend").getAsInt() == 2))
                    && c.get("content").getAsString().contains(req.str("key"))) {
                found.add(0, c);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : StatusApi.page(found, req)) {
            JsonObject t = store.todos.get(c.get("todoid").getAsInt());
            JsonObject u = store.users.get(c.get("userid").getAsInt());
            JsonObject item = withBook(c.deepCopy());
            item.add("todoadddate", t.get("adddate"));
            item.add("truename", u.get("truename"));
            item.add("avatar", u.get("avatar"));
            item.addProperty("category", 1);
            JsonObject note = new JsonObject();
            note.add("title", c.get("title"));
            note.add("content", c.get("content"));
            note.add("level", c.get("level"));
            note.add("images", c.get("images"));
            JsonArray notes = new JsonArray();
            notes.add(note);
            item.add("comments", notes);
            item.add("publiccomment", FmiTodoApi.replies(store, c));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The members of the caller's team (tid) with how many todos each keeps (todocount). */
    private JsonObject todoCount(Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : classMembers(req, req.integer("tid"))) {
            JsonObject item = memberItem(m);
            item.add("username", m.get("username"));
            item.addProperty("todocount", (int) store.todos.values().stream()
                    .filter(t -> t.get("userid").getAsInt() == m.get("uid").getAsInt() && t.get("state").getAsInt() == 0).count());
            rows.add(item);
        }
        JsonObject r = ranked(rows, "todocount");
        r.addProperty("count", rows.size());
        return r;
    }
}
