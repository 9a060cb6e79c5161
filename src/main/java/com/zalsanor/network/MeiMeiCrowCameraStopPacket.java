/*
 * Client request to end a camera crow session. On the server thread it looks up the entity by id
 * and discards it only when it is a camera crow whose stored owner UUID matches the sending
 * player. Requests with no sender, an unknown id, another entity type or a different owner do
 * nothing.
 */
package com.zalsanor.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MeiMeiCrowCameraStopPacket {

    private static final ResourceLocation CAMERA_CROW_ID = new ResourceLocation("zalsanor:mei_mei_crow_camera");
    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";

    private final int cameraEntityId;

    public MeiMeiCrowCameraStopPacket(int cameraEntityId) {
        this.cameraEntityId = cameraEntityId;
    }

    public static void encode(MeiMeiCrowCameraStopPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.cameraEntityId);
    }

    public static MeiMeiCrowCameraStopPacket decode(FriendlyByteBuf buf) {
        return new MeiMeiCrowCameraStopPacket(buf.readInt());
    }

    public static void handle(MeiMeiCrowCameraStopPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // Without a sending player there is no owner to compare, so the packet is only marked
        // handled.
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> {
            Entity e = sender.m_9236_().m_6815_(msg.cameraEntityId);
            if (e == null) {
                return;
            }
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id == null || !CAMERA_CROW_ID.equals(id)) {
                return;
            }
            String ownerUuid = e.getPersistentData().m_128461_(KEY_OWNER_UUID);
            // A missing key reads as an empty string, so a crow with no recorded owner cannot be
            // removed through this packet.
            if (ownerUuid == null || ownerUuid.isEmpty()) {
                return;
            }
            if (!ownerUuid.equals(sender.m_20148_().toString())) {
                return;
            }
            // Removing the crow is the only effect; nothing is sent back to the client here.
            e.m_146870_();
        });
        ctx.setPacketHandled(true);
    }
}
