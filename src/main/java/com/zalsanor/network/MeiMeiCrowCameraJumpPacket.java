/*
 * Client-to-server request, sent while the player views through their camera crow, that makes the
 * player jump and flips the crow's paused-target flag. handle drops packets without a sender, then
 * on the server thread resolves the entity id. It checks that the entity is a live camera crow
 * owned by the sender and that the sender is grounded. It then raises the player's upward speed
 * and writes the pause toggle, a transition countdown, a jump cooldown and the takeoff height into
 * the crow's persistent data.
 */
package com.zalsanor.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MeiMeiCrowCameraJumpPacket {

    private static final ResourceLocation CAMERA_CROW_ID = new ResourceLocation("zalsanor:mei_mei_crow_camera");
    /**
     * KEY_OWNER_UUID and CAMERA_CROW_ID repeat the values in the rotation and stop packets and
     * must stay identical to them.
     */
    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
    private static final String KEY_CAMERA_TARGET_PAUSED = "MeiMeiCrowEntityCameraTargetPaused";
    private static final String KEY_CAMERA_TRANSITION_TICKS = "MeiMeiCrowEntityCameraTransitionTicks";
    private static final String KEY_CAMERA_JUMP_COOLDOWN_TICKS = "MeiMeiCrowEntityCameraJumpCooldownTicks";
    private static final String KEY_CAMERA_OWNER_WAS_ON_GROUND = "MeiMeiCrowEntityCameraOwnerWasOnGround";
    private static final String KEY_CAMERA_OWNER_LAST_Y = "MeiMeiCrowEntityCameraOwnerLastY";

    /**
     * Transition countdown restarted on every toggle, in ticks; 20 ticks is one second at the
     * normal server rate.
     */
    private static final int CAMERA_STOP_START_TRANSITION_TICKS = 20;

    private static final int CAMERA_JUMP_TOGGLE_COOLDOWN_TICKS = 12;

    /**
     * Matches a normal player jump's upward velocity; Math.max keeps any larger upward speed
     * already present.
     */
    private static final double PLAYER_JUMP_Y = 0.42D;

    private final int cameraEntityId;

    public MeiMeiCrowCameraJumpPacket(int cameraEntityId) {
        this.cameraEntityId = cameraEntityId;
    }

    public static void encode(MeiMeiCrowCameraJumpPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.cameraEntityId);
    }

    public static MeiMeiCrowCameraJumpPacket decode(FriendlyByteBuf buf) {
        return new MeiMeiCrowCameraJumpPacket(buf.readInt());
    }

    public static void handle(MeiMeiCrowCameraJumpPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // Only a packet received on the server has a sender; with none there is no owner to check,
        // so it is marked handled and ignored.
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }
        // Lookup and every mutation run on the main server thread through enqueueWork, not on the
        // network thread.
        ctx.enqueueWork(() -> {
            Entity camera = sender.m_9236_().m_6815_(msg.cameraEntityId);
            if (!isValidCameraCrowForSender(camera, sender)) {
                return;
            }

            // 跳跃必须在地面时才允许。
            if (!sender.m_20096_()) {
                return;
            }

            // 让本体起跳。
            Vec3 current = sender.m_20184_();
            sender.m_20334_(current.f_82479_, Math.max(current.f_82480_, PLAYER_JUMP_Y), current.f_82481_);
            // These flag the velocity change for syncing to the client and clear the accumulated
            // fall distance so the jump starts fresh.
            sender.f_19812_ = true;
            sender.f_19864_ = true;
            sender.f_19789_ = 0.0F;

            // Each accepted jump flips the flag; a missing key reads as false, so the first jump
            // sets it to true.
            boolean targetPaused = camera.getPersistentData().m_128471_(KEY_CAMERA_TARGET_PAUSED);
            camera.getPersistentData().m_128379_(KEY_CAMERA_TARGET_PAUSED, !targetPaused);
            camera.getPersistentData().m_128405_(KEY_CAMERA_TRANSITION_TICKS, CAMERA_STOP_START_TRANSITION_TICKS);

            // 切换暂停状态时附带跳跃冷却。
            camera.getPersistentData().m_128405_(KEY_CAMERA_JUMP_COOLDOWN_TICKS, CAMERA_JUMP_TOGGLE_COOLDOWN_TICKS);

            // 记录跳跃开始时的高度。
            camera.getPersistentData().m_128379_(KEY_CAMERA_OWNER_WAS_ON_GROUND, false);
            camera.getPersistentData().m_128347_(KEY_CAMERA_OWNER_LAST_Y, sender.m_20186_());
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Accepts only a present, non-removed, living entity whose registered type is the camera crow
     * and whose stored owner UUID string equals the sender's. A missing owner key can never match,
     * because the sender's UUID string is never empty.
     */
    private static boolean isValidCameraCrowForSender(Entity entity, ServerPlayer sender) {
        if (entity == null || sender == null || entity.m_213877_() || !entity.m_6084_()) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null || !CAMERA_CROW_ID.equals(id)) {
            return false;
        }

        String ownerUuid = entity.getPersistentData().m_128461_(KEY_OWNER_UUID);
        return ownerUuid != null && ownerUuid.equals(sender.m_20148_().toString());
    }
}
