/*
 * Part of the backend stand-in (see BackendStandIn): a paid task at its printer. The stand-in printers take jobs one
 * at a time in the order they were sent; while a job waits and prints, its progress is written to
 * task_status/<taskId> in the Firestore replacement (com.google.firebase.firestore, same process) in the fields of
 * the app's TaskStatus: taskID, printerID, queue (jobs ahead of it), status (queue, downloading, downloaded,
 * printing), numberOfPagePrinted, totalPages (printed sides x copies), updatedAt. A step (downloading, downloaded,
 * one page) takes STEP_MILLIS; after the last page the task is "printed" and its status document is deleted.
 * Tasks are the ones PrintTaskRoutes keeps.
 *
 *   POST   me/recaptcha            {"token", "platform"} (a reCAPTCHA token) -> {"token"}: a print token for this
 *                                  account, good for PRINT_TOKEN_MINUTES
 *   GET    tasks/{taskId}/print    -> {"queue", "estimateTime"}: the jobs at the task's printer now and when the
 *                                  task would be printed if sent now
 *   POST   tasks/{taskId}/print    {"token", "platform"} -> the task, now "queue": needs a print token of this
 *                                  account, a paid task and a printer that is not offline
 *   DELETE tasks/{taskId}/print    -> takes a waiting or printing job off its printer; the task is "paid" again
 *   POST   tasks/{taskId}/rating   rating (1 to 5 stars; 0 for none yet), comment -> the printed task with its
 *                                  rating (a job is rated once)
 *   POST   tasks/{taskId}/report   multipart: "description" and any photo parts -> Status; a printed task becomes
 *                                  "reported"
 */
package backend;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

public class PrintingRoutes {

    public static final String QUEUE = "queue";
    public static final String PRINTING = "printing";
    public static final String PRINTED = "printed";
    public static final String REPORTED = "reported";

    public static final long STEP_MILLIS = 250;
    public static final int PRINT_TOKEN_MINUTES = 10;

    /** One job at a printer: the task and how far the printer got with it. */
    private static final class Job {
        final PrintTaskRoutes.Task task;
        final int totalPages;
        String status = QUEUE;
        int printed;

        Job(PrintTaskRoutes.Task task) {
            this.task = task;
            int sides = (task.numberOfPages + task.pagePerSheet - 1) / task.pagePerSheet;
            this.totalPages = sides * task.copies;
        }
    }

    /** One problem report. */
    public static class Report {
        public String taskId;
        public Account account;
        public String description;
        public int photos;
        public Date createdAt;
    }

    /** Printer id -> its jobs in order; the first is the one being printed. */
    private static final Map<String, List<Job>> PRINTERS = new HashMap<>();
    /** Print token -> {account, expiry}. */
    private static final Map<String, Object[]> PRINT_TOKENS = new HashMap<>();
    private static final Map<String, Integer> RATINGS = new HashMap<>();
    private static final Map<String, String> COMMENTS = new HashMap<>();
    private static final List<Report> REPORTS = new ArrayList<>();
    private static ScheduledExecutorService printers;
    private static BackendStandIn lock;

