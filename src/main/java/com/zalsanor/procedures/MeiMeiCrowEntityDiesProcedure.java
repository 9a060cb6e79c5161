/*
 * Runs when a crow entity dies on the server. A crow whose MeiMeiCrowEntityMode is 4 looks up its
 * owner through the UUID stored on it, clears the owner's MeiMeiInvulnerability flag and removes
 * the SIGHTFULL effect. Every crow, whatever its mode, then plays a photon particle effect at its
 * block through a server command.
 */
package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class MeiMeiCrowEntityDiesProcedure {

    private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
    private static final String KEY_MODE       = "MeiMeiCrowEntityMode";

    private static final int MODE_4 = 4;


    public static void execute(Entity entity) {
        if (entity == null) return;
        if (entity.m_9236_().m_5776_()) return;

        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        // 模式4死亡处理：主人退出无敌并移除 SIGHTFULL 效果
        int mode = entity.getPersistentData().m_128451_(KEY_MODE);
        if (mode == MODE_4) {
            Entity owner = getOwner(level, entity);
            // The lookup yields null for an empty or malformed UUID, or for an owner not found in
            // this level, and then nothing on the owner changes.
            if (owner != null && !owner.m_213877_()) {

                owner.getPersistentData().m_128379_("MeiMeiInvulnerability", false);
                if (owner instanceof LivingEntity livingOwner) {
                    if (CursedfateRoslonMeimeiModMobEffects.SIGHTFULL != null
                            && CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get() != null) {
                        livingOwner.m_21195_(CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get());
                    }
                }
            }
        }

        // 方块级粒子效果
        BlockPos pos = entity.m_20183_();
        // The command uses integer block coordinates; a crow at block 10, 64, -3 gives "/photon fx
        // photon:meimei_ability_1_0 block 10 64 -3".
        runCommandAsServerAtBlock(level, pos,
                "/photon fx photon:meimei_ability_1_0 block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    private static Entity getOwner(ServerLevel level, Entity crow) {
        UUID uuid = getOwnerUuidFromCrow(crow);
        if (uuid == null) return null;
        return level.m_8791_(uuid);
    }

    private static UUID getOwnerUuidFromCrow(Entity crow) {
        String s = crow.getPersistentData().m_128461_(KEY_OWNER_UUID);
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static void runCommandAsServerAtBlock(ServerLevel level, BlockPos pos, String cmd) {
        // Without a server from m_7654_, the command is skipped without any error.
        if (level == null || level.m_7654_() == null) return;

        // The server's command source is moved to the block centre (+0.5 on each axis) and given
        // m_81325_(4) before the command string is executed from it.
        level.m_7654_().m_129892_().m_230957_(
                level.m_7654_().m_129893_()
                        .m_81348_(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5))
                        .m_81325_(4),
                cmd
        );
    }
}
