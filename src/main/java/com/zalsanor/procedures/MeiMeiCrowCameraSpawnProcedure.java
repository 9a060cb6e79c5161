/*
 * Creates the crow camera for an owner on the server and hands it over to the tick procedure. The
 * crow is placed 1.2 blocks above the owner's feet and 1.2 blocks along the owner's facing, and is
 * pulled back over the owner when a block is hit within 2.2 blocks of the eye. Before the crow is
 * added to the level, the owner UUID, a zero life counter, a 2400-tick lifetime and a speed of
 * 1.35 are seeded under the keys the tick procedure reads. The crow's UUID is then recorded on the
 * owner and, for a player owner, a packet switches the client's view to the crow.
 */
package com.zalsanor.procedures;

import com.zalsanor.CursedfateRoslonMeimeiMod;
import com.zalsanor.network.MeiMeiCrowCameraViewPacket;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class MeiMeiCrowCameraSpawnProcedure {

    /**
     * These strings must match the tick procedure's keys exactly; otherwise that procedure cannot
     * find the owner and removes the crow on its first tick.
     */
    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
    private static final String KEY_LIFE_TICKS = "MeiMeiCrowEntityLifeTicks";
    private static final String KEY_MAX_LIFE_TICKS = "MeiMeiCrowEntityMaxLifeTicks";
    private static final String KEY_SPEED = "MeiMeiCrowEntityCameraSpeed";
    private static final String KEY_ACTIVE_CAMERA_UUID = "MeiMeiCrowEntityActiveCameraUUID";

    /**
     * 20 * 120 = 2400 ticks, stored on the crow so that it takes the place of the tick procedure's
     * fallback.
     */
    private static final int DEFAULT_MAX_LIFE_TICKS = 20 * 120;
    private static final double DEFAULT_SPEED = 1.35D;

    private static final double SPAWN_IN_FRONT = 1.2D;
    private static final double SPAWN_UP = 1.2D;
    /**
     * Length of the view ray; only hits closer than 2.2 blocks change the spawn point.
     */
    private static final double RANGE_SPAWN_FALLBACK = 64.0D;

    private static final ResourceLocation CAMERA_CROW_ID = new ResourceLocation(
            "zalsanor:mei_mei_crow_camera");

    public static Entity execute(Entity owner) {
        if (owner == null)
            return null;
        if (owner.m_9236_().m_5776_())
            return null;
        if (!(owner.m_9236_() instanceof ServerLevel level))
            return null;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(CAMERA_CROW_ID);
        // Null when nothing is registered under the crow id, so no crow is created.
        if (type == null)
            return null;

        Vec3 start = owner.m_20182_().m_82520_(0.0D, SPAWN_UP, 0.0D);
        Vec3 look = owner.m_20154_();
        // A near-zero facing vector is replaced by +Z, so normalizing it is defined.
        if (look.m_82556_() < 1.0E-6D)
            look = new Vec3(0, 0, 1);
        look = look.m_82541_();

        // For example, an owner with feet at (0, 64, 0) facing along +Z gets the spawn point (0,
        // 65.2, 1.2).
        Vec3 spawn = start.m_82549_(look.m_82490_(SPAWN_IN_FRONT));
        spawn = adjustSpawnIfBlocked(level, owner, spawn, look);

        Entity crow = type.m_20615_(level);
        if (crow == null)
            return null;

        crow.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, owner.m_146908_(), owner.m_146909_());

        // Seeded before the crow is added to the level, so the data is in place for its first
        // tick.
        crow.getPersistentData().m_128359_(KEY_OWNER_UUID, owner.m_20148_().toString());
        crow.getPersistentData().m_128405_(KEY_LIFE_TICKS, 0);
        crow.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);
        crow.getPersistentData().m_128347_(KEY_SPEED, DEFAULT_SPEED);

        level.m_7967_(crow);

        // The tick procedure rewrites this each tick; setting it here makes the record exist from
        // the moment of spawning.
        owner.getPersistentData().m_128359_(KEY_ACTIVE_CAMERA_UUID, crow.m_20148_().toString());

        if (owner instanceof ServerPlayer sp) {
            sendViewPacket(sp, true, crow.m_19879_());
        }

        return crow;
    }

    // If a block sits right in front of the owner's view, spawn the crow just above the owner instead
    private static Vec3 adjustSpawnIfBlocked(ServerLevel level, Entity owner, Vec3 desired, Vec3 look) {
        // The ray starts at 85% of the owner's height above the base position.
        Vec3 eye = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.85D, 0.0D);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE_SPAWN_FALLBACK));

        // Fluid.ANY makes fluids stop the ray too, so water just ahead counts as blocking.
        BlockHitResult hitResult = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, owner));
        if (hitResult == null || hitResult.m_6662_() == HitResult.Type.MISS)
            return desired;

        Vec3 hit = hitResult.m_82450_();
        double distanceToHit = hit.m_82554_(eye);

        // The crow moves back over the owner, at feet + 0.6, out of the block in front.
        if (distanceToHit < 2.2D) {
            return new Vec3(owner.m_20185_(), owner.m_20186_() + 0.6D, owner.m_20189_());
        }

        return desired;
    }

    private static void sendViewPacket(ServerPlayer player, boolean enable, int entityId) {
        CursedfateRoslonMeimeiMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new MeiMeiCrowCameraViewPacket(enable, entityId));
    }

    private static void runCommandAsEntity(Entity ent, String cmd) {
        if (ent == null || ent.m_20194_() == null)
            return;
        ent.m_20194_().m_129892_().m_230957_(
                new CommandSourceStack(CommandSource.f_80164_, ent.m_20182_(), ent.m_20155_(),
                        ent.m_9236_() instanceof ServerLevel sl ? sl : null, 4, ent.m_7755_().getString(),
                        ent.m_5446_(),
                        ent.m_9236_().m_7654_(), ent),
                cmd);
    }
}
