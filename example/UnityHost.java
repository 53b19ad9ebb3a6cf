import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gq.hp.downloadlib.http.HttpSender;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.cconfig.UMRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import standin.ProductServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part for the plug-in, under Robolectric. It makes the Unity activity,
 * starts the server stand-in on example/data, points the remote-config stand-in at
 * example/remote-config.json and runs a script of calls, example/session.txt or the file named by
 * -Dsession:
 *   Class.method args   calls that com.ralnovia.ads class's method on getInstance()
 *   wait ms             lets that much main-looper time pass while background work runs
 *   page method args    calls the on-screen web page's "android" bridge as its script would
 * Run it with: mvn -q test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private Activity activity;

    @Test
    public void run() throws Exception {
        // The activity goes through its full setup, and UnityPlayer.currentActivity is set before
        // any script line runs, so code that reads it finds this activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ProductServer server = ProductServer.start(new File("example/data"));
        System.setProperty(HttpSender.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(UMRemoteConfig.CONFIG_FILE_PROPERTY, "example/remote-config.json");
        String session = System.getProperty("session", "example/session.txt");
        // Surrounding space is trimmed, and blank lines and lines starting with "#" are skipped.
        for (String line : Files.readAllLines(Paths.get(session), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words split on runs of whitespace, so no argument can hold a space. The first word
            // picks the kind of call.
            String[] words = line.split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            Object result;
            if (words[0].equals("wait")) {
                pass(Long.parseLong(args[0]));
                continue;
            } else if (words[0].equals("page")) {
                result = callPage(args);
            } else {
                result = callLibrary(words[0], args);
            }
            if (result != null) {
                System.out.println("= " + result);
            }
            // Intents are drained after every call, so each "started" line appears under the
            // script line that caused it.
            showStartedActivities();
        }
        server.stop();
    }

    // Lets ms of main-looper time pass in 50 ms steps, with the same real time for the background
    // threads.
    private void pass(long ms) throws InterruptedException {
        // The wait goes in whole 50 ms steps and rounds up: "wait 120" runs three steps, 150 ms.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        showStartedActivities();
    }

    private Object callLibrary(String call, String[] args) throws Exception {
        // "Class.method" must hold a dot; the class part is looked up under com.ralnovia.ads.
        String[] parts = call.split("\\.");
        Class<?> type = Class.forName("com.ralnovia.ads." + parts[0]);
        Object target = type.getMethod("getInstance").invoke(null);
        // The first public method with that name and word count is used; getMethods gives no fixed
        // order among overloads.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(parts[1]) && wordsTaken(method.getParameterTypes()) == args.length) {
                return method.invoke(target, convert(method.getParameterTypes(), args));
            }
        }
        throw new IllegalArgumentException("no such call: " + call + " with " + args.length + " args");
    }

    // The page's script calls the bridge object that the dialog's web view holds as "android".
    private Object callPage(String[] words) throws Exception {
        // The bridge belongs to the most recently shown dialog, not necessarily the one still on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : bridge.getClass().getMethods()) {
            // Unlike callLibrary, this count includes Context parameters, though convert still
            // fills them with the activity.
            if (method.getName().equals(words[0]) && method.getParameterTypes().length == args.length) {
                return method.invoke(bridge, convert(method.getParameterTypes(), args));
            }
        }
        throw new IllegalArgumentException("no such bridge method: " + words[0]);
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A Context or Activity parameter takes the Unity activity, not a word of the script.
    private static int wordsTaken(Class<?>[] types) {
        int count = 0;
        for (Class<?> type : types) {
            if (!Context.class.isAssignableFrom(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Types and words are walked in step; a Context parameter takes no word, so next lags behind
     * i.
     */
    private Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type)) {
                values[i] = activity;
                continue;
            }
            String word = args[next++];
            // Split words are never empty, so the two-character word "" stands for the empty
            // string.
            if (word.equals("\"\"")) {
                word = "";
            }
            if (type == int.class) {
                values[i] = Integer.parseInt(word);
            } else if (type == long.class) {
                values[i] = Long.parseLong(word);
            } else if (type == boolean.class) {
                values[i] = Boolean.parseBoolean(word);
            } else if (type == String[].class) {
                values[i] = word.split(",");
            } else if (type == int[].class) {
                values[i] = Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
            } else if (type == BaseResp.class) {
                // Only errCode is set, from the word, e.g. "0" or "-2".
                PayResp resp = new PayResp();
                resp.errCode = Integer.parseInt(word);
                values[i] = resp;
            } else if (type == Intent.class) {
                // The word is a file path, passed as the Intent's file: data.
                values[i] = new Intent().setData(Uri.fromFile(new File(word)));
            } else {
                values[i] = word;
            }
        }
        return values;
    }

    // What the device would open next: the store, a game screen, the installer, the picker.
    private void showStartedActivities() {
        // Starts can go through the application or the activity, so both queues are read. Each
        // intent is removed as it is read and printed once.
        ShadowApplication application = shadowOf(activity.getApplication());
        for (Intent intent = application.getNextStartedActivity(); intent != null; intent = application.getNextStartedActivity()) {
            System.out.println("started " + intent);
        }
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("started " + intent);
        }
    }
}