    static void register(BackendStandIn backend) {
        lock = backend;
        if (printers == null) {
            printers = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "stand-in printers");
                thread.setDaemon(true);
                return thread;
            });
            printers.scheduleAtFixedRate(PrintingRoutes::step, STEP_MILLIS, STEP_MILLIS, TimeUnit.MILLISECONDS);
        }

        backend.on("POST", "me/recaptcha", PrintingRoutes::printToken);
        backend.on("GET", "tasks/{taskId}/print", PrintingRoutes::estimate);
        backend.on("POST", "tasks/{taskId}/print", PrintingRoutes::print);
        backend.on("DELETE", "tasks/{taskId}/print", PrintingRoutes::cancel);
        backend.on("POST", "tasks/{taskId}/rating", PrintingRoutes::rate);
        backend.on("POST", "tasks/{taskId}/report", PrintingRoutes::report);
    }

    // ---------------------------------------------------------------- printing

    private static Object printToken(Request r) throws BackendStandIn.Refusal {
        Account account = r.user();
        String recaptchaToken = r.jsonString("token");
        if (recaptchaToken == null || recaptchaToken.isBlank()) {
            throw new BackendStandIn.Refusal(400, "reCAPTCHA token is required");
        }
        String token = "pt-" + UUID.randomUUID();
        PRINT_TOKENS.put(token, new Object[]{account, System.currentTimeMillis() + PRINT_TOKEN_MINUTES * 60_000L});
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return json;
    }

    private static Object estimate(Request r) throws BackendStandIn.Refusal {
        PrintTaskRoutes.Task task = PrintTaskRoutes.owned(r);
        List<Job> jobs = jobs(printerId(task));
        int ahead = 0;
        int steps = 0;
        for (Job job : jobs) {
            if (job.task == task) {
                break;
            }
            ahead++;
            steps += stepsLeft(job);
        }
        JsonObject json = new JsonObject();
        json.addProperty("queue", ahead);
        json.add("estimateTime", BackendStandIn.GSON.toJsonTree(
                new Date(System.currentTimeMillis() + (steps + stepsLeft(new Job(task))) * STEP_MILLIS)));
        return json;
    }

    private static Object print(Request r) throws BackendStandIn.Refusal {
        PrintTaskRoutes.Task task = PrintTaskRoutes.owned(r);
        Object[] token = PRINT_TOKENS.get(r.jsonString("token"));
        if (token == null || token[0] != task.owner || (long) token[1] < System.currentTimeMillis()) {
            throw new BackendStandIn.Refusal(403, "The print token is not valid; please try again");
        }
        if (QUEUE.equals(task.state) || PRINTING.equals(task.state)) {
            throw new BackendStandIn.Refusal(400, "This job is already at the printer");
        }
        if (!PrintTaskRoutes.PAID.equals(task.state)) {
            throw new BackendStandIn.Refusal(400, "Only a paid job that has not been printed can be printed");
        }
        if (PrinterRoutes.OFFLINE.equals(task.printer.get("status").getAsString())) {
            throw new BackendStandIn.Refusal(400, task.printer.get("name").getAsString()
                    + " is offline; please choose another printer");
        }
        List<Job> jobs = PRINTERS.computeIfAbsent(printerId(task), k -> new ArrayList<>());
        jobs.add(new Job(task));
        task.state = QUEUE;
        task.updatedAt = new Date();
        publish(jobs);
        return taskJson(task);
    }

    private static Object cancel(Request r) throws BackendStandIn.Refusal {
        PrintTaskRoutes.Task task = PrintTaskRoutes.owned(r);
        List<Job> jobs = jobs(printerId(task));
        for (Iterator<Job> it = jobs.iterator(); it.hasNext(); ) {
            Job job = it.next();
            if (job.task == task) {
                it.remove();
                task.state = PrintTaskRoutes.PAID;
                task.updatedAt = new Date();
                status(task).delete();
                publish(jobs);
                return BackendStandIn.status("The job was taken off the printer");
            }
        }
        throw new BackendStandIn.Refusal(400, "This job is not at the printer");
    }

    /** One step of every printer: the first job of each moves on; a finished job leaves, the others move up. */
    private static void step() {
        try {
            synchronized (lock) {
                for (List<Job> jobs : PRINTERS.values()) {
                    if (jobs.isEmpty()) {
                        continue;
                    }
                    Job job = jobs.get(0);
                    switch (job.status) {
                        case QUEUE:
                            job.status = "downloading";
                            job.task.state = PRINTING;
                            break;
                        case "downloading":
                            job.status = "downloaded";
                            break;
                        default:
                            job.status = PRINTING;
                            job.printed++;
                            break;
                    }
                    job.task.updatedAt = new Date();
                    if (job.printed > job.totalPages) {
                        jobs.remove(0);
                        job.task.state = PRINTED;
                        status(job.task).delete();
                        publish(jobs);
                    } else {
                        publish(job, 0);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int stepsLeft(Job job) {
        return (QUEUE.equals(job.status) ? 3 : "downloading".equals(job.status) ? 2 : 1) + job.totalPages - job.printed;
    }

    /** Writes the status of every job at a printer (after the queue changed). */
    private static void publish(List<Job> jobs) {
        for (int i = 0; i < jobs.size(); i++) {
            publish(jobs.get(i), i);
        }
    }

    private static void publish(Job job, int ahead) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("taskID", job.task.id);
        data.put("printerID", printerId(job.task));
        data.put("queue", ahead);
        data.put("status", job.status);
        data.put("numberOfPagePrinted", Math.min(job.printed, job.totalPages));
        data.put("totalPages", job.totalPages);
        data.put("updatedAt", new Timestamp(new Date()));
        status(job.task).set(data);
    }

    private static com.google.firebase.firestore.DocumentReference status(PrintTaskRoutes.Task task) {
        return FirebaseFirestore.getInstance().collection("task_status").document(task.id);
    }

    private static String printerId(PrintTaskRoutes.Task task) {
        return task.printer.get("id").getAsString();
    }

    private static List<Job> jobs(String printerId) {
        return PRINTERS.getOrDefault(printerId, new ArrayList<>());
    }

    // ---------------------------------------------------------------- after printing

    private static Object rate(Request r) throws BackendStandIn.Refusal {
        PrintTaskRoutes.Task task = PrintTaskRoutes.owned(r);
        if (!PRINTED.equals(task.state) && !REPORTED.equals(task.state)) {
            throw new BackendStandIn.Refusal(400, "Only a printed job can be rated");
        }
        if (RATINGS.getOrDefault(task.id, 0) > 0) {
            throw new BackendStandIn.Refusal(400, "This job has been rated already");
        }
        // 0 stars is no rating (the app sends it when an e-receipt is asked for before rating).
        int rating = r.intParam("rating", 0);
        if (rating < 0 || rating > 5) {
            throw new BackendStandIn.Refusal(400, "A rating is 1 to 5 stars");
        }
        RATINGS.put(task.id, rating);
        COMMENTS.put(task.id, r.param("comment"));
        return taskJson(task);
    }

    private static Object report(Request r) throws BackendStandIn.Refusal {
        PrintTaskRoutes.Task task = PrintTaskRoutes.owned(r);
        String description = null;
        int photos = 0;
        MediaType type = MediaType.parse(String.valueOf(r.header("Content-Type")));
        if (type == null || type.parameter("boundary") == null) {
            throw new BackendStandIn.Refusal(400, "A multipart body is required");
        }
        try (MultipartReader reader = new MultipartReader(new Buffer().write(r.body), type.parameter("boundary"))) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                byte[] data = part.body().readByteArray();
                if (disposition.matches(".*;\\s*name=\"description\".*")) {
                    description = new String(data, StandardCharsets.UTF_8).trim();
                } else if (data.length > 0) {
                    photos++;
                }
            }
        } catch (IOException e) {
            throw new BackendStandIn.Refusal(400, "Unreadable multipart body: " + e.getMessage());
        }
        if (!PRINTED.equals(task.state)) {
            throw new BackendStandIn.Refusal(400, "Only a printed job can be reported");
        }
        if (description == null || description.isEmpty()) {
            throw new BackendStandIn.Refusal(400, "Please describe the problem");
        }
        Report report = new Report();
        report.taskId = task.id;
        report.account = task.owner;
        report.description = description;
        report.photos = photos;
        report.createdAt = new Date();
        REPORTS.add(report);
        task.state = REPORTED;
        task.updatedAt = report.createdAt;
        return BackendStandIn.status("Thank you, we will look into this job");
    }

    // ---------------------------------------------------------------- tasks

    /** The task in the JSON shape of the app's Task, with the fields this file adds (see describe). */
    static JsonObject taskJson(PrintTaskRoutes.Task task) {
        JsonObject json = BackendStandIn.GSON.toJsonTree(task).getAsJsonObject();
        json.remove("owner");
        json.remove("documentPassword");
        json.remove("cardId");
        json.remove("promoId");
        json.add("user", task.owner.toJson());
        json.addProperty("payAmount", task.amount - task.discountAmount);
        json.addProperty("printerLocationId", task.printer.get("locationId").getAsString());
        describe(task, json);
        return json;
    }

    /** Adds what this file knows of a task to its JSON: its rating and whether a problem can be reported. */
    static void describe(PrintTaskRoutes.Task task, JsonObject json) {
        if (RATINGS.containsKey(task.id)) {
            json.addProperty("rating", RATINGS.get(task.id));
        }
        json.addProperty("canReport", PRINTED.equals(task.state));
    }

    // ---------------------------------------------------------------- test hooks

    /** The rating and comment given to this task, or null. */
    public static Object[] rating(String taskId) {
        return RATINGS.containsKey(taskId) ? new Object[]{RATINGS.get(taskId), COMMENTS.get(taskId)} : null;
    }

    /** The problem reports sent for this task, oldest first. */
    public static List<Report> reports(String taskId) {
        List<Report> reports = new ArrayList<>();
        for (Report report : REPORTS) {
            if (report.taskId.equals(taskId)) {
                reports.add(report);
            }
        }
        return reports;
    }
}
