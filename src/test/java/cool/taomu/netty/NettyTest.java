package cool.taomu.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cool.taomu.netty.EchoExample.EchoClientConfigure;
import cool.taomu.netty.EchoExample.EchoServerConfigure;

import io.netty.bootstrap.Bootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class NettyTest {

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts an echo server through the injector and returns its port. */
    private static int serve() throws IOException {
        int port = freePort();
        EchoExample.injector(new EchoClientConfigure()).injectMembers(new NettyServer("127.0.0.1", port));
        return port;
    }

    @Test
    public void serverEchoesEachLine() throws IOException {
        try (Socket socket = new Socket("127.0.0.1", serve())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("hello\nworld\n".getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("hello", in.readLine());
            assertEquals("world", in.readLine());
        }
    }

    @Test(timeout = 10000)
    public void clientReturnsOnceConfigClosedConnection() throws IOException {
        int port = serve();
        EchoClientConfigure client = new EchoClientConfigure("hello", "world");
        EchoExample.injector(client).injectMembers(new NettyClient("127.0.0.1", port));
        assertEquals(Arrays.asList("hello", "world"), client.replies);
    }

    // error paths: called directly, the checked exceptions come out unwrapped

    @Test(expected = ConnectException.class)
    public void clientThrowsConnectExceptionWhenNothingListens() throws IOException {
        final Bootstrap[] used = new Bootstrap[1];
        try {
            new NettyClient("127.0.0.1", freePort()).client(new EchoClientConfigure("hello") {
                @Override
                public void bootstrap(Bootstrap bootstrap) {
                    used[0] = bootstrap;
                }
            });
        } finally {
            // the client's event loop threads are released too
            assertTrue(used[0].config().group().isShuttingDown());
        }
    }

    @Test(expected = BindException.class)
    public void startThrowsBindExceptionWhenPortTaken() throws IOException {
        new NettyServer("127.0.0.1", serve()).start(new EchoServerConfigure());
    }
}
