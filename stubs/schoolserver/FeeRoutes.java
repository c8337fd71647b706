// Stand-in school server: fees and payment. Fee rows (StuFeestruct, both shapes), part receipts
// (Getpartrecdtls), payment modes (paymentcharges), receipt PDFs (payreceipt.php on the library
// path), payment orders (paymentrequestdata, getpaystatus), and the payment gateway on its fixed
// hosts: the key service (payments.example/PHPpayment/GetRSA.php), the gateway's order page
// (secure.ccavenue.com/transaction/initTrans) and the merchant's return page. The gateway is a
// billing service: nothing here confirms a payment; an order is paid only when a test calls markPaid.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import static schoolserver.SchoolServer.str;

public class FeeRoutes {

    /** The gateway's RSA key pair per order id (the key service hands out the public half). */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    static void register(SchoolServer s) {
        // StuFeestruct/{clcd}/{aycd}/{stuid} (fee screen: rows and GetFeesum) or
        // StuFeestruct/{stuid}/{DbCnString} (by department: rows and a "Total" row).
        s.route("StuFeestruct", c -> {
            boolean byDept = c.args.size() == 2;
            String stuid = byDept ? c.arg(0) : c.arg(2);
            JsonObject st = s.student(stuid);
            JsonObject sc = school(s, st);
            String ayid = byDept ? yearOfDb(sc, c.arg(1)) : str(sc, "clcd").equals(c.arg(0)) ? c.arg(1) : null;
            JsonArray rows = new JsonArray();
            BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO;
            for (JsonObject f : fees(s, stuid, ayid)) {
                BigDecimal amt = money(f, "Amt"), got = paid(f);
                total = total.add(amt);
                paid = paid.add(got);
                JsonObject last = receipts(f).size() == 0 ? null : receipts(f).get(receipts(f).size() - 1).getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String k : new String[]{"Particular", "Amt", "Duedt", "enablepay", "depid", "Insid", "Deptnm"}) {
                    o.addProperty(k, str(f, k));
                }
                o.addProperty("Status", got.compareTo(amt) >= 0 ? "Paid" : "Due");
                o.addProperty("Paid", text(got));
                o.addProperty("Balance", text(amt.subtract(got)));
                o.addProperty("cqdt", str(last, "CqDt"));
                o.addProperty("cqno", str(last, "CqNo"));
                o.addProperty("recdt", str(last, "RecDt"));
                o.addProperty("mor", str(last, "MOR"));
                o.addProperty("vhno", str(last, "ReceiptNo"));
                o.addProperty("inid", str(f, "Insid"));
                o.addProperty("ClName", str(st, "cls"));
                rows.add(o);
            }
            JsonObject out = new JsonObject();
            if (byDept) {
                JsonObject t = new JsonObject();
                t.addProperty("Deptnm", "Total");
                t.addProperty("Amt", text(total));
                t.addProperty("Paid", text(paid));
                t.addProperty("Balance", text(total.subtract(paid)));
                rows.add(t);
            } else {
                JsonObject sum = new JsonObject();
                sum.addProperty("Total", text(total));
                sum.addProperty("Paid", text(paid));
                sum.addProperty("Balance", text(total.subtract(paid)));
                out.add("GetFeesum", sum);
            }
            out.add("GetFeeStructResult", rows);
            return out;
        });

        // Getpartrecdtls/{stuid}/{Insid}/{depid}/{DbCnString}: the receipts of one fee row.
        s.route("Getpartrecdtls", c -> {
            JsonObject f = fee(s, c.arg(0), c.arg(1), c.arg(2), yearOfDb(school(s, s.student(c.arg(0))), c.arg(3)));
            return LoginRoutes.result("GetpartrecdtlsResult", f == null ? new JsonArray() : receipts(f));
        });

        s.route("paymentcharges", c -> LoginRoutes.result("getpaymentrequestdataResult", s.list("feepayterms")));

