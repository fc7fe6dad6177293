package cool.taomu.netty;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import cool.taomu.netty.inter.IClientConfigure;
import cool.taomu.netty.inter.IServerConfigure;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Arguments: PORT MESSAGE...; echoes each message through a server on 127.0.0.1:PORT. */
public class EchoExample {

    public static void main(String[] args) {
        int port = Integer.parseInt(args[0]);
        Injector injector = injector(new EchoClientConfigure(Arrays.copyOfRange(args, 1, args.length)));
        injector.injectMembers(new NettyServer("127.0.0.1", port));
        // blocks until the client config closes the connection
        injector.injectMembers(new NettyClient("127.0.0.1", port));
        // the server's event loops would keep the JVM running
        System.exit(0);
    }

    /** The caller's part: binds the echo server config and the given client config. */
    public static Injector injector(final EchoClientConfigure client) {
        return Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(IServerConfigure.class).to(EchoServerConfigure.class);
                bind(IClientConfigure.class).toInstance(client);
            }
        });
    }

    /** Line framing and string codecs before the handler. */
    private static void lines(ChannelPipeline cp, ChannelHandler handler) {
        cp.addLast(new LineBasedFrameDecoder(1024), new StringDecoder(CharsetUtil.UTF_8),
                new StringEncoder(CharsetUtil.UTF_8), handler);
    }

    /** Writes each line it receives back. */
    public static class EchoServerConfigure implements IServerConfigure {

        @Override
        public void bootstrap(ServerBootstrap bootstrap) {
        }

        @Override
        public void pipeline(ChannelPipeline cp, SocketChannel ch) {
            lines(cp, new SimpleChannelInboundHandler<String>() {
                @Override
                protected void channelRead0(ChannelHandlerContext ctx, String line) {
                    ctx.writeAndFlush(line + "\n");
                }
            });
        }
    }

    /** Sends each message as a line once connected, prints each reply, closes after the last. */
    public static class EchoClientConfigure implements IClientConfigure {

        private final String[] messages;
        public final List<String> replies = new ArrayList<>();

        public EchoClientConfigure(String... messages) {
            this.messages = messages;
        }

        @Override
        public void bootstrap(Bootstrap bootstrap) {
        }

        @Override
        public void pipeline(ChannelPipeline cp, SocketChannel ch) {
            lines(cp, new SimpleChannelInboundHandler<String>() {
                @Override
                protected void channelRead0(ChannelHandlerContext ctx, String line) {
                    System.out.println(line);
                    replies.add(line);
                    if (replies.size() == messages.length) {
                        ctx.close();
                    }
                }
            });
        }

        @Override
        public void channel(Channel channel) {
            for (String message : messages) {
                channel.writeAndFlush(message + "\n");
            }
        }
    }
}
