/*
 * Opens one TCP connection to the stored host and port, running it on an NIO event loop with one
 * thread per available processor. An IClientConfigure tunes the bootstrap, fills in the channel's
 * pipeline and then receives the connected channel. client blocks until that connection closes,
 * then shuts the event loop down, and rethrows any failure unchecked.
 */
package cool.taomu.netty;

import cool.taomu.netty.inter.IClientConfigure;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import javax.inject.Inject;

import org.eclipse.xtext.xbase.lib.Exceptions;

@SuppressWarnings("all")
public class NettyClient {

    private String host;
    private int port;

    public NettyClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Inject
    public void client(final IClientConfigure config) {
        int coreNumber = Runtime.getRuntime().availableProcessors();
        final EventLoopGroup group = new NioEventLoopGroup(coreNumber);
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group);
            // The configurator runs before the channel type and handler are set, so those two
            // calls replace any channel type or handler it sets.
            config.bootstrap(bootstrap);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    config.pipeline(ch.pipeline(),ch);
                }
            });

            ChannelFuture cf = bootstrap.connect(host, port).sync();
            // The configurator gets the channel only after the connect succeeds, on the calling
            // thread, just before that thread blocks until the channel closes.
            config.channel(cf.channel());
            // blocks until the connection is closed
            cf.channel().closeFuture().sync();
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        } finally {
            group.shutdownGracefully();
        }
    }

}
