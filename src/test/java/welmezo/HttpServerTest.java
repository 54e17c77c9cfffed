/*
 * Drives the music service under Robolectric against the SoundOrigin rule, whose request count,
 * sound bytes and reply delay the tests read and set. Each newMood command makes the service's
 * player fetch the sound through a local caching server. The tests check that repeat plays and
 * byte ranges never reach the origin again, and that overlapping first requests each get the whole
 * sound while the cache file ends up holding it. The raw helper checks replies byte for byte over
 * a plain socket.
 */
package welmezo;

import static in.belteno.app.service.SoundOrigin.command;
import static in.belteno.app.service.SoundOrigin.waitFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.model.ModelMood;
import app.player.SoundPlayer;
import in.belteno.app.service.*;
import proxy.local.cache.server.SiteServer;

/** The music service plays a remote mood through the local caching server. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    @Rule
    public final SoundOrigin origin = new SoundOrigin();

    @Test
    public void moodIsPlayedThroughTheCachingServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModelMood rain = origin.mood("rain");
        MusicPlayerService service = SoundOrigin.bound(app);
        // Two plays use start ids 1 and 2. Stopping after the first makes the second start fetch
        // the sound again, and the origin count then shows that fetch came from the cache.
        for (int play = 1; play <= 2; play++) {
            service.onStartCommand(command(app, "newMood").putExtra("Mood", rain), 0, play);
            SoundPlayer player = service.getPlayer();
            // the player has read the sound's length (one second) from the server, not from the origin
            waitFor(() -> player.getPlayer().getDuration() == 1000);
            Uri local = Uri.parse(player.getSoundPath());
            assertEquals("127.0.0.1", local.getHost());
            // A port different from the origin's shows the player reads from the local server, not
            // from the origin itself.
            assertNotEquals(Uri.parse(rain.getPath()).getPort(), local.getPort());
            if (play == 1) service.onStartCommand(command(app, "STOP"), 0, 1);
        }
        // One origin request for two plays means the second play was served from the cache.
        assertEquals(1, origin.asked.get());

        String local = service.getPlayer().getSoundPath();
        HttpURLConnection range = (HttpURLConnection) new URL(local).openConnection();
        range.setRequestProperty("Range", "bytes=1000-");
        // A 206 means the local server honoured the range; with start 1000 the body runs from byte
        // 1000 to the end of the sound.
        assertEquals(206, range.getResponseCode());
        try (InputStream in = range.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(origin.wav, 1000, origin.wav.length), in.readAllBytes());
        }
        // The range was answered from the cache without another origin request.
        assertEquals(1, origin.asked.get());
        // a suffix range, with no start offset, is answered from the start
        range = (HttpURLConnection) new URL(local).openConnection();
        range.setRequestProperty("Range", "bytes=-500");
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(origin.wav, range.getInputStream().readAllBytes());
        int port = Uri.parse(local).getPort();
        // An unknown path sent with POST must get a 404 whose head ends in a blank line; the
        // assertion message shows the whole reply when it fails.
        String post = raw(port, "POST /x HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 0\r\n\r\n");
        assertTrue(post, post.startsWith("HTTP/1.1 404 Not Found\r\n") && post.endsWith("\r\n\r\n"));
        // Exact equality means the echo reply carries no headers, and raw returns only once the
        // server closes the connection.
        assertEquals("HTTP/1.1 200 OK\r\n\r\necho ok", raw(port, "GET /echo HTTP/1.1\r\n\r\n"));
    }

    @Test
    public void overlappingRequestsForAnUncachedSoundEachGetItWholeAndCacheItOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModelMood wave = origin.mood("wave");
        // Slows the origin's answers so the requests below start before the sound is fully
        // fetched.
        origin.pause = 500;
        MusicPlayerService service = SoundOrigin.bound(app);
        service.onStartCommand(command(app, "newMood").putExtra("Mood", wave), 0, 1);
        String local = service.getPlayer().getSoundPath();
        // the player's request and two more overlap while the origin answers slowly
        ExecutorService clients = Executors.newFixedThreadPool(2);
        List<Future<byte[]>> bodies = new ArrayList<>();
        // Two clients read the whole stream at the same time as the player's own request.
        for (int i = 0; i < 2; i++) bodies.add(clients.submit(() -> new URL(local).openStream().readAllBytes()));
        for (Future<byte[]> body : bodies) assertArrayEquals(origin.wav, body.get());
        Field field = MusicPlayerService.class.getDeclaredField("server");
        field.setAccessible(true);
        // get(null) works because the field is static; the cached file is named by the last
        // segment of the local URL's path.
        File cached = new File(((SiteServer) field.get(null)).options.cacheDir, Uri.parse(local).getLastPathSegment());
        // The file can appear after the clients already have their bodies, so the test polls for
        // it.
        waitFor(() -> cached.isFile());
        assertArrayEquals(origin.wav, Files.readAllBytes(cached.toPath()));

        // The count is taken after the overlapping fetches, so the final check proves only that a
        // stop and replay add no origin request.
        int asked = origin.asked.get();
        service.onStartCommand(command(app, "STOP"), 0, 1);
        service.onStartCommand(command(app, "newMood").putExtra("Mood", wave), 0, 2);
        waitFor(() -> service.getPlayer().getPlayer().getDuration() == 1000);
        assertArrayEquals(origin.wav, new URL(local).openStream().readAllBytes());
        assertEquals(asked, origin.asked.get());
    }

    /**
     * Sends one request as ISO-8859-1 bytes and reads until the server closes the socket.
     * ISO-8859-1 maps each byte to one char, so the reply string matches the wire bytes exactly.
     */
    private static String raw(int port, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
