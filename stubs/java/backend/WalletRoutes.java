/*
 * Part of the backend stand-in (see BackendStandIn): the wallet (top-up packages and payments), points redeem,
 * home promotions and banners, in the JSON shapes of the app's TopUpPackages, UserWalletPackage(s), Status,
 * PageHomePromotion and Promotions models.
 *
 *   GET  walletPackages                 -> {"page": [{id, nameTH, nameEN, price, receiveCredit}], termsTH, termsEN}
 *   GET  walletPayments                 ?nextPageId -> {"page": [payment]}, the user's payments newest first,
 *                                       pages of 20 after the one with that id
 *   POST walletPayments                 paymentGateway, walletPackageID, bitazzaType (BTC/ETH/USDT, Bitazza only)
 *                                       -> a new unpaid payment {id, userId, displayName, walletPackage,
 *                                       paymentGateway, walletCredit, approved, createdAt, updatedAt} with the
 *                                       gateway's part: kbankInformation (kbank, promptpay; parameters.URL2 is
 *                                       the return link) or paymentUrl {web, app} (2c2p, line, shopeepay, bitazza;
 *                                       the page's returnUrl parameter is the return link)
 *   POST walletPayments/{id}/confirm    token, save (card / TrueMoney / bank confirm) or transactionId (the
 *                                       doubleafastprint://walletPayments/<id>/confirm?transactionId= return link)
 *                                       -> the payment. Billing: it stays approved=false unless a test called
 *                                       BackendStandIn.setGatewaysPaid(true); then it is approved once and the
 *                                       user's walletCredit grows by the package's receiveCredit.
 *   POST me/redeem                      point -> at least 10 and at most the user's points; 2 points give 1 credit
 *   GET  home_promotions                -> {"page": [{id, titleTH, titleEN, contentTH, contentEN (HTML), image,
 *                                       active, startDate, endDate, createdAt, updatedAt}]}
 *   GET  banners/home, banners/print    (?state) -> {"page": [{id, image}]}
 *   GET  promotionImages/{name}         -> a PNG (no sign-in, as an image URL is)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletRoutes {

    static final int PAYMENT_PAGE_SIZE = 20;
    public static final int REDEEM_MIN_POINT = 10;
    static final List<String> GATEWAYS = Arrays.asList("kbank", "promptpay", "2c2p", "line", "shopeepay", "trueMoney", "bitazza");
    static final List<String> BITAZZA_COINS = Arrays.asList("BTC", "ETH", "USDT");
    static final String TERMS_TH = "<b>เงื่อนไขการเติมเงิน</b>: เครดิตที่เติมแล้วใช้พิมพ์ได้เท่านั้นและไม่สามารถขอคืนเป็นเงินสด";
    static final String TERMS_EN = "<b>Top-up terms</b>: topped-up credit pays for printing only and cannot be refunded as cash.";

    private static final Map<String, JsonObject> PACKAGES = new LinkedHashMap<>();
    private static final List<Payment> PAYMENTS = new ArrayList<>();
    private static final Map<String, Color> IMAGES = new LinkedHashMap<>();
    private static int nextId = 1;

    /** One top-up payment; the account is kept by reference, so its credit can grow on approval. */
    static class Payment {
        final String id;
        final String transactionId;
        final Account account;
        final JsonObject walletPackage;
        final String gateway;
        final String bitazzaType;
        final Date createdAt;
        Date updatedAt;
        boolean approved;

        Payment(String id, Account account, JsonObject walletPackage, String gateway, String bitazzaType) {
            this.id = id;
            this.transactionId = "tx-" + id;
            this.account = account;
            this.walletPackage = walletPackage;
            this.gateway = gateway;
            this.bitazzaType = bitazzaType;
            this.createdAt = new Date();
            this.updatedAt = createdAt;
        }

        float credit() {
            return walletPackage.get("receiveCredit").getAsFloat();
        }
    }

    static void register(BackendStandIn backend) {
        addPackage("pk100", "แพ็กเกจ 100 บาท", "100 THB package", 100, 100);
        addPackage("pk300", "แพ็กเกจ 300 บาท", "300 THB package", 300, 315);
        addPackage("pk500", "แพ็กเกจ 500 บาท", "500 THB package", 500, 540);
        IMAGES.put("promo-print.png", new Color(0x1565C0));
        IMAGES.put("promo-invite.png", new Color(0xE65100));
        IMAGES.put("banner-home.png", new Color(0x2E7D32));
        IMAGES.put("banner-print.png", new Color(0x6A1B9A));

        backend.on("GET", "walletPackages", r -> packages());
        backend.on("GET", "walletPayments", WalletRoutes::payments);
        backend.on("POST", "walletPayments", WalletRoutes::requestPayment);
        backend.on("POST", "walletPayments/{id}/confirm", WalletRoutes::confirmPayment);
        backend.on("POST", "me/redeem", WalletRoutes::redeem);
        backend.on("GET", "home_promotions", WalletRoutes::homePromotions);
        backend.on("GET", "banners/home", r -> banners(r, "banner-home.png", "promo-print.png"));
        backend.on("GET", "banners/print", r -> banners(r, "banner-print.png"));
        backend.on("GET", "promotionImages/{name}", r -> image(r.pathParam("name")));
    }

    // ---------------------------------------------------------------- top-up

    private static void addPackage(String id, String nameTH, String nameEN, float price, float receiveCredit) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("nameTH", nameTH);
        p.addProperty("nameEN", nameEN);
        p.addProperty("price", price);
        p.addProperty("receiveCredit", receiveCredit);
        PACKAGES.put(id, p);
    }

    private static JsonObject packages() {
        JsonArray page = new JsonArray();
        PACKAGES.values().forEach(page::add);
        JsonObject json = new JsonObject();
        json.add("page", page);
        json.addProperty("termsTH", TERMS_TH);
        json.addProperty("termsEN", TERMS_EN);
        return json;
    }

    private static synchronized JsonObject payments(Request r) throws BackendStandIn.Refusal {
        Account a = r.user();
        List<Payment> mine = new ArrayList<>();
        for (int i = PAYMENTS.size() - 1; i >= 0; i--) {
            if (PAYMENTS.get(i).account == a) {
                mine.add(PAYMENTS.get(i));
            }
        }
        int from = 0;
        String after = r.param("nextPageId");
        if (after != null && !after.isEmpty()) {
            while (from < mine.size() && !mine.get(from).id.equals(after)) {
                from++;
            }
            from++;
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < mine.size() && page.size() < PAYMENT_PAGE_SIZE; i++) {
            page.add(json(mine.get(i), r));
        }
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    private static synchronized JsonObject requestPayment(Request r) throws BackendStandIn.Refusal {
        Account a = r.user();
        String gateway = r.required("paymentGateway");
        if (!GATEWAYS.contains(gateway)) {
            throw new BackendStandIn.Refusal(400, "Payment gateway " + gateway + " is not available");
        }
        JsonObject walletPackage = PACKAGES.get(r.required("walletPackageID"));
        if (walletPackage == null) {
            throw new BackendStandIn.Refusal(404, "No such top-up package");
        }
        String coin = r.param("bitazzaType");
        if ("bitazza".equals(gateway) && !BITAZZA_COINS.contains(coin)) {
            throw new BackendStandIn.Refusal(400, "Please choose a coin to pay with");
        }
        Payment payment = new Payment("wp" + (nextId++), a, walletPackage, gateway, "bitazza".equals(gateway) ? coin : null);
        PAYMENTS.add(payment);
        return json(payment, r);
    }

    private static synchronized JsonObject confirmPayment(Request r) throws BackendStandIn.Refusal {
        Account a = r.user();
        Payment payment = find(r.pathParam("id"));
        if (payment == null || payment.account != a) {
            throw new BackendStandIn.Refusal(404, "No such payment");
        }
        String transactionId = r.param("transactionId");
        if (transactionId != null && !transactionId.equals(payment.transactionId)) {
            throw new BackendStandIn.Refusal(400, "The transaction does not belong to this payment");
        }
        // Billing: the gateway reports the payment as unpaid unless a test switched it to paid.
        if (!payment.approved && BackendStandIn.gatewaysPaid()) {
            payment.approved = true;
            payment.updatedAt = new Date();
            a.walletCredit += payment.credit();
            a.updatedAt = payment.updatedAt;
            AccountRoutes.addCreditHistory(a, AccountRoutes.CREDIT_TYPE_TOP_UP, payment.gateway, payment.credit());
        }
        return json(payment, r);
    }

    private static Payment find(String id) {
        for (Payment p : PAYMENTS) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject json(Payment p, Request r) {
        JsonObject json = new JsonObject();
        json.addProperty("id", p.id);
        json.addProperty("userId", p.account.id);
        json.addProperty("displayName", p.account.displayName);
        json.add("walletPackage", p.walletPackage);
        json.addProperty("paymentGateway", p.gateway);
        json.addProperty("walletCredit", p.credit());
        json.addProperty("approved", p.approved);
        json.add("createdAt", BackendStandIn.GSON.toJsonTree(p.createdAt));
        json.add("updatedAt", BackendStandIn.GSON.toJsonTree(p.updatedAt));
        String returnLink = "doubleafastprint://walletPayments/" + p.id + "/confirm?transactionId=" + p.transactionId;
        String gatewayPage = "https://payments.example.com/" + p.gateway + "/" + p.transactionId;
        if (p.gateway.equals("kbank") || p.gateway.equals("promptpay")) {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("orderId", p.transactionId);
            parameters.addProperty("amount", p.walletPackage.get("price").getAsString());
            parameters.addProperty("paymentMethods", p.gateway.equals("kbank") ? "card" : "qr");
            parameters.addProperty("URL2", returnLink);
            JsonObject kbank = new JsonObject();
            kbank.addProperty("action", gatewayPage);
            kbank.addProperty("debug", "false");
            kbank.add("parameters", parameters);
            json.add("kbankInformation", kbank);
        } else if (!p.gateway.equals("trueMoney")) {
            // The gateway's page sends the payer back to returnUrl when done.
            String page = gatewayPage + "?" + (p.bitazzaType == null ? "" : "coin=" + p.bitazzaType + "&")
                    + "returnUrl=" + URLEncoder.encode(returnLink, StandardCharsets.UTF_8);
            JsonObject paymentUrl = new JsonObject();
            paymentUrl.addProperty("web", page);
            paymentUrl.addProperty("app", page);
            json.add("paymentUrl", paymentUrl);
        }
        return json;
    }

    // ---------------------------------------------------------------- points

    private static Object redeem(Request r) throws BackendStandIn.Refusal {
        Account a = r.user();
        int point = r.intParam("point", 0);
        if (point < REDEEM_MIN_POINT) {
            throw new BackendStandIn.Refusal(400, "Please redeem at least " + REDEEM_MIN_POINT + " points");
        }
        if (point > a.point) {
            throw new BackendStandIn.Refusal(400, "You do not have that many points");
        }
        int credit = point / 2;
        a.point -= credit * 2;
        a.credit += credit;
        a.updatedAt = new Date();
        JsonObject json = new JsonObject();
        json.addProperty("message", "Redeemed " + (credit * 2) + " points for " + credit + " credits");
        return json;
    }

    // ---------------------------------------------------------------- promotions

    private static JsonObject homePromotions(Request r) {
        JsonArray page = new JsonArray();
        page.add(homePromotion(r, "hp1", "พิมพ์สีลด 20%", "20% off colour prints",
                "<p>พิมพ์เอกสารสีที่ตู้ใดก็ได้ รับส่วนลด 20%</p><p><img src=\"" + imageUrl(r, "promo-print.png") + "\"/></p>"
                        + "<p><a href=\"https://www.example.com/promotions/colour\">รายละเอียด</a></p>",
                "<p>Print in colour at any printer and get 20% off.</p><p><img src=\"" + imageUrl(r, "promo-print.png") + "\"/></p>"
                        + "<p><a href=\"https://www.example.com/promotions/colour\">Details</a></p>",
                "promo-print.png"));
        page.add(homePromotion(r, "hp2", "ชวนเพื่อนรับเครดิตฟรี", "Invite friends, get free credit",
                "<p>ชวนเพื่อนด้วยรหัสเชิญ รับ " + BackendStandIn.INVITE_CREDIT + " เครดิตต่อเพื่อนหนึ่งคน</p>",
                "<p>Invite friends with your invite code and get " + BackendStandIn.INVITE_CREDIT + " credits for each.</p>",
                "promo-invite.png"));
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    private static JsonObject homePromotion(Request r, String id, String titleTH, String titleEN, String contentTH,
                                            String contentEN, String image) {
        Date now = new Date();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("titleTH", titleTH);
        json.addProperty("titleEN", titleEN);
        json.addProperty("contentTH", contentTH);
        json.addProperty("contentEN", contentEN);
        json.addProperty("image", imageUrl(r, image));
        json.addProperty("active", true);
        json.add("startDate", BackendStandIn.GSON.toJsonTree(new Date(now.getTime() - 7L * 24 * 60 * 60 * 1000)));
        json.add("endDate", BackendStandIn.GSON.toJsonTree(new Date(now.getTime() + 30L * 24 * 60 * 60 * 1000)));
        json.add("createdAt", BackendStandIn.GSON.toJsonTree(now));
        json.add("updatedAt", BackendStandIn.GSON.toJsonTree(now));
        return json;
    }

    private static JsonObject banners(Request r, String... images) {
        JsonArray page = new JsonArray();
        for (String image : images) {
            JsonObject banner = new JsonObject();
            banner.addProperty("id", image.substring(0, image.indexOf('.')));
            banner.addProperty("image", imageUrl(r, image));
            page.add(banner);
        }
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    private static String imageUrl(Request r, String name) {
        return "http://" + r.header("Host") + "/api/v1/promotionImages/" + name;
    }

    /** A 320x160 picture in the image's own colour, as PNG bytes. */
    private static byte[] image(String name) throws BackendStandIn.Refusal {
        return HomeRoutes.png(IMAGES.get(name), 320, 160, name);
    }
}
