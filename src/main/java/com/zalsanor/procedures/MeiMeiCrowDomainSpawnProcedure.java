/*
 * Spawns one crow entity of the zalsanor:mei_mei_crow_domain type for a caster's domain and tags
 * it with persistent NBT keys. execute checks the caster, the domain entity and the registered
 * type, then branches on mode. Mode 1 needs a target from the nested MeiMeiCrowDomainTargeting and
 * places the crow high inside the dome. Mode 2 creates a single orbiting leader whose UUID is kept
 * on the caster, so later calls return that leader instead of spawning another. The crow is added
 * to the level only after all of its NBT and its position are written.
 */
package com.zalsanor.procedures;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class MeiMeiCrowDomainSpawnProcedure {

    private static final ResourceLocation CROW_DOMAIN_ID =
            new ResourceLocation("zalsanor:mei_mei_crow_domain");

    // NBT keys
    private static final String KEY_CASTER_UUID          = "MeiMeiCrowDomainEntityCasterUUID";
    /**
     * Every key below is written onto the spawned crow's persistent data, except the leader key,
     * which goes onto the caster; any reader must use the identical strings.
     */
    private static final String KEY_DOMAIN_UUID          = "MeiMeiCrowDomainEntityDomainUUID";
    private static final String KEY_MODE                 = "MeiMeiCrowDomainEntityMode";
    private static final String KEY_BASE_DAMAGE          = "MeiMeiCrowDomainEntityBaseDamage";
    private static final String KEY_INNATE_MULT          = "MeiMeiCrowDomainEntityInnateMult";
    private static final String KEY_LIFE_TICKS           = "MeiMeiCrowDomainEntityLifeTicks";
    private static final String KEY_MAX_LIFE_TICKS       = "MeiMeiCrowDomainEntityMaxLifeTicks";

    // 目标
    private static final String KEY_TARGET_IS_ENTITY     = "MeiMeiCrowDomainEntityTargetIsEntity";
    private static final String KEY_TARGET_ENTITY_UUID   = "MeiMeiCrowDomainEntityTargetEntityUUID";
    private static final String KEY_TARGET_X             = "MeiMeiCrowDomainEntityTargetX";
    private static final String KEY_TARGET_Y             = "MeiMeiCrowDomainEntityTargetY";
    private static final String KEY_TARGET_Z             = "MeiMeiCrowDomainEntityTargetZ";

    // mode2 leader/child
    private static final String KEY_CASTER_LEADER_UUID   = "MeiMeiCrowDomainLeaderUUID";
    private static final String KEY_IS_LEADER            = "MeiMeiCrowDomainEntityIsLeader";
    private static final String KEY_IS_CHILD             = "MeiMeiCrowDomainEntityIsChild";
    private static final String KEY_CHILD_ORBIT_ANGLE    = "MeiMeiCrowDomainEntityChildOrbitAngle";
    private static final String KEY_CHILD_ORBIT_RADIUS   = "MeiMeiCrowDomainEntityChildOrbitRadius";
    private static final String KEY_CHILD_ORBIT_HEIGHT   = "MeiMeiCrowDomainEntityChildOrbitHeight";
    private static final String KEY_CHILD_ORBIT_SPEED    = "MeiMeiCrowDomainEntityChildOrbitSpeed";

    // aim offset
    private static final String KEY_AIM_OFFSET_X         = "MeiMeiCrowDomainEntityAimOffsetX";
    private static final String KEY_AIM_OFFSET_Y         = "MeiMeiCrowDomainEntityAimOffsetY";
    private static final String KEY_AIM_OFFSET_Z         = "MeiMeiCrowDomainEntityAimOffsetZ";

    /**
     * Only these two modes spawn anything; any other mode value makes execute return null.
     */
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;

    private static final int DEFAULT_MAX_LIFE_TICKS_MODE1 = 200;
    private static final int DEFAULT_MAX_LIFE_TICKS_MODE2_CHILD = 300;
    /**
     * Mode 1 crows get 200 as their stored max life and the mode 2 leader gets 999999; the life
     * counter itself starts at 0 further down.
     */
    private static final int DEFAULT_MAX_LIFE_TICKS_MODE2_LEADER = 999999;

    // 领域穹顶半径
    private static final double DOME_RADIUS = 25.0;

    // ===== 默认参数 =====
    private static final double DEFAULT_MODE1_SPAWN_RADIUS      = 22.0;

    private static final double DEFAULT_MODE1_SPAWN_HEIGHT      = 12.0;
    private static final double DEFAULT_MODE1_SPAWN_HEIGHT_RAND = 3.0;

    private static final double DEFAULT_AIM_OFFSET_RANGE_XZ     = 4.0;
    private static final double DEFAULT_AIM_OFFSET_RANGE_Y      = 1.5;

    // ===================================================================================
    // 主入口
    // ===================================================================================
    public static Entity execute(Entity caster, Entity domainentity, int mode, double baseDamage,
                                double innateMultiplierMode1, double innateMultiplierMode2) {

        // Each guard returns null with no side effects: no caster, a caster whose level reports
        // m_5776_, a level that is not a ServerLevel, a missing or m_213877_ domain entity, or a
        // domain entity in a different level from the caster.
        if (caster == null) return null;
        if (caster.m_9236_().m_5776_()) return null;
        if (!(caster.m_9236_() instanceof ServerLevel level)) return null;

        if (domainentity == null || domainentity.m_213877_()) return null;
        if (domainentity.m_9236_() != caster.m_9236_()) return null;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(CROW_DOMAIN_ID);
        if (type == null) return null;

        // This RandomSource from the level feeds every random placement and orbit value below.
        RandomSource rng = level.m_213780_();

        // mode2：只允许一个主控
        if (mode == MODE_2) {
            // The leader UUID lives on the caster. If it resolves to an entity in this level that
            // is not m_213877_, that entity is returned and nothing new is spawned; an empty,
            // malformed or unresolved UUID falls through and a new leader is created.
            Entity existing = getEntityByUUID(level, caster.getPersistentData().m_128461_(KEY_CASTER_LEADER_UUID));
            if (existing != null && !existing.m_213877_()) return existing;
        }

        // mode1：必须有目标，否则不生成
        TargetInfo picked = null;
        if (mode == MODE_1) {
            // Passes 3 as the required mode, so only living entities whose MeiMeiDomainTargetMode
            // is 3 qualify; with no such entity nothing is spawned and null is returned.
            picked = MeiMeiCrowDomainTargeting.pickRandomTarget(level, domainentity, 3);
            if (picked == null) return null;
        }

        // The crow is only created here; it joins the world at m_7967_ at the end, so every early
        // return below leaves nothing behind.
        Entity crow = type.m_20615_(level);
        if (crow == null) return null;

        // --- 共通字段写入 ---
        crow.getPersistentData().m_128359_(KEY_CASTER_UUID, caster.m_20148_().toString());
        crow.getPersistentData().m_128359_(KEY_DOMAIN_UUID, domainentity.m_20148_().toString());
        crow.getPersistentData().m_128405_(KEY_MODE, mode);
        crow.getPersistentData().m_128347_(KEY_BASE_DAMAGE, baseDamage);
        // The life counter starts at 0; the per-mode maximum is stored separately below.
        crow.getPersistentData().m_128405_(KEY_LIFE_TICKS, 0);

        if (mode == MODE_1) {
            crow.getPersistentData().m_128347_(KEY_INNATE_MULT, innateMultiplierMode1);
            crow.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS_MODE1);

            crow.getPersistentData().m_128379_(KEY_IS_LEADER, false);
            crow.getPersistentData().m_128379_(KEY_IS_CHILD, true);

            // This runs before the crow is positioned, so a coordinate target without a hit
            // position would fall back to the crow's position as it stands before m_7678_.
            applyTargetToCrow(crow, picked);

            // mode1：在领域穹顶高处随机生成
            Vec3 center = domainentity.m_20182_(); // 领域实体中心（底部附近）
            // The base height is half the dome radius above the domain position, which is 12.5
            // blocks.
            double baseY = center.f_82480_ + DOME_RADIUS * 0.5;

            double angle = rng.m_188500_() * Math.PI * 2.0;
            // Taking the square root of the draw pushes the radius toward the rim so points spread
            // by area; a draw of 0.25 gives r = 0.5 × 22 = 11 blocks from the centre.
            double r = Math.sqrt(rng.m_188500_()) * DEFAULT_MODE1_SPAWN_RADIUS;

            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;

            // A draw u maps to -5 + 10u, so u = 0.25 puts y at 12.5 - 2.5 = 10 blocks above the
            // domain position.
            double y = baseY + randRange(rng, -5D, 5D);

            // y 夹到穹顶有效范围，避免越顶
            double maxY = center.f_82480_ + 24.0;
            // Keeps the spawn between 2 and 24 blocks above the domain position, just under the
            // 25-block dome.
            if (y > maxY) y = maxY;
            if (y < center.f_82480_ + 2.0) y = center.f_82480_ + 2.0;

            // Uses the caster's m_146908_ as the first rotation value and 0 as the second.
            crow.m_7678_(x, y, z, caster.m_146908_(), 0f);

        } else {
            // Any mode other than 1 or 2 ends here; the crow created above is never added to the
            // level.
            if (mode != MODE_2) return null;

            // mode2 leader
            crow.getPersistentData().m_128347_(KEY_INNATE_MULT, innateMultiplierMode2);
            crow.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS_MODE2_LEADER);

            crow.getPersistentData().m_128379_(KEY_IS_LEADER, true);
            crow.getPersistentData().m_128379_(KEY_IS_CHILD, false);

            Vec3 center = domainentity.m_20182_();

            double angle = rng.m_188500_() * Math.PI * 2.0;
            // Leader orbit values: radius 5 to 9 and height 12 to 15 above the domain, with the
            // angular speed fixed at 0.12. Draws of 0.5 give radius 7 and height 13.5.
            double radius = 5.0 + rng.m_188500_() * 4.0;
            double height = 12.0 + rng.m_188500_() * 3.0;
            double ANGULAR_SPEED = 0.12;

            // The spawn point below is built from this same angle, radius and height, so the
            // leader starts exactly on the orbit stored here.
            crow.getPersistentData().m_128347_(KEY_CHILD_ORBIT_ANGLE, angle);
            crow.getPersistentData().m_128347_(KEY_CHILD_ORBIT_RADIUS, radius);
            crow.getPersistentData().m_128347_(KEY_CHILD_ORBIT_HEIGHT, height);
            crow.getPersistentData().m_128347_(KEY_CHILD_ORBIT_SPEED, ANGULAR_SPEED);

            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + height;

            // mode2 leader 同样不越顶
            double maxY = center.f_82480_ + 24.0;
            // Height is capped at 24 above the domain, the same ceiling mode 1 uses.
            if (y > maxY) y = maxY;

            crow.m_7678_(x, y, z, caster.m_146908_(), 0f);

            // Recording the leader on the caster lets the check at the top of execute return this
            // crow on later mode 2 calls.
            caster.getPersistentData().m_128359_(KEY_CASTER_LEADER_UUID, crow.m_20148_().toString());
        }

        // Adds the fully tagged and positioned crow to the level and returns it; every failed path
        // returns null instead.
        level.m_7967_(crow);
        return crow;
    }

    // ===================================================================================
    // targeting：entity 或 坐标
    // ===================================================================================
    private static void applyTargetToCrow(Entity crow, TargetInfo t) {
        // A null target writes no target keys at all.
        if (t == null) return;

        if (t.isEntity && t.entity != null) {
            crow.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, true);
            crow.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, t.entity.m_20148_().toString());

            crow.getPersistentData().m_128347_(KEY_TARGET_X, t.entity.m_20185_());
            // Entity targets store the UUID plus an aim point half of m_20206_ above m_20186_; for
            // m_20186_ 64 and m_20206_ 1.8 that is 64.9.
            crow.getPersistentData().m_128347_(KEY_TARGET_Y, t.entity.m_20186_() + t.entity.m_20206_() * 0.5);
            crow.getPersistentData().m_128347_(KEY_TARGET_Z, t.entity.m_20189_());
        } else {
            crow.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, false);
            // Coordinate targets set the UUID key to an empty string and store the hit position,
            // or the crow's current position when there is none.
            crow.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, "");

            Vec3 hp = (t.hitPos != null) ? t.hitPos : crow.m_20182_();
            crow.getPersistentData().m_128347_(KEY_TARGET_X, hp.f_82479_);
            crow.getPersistentData().m_128347_(KEY_TARGET_Y, hp.f_82480_);
            crow.getPersistentData().m_128347_(KEY_TARGET_Z, hp.f_82481_);
        }
    }

    private static Entity getEntityByUUID(ServerLevel level, String uuidStr) {
        // Null, empty or malformed strings all yield null; UUID.fromString throws on malformed
        // input, and the catch turns that into null.
        if (uuidStr == null || uuidStr.isEmpty()) return null;
        try {
            UUID u = UUID.fromString(uuidStr);
            return level.m_8791_(u);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Maps one draw u to min + u × (max - min); for -5 and 5, u = 0.75 gives 2.5.
     */
    private static double randRange(RandomSource rng, double min, double max) {
        return min + rng.m_188500_() * (max - min);
    }

    // ===================================================================================
    // TargetInfo 容器
    // ===================================================================================
    private static class TargetInfo {
        /**
         * Holds either an entity target or a coordinate; pickRandomTarget here always builds the
         * entity form, with the entity's position as hitPos.
         */
        final boolean isEntity;
        final Entity entity;   // nullable
        final Vec3 hitPos;     // nullable

        TargetInfo(boolean isEntity, Entity entity, Vec3 hitPos) {
            this.isEntity = isEntity;
            this.entity = entity;
            this.hitPos = hitPos;
        }
    }

    // ===================================================================================
    // MeiMeiCrowDomainTargeting 内部类
    // ===================================================================================
    private static class MeiMeiCrowDomainTargeting {

        /**
         * Half-size of the search box, half a block past the 25-block dome radius, so the cube
         * spans 51 blocks per side.
         */
        private static final double INFLATE = 25.5;
        private static final ResourceLocation EFFECT_ID =
                new ResourceLocation("zalsanor:mei_mei_domain_target");

        static TargetInfo pickRandomTarget(ServerLevel level, Entity domainentity, int requiredMode) {
            if (level == null || domainentity == null || domainentity.m_213877_()) return null;

            Vec3 center = new Vec3(domainentity.m_20185_(), domainentity.m_20186_(), domainentity.m_20189_());
            // A zero-size box at the domain position, grown by INFLATE on every side.
            AABB bb = new AABB(center, center).m_82400_(INFLATE);

            MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(EFFECT_ID);

            List<Entity> list = level.m_6443_(Entity.class, bb, e ->
                    e != null && e.m_6084_() && e instanceof LivingEntity
            ).stream().filter(e -> {
                if (e instanceof LivingEntity living) {
                    // If the target effect id is not registered, eff is null and the effect
                    // requirement is skipped; otherwise entities without the effect are dropped.
                    if (eff != null && !living.m_21023_(eff)) return false;
                    // MeiMeiDomainTargetMode, which MeiMeiDomainTargetEffectExpiresProcedure
                    // resets to 0, must equal requiredMode.
                    return living.getPersistentData().m_128451_("MeiMeiDomainTargetMode") == requiredMode;
                }
                return false;
            }).toList();

            if (list.isEmpty()) return null;

            RandomSource rng = level.m_213780_();
            // The index comes from m_188503_ called with the list size; an empty list never
            // reaches this line.
            Entity pick = list.get(rng.m_188503_(list.size()));
            return new TargetInfo(true, pick, pick.m_20182_());
        }
    }
}
