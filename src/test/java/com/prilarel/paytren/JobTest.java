/*
 * Base class for the job tests. Before each test it routes ApiClient2's loopj client through a
 * counting thread pool, starts StandInServer on a free port, points ApiClient2 at it through a
 * system property and grants the runtime permissions the app asks for. After each test it waits
 * until the HTTP requests and AsyncTasks have finished, then clears the property and stops the
 * server. The helpers idle, waitUntil and dialog let subclasses run the main looper while answers
 * arrive on pool threads, and logIn stores member PT0001's session as preferences.
 */
package com.prilarel.paytren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.server.StandInServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A job's test: the app against the stand-in server (the paytren.server setting), with the permissions it asks for. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** Requests handed to the app's loopj pool whose answers are not yet posted: counted from the hand-over, which the pool's active count misses until the request's thread begins. */
    private static final AtomicInteger requests = new AtomicInteger();
    /**
     * No core threads, an unbounded maximum and a SynchronousQueue give each request a thread at
     * once, either an idle one or a new one; idle threads end after sixty seconds. The pool is
     * static, so it is shared by every test in the JVM.
     */
    private static final ExecutorService http = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
        @Override
        public void execute(Runnable request) {
            // Counting before the hand-over means finishRequests sees a request even before its
            // thread starts running it.
            requests.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown) {
            // afterExecute runs on the worker once the Runnable returns or throws, so the count
            // drops per finished request; with two requests in flight it goes 2, then 1, then 0.
            requests.decrementAndGet();
        }
    };

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The client lives in ApiClient2's static field "client" and is reached by reflection; the
        // pool must be set before the app sends anything.
        ReflectionHelpers.<AsyncHttpClient>getStaticField(ApiClient2.class, "client").setThreadPool(http);
        // Port 0 lets the server pick a free port, and url() reports the one it chose.
        server = StandInServer.start(0);
        System.setProperty(ApiClient2.SERVER_PROPERTY, server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        // The wait comes before the property is cleared and the server stopped, so no request
        // still running meets a stopped server or posts its answer into the next test.
        finishRequests();
        System.clearProperty(ApiClient2.SERVER_PROPERTY);
        server.stop();
    }

    /** Waits (at most ten seconds) until the requests that the app sent have their answers, so that none runs on into the next test. */
    private static void finishRequests() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10_000;
        // The loop runs while loopj requests are counted, while the AsyncTask serial executor's
        // private mActive holds a task, or while the AsyncTask pool has active threads. At ten
        // seconds it gives up silently.
        while ((requests.get() > 0 || ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null || tasks.getActiveCount() > 0) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    /** The member PT0001 logged in: the session that LoginActivity stores after LOGIN and GETMEMBER. */
    protected StandInServer.Member logIn() {
        StandInServer.Member member = server.member("PT0001");
        // The token is set on the server's member as well, so the server and the stored session
        // agree on it.
        member.token = "token-PT0001";
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        prefs.put("PREF_USERID", member.id);
        prefs.put("PREF_TOKEN", member.token);
        prefs.put("PREF_IDSOURCE", member.idSource);
        prefs.put("PREF_NAMA", member.name);
        prefs.put("PREF_HP", member.phone);
        prefs.put("PREF_LEVEL", member.level);
        prefs.put("PREF_LOGIN", true);
        return member;
    }

    /** Runs the main looper until done (the server answers on another thread), for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        // done is checked before each pass; on timeout the method just returns, so callers assert
        // afterwards.
        while (!done.call() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The dialog shown last, progress dialogs aside: a request's progress can show before its answer. */
    protected static AlertDialog dialog() {
        // ProgressDialog extends AlertDialog and would otherwise count; the loop keeps the last
        // match in the order the dialogs were shown, and gives null if there is none.
        AlertDialog last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog)) {
                last = (AlertDialog) shown;
            }
        }
        return last;
    }

    /**
     * Reads the platform's android.R.id.message view, the text view AlertDialog shows its message
     * in.
     */
    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the dialog shown last. */
    protected static String message() {
        return message(dialog());
    }

    /**
     * Runs the main looper. A frame that stopped (at a hidden name) drops the layouts of the other windows due in it, and their
     * barriers would hold back every later message: those layouts are scheduled again first.
     */
    protected static void idle() {
        // mRoots is WindowManagerGlobal's private list of view roots. unscheduleTraversals drops a
        // root's pending layout and its barrier, and scheduleTraversals posts both again, so the
        // looper can run that layout and the messages behind it.
        for (Object root : (List<?>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots")) {
            if (ReflectionHelpers.<Boolean>getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "unscheduleTraversals");
                ReflectionHelpers.callInstanceMethod(root, "scheduleTraversals");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
