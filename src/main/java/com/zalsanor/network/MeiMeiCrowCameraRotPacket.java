/*
 * Carries the client's camera orientation and aim for a camera crow to the server. The client
 * supplies yaw, pitch and optionally an aim position and a look vector. encode and decode move
 * these as one int, two floats and six doubles in a fixed order. On the server, handle finds the
 * entity by id and checks it is a camera crow owned by the sender. It then turns the crow to the
 * given angles and records the aim point and a normalized look direction in the crow's persistent
 * data.
 */
package com.zalsanor.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MeiMeiCrowCameraRotPacket {

    private static final ResourceLocation CAMERA_CROW_ID = new ResourceLocation("zalsanor:mei_mei_crow_camera");
    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";

    private static final String KEY_CAMERA_AIM_SET = "MeiMeiCrowEntityCameraAimSet";
    private static final String KEY_CAMERA_AIM_X = "MeiMeiCrowEntityCameraAimX";
    private static final String KEY_CAMERA_AIM_Y = "MeiMeiCrowEntityCameraAimY";
    private static final String KEY_CAMERA_AIM_Z = "MeiMeiCrowEntityCameraAimZ";

    private static final String KEY_CAMERA_LOOK_X = "MeiMeiCrowEntityCameraLookX";
    private static final String KEY_CAMERA_LOOK_Y = "MeiMeiCrowEntityCameraLookY";
    private static final String KEY_CAMERA_LOOK_Z = "MeiMeiCrowEntityCameraLookZ";

    private final int cameraEntityId;
    private final float yaw;
    private final float pitch;

    // 客户端发来的瞄准位置与视线方向
    private final double aimX;
    private final double aimY;
    private final double aimZ;
    private final double lookX;
    private final double lookY;
    private final double lookZ;

    /**
     * Without aim data both vectors default to zero. The server then swaps the zero look for the
     * crow's own facing, but still stores the aim position as the origin with the aim-set flag
     * true.
     */
    public MeiMeiCrowCameraRotPacket(int cameraEntityId, float yaw, float pitch) {
        this(cameraEntityId, yaw, pitch, Vec3.f_82478_, Vec3.f_82478_);
    }

    public MeiMeiCrowCameraRotPacket(int cameraEntityId, float yaw, float pitch, Vec3 aimPos, Vec3 aimLook) {
        this.cameraEntityId = cameraEntityId;
        this.yaw = yaw;
        this.pitch = pitch;

        // Null vectors become zero so encode never dereferences null; only the primitive
        // components are kept.
        Vec3 safeAimPos = (aimPos == null) ? Vec3.f_82478_ : aimPos;
        Vec3 safeAimLook = (aimLook == null) ? Vec3.f_82478_ : aimLook;
        this.aimX = safeAimPos.f_82479_;
        this.aimY = safeAimPos.f_82480_;
        this.aimZ = safeAimPos.f_82481_;
        this.lookX = safeAimLook.f_82479_;
        this.lookY = safeAimLook.f_82480_;
        this.lookZ = safeAimLook.f_82481_;
    }

    /**
     * Order must match decode exactly: id, yaw, pitch, aim x/y/z, look x/y/z. Moving one write
     * shifts every later value, 60 bytes in all.
     */
    public static void encode(MeiMeiCrowCameraRotPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.cameraEntityId);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
        buf.writeDouble(msg.aimX);
        buf.writeDouble(msg.aimY);
        buf.writeDouble(msg.aimZ);
        buf.writeDouble(msg.lookX);
        buf.writeDouble(msg.lookY);
        buf.writeDouble(msg.lookZ);
    }

    public static MeiMeiCrowCameraRotPacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();

        double aimX = buf.readDouble();
        double aimY = buf.readDouble();
        double aimZ = buf.readDouble();
        double lookX = buf.readDouble();
        double lookY = buf.readDouble();
        double lookZ = buf.readDouble();

        return new MeiMeiCrowCameraRotPacket(
            id,
            yaw,
            pitch,
            new Vec3(aimX, aimY, aimZ),
            new Vec3(lookX, lookY, lookZ)
        );
    }

    public static void handle(MeiMeiCrowCameraRotPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }
        // Any failed check (missing entity, wrong type, empty owner or another player's crow)
        // drops the update without reply.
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
            if (ownerUuid == null || ownerUuid.isEmpty()) {
                return;
            }
            if (!ownerUuid.equals(sender.m_20148_().toString())) {
                return;
            }

            // Angles are applied before the aim is stored, both within the same server task.
            applyYawPitch(e, msg.yaw, msg.pitch);

            // 保存相机的瞄准数据
            storeCameraAim(e, msg);
        });
        ctx.setPacketHandled(true);
    }

    private static void storeCameraAim(Entity e, MeiMeiCrowCameraRotPacket msg) {
        if (e == null || msg == null) {
            return;
        }

        Vec3 look = new Vec3(msg.lookX, msg.lookY, msg.lookZ);
        // Fallback chain: the sent vector if its squared length is at least 1e-6, otherwise the
        // crow's current look direction, otherwise +Z. For example, a sent (0,0,0) with the crow
        // facing (1,0,0) stores (1,0,0).
        if (look.m_82556_() < 1.0E-6D) {
            look = e.m_20154_();
        }
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Every candidate that survives the checks has non-negligible length, so normalizing
        // yields a unit vector; a sent (0,3,4) is stored as (0,0.6,0.8).
        look = look.m_82541_();

        // The aim position is stored exactly as the client sent it, with no range or distance
        // check.
        e.getPersistentData().m_128379_(KEY_CAMERA_AIM_SET, true);
        e.getPersistentData().m_128347_(KEY_CAMERA_AIM_X, msg.aimX);
        e.getPersistentData().m_128347_(KEY_CAMERA_AIM_Y, msg.aimY);
        e.getPersistentData().m_128347_(KEY_CAMERA_AIM_Z, msg.aimZ);

        e.getPersistentData().m_128347_(KEY_CAMERA_LOOK_X, look.f_82479_);
        e.getPersistentData().m_128347_(KEY_CAMERA_LOOK_Y, look.f_82480_);
        e.getPersistentData().m_128347_(KEY_CAMERA_LOOK_Z, look.f_82481_);
    }

    private static void applyYawPitch(Entity e, float yaw, float pitch) {
        if (e == null) {
            return;
        }
        // Pitch is clamped just short of straight up or down, and yaw is wrapped into -180..180,
        // so 370 becomes 10.
        pitch = Mth.m_14036_(pitch, -89.9F, 89.9F);
        yaw = Mth.m_14177_(yaw);

        e.m_146922_(yaw);
        e.m_146926_(pitch);
        // Setting the previous-tick angles equal to the new ones removes interpolation from the
        // old pose, so the turn shows at once. Head and body yaw follow the same value, as do a
        // living entity's previous head and body yaw.
        e.f_19859_ = yaw;
        e.f_19860_ = pitch;
        e.m_5616_(yaw);
        e.m_5618_(yaw);
        if (e instanceof LivingEntity living) {
            living.f_20886_ = yaw;
            living.f_20884_ = yaw;
        }
    }
}
