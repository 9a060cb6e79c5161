/*
 * Runs once per server tick for each summoned crow, keeping all of the crow's state in its
 * persistent data under the key constants below. It raises the crow's life counter, finds the
 * owner from a stored UUID, and despawns the crow with a block effect if the owner is gone or the
 * lifetime is used up. Otherwise it hands off to the routine for the stored mode number. Mode 2
 * rises and then circles the owner, mode 3 flies in a straight line until it hits, mode 4 hovers
 * above and shields the owner, modes 5 and 6 dive at a target and deal area damage, and mode 7
 * sends a leader that spawns children which circle and then strike together. Damage goes through a
 * chat command whose text is built from the owner's name and a number read back from another
 * command's printed output.
 */
package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModGameRules;
import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Has only static helpers and no fields that change. Everything that must last between ticks is
 * written into each crow's persistent data.
 */
public class MeiMeiCrowOnEntityTickUpdateProcedure {

	/**
	 * Persistent-data key names. The code that spawns a crow must write these same keys before the
	 * crow's first tick for them to take effect. Any key it leaves out falls back to the DEFAULT_
	 * constants below.
	 */
	private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
	private static final String KEY_MODE = "MeiMeiCrowEntityMode";
	private static final String KEY_BASE_DAMAGE = "MeiMeiCrowEntityBaseDamage";
	private static final String KEY_LIFE_TICKS = "MeiMeiCrowEntityLifeTicks";
	private static final String KEY_MAX_LIFE_TICKS = "MeiMeiCrowEntityMaxLifeTicks";
	private static final String KEY_ANIM = "MeiMeiCrowEntityAnim";

	/**
	 * Target keys are read by modes 5, 6 and 7. A child in mode 7 gets a copy of the leader's
	 * values when it spawns.
	 */
	private static final String KEY_TARGET_IS_ENTITY = "MeiMeiCrowEntityTargetIsEntity";
	private static final String KEY_TARGET_ENTITY_UUID = "MeiMeiCrowEntityTargetEntityUUID";
	private static final String KEY_TARGET_X = "MeiMeiCrowEntityTargetX";
	private static final String KEY_TARGET_Y = "MeiMeiCrowEntityTargetY";
	private static final String KEY_TARGET_Z = "MeiMeiCrowEntityTargetZ";

	private static final String KEY_T2_RISE_TICKS = "MeiMeiCrowEntityT2RiseTicks";
	private static final String KEY_T2_RISE_SPEED = "MeiMeiCrowEntityT2RiseSpeed";
	private static final String KEY_T2_ORBIT_RADIUS = "MeiMeiCrowEntityT2OrbitRadius";
	private static final String KEY_T2_ORBIT_HEIGHT = "MeiMeiCrowEntityT2OrbitHeight";
	private static final String KEY_T2_ORBIT_SPEED = "MeiMeiCrowEntityT2OrbitSpeed";
	private static final String KEY_T2_GLOW_RADIUS = "MeiMeiCrowEntityT2GlowRadius";
	private static final String KEY_T2_GLOW_INTERVAL = "MeiMeiCrowEntityT2GlowIntervalTicks";
	private static final String KEY_T2_GLOW_DURATION = "MeiMeiCrowEntityT2GlowDurationTicks";
	private static final String KEY_T2_ANGLE = "MeiMeiCrowEntityT2Angle";

	private static final String KEY_T3_MAX_FLIGHT_TICKS = "MeiMeiCrowEntityT3MaxFlightTicks";
	private static final String KEY_T3_BLIND_TICKS = "MeiMeiCrowEntityT3BlindTicks";
	private static final String KEY_T3_POST_HIT_DESPAWN_TICKS = "MeiMeiCrowEntityT3PostHitDespawnTicks";
	private static final String KEY_T3_UP_SPEED = "MeiMeiCrowEntityT3UpSpeed";
	private static final String KEY_T3_SPEED = "MeiMeiCrowEntityT3Speed";
	private static final String KEY_T3_DIR_X = "MeiMeiCrowEntityT3DirX";
	private static final String KEY_T3_DIR_Y = "MeiMeiCrowEntityT3DirY";
	private static final String KEY_T3_DIR_Z = "MeiMeiCrowEntityT3DirZ";
	private static final String KEY_T3_HIT_DONE = "MeiMeiCrowEntityT3HitDone";
	private static final String KEY_T3_HIT_TICK = "MeiMeiCrowEntityT3HitTick";

	private static final String KEY_T4_OFFSET_Y = "MeiMeiCrowEntityT4OffsetY";
	private static final String KEY_T4_SIGHTFULL_TICKS = "MeiMeiCrowEntityT4SightfullTicks";
	private static final String KEY_T4_MAX_LIFE_TICKS = "MeiMeiCrowEntityT4MaxLifeTicks";

	private static final String KEY_T56_SPEED = "MeiMeiCrowEntityT56Speed";
	private static final String KEY_T56_HIT = "MeiMeiCrowEntityT56Hit";
	private static final String KEY_T56_HIT_TICK = "MeiMeiCrowEntityT56HitTick";
	private static final String KEY_T56_DESPAWN_DELAY = "MeiMeiCrowEntityT56DespawnDelayTicks";
	private static final String KEY_T56_MAX_LIFE_TICKS = "MeiMeiCrowEntityT56MaxLifeTicks";

	private static final String KEY_T7_IS_LEADER = "MeiMeiCrowEntityT7IsLeader";
	private static final String KEY_T7_IS_CHILD = "MeiMeiCrowEntityT7IsChild";
	private static final String KEY_T7_SPAWNED_COUNT = "MeiMeiCrowEntityT7SpawnedCount";
	private static final String KEY_T7_ATTACK_START = "MeiMeiCrowEntityT7AttackStartTick";
	private static final String KEY_T7_ANCHOR_SET = "MeiMeiCrowEntityT7AnchorSet";
	private static final String KEY_T7_ANCHOR_X = "MeiMeiCrowEntityT7AnchorX";
	private static final String KEY_T7_ANCHOR_Y = "MeiMeiCrowEntityT7AnchorY";
	private static final String KEY_T7_ANCHOR_Z = "MeiMeiCrowEntityT7AnchorZ";
	private static final String KEY_T7_ORBIT_ANGLE = "MeiMeiCrowEntityT7OrbitAngle";
	private static final String KEY_T7_ORBIT_RADIUS = "MeiMeiCrowEntityT7OrbitRadius";
	private static final String KEY_T7_ORBIT_HEIGHT = "MeiMeiCrowEntityT7OrbitHeight";
	private static final String KEY_T7_ORBIT_SPEED = "MeiMeiCrowEntityT7OrbitSpeed";
	private static final String KEY_T7_CHILD_HIT = "MeiMeiCrowEntityT7ChildHit";
	private static final String KEY_T7_HIT_TICK = "MeiMeiCrowEntityT7HitTick";
	private static final String KEY_T7_DESPAWN_DELAY = "MeiMeiCrowEntityT7DespawnDelayTicks";
	private static final String KEY_T7_MAX_LIFE_TICKS = "MeiMeiCrowEntityT7MaxLifeTicks";
	private static final String KEY_T7_AIM_OFFSET_X = "MeiMeiCrowEntityT7AimOffsetX";
	private static final String KEY_T7_AIM_OFFSET_Y = "MeiMeiCrowEntityT7AimOffsetY";
	private static final String KEY_T7_AIM_OFFSET_Z = "MeiMeiCrowEntityT7AimOffsetZ";

