/*
 * Callbacks NettyClient invokes in order: bootstrap tuning, pipeline setup for the channel, then
 * the connected channel.
 */
package cool.taomu.netty.inter;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public interface IClientConfigure {

    void bootstrap(Bootstrap bootstrap);

    void pipeline(ChannelPipeline cp, SocketChannel ch);

    void channel(Channel channel);
}
