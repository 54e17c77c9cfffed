package welmezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ModelMood;
import app.player.SoundPlayer;
import in.belteno.app.service.MusicPlayerService;
import in.belteno.app.service.MusicPlayerServiceTest;
import in.belteno.app.service.SoundOrigin;

/** The music service plays a remote mood through the local caching server. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Test
    public void moodIsPlayedThroughTheCachingServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SoundOrigin origin = new SoundOrigin()) {
            ModelMood rain = origin.mood("rain");
            MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
            for (int play = 1; play <= 2; play++) {
                service.onStartCommand(MusicPlayerServiceTest.command(app, "newMood").putExtra("Mood", rain), 0, play);
                SoundPlayer player = service.getPlayer();
                // the player has read the sound's length (one second) from the server, not from the origin
                MusicPlayerServiceTest.waitFor(() -> player.getPlayer().getDuration() == 1000);
                Uri local = Uri.parse(player.getSoundPah());
                assertEquals("127.0.0.1", local.getHost());
                assertNotEquals(Uri.parse(rain.getPath()).getPort(), local.getPort());
            }
            assertEquals(1, origin.asked.get());

            String local = service.getPlayer().getSoundPah();
            assertArrayEquals(Arrays.copyOfRange(origin.wav, 1000, origin.wav.length), get(local, "bytes=1000-", 206));
            assertEquals(1, origin.asked.get());
            int port = Uri.parse(local).getPort();
            String post = raw(port, "POST /x HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 0\r\n\r\n");
            assertTrue(post, post.startsWith("HTTP/1.1 404 Not Found\r\n") && post.endsWith("\r\n\r\n"));
            assertEquals("HTTP/1.1 200 OK\r\n\r\necho ok", raw(port, "GET /echo HTTP/1.1\r\n\r\n"));
        }
    }

    private static byte[] get(String url, String range, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", range);
        assertEquals(status, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        }
    }

    private static String raw(int port, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
