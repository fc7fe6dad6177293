/*
 * Binds a TCP server to the stored host and port, with an acceptor group of one thread per
 * processor and a worker group twice that size. An IServerConfigure tunes the bootstrap and builds
 * the pipeline of each accepted connection. start returns once the bind completes and leaves both
 * groups running. A JVM shutdown hook releases them later; a failed start releases them at once
 * and rethrows unchecked.
 */
package cool.taomu.netty;

import cool.taomu.netty.inter.IServerConfigure;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import javax.inject.Inject;

import org.eclipse.xtext.xbase.lib.Exceptions;

@SuppressWarnings("all")
public class NettyServer {

    private String host;
    private int port;

    public NettyServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Inject
    public void start(final IServerConfigure config) {
        int coreNumber = Runtime.getRuntime().availableProcessors();

        final NioEventLoopGroup selectGroup = new NioEventLoopGroup(coreNumber);
        // Worker threads are double the acceptor count, so a 4-processor machine gets 4 acceptor
        // and 8 worker threads.
        final NioEventLoopGroup ioGroup = new NioEventLoopGroup(coreNumber * 2);
        try {
            // release both event loop groups when the JVM exits
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    selectGroup.shutdownGracefully();
                    ioGroup.shutdownGracefully();
                }
            });
            ServerBootstrap serverBootstrap = new ServerBootstrap();
            serverBootstrap.group(selectGroup, ioGroup).channel(NioServerSocketChannel.class);
            // The backlog is set before the configurator runs, so the configurator may override
            // this value of 1024.
            serverBootstrap.option(ChannelOption.SO_BACKLOG, 1024);
            config.bootstrap(serverBootstrap);
            serverBootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    config.pipeline(ch.pipeline(), ch);
                }
            });
            // sync waits only for the bind, not for the channel to close, so the caller's thread
            // returns while the server keeps serving.
            serverBootstrap.bind(host, port).sync();
        } catch (Throwable _e) {
            // a server that failed to start keeps no threads
            selectGroup.shutdownGracefully();
            ioGroup.shutdownGracefully();
            throw Exceptions.sneakyThrow(_e);
        }
    }
}
