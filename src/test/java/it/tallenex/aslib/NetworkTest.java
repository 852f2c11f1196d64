/*
 * Tests aslib's connectivity checks, raw request helper, JSON sender and remote file manager
 * against a real HttpServer on a free loopback port. The one handler records each request's method
 * and raw path, its Accept and Content-type headers and its body, then replies with whatever the
 * status and answer fields hold at that moment. So a test sets those fields before a call and
 * reads the recorded lists afterwards. Work that the library runs in the background is awaited
 * through waitFor, which sleeps and idles the Robolectric main looper until a condition turns
 * true.
 */
package it.tallenex.aslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.helpers.ConnectivityHelper;
import it.tallenex.aslib.helpers.RemoteRequestHelper;
import it.tallenex.aslib.json.sender.JsonSender;
import it.tallenex.aslib.listeners.RemoteFileListener;
import it.tallenex.aslib.managers.RemoteFileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** aslib's network calls against a server on 127.0.0.1. */
public class NetworkTest extends AppTestBase {
    /**
     * Created afresh before each test; some tests stop it early to make a call fail.
     */
    private HttpServer server;
    /**
     * Scheme, host and the port the system actually chose, filled in once the server has started.
     */
    private String base;
    /** What the server answers, and what it was sent. */
    private int status = 200;
    /**
     * Reply body; the upload and read tests replace it before calling.
     */
    private String answer = "{\"ok\":true}";
    /**
     * One "METHOD rawpath" entry per exchange, in arrival order, so requests.get(1) is the second
     * call a test made.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Each entry joins the two header values with a space; a missing header appears as the text
     * "null".
     */
    private final List<String> headers = new ArrayList<>();
    /**
     * Overwritten by every exchange, so it holds only the most recent request's body.
     */
    private byte[] body;
    /**
     * Host activity for the progress dialogs, alerts and toasts that the sender and file manager
     * show.
     */
    private Activity activity;

    @Before
    public void serve() throws Exception {
        // The static context is pointed at the test application so the helpers that read it see
        // this run's app.
        ApplicationHelper.CURRENTCONTEXT = app;
        activity = Robolectric.setupActivity(Activity.class);
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the default queue
        // length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so paths such as /up, /bad or /my%20file.txt all
        // reach this handler.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            // getFirst returns null when a header is absent, and string concatenation turns that
            // into "null".
            headers.add(exchange.getRequestHeaders().getFirst("Accept") + " " + exchange.getRequestHeaders().getFirst("Content-type"));
            // The body is read in full before the reply is sent, so it is complete once the client
            // sees a response.
            body = exchange.getRequestBody().readAllBytes();
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte length makes the reply fixed-length rather than chunked.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The port is read only after start, because 0 was requested at bind time.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper until a background task has handed back its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds; each idle delivers results that background
        // work has posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    private void offline() {
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void connectivity() {
        // Robolectric's default connectivity counts as online.
        assertTrue(ConnectivityHelper.isOnline());
        assertTrue(ConnectivityHelper.isServerReachable(app, base + "/up"));
        // Reachability follows the status code: 200 counts as reachable, 404 does not, and a
        // stopped server does not either.
        status = 404;
        assertFalse(ConnectivityHelper.isServerReachable(app, base + "/down"));
        server.stop(0);
        assertFalse(ConnectivityHelper.isServerReachable(app, base + "/gone"));

        ConnectivityHelper.showCachedOfflineToast();
        // The library's own toast texts are in Italian here; the upload tests expect English texts
        // instead.
        assertEquals("Ricerca in modalit\u00e0 offline", ShadowToast.getTextOfLatestToast());
        offline();
        assertFalse(ConnectivityHelper.isOnline());
        // Clearing the toast record means the count of 2 below is the isOnlineWithToast toast plus
        // the showOfflineToast one.
        ShadowToast.reset();
        assertFalse(ConnectivityHelper.isOnlineWithToast());
        assertEquals("Connessione internet assente", ShadowToast.getTextOfLatestToast());
        ConnectivityHelper.showOfflineToast();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void remoteRequestPostsTheMessage() throws Exception {
        // With TYPE_JSON the helper posts the message with JSON in both headers and returns status
        // code, reason phrase and body, in that order.
        Object[] response = RemoteRequestHelper.doRequest(base + "/api", RemoteRequestHelper.TYPE_JSON, "hi");
        assertEquals("POST /api", requests.get(0));
        assertEquals("application/json application/json", headers.get(0));
        assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), body);
        assertArrayEquals(new Object[]{200, "OK", answer}, response);
    }

    /** A caller's sender: the JSON of its data, parsed back from the answer. */
    public static class Sender extends JsonSender {
        /**
         * send() sets this before constructing each Sender, and init() copies it into _urlStr.
         */
        static String url;
        /**
         * These fields are filled only by the listeners set in init: sent with the raw result,
         * parsed with the parsed object, error with a network failure.
         */
        String sent;
        Object parsed;
        Exception error;

        @Override
        public void init() {
            _urlStr = url;
            setJsonSenderListener(result -> sent = result);
            setJsonObjectListener(object -> parsed = object);
            setJsonNetworkErrrorListener(e -> error = e);
        }

        @Override
        public JSONObject makeJsonRequest(HashMap<String, Object> data) {
            // The data map becomes the body; with the single entry a→1 this gives {"a":1}.
            return new JSONObject(data);
        }

