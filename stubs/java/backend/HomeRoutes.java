/*
 * Part of the backend stand-in (see BackendStandIn): what the dashboard asks for. The home screen's two menus, the
 * print history, the daily announcement, the app-update check and the push-token registration, in the JSON shapes
 * of the app's PageDriveMenuItem / DriveMenuItem, Tasks / Task, Announcement, AppUpdate and Status.
 *
 *   GET  menu/prints        ?platform -> {"page": [DriveMenuItem]}: where a document comes from (documents, camera,
 *                           gallery, Google Drive, Dropbox, OneDrive, create PDF, forms), by weight
 *   GET  menu/additionals   ?platform -> {"page": [DriveMenuItem]}: privileges (invite, redeem, top up, promotions)
 *   GET  menuIcons/{name}   -> a menu item's icon as a PNG (no sign-in, as an image URL is)
 *   GET  me/tasks           ?nextPageId -> {"page": [Task]}: the user's print tasks (PrintTaskRoutes), newest
 *                           first, TASK_PAGE_SIZE a page; nextPageId is the id of the last task already shown
 *   GET  me/announcement    -> {isHave, image, link}: the current announcement, shown to each account once (isHave
 *                           false after it was answered once)
 *   GET  announcementImages/{name} -> the announcement's picture as a PNG
 *   GET  appUpdate          ?buildNumber&platform -> {force, message, version, buildNumber} when the latest release
 *                           (setLatestRelease, first LATEST_BUILD) is newer than buildNumber; null otherwise
 *   PUT  me/devices         token -> Status: the account's push token is kept (one per account, the latest)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HomeRoutes {

    /** Build number of the latest release at start: the one the app sends, so no update is offered. */
    public static final int LATEST_BUILD = 319;
    public static final String LATEST_VERSION = "3.1.9";
    static final int TASK_PAGE_SIZE = 20;

    /** A menu item as DriveMenuItem reads it: its type picks the screen the app opens. */
    private static final class MenuItem {
        final String id;
        final int type;
        final int weight;
        final String en;
        final String th;
        final boolean isNew;
        final Color color;

        MenuItem(String id, int type, int weight, String en, String th, boolean isNew, Color color) {
            this.id = id;
            this.type = type;
            this.weight = weight;
            this.en = en;
            this.th = th;
            this.isNew = isNew;
            this.color = color;
        }
    }

    private static final List<MenuItem> PRINT_MENU = List.of(
            new MenuItem("documents", 1, 1, "Documents", "เอกสาร", false, new Color(0x1565C0)),
            new MenuItem("camera", 2, 2, "Camera", "กล้อง", false, new Color(0x6A1B9A)),
            new MenuItem("gallery", 3, 3, "Gallery", "รูปภาพ", false, new Color(0xAD1457)),
            new MenuItem("google-drive", 4, 4, "Google Drive", "Google Drive", false, new Color(0x2E7D32)),
            new MenuItem("dropbox", 5, 5, "Dropbox", "Dropbox", false, new Color(0x0061FF)),
            new MenuItem("one-drive", 6, 6, "OneDrive", "OneDrive", false, new Color(0x0078D4)),
            new MenuItem("create-pdf", 7, 7, "Create PDF", "สร้าง PDF", false, new Color(0xE53935)),
            new MenuItem("forms", 8, 8, "Forms", "แบบฟอร์ม", true, new Color(0x00897B)));

    private static final List<MenuItem> ADDITIONAL_MENU = List.of(
            new MenuItem("invite", 9, 1, "Invite friends", "ชวนเพื่อน", false, new Color(0xF9A825)),
            new MenuItem("redeem", 10, 2, "Redeem points", "แลกแต้ม", false, new Color(0xEF6C00)),
            new MenuItem("top-up", 11, 3, "Top up", "เติมเงิน", false, new Color(0x3949AB)),
            new MenuItem("promotions", 13, 4, "Promotions", "โปรโมชั่น", true, new Color(0xD81B60)));

    private static final String ANNOUNCEMENT_IMAGE = "announcement.png";
    private static final String ANNOUNCEMENT_LINK = "https://www.example.com/announcements/print-anywhere";

    private static final Map<Account, Boolean> ANNOUNCED = new IdentityHashMap<>();
    private static final Map<Account, String> DEVICE_TOKENS = new IdentityHashMap<>();
    private static final Map<String, Color> ICONS = new HashMap<>();
    private static int latestBuild = LATEST_BUILD;
    private static String latestVersion = LATEST_VERSION;
    private static boolean latestForced = false;

    static {
        for (MenuItem item : PRINT_MENU) {
            ICONS.put(item.id + ".png", item.color);
        }
        for (MenuItem item : ADDITIONAL_MENU) {
            ICONS.put(item.id + ".png", item.color);
        }
    }

    static void register(BackendStandIn backend) {
        backend.on("GET", "menu/prints", r -> menu(r, PRINT_MENU));
        backend.on("GET", "menu/additionals", r -> menu(r, ADDITIONAL_MENU));
        backend.on("GET", "menuIcons/{name}", r -> png(ICONS.get(r.pathParam("name")), 96, 96, r.pathParam("name")));
        backend.on("GET", "me/tasks", HomeRoutes::tasks);
        backend.on("GET", "me/announcement", HomeRoutes::announcement);
        backend.on("GET", "announcementImages/{name}", r -> png(ANNOUNCEMENT_IMAGE.equals(r.pathParam("name"))
                ? new Color(0x1565C0) : null, 600, 800, r.pathParam("name")));
        backend.on("GET", "appUpdate", HomeRoutes::appUpdate);
        backend.on("PUT", "me/devices", r -> {
            DEVICE_TOKENS.put(r.user(), r.required("token"));
            return BackendStandIn.status("Device registered");
        });
    }

    // ---------------------------------------------------------------- test hooks

    /** Makes this the latest release the appUpdate check compares with; forced updates cannot be put off. */
    public static synchronized void setLatestRelease(int buildNumber, String version, boolean force) {
        latestBuild = buildNumber;
        latestVersion = version;
        latestForced = force;
    }

    /** The push token the account registered last through me/devices, or null. */
    public static synchronized String deviceToken(Account account) {
        return DEVICE_TOKENS.get(account);
    }

    /** Makes the announcement new again for this account, as a new announcement would be. */
    public static synchronized void resetAnnouncement(Account account) {
        ANNOUNCED.remove(account);
    }

    // ---------------------------------------------------------------- menus

    private static JsonObject menu(Request r, List<MenuItem> items) throws BackendStandIn.Refusal {
        r.required("platform");
        List<MenuItem> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingInt(item -> item.weight));
        JsonArray page = new JsonArray();
        for (MenuItem item : sorted) {
            JsonObject title = new JsonObject();
            title.addProperty("en", item.en);
            title.addProperty("th", item.th);
            JsonObject json = new JsonObject();
            json.addProperty("id", item.id);
            json.addProperty("type", item.type);
            json.addProperty("weight", item.weight);
            json.addProperty("icon", "http://" + r.header("Host") + "/api/v1/menuIcons/" + item.id + ".png");
            json.add("title", title);
            json.addProperty("isNew", item.isNew);
            page.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    // ---------------------------------------------------------------- history

    private static JsonObject tasks(Request r) throws BackendStandIn.Refusal {
        Account user = r.user();
        List<PrintTaskRoutes.Task> tasks = PrintTaskRoutes.tasksOf(user);
        // Newest first; tasks made in the same millisecond keep the newer-created one first.
        Collections.reverse(tasks);
        tasks.sort(Comparator.comparing((PrintTaskRoutes.Task task) -> task.createdAt).reversed());
        int from = 0;
        String nextPageId = r.param("nextPageId");
        if (nextPageId != null && !nextPageId.isEmpty()) {
            from = -1;
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).id.equals(nextPageId)) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                throw new BackendStandIn.Refusal(404, "Task " + nextPageId + " not found");
            }
        }
        JsonArray page = new JsonArray();
        for (PrintTaskRoutes.Task task : tasks.subList(from, Math.min(tasks.size(), from + TASK_PAGE_SIZE))) {
            page.add(PrintingRoutes.taskJson(task));
        }
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    // ---------------------------------------------------------------- announcement, update, devices

    private static JsonObject announcement(Request r) throws BackendStandIn.Refusal {
        Account user = r.user();
        boolean have = !ANNOUNCED.containsKey(user);
        ANNOUNCED.put(user, true);
        JsonObject json = new JsonObject();
        json.addProperty("isHave", have);
        if (have) {
            json.addProperty("image", "http://" + r.header("Host") + "/api/v1/announcementImages/" + ANNOUNCEMENT_IMAGE);
            json.addProperty("link", ANNOUNCEMENT_LINK);
        }
        return json;
    }

    private static JsonObject appUpdate(Request r) throws BackendStandIn.Refusal {
        int buildNumber = r.intParam("buildNumber", -1);
        if (buildNumber < 0) {
            throw new BackendStandIn.Refusal(400, "buildNumber is required");
        }
        r.required("platform");
        if (latestBuild <= buildNumber) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("force", latestForced);
        json.addProperty("message", latestForced
                ? "This version is no longer supported. Please update to keep printing."
                : "A new version is ready with faster uploads.");
        json.addProperty("version", latestVersion);
        json.addProperty("buildNumber", latestBuild);
        return json;
    }

    /** A picture in one colour, as PNG bytes; 404 for a name this server has no picture for. */
    static byte[] png(Color color, int width, int height, String name) throws BackendStandIn.Refusal {
        if (color == null) {
            throw new BackendStandIn.Refusal(404, "No image " + name);
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new BackendStandIn.Refusal(500, "Cannot draw " + name);
        }
        return out.toByteArray();
    }
}
