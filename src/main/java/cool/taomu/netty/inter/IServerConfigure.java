/*
 * Callbacks NettyServer invokes to tune its bootstrap and set up the pipeline of each accepted
 * connection.
 */
package cool.taomu.netty.inter;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public interface IServerConfigure {

    void bootstrap(ServerBootstrap bootstrap);

    void pipeline(ChannelPipeline cp, SocketChannel ch);

}
