/*
 * Accepts loopback connections on one thread with a single NIO selector, and reads whatever bytes
 * each connection has ready. Each chunk of data read is copied out and given, with its channel, to
 * a RequestTask on a cached thread pool, along with the HttpServer. The constructor binds and
 * registers the server socket. run() counts down the latch the HttpServer waits on and then loops
 * until running is false.
 */
package welmezo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import proxy.local.cache.util.Logger;

public class NioAcceptor implements Runnable {
    public volatile boolean running = false;
    /**
     * One buffer for all connections, touched only on the selector thread. Each readiness event
     * reads at most 8192 bytes.
     */
    public ByteBuffer readBuffer = ByteBuffer.allocateDirect(8192);

    public final ExecutorService workerPool = Executors.newCachedThreadPool();

    public final CountDownLatch startLatch;

    public final Selector selector;
    public final ServerSocketChannel serverChannel;

    public HttpServer handler;

    public NioAcceptor(InetAddress bindAddress, int port, CountDownLatch latch, HttpServer handler) throws IOException {
        this.selector = Selector.open();
        this.serverChannel = ServerSocketChannel.open();
        try {
            this.serverChannel.socket().bind(new InetSocketAddress(bindAddress, port));
            this.serverChannel.configureBlocking(false);
            // The channel must be non-blocking before it is registered with a selector.
            this.serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            // Such as a port already in use: nothing else holds the two just opened
            serverChannel.close();
            selector.close();
            throw e;
        }

        this.handler = handler;

        this.startLatch = latch;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The latch is released before the first select(), which unblocks the HttpServer
        // constructor waiting on it.
        startLatch.countDown();
        running = true;
        while (running) {
            SelectionKey key = null;
            try {
                selector.select();
                Iterator iter = selector.selectedKeys().iterator();
                while (iter.hasNext()) {
                    key = (SelectionKey) iter.next();
                    // The selector never clears its selected-key set by itself. Without this
                    // removal, the same key would be handled again on the next pass.
                    iter.remove();
                    if (key.isValid()) {
                        if (key.isAcceptable()) {
                            SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
                            // Accepted channels must also be made non-blocking before register(),
                            // or it throws IllegalBlockingModeException.
                            channel.configureBlocking(false);
                            channel.register(selector, SelectionKey.OP_READ);
                        } else if (key.isReadable()) {
                            SocketChannel channel = (SocketChannel) key.channel();
                            int bytesRead;

                            try {
                                bytesRead = channel.read(readBuffer);
                            } catch (IOException ex) {
                                channel.close();

                                throw ex;
                            }

                            byte[] data = null;
                            // A result of -1 means the peer closed its end. A read of 0 bytes
                            // gives an empty array, which is still submitted.
                            if (bytesRead < 0) {
                                channel.close();
                            } else {
                                ((Buffer) readBuffer).flip();
                                data = new byte[bytesRead];
                                readBuffer.get(data);
                                ((Buffer) readBuffer).clear();
                            }

                            if (data != null) {
                                // Data is copied out of the shared buffer, so the buffer can be
                                // cleared and reused while the task runs on the pool.
                                workerPool.submit(new RequestTask(channel, data, handler));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An error cancels only the key being handled, and the loop keeps serving the
                // others. A failed read has already closed its channel before the exception
                // reaches here.
                if (key != null) {
                    key.cancel();
                }
                Logger.error(ex);
            }
        }
    }
}