        // POST paymentrequestdata {"jsonpayrequest":{clcd, ayid, stuid, insid, deptid}}: a new
        // gateway order for the unpaid balance (and late fee) of one payable fee row.
        s.route("paymentrequestdata", c -> {
            JsonObject r = c.json().getAsJsonObject("jsonpayrequest");
            String stuid = str(r, "stuid");
            JsonObject st = s.student(stuid);
            JsonObject sc = school(s, st);
            JsonObject f = fee(s, stuid, str(r, "insid"), str(r, "deptid"), str(r, "ayid"));
            if (sc == null || !str(sc, "clcd").equals(str(r, "clcd")) || f == null
                    || !str(f, "enablepay").equals("1") || paid(f).compareTo(money(f, "Amt")) >= 0) {
                return LoginRoutes.result("paymentrequestdataResult", JsonNull.INSTANCE);
            }
            JsonArray orders = orders(s);
            String orderid = str(sc, "id") + "-" + (1001 + orders.size());
            BigDecimal due = money(f, "Amt").subtract(paid(f)), late = money(f, "latefee");
            JsonObject merchant = s.first("feemerchants", "school", str(sc, "id"));
            JsonObject bill = s.first("feebilling", "stuid", stuid);
            JsonObject o = new JsonObject();
            o.addProperty("RecAmt", text(due.add(late)));
            o.addProperty("latefees", text(late));
            o.addProperty("actualfees", text(due));
            o.addProperty("accesscode", str(merchant, "accesscode"));
            o.addProperty("merchantid", str(merchant, "merchantid"));
            o.addProperty("submerchantid", str(merchant, "submerchantid"));
            for (String k : new String[]{"billcity", "billcountry", "billemail", "billingaddress", "billingname", "billingzip", "billtel"}) {
                o.addProperty(k, str(bill, k));
            }
            o.addProperty("cl_db", str(sc.getAsJsonObject("dbs"), str(f, "ayid")));
            o.addProperty("customerid", stuid);
            o.addProperty("stuid", stuid);
            o.addProperty("stuclass", str(st, "cls"));
            o.addProperty("insid", str(f, "Insid"));
            o.addProperty("deptid", str(f, "depid"));
            o.addProperty("ayid", str(f, "ayid"));
            o.addProperty("feetype", str(f, "Particular"));
            o.addProperty("merparam", str(f, "Deptnm"));
            o.addProperty("orderid", orderid);
            o.addProperty("recnoh", "RCPT-" + str(sc, "id"));
            o.addProperty("tid", String.valueOf(System.currentTimeMillis()));
            JsonObject order = o.deepCopy();
            order.addProperty("paystatus", "Awaited");
            order.addProperty("transdate", now());
            orders.add(order);
            return LoginRoutes.result("paymentrequestdataResult", o);
        });

        // POST getpaystatus {"jsonpayrequest":{clcd, ayid, stuid, insid, deptid, orderid}}: what
        // became of the order ("Awaited" until it is paid).
        s.route("getpaystatus", c -> {
            JsonObject r = c.json().getAsJsonObject("jsonpayrequest");
            JsonObject order = order(s, str(r, "orderid"));
            if (order == null || !str(order, "stuid").equals(str(r, "stuid"))
                    || !str(order, "insid").equals(str(r, "insid")) || !str(order, "deptid").equals(str(r, "deptid"))) {
                return LoginRoutes.result("getpaystatusResult", JsonNull.INSTANCE);
            }
            JsonObject st = s.student(str(order, "stuid"));
            JsonObject o = new JsonObject();
            o.addProperty("orderno", str(order, "orderid"));
            for (String k : new String[]{"paystatus", "paymode", "gatewayrefno", "bankref", "transdate"}) {
                o.addProperty(k, str(order, k));
            }
            o.addProperty("stuname", str(st, "username"));
            o.addProperty("stuclass", str(st, "cls"));
            o.addProperty("stusec", "");
            return LoginRoutes.result("getpaystatusResult", o);
        });

        // The receipt PDF of a paid instalment, as liburl + "/fpdf181/pdfreports/payreceipt.php?..." asks.
        for (String p : new String[]{"/Mycp_Library//fpdf181/pdfreports/payreceipt.php", "/Mycp_Library/fpdf181/pdfreports/payreceipt.php"}) {
            s.page(p, c -> {
                JsonObject st = s.student(c.query.get("stuid"));
                if (!str(school(s, st), "clcd").equals(c.query.get("clcd"))) return null;
                for (JsonObject f : fees(s, str(st, "stuid"), c.query.get("aycd"))) {
                    for (JsonElement e : receipts(f)) {
                        JsonObject rc = e.getAsJsonObject();
                        if (str(f, "Insid").equals(c.query.get("inid")) && str(rc, "ReceiptNo").equals(c.query.get("vhno"))) {
                            return SchoolServer.pdf("Receipt " + str(rc, "ReceiptNo") + " " + str(f, "Particular") + " Rs. " + str(rc, "Amount"));
                        }
                    }
                }
                return null;
            });
        }

        // The gateway's key service: POST access_code, order_id -> the order's public key (Base64).
        s.page("payments.example/PHPpayment/GetRSA.php", c -> {
            JsonObject f = c.json();
            JsonObject order = order(s, str(f, "order_id"));
            if (order == null || !str(order, "accesscode").equals(str(f, "access_code")) || str(order, "paystatus").equals("Success")) {
                return "!ERROR!Invalid access code or order id";
            }
            return Base64.getEncoder().encodeToString(key(str(order, "orderid")).getPublic().getEncoded());
        });