	private static final int MODE_1 = 1;
	private static final int MODE_2 = 2;
	private static final int MODE_3 = 3;
	private static final int MODE_4 = 4;
	private static final int MODE_5 = 5;
	private static final int MODE_6 = 6;
	private static final int MODE_7 = 7;

	/**
	 * Lifetimes are in ticks. At 20 ticks per second these are 400 ticks (20 s) for the general
	 * limit and 1200 ticks (60 s) for modes 5, 6 and 7.
	 */
	private static final int DEFAULT_MAX_LIFE_TICKS = 20 * 20;
	private static final int DEFAULT_T56_MAX_LIFE_TICKS = 20 * 60;
	private static final int DEFAULT_T7_MAX_LIFE_TICKS = 20 * 60;

	private static final int DEFAULT_T2_RISE_TICKS = 30;
	private static final double DEFAULT_T2_RISE_SPEED = 0.35;
	private static final double DEFAULT_T2_ORBIT_RADIUS = 4.0;
	private static final double DEFAULT_T2_ORBIT_HEIGHT = 14.0;
	private static final double DEFAULT_T2_ORBIT_SPEED = 0.12;
	private static final double DEFAULT_T2_GLOW_RADIUS = 100.0;
	private static final int DEFAULT_T2_GLOW_INTERVAL = 20;
	private static final int DEFAULT_T2_GLOW_DURATION = 40;

	private static final int DEFAULT_T3_MAX_FLIGHT_TICKS = 120;
	private static final int DEFAULT_T3_BLIND_TICKS = 150;
	private static final int DEFAULT_T3_POST_HIT_DESPAWN_TICKS = 60;
	private static final double DEFAULT_T3_UP_SPEED = 0.55;
	private static final double DEFAULT_T3_SPEED = 1.15;

	private static final double DEFAULT_T4_OFFSET_Y = 6.0;
	private static final int DEFAULT_T4_SIGHTFULL_TICKS = 5;
	private static final int DEFAULT_T4_MAX_LIFE_TICKS = 200;

	private static final double DEFAULT_T56_HIT_RADIUS = 2.5;

	/**
	 * With one child spawned per tick on leader ticks 1 to 30, the spawn window exactly fills the
	 * count of 30.
	 */
	private static final int DEFAULT_T7_CHILD_COUNT = 30;
	private static final int DEFAULT_T7_SPAWN_WINDOW_TICKS = 30;
	private static final int DEFAULT_T7_SETUP_TOTAL_TICKS = 60;
	private static final double DEFAULT_T7_ATTACK_HIT_RADIUS = 1.2;
	private static final int DEFAULT_T7_DESPAWN_DELAY_TICKS = 5;
	private static final double DEFAULT_T7_ANCHOR_UP = 18.0;
	private static final double DEFAULT_T7_ORBIT_RADIUS_MIN = 3.0;
	private static final double DEFAULT_T7_ORBIT_RADIUS_MAX = 6.0;
	private static final double DEFAULT_T7_ORBIT_HEIGHT_MIN = -1.5;
	private static final double DEFAULT_T7_ORBIT_HEIGHT_MAX = 2.5;
	private static final double DEFAULT_T7_ORBIT_SPEED_MIN = 0.08;
	private static final double DEFAULT_T7_ORBIT_SPEED_MAX = 0.16;

	private static final String FX_MODE6_IMPACT_BLOCK = "photon:meimei_ability_4_2";
	private static final String FX_MODE7_IMPACT_BLOCK = "photon:meimei_ability_5_2";

	/**
	 * Radii used to break terrain, measured from block center to block center. Blocks whose
	 * hardness is above the maximum are left in place.
	 */
	private static final double MODE6_TERRAIN_RADIUS = 2.2;
	private static final double MODE6_TERRAIN_MAX_HARDNESS = 2.9;

	private static final double MODE7_TERRAIN_RADIUS = 1.2;
	private static final double MODE7_TERRAIN_MAX_HARDNESS = 2.9;

	private static final ResourceLocation MEI_MEI_CROW_ID = new ResourceLocation("zalsanor:mei_mei_crow");

	/**
	 * The order of steps matters. The life counter is raised and stored before any check, so life
	 * is 1 on the first call. The owner and lifetime checks come before dispatch, so no mode
	 * routine runs on a tick when the crow despawns.
	 */
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		if (entity.m_9236_().m_5776_())
			return;

		// From here on the level is a ServerLevel. The mode routines need one to look up entities
		// by UUID, play sounds and run commands.
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return;

		if (entity instanceof Mob mob) {
			mob.m_21530_();
		}

		int life = entity.getPersistentData().m_128451_(KEY_LIFE_TICKS);
		life++;
		entity.getPersistentData().m_128405_(KEY_LIFE_TICKS, life);

		// Only modes 2 to 7 reach a routine below. Mode 1, or any other value, gets just the life
		// count and the despawn checks.
		int mode = entity.getPersistentData().m_128451_(KEY_MODE);
		Entity owner = getOwner(level, entity);
		if (owner == null || owner.m_213877_()) {
			// If the owner lookup returned null, both helpers return at once. If the owner was
			// found but failed the second check, its flag and effect are still cleared.
			if (mode == MODE_4) {
				setOwnerInvulnerability(owner, false);
				removeSightfull(owner);
			}
			despawnWithBlockFx(level, entity);
			return;
		}

		// Some modes override the general lifetime with their own limit
		int maxLife = getIntOrDefault(entity, KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);
		if (mode == MODE_3) {
			// Example: with the defaults, a mode-3 crow despawns at life 120 instead of 400.
			maxLife = getIntOrDefault(entity, KEY_T3_MAX_FLIGHT_TICKS, DEFAULT_T3_MAX_FLIGHT_TICKS);
		}
		if (mode == MODE_4) {
			maxLife = getIntOrDefault(entity, KEY_T4_MAX_LIFE_TICKS, DEFAULT_T4_MAX_LIFE_TICKS);
		}
		if (mode == MODE_5 || mode == MODE_6) {
			maxLife = getIntOrDefault(entity, KEY_T56_MAX_LIFE_TICKS, DEFAULT_T56_MAX_LIFE_TICKS);
		}
		if (mode == MODE_7) {
			maxLife = getIntOrDefault(entity, KEY_T7_MAX_LIFE_TICKS, DEFAULT_T7_MAX_LIFE_TICKS);
		}
		// A crow that reaches its limit in mode 4 must clear the owner's invulnerability flag and
		// effect first, so the owner is not left shielded once the crow is gone.
		if (life >= maxLife) {
			if (mode == MODE_4) {
				setOwnerInvulnerability(owner, false);
				removeSightfull(owner);
			}
			despawnWithBlockFx(level, entity);
			return;
		}

