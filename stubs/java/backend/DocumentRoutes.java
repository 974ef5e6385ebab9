/*
 * Part of the backend stand-in (see BackendStandIn): the documents a user prints. The real server converts any
 * uploaded file to a PDF; here a plain conversion with iText stands in for it: a PDF is kept as it is, each image
 * becomes one page, and any other file becomes a one-page PDF naming the file. Several files in one upload are
 * joined into one PDF in their order. The stored PDFs are served back, and their page counts are available to
 * the other routes (a print task takes the page count of its file). Also the ready-made forms, seeded in groups,
 * each form a small PDF drawn here.
 *
 *   POST   converts/upload        multipart, one or more parts "files" -> {"url", "filename"} of the stored PDF
 *   GET    converts/files/{name}  -> the stored PDF's bytes (404 when unknown)
 *   GET    formGroups             -> {"page": [{"id", "title", "description", "forms": [{"id", "name", "url", "imageURL"}]}]}
 *   GET    forms/{file}           -> a form's PDF ("<id>.pdf") or its thumbnail ("<id>.png")
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class DocumentRoutes {

    /** Stored PDFs by file name. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Seeded forms: group id -> group title, and per group its forms {id, name, number of pages}. */
    private static final Map<String, String> GROUPS = new LinkedHashMap<>();
    private static final Map<String, List<String[]>> FORMS = new LinkedHashMap<>();

    static {
        group("government", "Government", new String[][]{
                {"F001", "Passport application", "2"},
                {"F002", "House registration change", "1"}});
        group("bank", "Bank", new String[][]{
                {"F003", "Account opening", "1"},
                {"F004", "Money transfer", "1"}});
        group("school", "School", new String[][]{
                {"F005", "Leave request", "1"}});
    }

    private static void group(String id, String title, String[][] forms) {
        GROUPS.put(id, title);
        FORMS.put(id, new ArrayList<>(Arrays.asList(forms)));
    }

    static void register(BackendStandIn backend) {
        backend.on("POST", "converts/upload", DocumentRoutes::upload);
        backend.on("GET", "converts/files/{name}", r -> {
            byte[] pdf = FILES.get(r.pathParam("name"));
            if (pdf == null) {
                throw new BackendStandIn.Refusal(404, "No file " + r.pathParam("name"));
            }
            return pdf;
        });
        backend.on("GET", "formGroups", DocumentRoutes::formGroups);
        backend.on("GET", "forms/{file}", DocumentRoutes::formFile);
    }

    /**
     * Pages of a stored PDF; a PDF protected by a user password is read with that password. -1 when the file is
     * unknown or cannot be read (a wrong password).
     */
    public static int pageCount(String filename, String password) {
        byte[] pdf = filename == null ? null : FILES.get(filename);
        if (pdf == null) {
            return -1;
        }
        try {
            PdfReader reader = password == null ? new PdfReader(pdf) : new PdfReader(pdf, password.getBytes(StandardCharsets.UTF_8));
            int pages = reader.getNumberOfPages();
            reader.close();
            return pages;
        } catch (IOException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- conversion

    private static Object upload(Request r) throws BackendStandIn.Refusal {
        r.user();
        List<Part> parts = new ArrayList<>();
        for (Part part : multipart(r.body, r.contentType)) {
            if ("files".equals(part.name) && part.data.length > 0) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            throw new BackendStandIn.Refusal(400, "files is required");
        }
        byte[] pdf;
        try {
            pdf = parts.size() == 1 && isPdf(parts.get(0).data) ? parts.get(0).data : convert(parts);
        } catch (BadPasswordException e) {
            throw new BackendStandIn.Refusal(400, "A protected PDF can only be uploaded on its own");
        } catch (IOException | DocumentException e) {
            throw new BackendStandIn.Refusal(400, "Cannot convert " + parts.get(0).filename + ": " + e.getMessage());
        }
        String name = UUID.randomUUID() + ".pdf";
        FILES.put(name, pdf);
        JsonObject json = new JsonObject();
        json.addProperty("url", "http://" + r.header("Host") + "/api/v1/converts/files/" + name);
        json.addProperty("filename", name);
        return json;
    }

    private static byte[] convert(List<Part> parts) throws IOException, DocumentException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (Part part : parts) {
            if (isPdf(part.data)) {
                PdfReader reader = new PdfReader(part.data);
                PdfContentByte canvas = writer.getDirectContent();
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    document.setPageSize(reader.getPageSizeWithRotation(page));
                    document.newPage();
                    PdfImportedPage imported = writer.getImportedPage(reader, page);
                    canvas.addTemplate(imported, 0, 0);
                }
                continue;
            }
            document.setPageSize(PageSize.A4);
            document.newPage();
            Image image = image(part.data);
            if (image != null) {
                image.scaleToFit(PageSize.A4.getWidth() - 72, PageSize.A4.getHeight() - 72);
                image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2,
                        (PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
                document.add(image);
            } else {
                document.add(new Paragraph(part.filename == null ? "Document" : part.filename));
            }
        }
        document.close();
        return out.toByteArray();
    }

    private static boolean isPdf(byte[] data) {
        return data.length >= 5 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    /** The part as an image, or null when it is not one (JPEG, PNG, GIF, BMP). */
    private static Image image(byte[] data) {
        try {
            return Image.getInstance(data);
        } catch (IOException | DocumentException | RuntimeException e) {
            return null;
        }
    }

    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** The parts of a multipart/form-data body, in order. */
    static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it.
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length - 2;
            if (headerStart + 2 <= body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String field : line.split(";")) {
                String f = field.trim();
                if (f.startsWith(name + "=")) {
                    return f.substring(name.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- forms

    private static Object formGroups(Request r) {
        String base = "http://" + r.header("Host") + "/api/v1/forms/";
        JsonArray page = new JsonArray();
        for (Map.Entry<String, String> group : GROUPS.entrySet()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", group.getKey());
            json.addProperty("title", group.getValue());
            json.addProperty("description", group.getValue() + " forms");
            JsonArray forms = new JsonArray();
            for (String[] form : FORMS.get(group.getKey())) {
                JsonObject f = new JsonObject();
                f.addProperty("id", form[0]);
                f.addProperty("name", form[1]);
                f.addProperty("url", base + form[0] + ".pdf");
                f.addProperty("imageURL", base + form[0] + ".png");
                forms.add(f);
            }
            json.add("forms", forms);
            page.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("page", page);
        return json;
    }

    private static Object formFile(Request r) throws BackendStandIn.Refusal {
        String file = r.pathParam("file");
        String id = file.replaceAll("\\.(pdf|png)$", "");
        String[] form = null;
        for (List<String[]> forms : FORMS.values()) {
            for (String[] f : forms) {
                if (f[0].equals(id)) {
                    form = f;
                }
            }
        }
        if (form == null || id.equals(file)) {
            throw new BackendStandIn.Refusal(404, "No form " + file);
        }
        try {
            return file.endsWith(".pdf") ? formPdf(form) : thumbnail();
        } catch (IOException | DocumentException e) {
            throw new BackendStandIn.Refusal(500, "Cannot draw form " + id);
        }
    }

    /** The form's title on each page, followed by lines to fill in. */
    private static byte[] formPdf(String[] form) throws DocumentException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, out);
        document.open();
        int pages = Integer.parseInt(form[2]);
        for (int page = 1; page <= pages; page++) {
            if (page > 1) {
                document.newPage();
            }
            document.add(new Paragraph(form[1] + " (" + page + "/" + pages + ")"));
            for (String field : new String[]{"Name", "Address", "Phone", "Date", "Signature"}) {
                document.add(new Paragraph(field + ": ______________________________"));
            }
        }
        document.close();
        return out.toByteArray();
    }

    /** A white A4-shaped PNG with grey lines to fill in. */
    private static byte[] thumbnail() throws IOException {
        int width = 105;
        int height = 148;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                boolean line = y > 20 && y % 16 == 0 && x > 10 && x < 95;
                rows.write(line ? 0x9E : 0xFF);
                rows.write(line ? 0x9E : 0xFF);
                rows.write(line ? 0x9E : 0xFF);
            }
        }
        return png(width, height, 2, rows.toByteArray());
    }

    /** A PNG of these rows of 8-bit samples, each row led by its filter byte (colour type 2 is RGB, 6 RGBA). */
    static byte[] png(int width, int height, int colourType, byte[] rows) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) colourType).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] kind = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(kind);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(kind);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
