package in.belteno.app.service;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.ModelMood;

/** A remote origin on 127.0.0.1 serving a short silent WAV under any path, counting the requests. */
public class SoundOrigin implements AutoCloseable {
    public final byte[] wav = wav(8000);
    public final AtomicInteger asked = new AtomicInteger();
    private final HttpServer server;

    public SoundOrigin() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".wav";
    }

    public ModelMood mood(String id) {
        return new ModelMood(id, url(id), id + " title", null, "", "", "", false, 0);
    }

    /** Firestore's soundlist holds just birds, fire, harp, stream and the premium owl, served here. */
    public void seedSoundlist() {
        CollectionReference list = FirebaseFirestore.getInstance().collection("soundlist");
        for (QueryDocumentSnapshot old : list.get().getResult()) list.document(old.getId()).delete();
        for (String id : new String[] {"birds", "fire", "harp", "stream", "owl"}) {
            Map<String, Object> sound = new HashMap<>();
            sound.put("path", url(id));
            sound.put("title", id);
            sound.put("premium", id.equals("owl"));
            list.document(id).set(sound);
        }
    }

    /** 16-bit mono PCM at 8 kHz, all silence. */
    static byte[] wav(int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int data = samples * 2;
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + data, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 8000, 4); le(out, 16000, 4); le(out, 2, 2); le(out, 16, 2);
        out.writeBytes("data".getBytes());
        le(out, data, 4);
        out.writeBytes(new byte[data]);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