        // The gateway's order page: checks the form and the encrypted amount, and waits for a
        // payment that only markPaid can make.
        s.page("secure.ccavenue.com/transaction/initTrans", c -> {
            JsonObject f = c.json();
            JsonObject order = order(s, str(f, "order_id"));
            String plain = null;
            if (order != null && KEYS.containsKey(str(order, "orderid"))) {
                try {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, KEYS.get(str(order, "orderid")).getPrivate());
                    plain = new String(rsa.doFinal(Base64.getMimeDecoder().decode(str(f, "enc_val"))), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    plain = null;
                }
            }
            Map<String, String> enc = SchoolServer.parseForm(plain);
            if (plain == null || !str(order, "accesscode").equals(str(f, "access_code"))
                    || !str(order, "merchantid").equals(str(f, "merchant_id"))
                    || !str(order, "RecAmt").equals(enc.get("amount"))) {
                return "<html><body><p>Invalid request</p></body></html>";
            }
            return "<html><body><h3>Order " + str(order, "orderid") + "</h3><p>" + enc.get("currency") + " "
                    + enc.get("amount") + " is awaiting payment</p></body></html>";
        });

        // The merchant's page that the gateway sends the browser back to.
        s.page("payments.example/PHPpayment/handleccrespbyphp.php",
                c -> "<html><body><p>Payment response received. Please return to the app.</p></body></html>");
    }

    /**
     * Marks a gateway order paid, as a confirmed payment would: the order turns "Success" and its
     * fee row gets an online receipt. Only tests call this; no route does.
     */
    public static void markPaid(SchoolServer s, String orderid) {
        synchronized (s) {
            JsonObject order = order(s, orderid);
            if (order == null) throw new IllegalArgumentException("no order " + orderid);
            order.addProperty("paystatus", "Success");
            order.addProperty("paymode", "Net Banking");
            order.addProperty("gatewayrefno", "GW" + orderid.replaceAll("\\D", ""));
            order.addProperty("bankref", "BK" + orderid.replaceAll("\\D", ""));
            order.addProperty("transdate", now());
            JsonObject f = fee(s, str(order, "stuid"), str(order, "insid"), str(order, "deptid"), str(order, "ayid"));
            JsonObject rc = new JsonObject();
            rc.addProperty("Amount", str(order, "actualfees"));
            rc.addProperty("CqDt", "");
            rc.addProperty("CqNo", "");
            rc.addProperty("FeeRecId", "FR" + orderid);
            rc.addProperty("MOR", "Online");
            rc.addProperty("RecDt", now().substring(0, 10));
            rc.addProperty("ReceiptNo", "R" + orderid.replaceAll("\\D", ""));
            receipts(f).add(rc);
        }
    }

    static JsonObject school(SchoolServer s, JsonObject student) {
        return student == null ? null : s.first("schools", "id", str(student, "school"));
    }

    /** The year (AyId) whose database string the app sent, as it encodes it ("/" as "-"). */
    static String yearOfDb(JsonObject school, String db) {
        if (school == null) return null;
        for (Map.Entry<String, JsonElement> y : school.getAsJsonObject("dbs").entrySet()) {
            String v = y.getValue().getAsString();
            if (v.equals(db) || v.replace("/", "-").equals(db)) return y.getKey();
        }
        return null;
    }

    static List<JsonObject> fees(SchoolServer s, String stuid, String ayid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.where("fees", "stuid", stuid)) {
            if (str(e.getAsJsonObject(), "ayid").equals(ayid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject fee(SchoolServer s, String stuid, String insid, String depid, String ayid) {
        for (JsonObject f : fees(s, stuid, ayid)) {
            if (str(f, "Insid").equals(insid) && str(f, "depid").equals(depid)) return f;
        }
        return null;
    }

    static JsonArray receipts(JsonObject fee) {
        return fee.getAsJsonArray("receipts");
    }

    static BigDecimal paid(JsonObject fee) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : receipts(fee)) sum = sum.add(money(e.getAsJsonObject(), "Amount"));
        return sum;
    }

    static BigDecimal money(JsonObject o, String field) {
        String v = str(o, field);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static String text(BigDecimal v) {
        return v.setScale(2).toPlainString();
    }

    static JsonArray orders(SchoolServer s) {
        if (!s.data.has("feeorders")) s.data.add("feeorders", new JsonArray());
        return s.list("feeorders");
    }

    static JsonObject order(SchoolServer s, String orderid) {
        orders(s);
        return s.first("feeorders", "orderid", orderid);
    }

    static KeyPair key(String orderid) {
        return KEYS.computeIfAbsent(orderid, id -> {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                return g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
}
