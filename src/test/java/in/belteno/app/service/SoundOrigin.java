/*
 * A JUnit rule that runs an HTTP server on a free loopback port for each test. It answers every
 * path with a one-second silent WAV, or with a tiny PNG for paths ending in .png, and counts the
 * non-image requests in asked. Each body is written in two halves with a settable pause between
 * them, so a test can hold a download midway. Static helpers build service command intents, pump
 * and poll the main looper, create a service that bindService hands out, and pass started-service
 * intents to it as the system would.
 */
package in.belteno.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;

import com.google.firebase.firestore.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.model.ModelMood;

/**
 * Test rule: an origin on 127.0.0.1 serving a one-second silent WAV (a PNG for .png) under any
 * path and counting the sound requests, and the music service as the screens reach it.
 */
public class SoundOrigin extends ExternalResource {
    /**
     * 8000 samples at 8 kHz make one second, so the array holds 44 header bytes plus 16000 data
     * bytes.
     */
    public final byte[] wav = wav(8000);
    /**
     * Atomic because the server's handler threads increment it while the test thread reads it.
     */
    public final AtomicInteger asked = new AtomicInteger();
    /** Milliseconds the origin waits between the two halves of a body. */
    public volatile long pause;
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once per test from a blank 4 by 4 RGB image, and served for every .png path.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/", exchange -> {
            boolean image = exchange.getRequestURI().getPath().endsWith(".png");
            byte[] body = image ? png.toByteArray() : wav;
            if (!image) asked.incrementAndGet();
            // The full length is announced up front, so a client reading the whole body waits
            // through the pause.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            try {
                // With pause left at 0, the sleep returns at once.
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the second half of the body is still written.
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
            exchange.close();
        });
        // A cached pool serves downloads at the same time, so a paused response does not hold up
        // the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String name) {
        // Built from the bound port at call time, so it is valid only after before() has run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public ModelMood mood(String id) {
        // The title is the id followed by " title", which the service tests look for in the
        // database and the notification; the sound and artwork both come from this origin.
        return new ModelMood(id, url(id + ".wav"), id + " title", null, "", url(id + ".png"), "", false, 0);
    }

    /** Firestore's soundlist holds just birds, fire, harp, stream and the premium owl. */
    public void seedSoundlist() {
        CollectionReference list = FirebaseFirestore.getInstance().collection("soundlist");
        // Deletes every existing document first, so only these five remain.
        for (QueryDocumentSnapshot old : list.get().getResult()) list.document(old.getId()).delete();
        for (String id : new String[] {"birds", "fire", "harp", "stream", "owl"}) {
            Map<String, Object> sound = new HashMap<>();
            sound.put("path", url(id + ".wav"));
            sound.put("title", id);
            // Only owl is marked premium.
            sound.put("premium", id.equals("owl"));
            list.document(id).set(sound);
        }
    }

    /** 16-bit mono PCM at 8 kHz, all silence. */
    static byte[] wav(int samples) {
        // Header fields in order: RIFF chunk size (36 plus data), a 16-byte fmt chunk, format 1
        // (PCM), one channel, 8000 Hz, 16000 bytes per second, block align 2, 16 bits, then the
        // data size. For 8000 samples that gives 16036 and 16000. allocate leaves the data bytes
        // at zero, which is silence for signed 16-bit PCM.
        return ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                .putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes())
                .putInt(2 * samples).array();
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    public static Intent command(Application app, String action) {
        return new Intent(app, MusicPlayerService.class).setAction(action);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds in all. The main looper is run between
        // tries because background results are posted to it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks the condition once more, so a timeout fails as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    /** A created service that the screens' bindService connects to, with the shared state cleared. */
    public static MusicPlayerService bound(Application app) {
        MusicPlayerService.Companion.getSharedActiveSounds().clear();
        MusicPlayerService.Companion.setTimerProgress(0);
        MusicPlayerService.Companion.setMoodVolume(80f);
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        // Registers this service's binder for the component, so a bindService call from the
        // application for it connects here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        return service;
    }

    /** Hands the service the commands the screens started it with, as the system would. */
    public static void deliver(Application app, MusicPlayerService service) {
        idle();
        // Drains the application's queue of started services and passes each intent to
        // onStartCommand in the order it was started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, 1);
        idle();
    }
}
