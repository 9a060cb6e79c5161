/*
 * Server-to-client toggle for the camera crow view. It carries an enable flag and the crow's
 * entity id, and on the client's main thread either starts the client controller on that id or
 * stops it.
 */
package com.zalsanor.network;

import com.zalsanor.client.MeiMeiCrowCameraClientController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class MeiMeiCrowCameraViewPacket {
    private final boolean enable;
    private final int cameraEntityId;

    public MeiMeiCrowCameraViewPacket(boolean enable, int cameraEntityId) {
        this.enable = enable;
        this.cameraEntityId = cameraEntityId;
    }

    /**
     * Boolean first, then int; decode must read in the same order.
     */
    public static void encode(MeiMeiCrowCameraViewPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enable);
        buf.writeInt(msg.cameraEntityId);
    }

    public static MeiMeiCrowCameraViewPacket decode(FriendlyByteBuf buf) {
        boolean enable = buf.readBoolean();
        int id = buf.readInt();
        return new MeiMeiCrowCameraViewPacket(enable, id);
    }

    public static void handle(MeiMeiCrowCameraViewPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // DistExecutor runs the controller code only on the client, and enqueueWork moves it off
        // the network thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (msg.enable) {
                MeiMeiCrowCameraClientController.start(msg.cameraEntityId);
            } else {
                // stop takes no id, so a disable packet's id goes unused.
                MeiMeiCrowCameraClientController.stop();
            }
        }));
        ctx.setPacketHandled(true);
    }
}
