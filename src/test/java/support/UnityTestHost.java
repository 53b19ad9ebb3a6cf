package support;

import android.app.Activity;
import android.os.Looper;

import com.gq.hp.downloadlib.http.HttpSender;
import com.umeng.cconfig.UMRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ProductServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part in a test: the Unity activity, the server stand-in on the example's data, the
 * remote config, and the messages Unity hears (read from what the Unity stand-in prints).
 */
public class UnityTestHost {

    public final Activity activity;
    public final ProductServer server;
    /**
     * Taken before System.setOut, so output still reaches the console and stop can put it back.
     */
    private final PrintStream realOut = System.out;
    private final List<String> messages = new ArrayList<>();

    public UnityTestHost() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library reaches the Unity activity through this static field.
        UnityPlayer.currentActivity = activity;
        server = ProductServer.start(new File("example/data"));
        // Points HttpSender at the local ProductServer serving example/data.
        System.setProperty(HttpSender.SERVER_PROPERTY, server.baseUrl());
        // Lines are split on '\n' here, so a last line without one is never added to the messages.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                realOut.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                // Each byte was appended as one char, so ISO-8859-1 recovers the bytes for UTF-8
                // decoding: bytes C3 A9 read as "Ã©", then decode to "é".
                String text = new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                line.setLength(0);
                if (text.startsWith("UnitySendMessage ")) {
                    // Background threads print too, so the list is guarded.
                    synchronized (messages) {
                        messages.add(text.substring("UnitySendMessage ".length()));
                    }
                }
            }
        }, true));
    }

    /** The next setupRemoteConfig fetches this JSON (key -> value) as the remote config. */
    public void remoteConfig(String json) throws IOException {
        // Each call makes a new temp file, and the property names the latest one.
        File file = File.createTempFile("remote-config", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(UMRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
    }

    /** Each message as "object method message", in the order Unity heard them. */
    public List<String> messages() {
        synchronized (messages) {
            // Returns a copy, so callers iterate without holding the lock.
            return new ArrayList<>(messages);
        }
    }

    /** The messages Unity heard for one method, in order. */
    public List<String> heard(String method) {
        List<String> found = new ArrayList<>();
        for (String message : messages()) {
            // The limit of 3 keeps spaces inside the message text.
            String[] parts = message.split(" ", 3);
            if (parts[1].equals(method)) {
                found.add(parts.length > 2 ? parts[2] : "");
            }
        }
        return found;
    }

    public String last(String method) {
        List<String> found = heard(method);
        // With nothing heard for the method, get(-1) throws IndexOutOfBoundsException.
        return found.get(found.size() - 1);
    }

    /** Lets ms of main-looper time pass, with as much real time for the background threads. */
    public void run(long ms) {
        // Runs in steps of 20 ms, rounded up: run(30) passes 40 ms.
        for (long done = 0; done < ms; done += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until Unity has heard the message, for at most ms; true if it did. */
    public boolean await(String message, long ms) {
        // Checks before each step, so an ms of 0 still checks once; 10000 allows 501 checks.
        for (long done = 0; done <= ms; done += 20) {
            if (messages().contains(message)) {
                return true;
            }
            run(20);
        }
        return false;
    }

    public void stop() {
        System.setOut(realOut);
        server.stop();
    }
}
