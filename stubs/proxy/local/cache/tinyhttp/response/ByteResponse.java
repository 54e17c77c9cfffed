// Stand-in for the proxy.local.cache library (not served): a response written as raw bytes to a
// non-blocking socket channel, waiting on a selector while the peer's window is full.
package proxy.local.cache.tinyhttp.response;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class ByteResponse extends Response {
    private final SocketChannel channel;
    private Selector writeSelector;

    public ByteResponse(SocketChannel channel) {
        this.channel = channel;
    }

    public void write(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        try {
            while (buffer.hasRemaining()) {
                if (channel.write(buffer) > 0) continue;
                if (writeSelector == null) {
                    writeSelector = Selector.open();
                    channel.register(writeSelector, SelectionKey.OP_WRITE);
                }
                writeSelector.select(1000);
                writeSelector.selectedKeys().clear();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() throws IOException {
        if (writeSelector != null) writeSelector.close();
        channel.close();
    }
}