        @Override
        public Object parseJsonObject(String result) {
            try {
                // Text that is not JSON parses to null instead of throwing.
                return new JSONObject(result);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * The data flag picks the method: true posts the map as JSON, false issues a GET, as
     * jsonSenderPostsAndParses shows.
     */
    private Sender send(String path, boolean data) throws InterruptedException {
        Sender.url = base + path;
        Sender sender = new Sender();
        sender.setActivity(activity);
        sender.setDataRequest(data);
        HashMap<String, Object> map = new HashMap<>();
        map.put("a", 1);
        sender.setData(map);
        sender.exec();
        // exec opens a progress dialog before returning, while the request itself finishes later.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // A sender ends either with a result or with an error, so the wait stops on whichever
        // comes first.
        waitFor(() -> sender.sent != null || sender.error != null);
        // The progress dialog must be dismissed once the call has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return sender;
    }

    @Test
    public void jsonSenderPostsAndParses() throws Exception {
        Sender sender = send("/json", true);
        assertEquals("POST /json", requests.get(0));
        assertEquals("{\"a\":1}", new String(body, StandardCharsets.UTF_8));
        assertEquals(answer, sender.sent);
        assertEquals(true, ((JSONObject) sender.parsed).getBoolean("ok"));

        // The second call is requests.get(1), and a GET still delivers the reply text to the
        // result listener.
        assertEquals(answer, send("/get", false).sent);
        assertEquals("GET /get", requests.get(1));
    }

    @Test
    public void jsonSenderErrors() throws Exception {
        // For an error status the result listener gets a fixed text: 400 gives "Bad request", 404
        // gives "Not Found", and 500 gives null.
        status = 400;
        assertEquals("Bad request", send("/bad", true).sent);
        status = 404;
        assertEquals("Not Found", send("/none", true).sent);
        status = 500;
        assertNull(send("/fail", true).sent);
        // A sender with no activity and no data set is executed; after 200 ms the request count is
        // still 3, so it reached the server zero times.
        Sender.url = base;
        new Sender().exec();
        Thread.sleep(200);
        assertEquals(3, requests.size());

        // With the server gone the error listener receives the exception, and the latest toast
        // shows its message.
        server.stop(0);
        Sender failed = send("/gone", true);
        assertTrue(failed.error != null);
        assertEquals(failed.error.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records the file manager's callbacks; step stays -1 until DataLoaded reports an answer
     * number.
     */
    private static class Files implements RemoteFileListener {
        String uploaded, data;
        int step = -1;

        public void DataLoaded(String data, int answerNumber) {
            this.data = data;
            step = answerNumber;
        }

        public void FileUploaded(String fileName) {
            uploaded = fileName;
        }
    }

    /**
     * Writes a small file to the cache directory, uploads it, and waits for FileUploaded; the
     * manager deletes the local file afterwards.
     */
    private Files upload(String response) throws Exception {
        answer = response;
        File file = new File(app.getCacheDir(), "report.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("file content");
        }
        Files listener = new Files();
        // "Uploaded!" becomes the message of the success alert.
        RemoteFileManager.getInstance().uploadFile(activity, file, base + "/upload", "Uploaded!", listener);
        waitFor(() -> listener.uploaded != null);
        assertFalse(file.exists());
        return listener;
    }

    @Test
    public void uploadPostsMultipartAndReports() throws Exception {
        Files listener = upload("success");
        String sent = new String(body, StandardCharsets.UTF_8);
        // The body is multipart form data with boundary "*****" and field uploaded_file carrying
        // the file name and content.
        assertTrue(sent.startsWith("--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\"report.txt\"\r\n\r\nfile content\r\n--*****--"));
        // The server's reply text is passed to FileUploaded unchanged.
        assertEquals("success", listener.uploaded);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", shadowOf(dialog).getTitle().toString());
        assertEquals("Uploaded!", shadowOf(dialog).getMessage().toString());

        // Any reply other than "success", here "no", brings up the English error alert.
        upload("no");
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("The upload failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        server.stop(0);
        // When the connection fails, FileUploaded receives an empty string and a toast begins with
        // "Error: ".
        assertEquals("", upload("").uploaded);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    @Test
    public void uploadOfflineOnlyToasts() {
        // Offline, the upload only shows a toast: no dialog opens and the server receives nothing.
        offline();
        Files listener = new Files();
        RemoteFileManager.getInstance().uploadFile(activity, new File("x"), base, "", listener);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void remoteReadJoinsLinesAndCountsSteps() throws Exception {
        // The reply's lines are joined with their newline characters dropped, so two lines become
        // "line oneline two".
        answer = "line one\nline two\n";
        // The step counter numbers the reads from 0 after a reset and rises by one with each read:
        // here 0, then 1.
        RemoteFileManager.getInstance().resetSteps();
        for (int step = 0; step < 2; step++) {
            Files listener = new Files();
            RemoteFileManager.getInstance().remoteFileRead(activity, base + "/my file.txt", listener);
            waitFor(() -> listener.data != null);
            assertEquals("line oneline two", listener.data);
            assertEquals(step, listener.step);
        }
        // The space in the path is sent percent-encoded.
        assertEquals("GET /my%20file.txt", requests.get(0));
        // After another reset the next read reports step 0 again.
        RemoteFileManager.getInstance().resetSteps();
        Files listener = new Files();
        RemoteFileManager.getInstance().remoteFileRead(activity, base + "/again", listener);
        waitFor(() -> listener.data != null);
        assertEquals(0, listener.step);
    }
}
