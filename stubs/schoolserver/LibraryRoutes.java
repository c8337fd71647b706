// Stand-in school server: the library service (POST /Mycp_Library/getmycplibrarydata): a student's
// counters, borrowed books, the library's catalogue and its e-books.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.str;

class LibraryRoutes {

    static void register(SchoolServer s) {
        // Form fields dbnm (the school's LibraryDB), clientid (its masclid), stuid, oprtype, serchtxt.
        // Answers {"mycplibrarydata":[...]}; a library, client or student that do not belong
        // together get an empty list.
        s.page("/Mycp_Library/", c -> {
            if (!c.arg(0).equalsIgnoreCase("getmycplibrarydata")) return null;
            JsonObject f = c.json();
            String lib = str(f, "dbnm"), stuid = str(f, "stuid");
            JsonObject school = s.first("schools", "LibraryDB", lib);
            JsonObject student = s.student(stuid);
            JsonArray out = new JsonArray();
            if (school == null || !str(school, "masclid").equals(str(f, "clientid"))
                    || student == null || !str(student, "school").equals(str(school, "id"))) {
                return LoginRoutes.result("mycplibrarydata", out);
            }
            switch (str(f, "oprtype")) {
                case "infocount": {
                    int returned = 0, due = 0;
                    for (JsonElement e : s.where("libloans", "stuid", stuid)) {
                        if (str(e.getAsJsonObject(), "bkretstatus").equalsIgnoreCase("Returned")) returned++;
                        else due++;
                    }
                    JsonObject visits = s.first("libvisits", "stuid", stuid);
                    JsonObject o = new JsonObject();
                    o.addProperty("ttlbooksisued", String.valueOf(returned + due));
                    o.addProperty("retbooks", String.valueOf(returned));
                    o.addProperty("duebkscnt", String.valueOf(due));
                    o.addProperty("libvisitcnt", visits == null ? "0" : str(visits, "libvisitcnt"));
                    o.addProperty("vishrs", visits == null ? "0" : str(visits, "vishrs"));
                    o.addProperty("points", visits == null ? "0" : str(visits, "points"));
                    out.add(o);
                    break;
                }
                case "duebooks":
                    for (JsonElement e : s.where("libloans", "stuid", stuid)) {
                        JsonObject loan = e.getAsJsonObject();
                        JsonObject book = book(s, lib, str(loan, "bkid"));
                        if (book == null) continue;
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"title", "accno", "edition"}) o.addProperty(k, str(book, k));
                        for (String k : new String[]{"isdt", "duedt", "retdt", "bkretstatus", "duecount"}) o.addProperty(k, str(loan, k));
                        out.add(o);
                    }
                    break;
                case "schbooks":
                    for (JsonElement e : s.where("libbooks", "lib", lib)) {
                        JsonObject book = e.getAsJsonObject();
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"bkid", "title", "titlesub", "author", "accno", "edition", "pubyr", "pages"}) {
                            o.addProperty(k, str(book, k));
                        }
                        // A copy is out while any loan of it is not returned.
                        String status = "Available";
                        for (JsonElement l : s.where("libloans", "bkid", str(book, "bkid"))) {
                            if (!str(l.getAsJsonObject(), "bkretstatus").equalsIgnoreCase("Returned")) status = "Issued";
                        }
                        o.addProperty("bkstatus", status);
                        out.add(o);
                    }
                    break;
                case "ebooks":
                    for (JsonElement e : s.where("libebooks", "lib", lib)) {
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"title", "author", "pages", "docpath"}) o.addProperty(k, str(e.getAsJsonObject(), k));
                        out.add(o);
                    }
                    break;
                default:
                    return null;
            }
            return LoginRoutes.result("mycplibrarydata", out);
        });
    }

    static JsonObject book(SchoolServer s, String lib, String bkid) {
        for (JsonElement e : s.where("libbooks", "bkid", bkid)) {
            if (str(e.getAsJsonObject(), "lib").equals(lib)) return e.getAsJsonObject();
        }
        return null;
    }
}
