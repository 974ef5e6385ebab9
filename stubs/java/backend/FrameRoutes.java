/*
 * Part of the backend stand-in (see BackendStandIn): the frames the image PDF creator lays over a page. Seeded
 * frame groups, each with a few frames; a frame's image is a small A4-shaped PNG (transparent middle, border in
 * the frame's colours) drawn here in Java, served from the stand-in itself. JSON shape of the app's Frames /
 * Frame models (melvonor.imagepdfcreator.model).
 *
 *   GET    frames                       -> {"page": [{"id", "name", "images": [image URL, ...]}, ...]}
 *   GET    frames/{groupId}/{image}     -> the frame's PNG bytes, image being "<n>.png" (404 when unknown)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class FrameRoutes {

    /** Frame image size in pixels (A4 proportions). */
    public static final int WIDTH = 105;
    public static final int HEIGHT = 148;

    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    /** Group id -> per frame {outer colour, inner colour} as 0xRRGGBB. */
    private static final Map<String, int[][]> COLOURS = new LinkedHashMap<>();

    static {
        group("birthday", "Birthday", new int[][]{{0xE53935, 0xFDD835}, {0x8E24AA, 0x43A047}});
        group("flowers", "Flowers", new int[][]{{0xD81B60, 0x7CB342}, {0xFB8C00, 0xFFEE58}});
        group("classic", "Classic", new int[][]{{0x212121, 0x9E9E9E}, {0x1E88E5, 0xFFFFFF}, {0x6D4C41, 0xD7CCC8}});
    }

    private static void group(String id, String name, int[][] colours) {
        NAMES.put(id, name);
        COLOURS.put(id, colours);
    }

    static void register(BackendStandIn backend) {
        backend.on("GET", "frames", FrameRoutes::frames);
        backend.on("GET", "frames/{groupId}/{image}", r -> image(r.pathParam("groupId"), r.pathParam("image")));
    }

    private static Object frames(Request r) {
        String base = "http://" + r.header("Host") + "/api/v1/frames/";
        JsonArray page = new JsonArray();
        for (Map.Entry<String, String> group : NAMES.entrySet()) {
            JsonObject frame = new JsonObject();
            frame.addProperty("id", group.getKey());
            frame.addProperty("name", group.getValue());
            JsonArray images = new JsonArray();
            for (int i = 1; i <= COLOURS.get(group.getKey()).length; i++) {
                images.add(base + group.getKey() + "/" + i + ".png");
            }
            frame.add("images", images);
            page.add(frame);
        }
        JsonObject answer = new JsonObject();
        answer.add("page", page);
        return answer;
    }

    private static byte[] image(String groupId, String image) throws BackendStandIn.Refusal {
        int[][] colours = COLOURS.get(groupId);
        int n = -1;
        if (colours != null && image != null && image.matches("\\d+\\.png")) {
            n = Integer.parseInt(image.substring(0, image.length() - 4));
        }
        if (n < 1 || n > colours.length) {
            throw new BackendStandIn.Refusal(404, "Frame " + groupId + "/" + image + " not found");
        }
        return png(colours[n - 1][0], colours[n - 1][1]);
    }

    /** A frame: an outer border 8 px wide, an inner line 3 px wide inside it, transparent elsewhere. */
    static byte[] png(int outer, int inner) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < HEIGHT; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < WIDTH; x++) {
                int edge = Math.min(Math.min(x, WIDTH - 1 - x), Math.min(y, HEIGHT - 1 - y));
                int rgb = edge < 8 ? outer : inner;
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
                raw.write(edge < 11 ? 0xFF : 0);
            }
        }
        try {
            return DocumentRoutes.png(WIDTH, HEIGHT, 6, raw.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
