/*
 * Drives a spawned crow camera on every server tick: it checks that its owning player is still
 * present and not sneaking, counts the crow's lifetime, keeps its chunk loaded and sets its
 * velocity along the crow's own facing. The crow's state lives in its persistent data under the
 * keys below, which the spawn procedure seeds, while the owner's data holds the UUID of the active
 * camera. The jump toggle reads and updates that state before velocity is applied, so a speed
 * change takes effect on the same tick. Every exit path goes through stopAndDespawn, which tells
 * the owner's client to leave the camera view, clears effects and removes the crow.
 */
package com.zalsanor.procedures;

import com.zalsanor.CursedfateRoslonMeimeiMod;
import com.zalsanor.network.MeiMeiCrowCameraViewPacket;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class MeiMeiCrowCameraOnEntityTickUpdateProcedure {

    /**
     * These key strings must stay identical to the ones the spawn procedure writes for owner,
     * lifetime, max lifetime and speed.
     */
    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
    private static final String KEY_LIFE_TICKS = "MeiMeiCrowEntityLifeTicks";
    private static final String KEY_MAX_LIFE_TICKS = "MeiMeiCrowEntityMaxLifeTicks";
    private static final String KEY_SPEED = "MeiMeiCrowEntityCameraSpeed";
    private static final String KEY_ACTIVE_CAMERA_UUID = "MeiMeiCrowEntityActiveCameraUUID";
    private static final String KEY_CAMERA_TARGET_PAUSED = "MeiMeiCrowEntityCameraTargetPaused";
    private static final String KEY_CAMERA_CURRENT_SPEED = "MeiMeiCrowEntityCameraCurrentSpeed";
    private static final String KEY_CAMERA_TRANSITION_TICKS = "MeiMeiCrowEntityCameraTransitionTicks";
    private static final String KEY_CAMERA_JUMP_COOLDOWN_TICKS = "MeiMeiCrowEntityCameraJumpCooldownTicks";
    private static final String KEY_CAMERA_OWNER_WAS_ON_GROUND = "MeiMeiCrowEntityCameraOwnerWasOnGround";
    private static final String KEY_CAMERA_OWNER_LAST_Y = "MeiMeiCrowEntityCameraOwnerLastY";

    /**
     * Used only when the max-life key is absent; the spawn procedure writes its own value of 20 *
     * 120 = 2400 ticks.
     */
    private static final int DEFAULT_MAX_LIFE_TICKS = 1200;
    private static final double DEFAULT_SPEED = 1.35D;
    /**
     * A toggle eases the speed linearly over this many ticks; with base speed 1.35, each step
     * changes it by 0.0675.
     */
    private static final int CAMERA_STOP_START_TRANSITION_TICKS = 20;
    /**
     * The countdown drops by one each tick before the jump check, so after a toggle another jump
     * only counts once it has run from 12 down to 0.
     */
    private static final int CAMERA_JUMP_TOGGLE_COOLDOWN_TICKS = 12;
    /**
     * A lift-off counts as a jump if either the owner's vertical velocity or the per-tick rise in
     * Y exceeds its threshold.
     */
    private static final double CAMERA_JUMP_Y_VELOCITY_THRESHOLD = 0.025D;
    private static final double CAMERA_JUMP_Y_DELTA_THRESHOLD = 0.012D;
    /**
     * Speeds at or below this give zero velocity, so the crow does not creep along at the tiny
     * values left near the end of an ease.
     */
    private static final double CAMERA_STOP_EPSILON = 0.01D;

    private static final int CHUNK_TICKET_LEVEL = 2;

    private static final String FX_SELF_FIRST_TICK = "photon:meimei_ability_1_1";
    private static final String FX_SELF_BEFORE_DESPAWN = "photon:meimei_ability_1_0";

    public static void execute(Entity entity) {
        if (entity == null)
            return;
        if (entity.m_9236_().m_5776_())
            return;
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        Entity owner = getOwner(level, entity);
        // If no ServerPlayer owner is found, or the owner fails the second check, the crow is
        // removed without any packet, because there is no player to send it to.
        if (!(owner instanceof ServerPlayer player) || owner.m_213877_()) {
            stopAndDespawn(level, entity, null);
            return;
        }

        // Sneaking ends the camera
        if (player.m_6144_()) {
            stopAndDespawn(level, entity, player);
            return;
        }

        // Rewritten every tick so the owner's record points at this crow;
        // clearActiveCameraIfMatches later erases it only if it still holds this crow's UUID.
        owner.getPersistentData().m_128359_(KEY_ACTIVE_CAMERA_UUID, entity.m_20148_().toString());

        // Spawn stores 0, so the first tick here sees life == 1 and plays the start effect exactly
        // once.
        int life = entity.getPersistentData().m_128451_(KEY_LIFE_TICKS) + 1;
        entity.getPersistentData().m_128405_(KEY_LIFE_TICKS, life);

        if (life == 1) {
            runCommandAsEntity(entity, "/photon fx " + FX_SELF_FIRST_TICK + " entity @s");
        }

        int maxLife = entity.getPersistentData().m_128441_(KEY_MAX_LIFE_TICKS)
                ? entity.getPersistentData().m_128451_(KEY_MAX_LIFE_TICKS)
                : DEFAULT_MAX_LIFE_TICKS;

        // With the 2400 max set at spawn, the crow is removed on its 2400th tick, before it moves
        // again.
        if (life >= maxLife) {
            stopAndDespawn(level, entity, player);
            return;
        }

        // Requested on every tick because the crow keeps moving into new chunks.
        addChunkTicket(level, entity);

        double baseSpeed = entity.getPersistentData().m_128441_(KEY_SPEED)
                ? entity.getPersistentData().m_128459_(KEY_SPEED)
                : DEFAULT_SPEED;

        // Called even while the camera is paused, so the ground and Y tracking stay current for
        // the next jump check.
        double currentSpeed = updateCameraJumpToggleAndSpeed(entity, player, baseSpeed);

        Vec3 look = entity.m_20154_();
        // A near-zero facing vector cannot be normalized, so +Z is used instead.
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            look = look.m_82541_();
        }

        if (currentSpeed <= CAMERA_STOP_EPSILON) {
            entity.m_20256_(Vec3.f_82478_);
        } else {
            entity.m_20256_(look.m_82490_(currentSpeed));
        }
        entity.f_19812_ = true;
        entity.f_19864_ = true;
    }

    // A jump by the owner toggles the camera between moving and paused, easing the speed over a few ticks
    private static double updateCameraJumpToggleAndSpeed(Entity cameraCrow, ServerPlayer owner, double baseSpeed) {
        // With a null argument, the base speed is returned and no stored state is touched.
        if (cameraCrow == null || owner == null)
            return baseSpeed;

        // The first call seeds the current speed at the base speed and records the owner's ground
        // state and Y, so wasOnGround equals nowOnGround on that tick and no jump can be detected.
        if (!cameraCrow.getPersistentData().m_128441_(KEY_CAMERA_CURRENT_SPEED)) {
            cameraCrow.getPersistentData().m_128347_(KEY_CAMERA_CURRENT_SPEED, baseSpeed);
        }
        if (!cameraCrow.getPersistentData().m_128441_(KEY_CAMERA_OWNER_WAS_ON_GROUND)) {
            cameraCrow.getPersistentData().m_128379_(KEY_CAMERA_OWNER_WAS_ON_GROUND, owner.m_20096_());
            cameraCrow.getPersistentData().m_128347_(KEY_CAMERA_OWNER_LAST_Y, owner.m_20186_());
        }

        int cooldown = cameraCrow.getPersistentData().m_128451_(KEY_CAMERA_JUMP_COOLDOWN_TICKS);
        if (cooldown > 0) {
            cooldown--;
            cameraCrow.getPersistentData().m_128405_(KEY_CAMERA_JUMP_COOLDOWN_TICKS, cooldown);
        }

        boolean wasOnGround = cameraCrow.getPersistentData().m_128471_(KEY_CAMERA_OWNER_WAS_ON_GROUND);
        boolean nowOnGround = owner.m_20096_();
        double lastY = cameraCrow.getPersistentData().m_128459_(KEY_CAMERA_OWNER_LAST_Y);
        double currentY = owner.m_20186_();
        double deltaY = currentY - lastY;
        double velocityY = owner.m_20184_().f_82480_;

        // A jump is the tick on which the owner leaves the ground after the cooldown has expired,
        // moving upward past either threshold; a drop with negative velocity and falling Y fails
        // both thresholds.
        boolean jumpDetected = cooldown <= 0
                && wasOnGround
                && !nowOnGround
                && (velocityY > CAMERA_JUMP_Y_VELOCITY_THRESHOLD || deltaY > CAMERA_JUMP_Y_DELTA_THRESHOLD);

        // Flips the target between paused and moving and restarts the 20-tick ease; a toggle
        // during an ease starts the new ease from the present speed.
        if (jumpDetected) {
            boolean targetPaused = cameraCrow.getPersistentData().m_128471_(KEY_CAMERA_TARGET_PAUSED);
            cameraCrow.getPersistentData().m_128379_(KEY_CAMERA_TARGET_PAUSED, !targetPaused);
            cameraCrow.getPersistentData().m_128405_(KEY_CAMERA_TRANSITION_TICKS, CAMERA_STOP_START_TRANSITION_TICKS);
            cameraCrow.getPersistentData().m_128405_(KEY_CAMERA_JUMP_COOLDOWN_TICKS, CAMERA_JUMP_TOGGLE_COOLDOWN_TICKS);
        }

        // Stored after detection, so the next tick compares against this tick's values.
        cameraCrow.getPersistentData().m_128379_(KEY_CAMERA_OWNER_WAS_ON_GROUND, nowOnGround);
        cameraCrow.getPersistentData().m_128347_(KEY_CAMERA_OWNER_LAST_Y, currentY);

        boolean targetPaused = cameraCrow.getPersistentData().m_128471_(KEY_CAMERA_TARGET_PAUSED);
        double targetSpeed = targetPaused ? 0.0D : baseSpeed;

        double currentSpeed = cameraCrow.getPersistentData().m_128459_(KEY_CAMERA_CURRENT_SPEED);
        int transitionTicks = cameraCrow.getPersistentData().m_128451_(KEY_CAMERA_TRANSITION_TICKS);

        if (transitionTicks > 0) {
            // Dividing the remaining gap by the remaining ticks gives a linear ramp: easing 1.35
            // to 0 over 20 ticks, the step is -0.0675, leaving 1.2825 with 19 ticks, and 1.2825 /
            // 19 is again 0.0675.
            double step = (targetSpeed - currentSpeed) / transitionTicks;
            currentSpeed += step;
            transitionTicks--;
            // Snaps exactly onto the target on the last step, so floating-point rounding leaves no
            // remainder.
            if (transitionTicks <= 0) {
                currentSpeed = targetSpeed;
            }
            cameraCrow.getPersistentData().m_128405_(KEY_CAMERA_TRANSITION_TICKS, transitionTicks);
        } else {
            // With no ease running, the speed follows the target at once, including any change in
            // the stored base speed.
            currentSpeed = targetSpeed;
        }

        if (currentSpeed < 0.0D)
            currentSpeed = 0.0D;

        cameraCrow.getPersistentData().m_128347_(KEY_CAMERA_CURRENT_SPEED, currentSpeed);
        return currentSpeed;
    }

    /**
     * Owner is null when no player owner was found; then only the crow's effects and removal run.
     */
    private static void stopAndDespawn(ServerLevel level, Entity crow, ServerPlayer owner) {
        if (owner != null) {
            clearActiveCameraIfMatches(owner, crow);
            // The disable flag is paired with entity id -1, as opposed to the crow's id sent when
            // the spawn procedure enabled the view.
            sendViewPacket(owner, false, -1);
            runCommandAsEntity(owner, "/photon fx remove entity @s true photon:meimei_ability_1_2");
        }

        runCommandAsEntity(crow, "/photon fx remove entity @s true " + FX_SELF_FIRST_TICK);
        BlockPos pos = crow.m_20183_();
        // Runs with the server as source at the block, because the crow is removed right after and
        // no longer serves as the command's source.
        runCommandAsServerAtBlock(level, pos,
                "/photon fx photon:meimei_ability_1_3 block " + pos.m_123341_() + " " + pos.m_123342_() + " "
                        + pos.m_123343_());
        crow.m_146870_();
    }

    /**
     * Removes the owner's entry only when it still names this crow, so an entry for a different
     * camera is left in place.
     */
    private static void clearActiveCameraIfMatches(Entity owner, Entity crow) {
        if (owner == null || crow == null)
            return;
        String active = owner.getPersistentData().m_128461_(KEY_ACTIVE_CAMERA_UUID);
        if (active != null && active.equals(crow.m_20148_().toString())) {
            owner.getPersistentData().m_128473_(KEY_ACTIVE_CAMERA_UUID);
        }
    }

    // Keeps the chunk under the camera loaded while it flies away from the owner
    private static void addChunkTicket(ServerLevel level, Entity crow) {
        ChunkPos chunkPos = new ChunkPos(crow.m_20183_());
        BlockPos pos = crow.m_20183_();
        level.m_7726_().m_8387_(TicketType.f_9447_, chunkPos, CHUNK_TICKET_LEVEL, pos);
    }

    /**
     * Returns null for a missing, empty or malformed UUID string; UUID.fromString throws on a bad
     * format, and the catch turns that into null.
     */
    private static Entity getOwner(ServerLevel level, Entity crow) {
        String ownerUuid = crow.getPersistentData().m_128461_(KEY_OWNER_UUID);
        if (ownerUuid == null || ownerUuid.isEmpty())
            return null;
        try {
            return level.m_8791_(UUID.fromString(ownerUuid));
        } catch (Exception ex) {
            return null;
        }
    }

    private static void sendViewPacket(ServerPlayer player, boolean enable, int entityId) {
        CursedfateRoslonMeimeiMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new MeiMeiCrowCameraViewPacket(enable, entityId));
    }

    private static void runCommandAsEntity(Entity ent, String cmd) {
        if (ent == null || ent.m_20194_() == null)
            return;
        ent.m_20194_().m_129892_().m_230957_(
                new CommandSourceStack(
                        CommandSource.f_80164_,
                        ent.m_20182_(),
                        ent.m_20155_(),
                        ent.m_9236_() instanceof ServerLevel sl ? sl : null,
                        4,
                        ent.m_7755_().getString(),
                        ent.m_5446_(),
                        ent.m_9236_().m_7654_(),
                        ent),
                cmd);
    }

    /**
     * Places the server's own command source at the block's center by adding 0.5 to each
     * coordinate.
     */
    private static void runCommandAsServerAtBlock(ServerLevel level, BlockPos pos, String cmd) {
        if (level == null || level.m_7654_() == null)
            return;
        level.m_7654_().m_129892_().m_230957_(
                level.m_7654_().m_129893_().m_81348_(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                        pos.m_123343_() + 0.5D)).m_81325_(4),
                cmd);
    }
}