		if (mode == MODE_2) {
			tickMode2(level, entity, owner, life);
			return;
		}
		if (mode == MODE_3) {
			tickMode3(level, entity, owner, life);
			return;
		}
		if (mode == MODE_4) {
			tickMode4(entity, owner);
			return;
		}
		if (mode == MODE_5) {
			tickMode56(level, entity, owner, life, false);
			return;
		}
		if (mode == MODE_6) {
			tickMode56(level, entity, owner, life, true);
			return;
		}
		if (mode == MODE_7) {
			tickMode7(level, entity, owner, life);
			return;
		}
	}

	/**
	 * Moves the crow with set positions and no velocity. It rises for riseTicks, then circles
	 * orbitHeight above the owner. A stored value for any parameter overrides its default.
	 */
	private static void tickMode2(ServerLevel level, Entity crow, Entity owner, int life) {
		int riseTicks = getIntOrDefault(crow, KEY_T2_RISE_TICKS, DEFAULT_T2_RISE_TICKS);
		double riseSpeed = getDoubleOrDefault(crow, KEY_T2_RISE_SPEED, DEFAULT_T2_RISE_SPEED);
		double orbitRadius = getDoubleOrDefault(crow, KEY_T2_ORBIT_RADIUS, DEFAULT_T2_ORBIT_RADIUS);
		double orbitHeight = getDoubleOrDefault(crow, KEY_T2_ORBIT_HEIGHT, DEFAULT_T2_ORBIT_HEIGHT);
		double orbitSpeed = getDoubleOrDefault(crow, KEY_T2_ORBIT_SPEED, DEFAULT_T2_ORBIT_SPEED);
		double glowRadius = getDoubleOrDefault(crow, KEY_T2_GLOW_RADIUS, DEFAULT_T2_GLOW_RADIUS);
		int glowInterval = getIntOrDefault(crow, KEY_T2_GLOW_INTERVAL, DEFAULT_T2_GLOW_INTERVAL);
		int glowDuration = getIntOrDefault(crow, KEY_T2_GLOW_DURATION, DEFAULT_T2_GLOW_DURATION);

		// Since life starts at 1, the defaults give 30 rise steps of 0.35, which is 10.5 blocks
		// up. During the rise the crow faces the same way as the owner.
		if (life <= riseTicks) {
			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;

			crow.m_6034_(crow.m_20185_(), crow.m_20186_() + riseSpeed, crow.m_20189_());
			applyYawPitch(crow, owner.m_146908_(), 0.0F);
		} else {
			// The angle keeps growing and is never wrapped, which is harmless because cos and sin
			// repeat. At 0.12 radians per tick, one full circle takes about 52 ticks.
			double angle = crow.getPersistentData().m_128459_(KEY_T2_ANGLE);
			angle += orbitSpeed;
			crow.getPersistentData().m_128347_(KEY_T2_ANGLE, angle);

			double ox = owner.m_20185_();
			double oy = owner.m_20186_();
			double oz = owner.m_20189_();

			// The circle is centered on where the owner is now, so it follows the owner as it
			// moves. Example: at angle 0 the crow sits 4 blocks along +x from the owner and 14
			// blocks up.
			double x = ox + Math.cos(angle) * orbitRadius;
			double z = oz + Math.sin(angle) * orbitRadius;
			double y = oy + orbitHeight;

			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;

			crow.m_6034_(x, y, z);

			// (-sin, 0, cos) is the direction of travel as the angle grows, so the crow faces
			// forward along the circle. At angle 0 it points along +z, which is yaw 0.
			Vec3 tangent = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle));
			applyYawPitch(crow, vecToYaw(tangent), 0.0F);
		}

		// The guard on glowInterval prevents a modulo by zero and turns the effect off when the
		// interval is 0 or negative. With the defaults the effect is applied every 20 ticks and
		// lasts 40, so it never lapses while the crow lives.
		if (glowInterval > 0 && (life % glowInterval) == 0) {
			applyGlowAroundOwner(level, owner, glowRadius, glowDuration);
		}
	}

	/**
	 * Applies a vanilla mob effect, with no shown particles, to every living entity in the query
	 * box around the owner except the owner and other crows. There is no distance check after the
	 * box query. Sorting only sets the order in which the effect is applied.
	 */
	private static void applyGlowAroundOwner(ServerLevel level, Entity owner, double radius, int durationTicks) {
		Vec3 center = owner.m_20182_();
		AABB box = new AABB(center, center).m_82400_(radius);
		List<Entity> found = level.m_6443_(Entity.class, box, e -> e != null && e instanceof LivingEntity).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();
		for (Entity e : found) {
			if (!(e instanceof LivingEntity living))
				continue;
			if (e.m_20148_().equals(owner.m_20148_()) || isMeiMeiCrowEntity(e))
				continue;
			// Math.max keeps the duration at 1 tick or more even when the stored value is 0 or
			// negative.
			living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Math.max(1, durationTicks), 0, true, false));
		}
	}

	/**
	 * Has two phases tracked by KEY_T3_HIT_DONE. It flies straight along the stored direction
	 * until it hits a block flag or a living target, then climbs away and despawns
	 * postHitDespawnTicks later.
	 */
	private static void tickMode3(ServerLevel level, Entity crow, Entity owner, int life) {
		boolean hitDone = crow.getPersistentData().m_128471_(KEY_T3_HIT_DONE);
		int blindTicks = getIntOrDefault(crow, KEY_T3_BLIND_TICKS, DEFAULT_T3_BLIND_TICKS);
		int postHitDespawnTicks = getIntOrDefault(crow, KEY_T3_POST_HIT_DESPAWN_TICKS, DEFAULT_T3_POST_HIT_DESPAWN_TICKS);
		double upSpeed = getDoubleOrDefault(crow, KEY_T3_UP_SPEED, DEFAULT_T3_UP_SPEED);
		double speed = getDoubleOrDefault(crow, KEY_T3_SPEED, DEFAULT_T3_SPEED);

		// Computed on every call from the stored components, so the crow keeps its heading until
		// the stored direction changes.
		Vec3 dir = getT3Dir(crow);

		if (!hitDone) {
			// Velocity is set every tick, so the crow holds a constant speed of 1.15 blocks per
			// tick by default.
			crow.m_20256_(dir.m_82490_(speed));
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			applyYawPitch(crow, vecToYaw(dir), vecToPitch(dir));

			// When either of these entity flags is set, the crow counts as having hit without
			// damaging anyone. The hit tick is still recorded so the despawn countdown starts.
			if (crow.f_19862_ || crow.f_19863_) {
				playHitSound(level, crow.m_20183_(), "zalsanor:crowhit1", 6.0F, 1.1F, 1.3F);
				crow.getPersistentData().m_128379_(KEY_T3_HIT_DONE, true);
				crow.getPersistentData().m_128405_(KEY_T3_HIT_TICK, life);
				hitDone = true;
			} else {
				// Looks within 0.9 of the crow's position. A hit deals damage once, adds the
				// SIGHTLESS effect (150 ticks by default) and runs an effect command as the
				// target.
				Entity target = findHitTarget(level, crow, owner, 0.9);
				if (target instanceof LivingEntity living) {
					playHitSound(level, crow.m_20183_(), "zalsanor:crowhit1", 6.0F, 1.1F, 1.3F);
					dealSingleInnateDamage(owner, target, crow.getPersistentData().m_128459_(KEY_BASE_DAMAGE));
					runCommandAsEntity(target, "/photon fx photon:meimei_ability_3_0 entity @s");
					living.m_7292_(new MobEffectInstance(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get(), Math.max(1, blindTicks), 0, true, false));
					crow.getPersistentData().m_128379_(KEY_T3_HIT_DONE, true);
					crow.getPersistentData().m_128405_(KEY_T3_HIT_TICK, life);
					hitDone = true;
				}
			}
		}

		// This block also runs on the same tick as the hit, because hitDone was set above.
		// Example: a hit at life 50 despawns at life 110. A hit at life 80 would wait until 140,
		// but the 120-tick flight limit in execute removes the crow first.
		if (hitDone) {
			int hitTick = crow.getPersistentData().m_128451_(KEY_T3_HIT_TICK);
			// The crow keeps its horizontal heading at full speed and swaps the vertical part for
			// the fixed upSpeed, so it climbs away at an angle.
			crow.m_20334_(dir.f_82479_ * speed, upSpeed, dir.f_82481_ * speed);
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			applyYawPitch(crow, vecToYaw(crow.m_20184_()), vecToPitch(crow.m_20184_()));

			if (life - hitTick >= postHitDespawnTicks) {
				despawnWithBlockFx(level, crow);
			}
		}
	}

	/**
	 * Returns a unit vector. Stored components that are all zero or missing give +z, so the crow
	 * always has a heading that can be normalized.
	 */
	private static Vec3 getT3Dir(Entity crow) {
		double x = crow.getPersistentData().m_128459_(KEY_T3_DIR_X);
		double y = crow.getPersistentData().m_128459_(KEY_T3_DIR_Y);
		double z = crow.getPersistentData().m_128459_(KEY_T3_DIR_Z);
		Vec3 dir = new Vec3(x, y, z);
		if (dir.m_82556_() < 1.0E-6) {
			dir = new Vec3(0.0, 0.0, 1.0);
		}
		return dir.m_82541_();
	}

	/**
	 * Searches a box of the given size around the crow, nearest first. It returns the closest
	 * living entity that is neither the owner nor a crow, or null if there is none.
	 */
	private static Entity findHitTarget(ServerLevel level, Entity crow, Entity owner, double radius) {
		Vec3 center = crow.m_20182_();
		AABB box = new AABB(center, center).m_82400_(radius);
		List<Entity> found = level.m_6443_(Entity.class, box, e -> e != null && e != crow && e instanceof LivingEntity).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();
		for (Entity e : found) {
			if (e.m_20148_().equals(owner.m_20148_()) || isMeiMeiCrowEntity(e))
				continue;
			return e;
		}
		return null;
	}

	/**
	 * Pins the crow offsetY above the owner, 6 blocks by default, facing the owner's yaw. Each
	 * tick it refreshes the owner's protection flag and the short SIGHTFULL effect.
	 */
	private static void tickMode4(Entity crow, Entity owner) {
		double offsetY = getDoubleOrDefault(crow, KEY_T4_OFFSET_Y, DEFAULT_T4_OFFSET_Y);

		crow.m_20256_(Vec3.f_82478_);
		crow.f_19812_ = true;
		crow.f_19864_ = true;
		crow.m_6034_(owner.m_20185_(), owner.m_20186_() + offsetY, owner.m_20189_());
		applyYawPitch(crow, owner.m_146908_(), 0.0F);

		// The flag and the short effect are reapplied every tick. If ticking stops without the
		// cleanup in execute, the effect still runs out after its 5 ticks and its expiry clears the flag.
		setOwnerInvulnerability(owner, true);
		applySightfull(crow, owner);
	}

	/**
	 * Writes the "MeiMeiInvulnerability" flag into the owner's persistent data. A null owner is
	 * ignored, so the cleanup calls in execute can pass a missing owner.
	 */
	private static void setOwnerInvulnerability(Entity owner, boolean value) {
		if (owner == null)
			return;
		owner.getPersistentData().m_128379_("MeiMeiInvulnerability", value);
	}

	/**
	 * Does nothing unless the owner is a LivingEntity and the SIGHTFULL registry entry exists. It
	 * uses the stored duration, 5 ticks by default and at least 1.
	 */
	private static void applySightfull(Entity crow, Entity owner) {
		if (!(owner instanceof LivingEntity living))
			return;
		if (CursedfateRoslonMeimeiModMobEffects.SIGHTFULL == null || CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get() == null)
			return;
		int ticks = getIntOrDefault(crow, KEY_T4_SIGHTFULL_TICKS, DEFAULT_T4_SIGHTFULL_TICKS);
		living.m_7292_(new MobEffectInstance(CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get(), Math.max(1, ticks), 0, true, false));
	}

	/**
	 * Removes SIGHTFULL from a living owner. It has the same guards as applySightfull, so it is a
	 * no-op for a null or non-living owner.
	 */
	private static void removeSightfull(Entity owner) {
		if (!(owner instanceof LivingEntity living))
			return;
		if (CursedfateRoslonMeimeiModMobEffects.SIGHTFULL == null || CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get() == null)
			return;
		living.m_21195_(CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get());
	}

	/**
	 * Modes 5 and 6 share this routine. The crow flies straight at the resolved target at the
	 * stored speed (2.0 by default). On arrival or on a block flag it deals area damage once, then
	 * waits despawnDelay ticks (5 by default) with no velocity. Only mode 6 adds the block effect
	 * and terrain breaking.
	 */
	private static void tickMode56(ServerLevel level, Entity crow, Entity owner, int life, boolean isMode6) {
		boolean hit = crow.getPersistentData().m_128471_(KEY_T56_HIT);
		int hitTick = crow.getPersistentData().m_128451_(KEY_T56_HIT_TICK);
		int despawnDelay = getIntOrDefault(crow, KEY_T56_DESPAWN_DELAY, 5);
		double speed = getDoubleOrDefault(crow, KEY_T56_SPEED, 2.0);

		// Resolved again every tick, so a living target entity is followed as it moves.
		Vec3 targetPos = resolveTargetPosition(level, crow);
		Vec3 to = targetPos.m_82546_(crow.m_20182_());

		if (!hit) {
			// If the crow is already at the target point, the direction falls back to straight
			// down to avoid normalizing a zero vector.
			Vec3 dir = to.m_82556_() < 1.0E-6 ? new Vec3(0.0, -1.0, 0.0) : to.m_82541_();
			crow.m_20256_(dir.m_82490_(speed));
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			applyYawPitch(crow, vecToYaw(dir), vecToPitch(dir));

			// Example: at 3.0 blocks from the target nothing happens. At 2.4 blocks, which is
			// within the 2.5 radius, the hit fires. The hit flag and tick are stored first so the
			// damage cannot fire twice on later ticks.
			if (to.m_82553_() <= DEFAULT_T56_HIT_RADIUS || crow.f_19862_ || crow.f_19863_) {
				crow.getPersistentData().m_128379_(KEY_T56_HIT, true);
				crow.getPersistentData().m_128405_(KEY_T56_HIT_TICK, life);

				playHitSound(level, crow.m_20183_(), isMode6 ? "zalsanor:crowhit2" : "zalsanor:crowhit1", 6.0F, 0.9F, 1.1F);
				dealMode56Damage(level, owner, crow.getPersistentData().m_128459_(KEY_BASE_DAMAGE), crow.m_20182_(), DEFAULT_T56_HIT_RADIUS);

				if (isMode6) {
					BlockPos bp = BlockPos.m_274446_(crow.m_20182_());
					runCommandAsServerAtBlock(level, bp, "/photon fx " + FX_MODE6_IMPACT_BLOCK + " block " + bp.m_123341_() + " " + bp.m_123342_() + " " + bp.m_123343_());
					// Blocks break only when the MEI_MEI_WORLD_DESTRUCTION game rule is on.
					if (level.m_46469_().m_46207_(CursedfateRoslonMeimeiModGameRules.MEI_MEI_WORLD_DESTRUCTION)) {
						breakBlocksSphere(level, bp, MODE6_TERRAIN_RADIUS, MODE6_TERRAIN_MAX_HARDNESS);
					}
				}
			}
		} else {
			// Velocity is zeroed every tick after the hit so the crow stays where it struck until
			// it despawns.
			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			if (life - hitTick >= despawnDelay) {
				despawnWithBlockFx(level, crow);
			}
		}
	}

	/**
	 * Deals damage once to every living entity in the query box except the owner and crows. The
	 * amount is base damage plus the owner's boost, sent as an integer string in the damage
	 * command.
	 */
	private static void dealMode56Damage(ServerLevel level, Entity owner, double baseDamage, Vec3 center, double radius) {
		AABB box = new AABB(center, center).m_82400_(radius);
		List<Entity> found = level.m_6443_(Entity.class, box, e -> e != null && e instanceof LivingEntity && e.m_6084_()).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();

		// The boost is whatever the command prints as the owner. Empty or non-numeric output
		// parses to 0, so damage then falls back to the base value.
		double innateBoost = parseDoubleSafe(getResult(owner, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
		double finalDamage = baseDamage + innateBoost;
		// DecimalFormat("#") rounds half-even. A base of 7.0 plus a boost of 2.5 gives 9.5, which
		// becomes "10". A total of 8.5 becomes "8".
		String dmgStr = new DecimalFormat("#").format(finalDamage);
		String casterName = owner.m_5446_().getString();

		for (Entity t : found) {
			if (t.m_20148_().equals(owner.m_20148_()))
				continue;
			if (isMeiMeiCrowEntity(t))
				continue;
			// The caster's display name is put into the command text as one token, so a name with
			// spaces would split into more arguments.
			runCommandAsEntity(t, "/cursedfate Addon DealDamageInnate @s " + casterName + " " + dmgStr);
		}
	}

	/**
	 * The single-target form of the area damage, used by mode 3. It skips null, non-living or
	 * failing targets, the owner itself, and other crows, then applies the same boost and
	 * rounding.
	 */
	private static void dealSingleInnateDamage(Entity owner, Entity target, double baseDamage) {
		if (owner == null || target == null)
			return;
		if (!(target instanceof LivingEntity) || !target.m_6084_())
			return;
		if (target.m_20148_().equals(owner.m_20148_()))
			return;
		if (isMeiMeiCrowEntity(target))
			return;

		double innateBoost = parseDoubleSafe(getResult(owner, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
		double finalDamage = baseDamage + innateBoost;
		String dmgStr = new DecimalFormat("#").format(finalDamage);
		String casterName = owner.m_5446_().getString();
		runCommandAsEntity(target, "/cursedfate Addon DealDamageInnate @s " + casterName + " " + dmgStr);
	}

	/**
	 * Plays a registered sound at the given position and quietly skips ids missing from the
	 * registry. The pitch is pitchMin plus a random fraction of the range, so mode 3 plays between
	 * 1.1 and 1.3.
	 */
	private static void playHitSound(ServerLevel level, BlockPos pos, String soundId, float volume, float pitchMin, float pitchMax) {
		if (level == null || pos == null)
			return;
		ResourceLocation rl = new ResourceLocation(soundId);
		if (!ForgeRegistries.SOUND_EVENTS.containsKey(rl))
			return;
		RandomSource rng = level.m_213780_();
		float pitch = pitchMin + rng.m_188501_() * (pitchMax - pitchMin);
		level.m_5594_(null, pos, ForgeRegistries.SOUND_EVENTS.getValue(rl), SoundSource.PLAYERS, volume, pitch);
	}

	/**
	 * Aims at the target entity when the flag is set and its UUID finds an entity that passes the
	 * check. The aim point is raised by half the entity's m_20206_ value. Otherwise, including for
	 * a malformed UUID whose exception is swallowed, it uses the stored XYZ point.
	 */
	private static Vec3 resolveTargetPosition(ServerLevel level, Entity crow) {
		boolean isEntity = crow.getPersistentData().m_128471_(KEY_TARGET_IS_ENTITY);
		if (isEntity) {
			String s = crow.getPersistentData().m_128461_(KEY_TARGET_ENTITY_UUID);
			try {
				UUID u = UUID.fromString(s);
				Entity e = level.m_8791_(u);
				if (e != null && e.m_6084_()) {
					return new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
				}
			} catch (Exception ignored) {
			}
		}
		return new Vec3(crow.getPersistentData().m_128459_(KEY_TARGET_X), crow.getPersistentData().m_128459_(KEY_TARGET_Y), crow.getPersistentData().m_128459_(KEY_TARGET_Z));
	}

	/**
	 * Mode 7 sorts crows into roles with two flags. The leader circles the anchor and spawns
	 * children, then strikes. Children only circle and then strike. A crow with neither flag gets
	 * its anchor set and does nothing else.
	 */
	private static void tickMode7(ServerLevel level, Entity crow, Entity owner, int life) {
		boolean isLeader = crow.getPersistentData().m_128471_(KEY_T7_IS_LEADER);
		boolean isChild = crow.getPersistentData().m_128471_(KEY_T7_IS_CHILD);

		int attackStart = crow.getPersistentData().m_128451_(KEY_T7_ATTACK_START);
		// A missing or non-positive start falls back to 60. Children get the same value copied at
		// spawn.
		if (attackStart <= 0)
			attackStart = DEFAULT_T7_SETUP_TOTAL_TICKS;

		// Runs on every call but only works on the first. Children come with the anchor already
		// set, so for them it returns at once.
		ensureMode7Anchor(level, crow, owner);

		if (isLeader) {
			if (life < attackStart) {
				crow.getPersistentData().m_128359_(KEY_ANIM, "fly");
				tickMode7OrbitAroundAnchor(crow);
				// The leader spawns one child per tick during the spawn window
				if (life <= DEFAULT_T7_SPAWN_WINDOW_TICKS) {
					// The count is stored on the leader, so the 30-child cap holds across ticks.
					// Spawning stops at whichever comes first, 30 children or the end of the
					// window.
					int spawned = crow.getPersistentData().m_128451_(KEY_T7_SPAWNED_COUNT);
					if (spawned < DEFAULT_T7_CHILD_COUNT) {
						spawnMode7OneChild(level, owner, crow);
						crow.getPersistentData().m_128405_(KEY_T7_SPAWNED_COUNT, spawned + 1);
					}
				}
			} else {
				crow.getPersistentData().m_128359_(KEY_ANIM, "birdstrike");
				tickMode7AttackHoming(level, crow, owner, life);
			}
			return;
		}

		if (isChild) {
			if (life < attackStart) {
				crow.getPersistentData().m_128359_(KEY_ANIM, "fly");
				tickMode7OrbitAroundAnchor(crow);
			} else {
				crow.getPersistentData().m_128359_(KEY_ANIM, "birdstrike");
				tickMode7AttackHoming(level, crow, owner, life);
			}
			return;
		}
	}

	/**
	 * Runs once per crow. It fixes the anchor 18 blocks above where the owner stands on that tick,
	 * and the anchor does not follow the owner afterwards. It fills in random orbit values only
	 * for keys that are not already stored, so values set at spawn win.
	 */
	private static void ensureMode7Anchor(ServerLevel level, Entity crow, Entity owner) {
		if (crow.getPersistentData().m_128471_(KEY_T7_ANCHOR_SET))
			return;

		double ax = owner.m_20185_();
		double ay = owner.m_20186_() + DEFAULT_T7_ANCHOR_UP;
		double az = owner.m_20189_();

		crow.getPersistentData().m_128347_(KEY_T7_ANCHOR_X, ax);
		crow.getPersistentData().m_128347_(KEY_T7_ANCHOR_Y, ay);
		crow.getPersistentData().m_128347_(KEY_T7_ANCHOR_Z, az);
		crow.getPersistentData().m_128379_(KEY_T7_ANCHOR_SET, true);

		RandomSource rng = level.m_213780_();
		// Example ranges: orbit radius 3 to 6 blocks, height offset -1.5 to 2.5, angular speed
		// 0.08 to 0.16 radians per tick, start angle 0 to 2π.
		if (!crow.getPersistentData().m_128441_(KEY_T7_ORBIT_RADIUS)) {
			double r = DEFAULT_T7_ORBIT_RADIUS_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_RADIUS_MAX - DEFAULT_T7_ORBIT_RADIUS_MIN);
			crow.getPersistentData().m_128347_(KEY_T7_ORBIT_RADIUS, r);
		}
		if (!crow.getPersistentData().m_128441_(KEY_T7_ORBIT_HEIGHT)) {
			double h = DEFAULT_T7_ORBIT_HEIGHT_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_HEIGHT_MAX - DEFAULT_T7_ORBIT_HEIGHT_MIN);
			crow.getPersistentData().m_128347_(KEY_T7_ORBIT_HEIGHT, h);
		}
		if (!crow.getPersistentData().m_128441_(KEY_T7_ORBIT_SPEED)) {
			double s = DEFAULT_T7_ORBIT_SPEED_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_SPEED_MAX - DEFAULT_T7_ORBIT_SPEED_MIN);
			crow.getPersistentData().m_128347_(KEY_T7_ORBIT_SPEED, s);
		}
		if (!crow.getPersistentData().m_128441_(KEY_T7_ORBIT_ANGLE)) {
			crow.getPersistentData().m_128347_(KEY_T7_ORBIT_ANGLE, rng.m_188500_() * Math.PI * 2.0);
		}

		if (!crow.getPersistentData().m_128441_(KEY_T7_DESPAWN_DELAY)) {
			crow.getPersistentData().m_128405_(KEY_T7_DESPAWN_DELAY, DEFAULT_T7_DESPAWN_DELAY_TICKS);
		}

		// The leader's aim offsets are zero, so it aims at the exact target point while its
		// children are spread around it.
		if (!crow.getPersistentData().m_128441_(KEY_T7_AIM_OFFSET_X)) {
			crow.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_X, 0.0);
			crow.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Y, 0.0);
			crow.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Z, 0.0);
		}
	}

	/**
	 * Places the crow on its own circle around the stored anchor with no velocity, moving the
	 * angle forward by its stored speed. It reads the keys directly with no defaults, so
	 * ensureMode7Anchor or spawn must have written them.
	 */
	private static void tickMode7OrbitAroundAnchor(Entity crow) {
		double ax = crow.getPersistentData().m_128459_(KEY_T7_ANCHOR_X);
		double ay = crow.getPersistentData().m_128459_(KEY_T7_ANCHOR_Y);
		double az = crow.getPersistentData().m_128459_(KEY_T7_ANCHOR_Z);

		double angle = crow.getPersistentData().m_128459_(KEY_T7_ORBIT_ANGLE);
		double speed = crow.getPersistentData().m_128459_(KEY_T7_ORBIT_SPEED);
		angle += speed;
		crow.getPersistentData().m_128347_(KEY_T7_ORBIT_ANGLE, angle);

		double radius = crow.getPersistentData().m_128459_(KEY_T7_ORBIT_RADIUS);
		double height = crow.getPersistentData().m_128459_(KEY_T7_ORBIT_HEIGHT);

		double x = ax + Math.cos(angle) * radius;
		double z = az + Math.sin(angle) * radius;
		double y = ay + height;

		crow.m_20256_(Vec3.f_82478_);
		crow.f_19812_ = true;
		crow.f_19864_ = true;
		crow.m_6034_(x, y, z);

		Vec3 tangent = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle));
		applyYawPitch(crow, vecToYaw(tangent), 0.0F);
	}

	/**
	 * Creates one mode-7 child of the crow entity type and copies the owner, damage, target and
	 * anchor from the leader. It gives the child its own random orbit and aim offset. If the type
	 * is not registered or cannot be created, nothing is spawned and the caller still counts it.
	 */
	private static void spawnMode7OneChild(ServerLevel level, Entity owner, Entity leader) {
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(MEI_MEI_CROW_ID);
		if (type == null)
			return;

		Entity c = type.m_20615_(level);
		if (c == null)
			return;

		RandomSource rng = level.m_213780_();

		c.getPersistentData().m_128359_(KEY_OWNER_UUID, owner.m_20148_().toString());
		c.getPersistentData().m_128405_(KEY_MODE, MODE_7);
		c.getPersistentData().m_128347_(KEY_BASE_DAMAGE, leader.getPersistentData().m_128459_(KEY_BASE_DAMAGE));
		c.getPersistentData().m_128405_(KEY_LIFE_TICKS, 0);
		// The lifetime that applies to a child is the mode-7 one, because execute reads the mode-7
		// key for mode 7. The child has no such key, so it gets 1200 ticks.
		c.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);

		c.getPersistentData().m_128379_(KEY_T7_IS_LEADER, false);
		c.getPersistentData().m_128379_(KEY_T7_IS_CHILD, true);
		c.getPersistentData().m_128379_(KEY_T7_CHILD_HIT, false);
		c.getPersistentData().m_128405_(KEY_T7_HIT_TICK, 0);

		int delay = getIntOrDefault(leader, KEY_T7_DESPAWN_DELAY, DEFAULT_T7_DESPAWN_DELAY_TICKS);
		c.getPersistentData().m_128405_(KEY_T7_DESPAWN_DELAY, delay);

		// Each crow compares this start tick with its own life counter, and a child's counter
		// starts at 0 when it spawns, so children strike later than the leader by the tick they
		// were spawned on. With the default start of 60, a child spawned on leader tick 30 strikes
		// on leader tick 90.
		int attackStart = leader.getPersistentData().m_128451_(KEY_T7_ATTACK_START);
		if (attackStart <= 0)
			attackStart = DEFAULT_T7_SETUP_TOTAL_TICKS;
		c.getPersistentData().m_128405_(KEY_T7_ATTACK_START, attackStart);

		c.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, leader.getPersistentData().m_128471_(KEY_TARGET_IS_ENTITY));
		c.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, leader.getPersistentData().m_128461_(KEY_TARGET_ENTITY_UUID));
		c.getPersistentData().m_128347_(KEY_TARGET_X, leader.getPersistentData().m_128459_(KEY_TARGET_X));
		c.getPersistentData().m_128347_(KEY_TARGET_Y, leader.getPersistentData().m_128459_(KEY_TARGET_Y));
		c.getPersistentData().m_128347_(KEY_TARGET_Z, leader.getPersistentData().m_128459_(KEY_TARGET_Z));

		// Setting the anchor flag here stops ensureMode7Anchor from replacing the leader's anchor
		// with one taken from the owner's position on the child's first tick.
		c.getPersistentData().m_128379_(KEY_T7_ANCHOR_SET, true);
		c.getPersistentData().m_128347_(KEY_T7_ANCHOR_X, leader.getPersistentData().m_128459_(KEY_T7_ANCHOR_X));
		c.getPersistentData().m_128347_(KEY_T7_ANCHOR_Y, leader.getPersistentData().m_128459_(KEY_T7_ANCHOR_Y));
		c.getPersistentData().m_128347_(KEY_T7_ANCHOR_Z, leader.getPersistentData().m_128459_(KEY_T7_ANCHOR_Z));

		// Children aim up to 4 blocks off the target on x and z and 1.5 blocks on y, so their
		// strikes land spread over an 8 by 8 area instead of on one point.
		c.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_X, randRange(rng, -4.0, 4.0));
		c.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Y, randRange(rng, -1.5, 1.5));
		c.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Z, randRange(rng, -4.0, 4.0));

		double r = DEFAULT_T7_ORBIT_RADIUS_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_RADIUS_MAX - DEFAULT_T7_ORBIT_RADIUS_MIN);
		double h = DEFAULT_T7_ORBIT_HEIGHT_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_HEIGHT_MAX - DEFAULT_T7_ORBIT_HEIGHT_MIN);
		double s = DEFAULT_T7_ORBIT_SPEED_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_SPEED_MAX - DEFAULT_T7_ORBIT_SPEED_MIN);
		double a = rng.m_188500_() * Math.PI * 2.0;

		c.getPersistentData().m_128347_(KEY_T7_ORBIT_RADIUS, r);
		c.getPersistentData().m_128347_(KEY_T7_ORBIT_HEIGHT, h);
		c.getPersistentData().m_128347_(KEY_T7_ORBIT_SPEED, s);
		c.getPersistentData().m_128347_(KEY_T7_ORBIT_ANGLE, a);

		double ax = c.getPersistentData().m_128459_(KEY_T7_ANCHOR_X);
		double ay = c.getPersistentData().m_128459_(KEY_T7_ANCHOR_Y);
		double az = c.getPersistentData().m_128459_(KEY_T7_ANCHOR_Z);

		// The child starts on its own circle at its start angle, so the first orbit tick moves it
		// only one small angular step.
		double sx = ax + Math.cos(a) * r;
		double sz = az + Math.sin(a) * r;
		double sy = ay + h;

		c.m_7678_(sx, sy, sz, owner.m_146908_(), 0.0F);

		c.getPersistentData().m_128359_(KEY_ANIM, "fly");
		// The entity is added to the level before the effect commands so that @s refers to a child
		// that already exists.
		level.m_7967_(c);

		runCommandAsEntity(c, "/photon fx photon:meimei_ability_1_1 entity @s");
		runCommandAsEntity(c, "/photon fx photon:meimei_ability_5_1 entity @s");
	}

	/**
	 * Shared by the leader and its children once their attack tick is reached. Each crow homes on
	 * the target plus its own aim offset at a fixed 2.2 blocks per tick. On reaching 1.2 blocks or
	 * on a block flag it plays the impact, deals area damage in 2.2 blocks and may break terrain,
	 * all once. It then waits despawnDelay ticks before despawning.
	 */
	private static void tickMode7AttackHoming(ServerLevel level, Entity crow, Entity owner, int life) {
		boolean hit = crow.getPersistentData().m_128471_(KEY_T7_CHILD_HIT);
		int hitTick = crow.getPersistentData().m_128451_(KEY_T7_HIT_TICK);
		int despawnDelay = getIntOrDefault(crow, KEY_T7_DESPAWN_DELAY, DEFAULT_T7_DESPAWN_DELAY_TICKS);

		if (!hit) {
			// The target is resolved every tick, so all crows follow a moving target entity.
			Vec3 baseTarget = resolveTargetPosition(level, crow);

			double offX = crow.getPersistentData().m_128459_(KEY_T7_AIM_OFFSET_X);
			double offY = crow.getPersistentData().m_128459_(KEY_T7_AIM_OFFSET_Y);
			double offZ = crow.getPersistentData().m_128459_(KEY_T7_AIM_OFFSET_Z);

			Vec3 targetPos = baseTarget.m_82520_(offX, offY, offZ);
			Vec3 to = targetPos.m_82546_(crow.m_20182_());

			Vec3 dir = to.m_82556_() < 1.0E-6 ? new Vec3(0.0, -1.0, 0.0) : to.m_82541_();

			double speed = 2.2;
			crow.m_20256_(dir.m_82490_(speed));
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			applyYawPitch(crow, vecToYaw(dir), vecToPitch(dir));

			if (to.m_82553_() <= DEFAULT_T7_ATTACK_HIT_RADIUS || crow.f_19862_ || crow.f_19863_) {
				crow.getPersistentData().m_128379_(KEY_T7_CHILD_HIT, true);
				crow.getPersistentData().m_128405_(KEY_T7_HIT_TICK, life);

				playHitSound(level, crow.m_20183_(), "zalsanor:crowhit2", 6.0F, 1.2F, 1.5F);

				BlockPos bp = BlockPos.m_274446_(crow.m_20182_());
				runCommandAsServerAtBlock(level, bp, "/photon fx " + FX_MODE7_IMPACT_BLOCK + " block " + bp.m_123341_() + " " + bp.m_123342_() + " " + bp.m_123343_());
				dealMode7AoEDamage(level, owner, crow.getPersistentData().m_128459_(KEY_BASE_DAMAGE), crow.m_20182_(), 2.2);

				if (level.m_46469_().m_46207_(CursedfateRoslonMeimeiModGameRules.MEI_MEI_WORLD_DESTRUCTION)) {
					breakBlocksSphere(level, bp, MODE7_TERRAIN_RADIUS, MODE7_TERRAIN_MAX_HARDNESS);
				}

				// Velocity is cleared on the hit tick so the crow does not keep flying for one
				// more tick before the waiting phase.
				crow.m_20256_(Vec3.f_82478_);
				crow.f_19812_ = true;
				crow.f_19864_ = true;
			}
		} else {
			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;
			if (life - hitTick >= despawnDelay) {
				despawnWithBlockFx(level, crow);
			}
		}
	}

	/**
	 * Works like dealMode56Damage except that only a tenth of the boost is added, since up to 31
	 * crows can each hit.
	 */
	private static void dealMode7AoEDamage(ServerLevel level, Entity owner, double baseDamage, Vec3 center, double radius) {
		AABB box = new AABB(center, center).m_82400_(radius);
		List<Entity> found = level.m_6443_(Entity.class, box, e -> e != null && e instanceof LivingEntity && e.m_6084_()).stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();

		double innateBoost = parseDoubleSafe(getResult(owner, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
		// Example: a base of 4 plus a boost of 25 gives 4 + 2.5 = 6.5, which rounds half-even to
		// "6".
		double finalDamage = baseDamage + innateBoost / 10;

		String dmgStr = new DecimalFormat("#").format(finalDamage);
		String casterName = owner.m_5446_().getString();

		for (Entity t : found) {
			if (t.m_20148_().equals(owner.m_20148_()))
				continue;
			if (isMeiMeiCrowEntity(t))
				continue;
			runCommandAsEntity(t, "/cursedfate Addon DealDamageInnate @s " + casterName + " " + dmgStr);
		}
	}

	/**
	 * Breaks blocks in a sphere. It checks every block in a cube of side 2·ceil(radius)+1 and
	 * keeps those whose center lies within radius of the center block's center.
	 */
	private static void breakBlocksSphere(ServerLevel level, BlockPos center, double radius, double maxHardness) {
		if (level == null || center == null)
			return;
		// Example: a radius of 2.2 checks 7³ = 343 positions and clears up to 33 of them, where
		// dx²+dy²+dz² ≤ 4. A radius of 1.2 checks 125 positions and clears at most the center and
		// its 6 face neighbors.
		int r = (int) Math.ceil(radius);
		Vec3 c = new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					BlockPos p = center.m_7918_(dx, dy, dz);
					Vec3 pc = new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
					if (pc.m_82554_(c) > radius)
						continue;
					BlockState st = level.m_8055_(p);
					if (st.m_60795_())
						continue;
					// Hardness is read per position, and blocks at or below maxHardness are
					// replaced. Blocks that the first check skips are never replaced.
					float hard = st.m_60800_(level, p);
					// Negative hardness means unbreakable
					if (hard < 0.0F)
						continue;
					if (hard > maxHardness)
						continue;
					level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}
	}

	/**
	 * Looks up the owner by the stored UUID string. A missing, empty or malformed string returns
	 * null, and execute then despawns the crow.
	 */
	private static Entity getOwner(ServerLevel level, Entity crow) {
		String s = crow.getPersistentData().m_128461_(KEY_OWNER_UUID);
		if (s == null || s.isEmpty())
			return null;
		try {
			return level.m_8791_(UUID.fromString(s));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compares the entity type's registry key with the crow id. The damage and effect helpers use
	 * it so crows never hit each other.
	 */
	private static boolean isMeiMeiCrowEntity(Entity e) {
		if (e == null || e.m_6095_() == null)
			return false;
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
		return MEI_MEI_CROW_ID.equals(id);
	}

	/**
	 * Sends the yaw through three setters and the pitch through one, so every stored facing of the
	 * entity matches.
	 */
	private static void applyYawPitch(Entity e, float yaw, float pitch) {
		e.m_146922_(yaw);
		e.m_5616_(yaw);
		e.m_5618_(yaw);
		e.m_146926_(pitch);
	}

	/**
	 * Turns a direction into yaw degrees with atan2(z, x) - 90. +z gives 90 - 90 = 0, and +x gives
	 * 0 - 90 = -90.
	 */
	private static float vecToYaw(Vec3 v) {
		double yaw = Math.toDegrees(Math.atan2(v.f_82481_, v.f_82479_)) - 90.0;
		return (float) yaw;
	}

	/**
	 * Pitch is minus the elevation angle, so upward motion gives a negative pitch. Straight up
	 * gives -90, and a level direction gives 0.
	 */
	private static float vecToPitch(Vec3 v) {
		double xz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		double pitch = -Math.toDegrees(Math.atan2(v.f_82480_, xz));
		return (float) pitch;
	}

	/**
	 * Runs the block effect command at the crow's block before removing it. Every despawn in this
	 * class goes through here.
	 */
	private static void despawnWithBlockFx(ServerLevel level, Entity crow) {
		if (crow == null || level == null)
			return;
		BlockPos pos = crow.m_20183_();
		runCommandAsServerAtBlock(level, pos, "/photon fx photon:meimei_ability_1_0 block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
		crow.m_146870_();
	}

	private static void runCommandAsEntity(Entity ent, String cmd) {
		if (ent == null || ent.m_20194_() == null)
			return;
		ent.m_20194_().m_129892_().m_230957_(
				new CommandSourceStack(CommandSource.f_80164_, ent.m_20182_(), ent.m_20155_(), ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4, ent.m_7755_().getString(), ent.m_5446_(), ent.m_9236_().m_7654_(),
						ent),
				cmd);
	}

	/**
	 * Runs a command from the server's source moved to the block center, at permission level 4.
	 * Coordinates in the command text are given separately.
	 */
	private static void runCommandAsServerAtBlock(ServerLevel level, BlockPos pos, String cmd) {
		if (level == null || level.m_7654_() == null)
			return;
		level.m_7654_().m_129892_().m_230957_(
				level.m_7654_().m_129893_().m_81348_(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)).m_81325_(4),
				cmd);
	}

	// Runs a command as the entity and collects the printed output
	private static String getResult(Entity ent, String command) {
		// Output is joined with no separators, so parseDoubleSafe only gets a number when the
		// command prints the value alone. When the method returns early it returns an empty
		// string, not null.
		StringBuilder result = new StringBuilder();
		if (ent == null || ent.m_20194_() == null || ent.m_9236_().m_5776_())
			return "";
		CommandSource dataConsumer = new CommandSource() {

			public void m_213846_(Component message) {
				result.append(message.getString());
			}

			public boolean m_6999_() {
				return true;
			}

			public boolean m_7028_() {
				return true;
			}

			public boolean m_6102_() {
				return false;
			}
		};
		ent.m_20194_().m_129892_().m_230957_(
				new CommandSourceStack(dataConsumer, ent.m_20182_(), ent.m_20155_(), ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4, ent.m_7755_().getString(), ent.m_5446_(), ent.m_9236_().m_7654_(), ent),
				command);
		return result.toString();
	}

	/**
	 * Trims and parses the text. Anything that fails to parse, such as an empty string, gives 0.0.
	 */
	private static double parseDoubleSafe(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * The presence check tells a missing key apart from a stored zero. A stored 0 is kept, which
	 * is how a glow interval of 0 turns the mode-2 effect off.
	 */
	private static int getIntOrDefault(Entity e, String key, int def) {
		return e.getPersistentData().m_128441_(key) ? e.getPersistentData().m_128451_(key) : def;
	}

	private static double getDoubleOrDefault(Entity e, String key, double def) {
		return e.getPersistentData().m_128441_(key) ? e.getPersistentData().m_128459_(key) : def;
	}

	/**
	 * Returns a value from min up to max. For example, (-4, 4) gives the spread of a child's x aim
	 * offset.
	 */
	private static double randRange(RandomSource rng, double min, double max) {
		return min + rng.m_188500_() * (max - min);
	}
}
