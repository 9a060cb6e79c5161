/*
 * Spawns one crow entity on the server for a numbered mode and fills its persistent data with
 * lifetime, damage, flight, orbit and target values. The spawn flow runs in execute. It picks an
 * aim source: the caller, or for modes 5 to 7 a valid camera crow named in the caller's data. It
 * caps upward offsets under any ceiling with limitUpToCeiling and works out a start position for
 * the mode. It then writes that mode's tags, positions and adds the entity, and plays effects
 * through commands run as the crow. For modes 5 to 7, pickTarget casts a ray from the aim source's
 * stored camera aim or eye position and prefers a living entity over a block.
 */
package com.zalsanor.procedures;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static members and keeps no state between calls, so each spawned crow carries
 * everything set here in its own persistent data.
 */
public class MeiMeiCrowSpawnProcedure {

	// ===== NBT KEYS =====
	private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
	/**
	 * These keys are written into the new crow's data on every spawn; the owner UUID key is also
	 * read back from camera crows to check that they belong to the caller.
	 */
	private static final String KEY_MODE = "MeiMeiCrowEntityMode";
	private static final String KEY_BASE_DAMAGE = "MeiMeiCrowEntityBaseDamage";
	private static final String KEY_LIFE_TICKS = "MeiMeiCrowEntityLifeTicks";
	private static final String KEY_MAX_LIFE_TICKS = "MeiMeiCrowEntityMaxLifeTicks";
	private static final String KEY_ANIM = "MeiMeiCrowEntityAnim";

	// Camera / aim
	private static final String KEY_ACTIVE_CAMERA_UUID = "MeiMeiCrowEntityActiveCameraUUID";
	/**
	 * Read here only from the aim source: when its aim-set flag is true, the stored aim point and
	 * look vector replace the entity's own eye position and facing.
	 */
	private static final String KEY_CAMERA_AIM_SET = "MeiMeiCrowEntityCameraAimSet";
	private static final String KEY_CAMERA_AIM_X = "MeiMeiCrowEntityCameraAimX";
	private static final String KEY_CAMERA_AIM_Y = "MeiMeiCrowEntityCameraAimY";
	private static final String KEY_CAMERA_AIM_Z = "MeiMeiCrowEntityCameraAimZ";
	private static final String KEY_CAMERA_LOOK_X = "MeiMeiCrowEntityCameraLookX";
	private static final String KEY_CAMERA_LOOK_Y = "MeiMeiCrowEntityCameraLookY";
	private static final String KEY_CAMERA_LOOK_Z = "MeiMeiCrowEntityCameraLookZ";

	// Target (shared)
	private static final String KEY_TARGET_IS_ENTITY = "MeiMeiCrowEntityTargetIsEntity";
	/**
	 * Filled by applyTargetToCrow for modes 5, 6 and 7; an entity target stores its UUID plus a
	 * snapshot of its mid-body position, a non-entity target stores only a point.
	 */
	private static final String KEY_TARGET_ENTITY_UUID = "MeiMeiCrowEntityTargetEntityUUID";
	private static final String KEY_TARGET_X = "MeiMeiCrowEntityTargetX";
	private static final String KEY_TARGET_Y = "MeiMeiCrowEntityTargetY";
	private static final String KEY_TARGET_Z = "MeiMeiCrowEntityTargetZ";

	// ===== Mode 2 tag keys =====
	private static final String KEY_T2_RISE_TICKS = "MeiMeiCrowEntityT2RiseTicks";
	private static final String KEY_T2_RISE_SPEED = "MeiMeiCrowEntityT2RiseSpeed";
	private static final String KEY_T2_ORBIT_RADIUS = "MeiMeiCrowEntityT2OrbitRadius";
	private static final String KEY_T2_ORBIT_HEIGHT = "MeiMeiCrowEntityT2OrbitHeight";
	private static final String KEY_T2_ORBIT_SPEED = "MeiMeiCrowEntityT2OrbitSpeed";
	private static final String KEY_T2_GLOW_RADIUS = "MeiMeiCrowEntityT2GlowRadius";
	private static final String KEY_T2_GLOW_INTERVAL = "MeiMeiCrowEntityT2GlowIntervalTicks";
	private static final String KEY_T2_GLOW_DURATION = "MeiMeiCrowEntityT2GlowDurationTicks";
	private static final String KEY_T2_ANGLE = "MeiMeiCrowEntityT2Angle";

	// ===== Mode 3 tag keys =====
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

	// ===== Mode 4 tag keys =====
	private static final String KEY_T4_OFFSET_Y = "MeiMeiCrowEntityT4OffsetY";
	private static final String KEY_T4_SIGHTFULL_TICKS = "MeiMeiCrowEntityT4SightfullTicks";
	private static final String KEY_T4_MAX_LIFE_TICKS = "MeiMeiCrowEntityT4MaxLifeTicks";

	// ===== Mode 5/6 (Bird Strike) Tags =====
	private static final String KEY_T56_SPEED = "MeiMeiCrowEntityT56Speed";
	private static final String KEY_T56_HIT = "MeiMeiCrowEntityT56Hit";
	private static final String KEY_T56_HIT_TICK = "MeiMeiCrowEntityT56HitTick";
	private static final String KEY_T56_DESPAWN_DELAY = "MeiMeiCrowEntityT56DespawnDelayTicks";
	private static final String KEY_T56_MAX_LIFE_TICKS = "MeiMeiCrowEntityT56MaxLifeTicks";

	// ===== Mode 7 Tags =====
	private static final String KEY_T7_IS_LEADER = "MeiMeiCrowEntityT7IsLeader";
	private static final String KEY_T7_IS_CHILD = "MeiMeiCrowEntityT7IsChild";
	private static final String KEY_T7_SPAWNED = "MeiMeiCrowEntityT7Spawned";
	private static final String KEY_T7_ATTACK_START = "MeiMeiCrowEntityT7AttackStartTick";

	private static final String KEY_T7_CHILD_OX = "MeiMeiCrowEntityT7ChildOffsetX";
	private static final String KEY_T7_CHILD_OY = "MeiMeiCrowEntityT7ChildOffsetY";
	private static final String KEY_T7_CHILD_OZ = "MeiMeiCrowEntityT7ChildOffsetZ";

	private static final String KEY_T7_CHILD_SPEED = "MeiMeiCrowEntityT7ChildSpeed";
	private static final String KEY_T7_CHILD_HIT = "MeiMeiCrowEntityT7ChildHit";

	/**
	 * A mode 7 crow starts with this count at 0, the leader flag true and the child and spawned
	 * flags false.
	 */
	private static final String KEY_T7_SPAWNED_COUNT = "MeiMeiCrowEntityT7SpawnedCount";

	// stable anchor
	private static final String KEY_T7_ANCHOR_SET = "MeiMeiCrowEntityT7AnchorSet";
	/**
	 * The anchor is stored as fixed coordinates taken from the aim source at spawn, not as a
	 * reference to any entity.
	 */
	private static final String KEY_T7_ANCHOR_X = "MeiMeiCrowEntityT7AnchorX";
	private static final String KEY_T7_ANCHOR_Y = "MeiMeiCrowEntityT7AnchorY";
	private static final String KEY_T7_ANCHOR_Z = "MeiMeiCrowEntityT7AnchorZ";

	// orbit params
	private static final String KEY_T7_ORBIT_ANGLE = "MeiMeiCrowEntityT7OrbitAngle";
	private static final String KEY_T7_ORBIT_RADIUS = "MeiMeiCrowEntityT7OrbitRadius";
	private static final String KEY_T7_ORBIT_HEIGHT = "MeiMeiCrowEntityT7OrbitHeight";
	private static final String KEY_T7_ORBIT_SPEED = "MeiMeiCrowEntityT7OrbitSpeed";

	private static final String KEY_T7_DESPAWN_DELAY = "MeiMeiCrowEntityT7DespawnDelayTicks";
	private static final String KEY_T7_MAX_LIFE_TICKS = "MeiMeiCrowEntityT7MaxLifeTicks";

	private static final String KEY_T7_AIM_OFFSET_X = "MeiMeiCrowEntityT7AimOffsetX";
	private static final String KEY_T7_AIM_OFFSET_Y = "MeiMeiCrowEntityT7AimOffsetY";
	private static final String KEY_T7_AIM_OFFSET_Z = "MeiMeiCrowEntityT7AimOffsetZ";

	// ===== MODES =====
	private static final int MODE_1 = 1;
	private static final int MODE_2 = 2;
	private static final int MODE_3 = 3;
	private static final int MODE_4 = 4;
	private static final int MODE_5 = 5;
	private static final int MODE_6 = 6;
	private static final int MODE_7 = 7;

	// ===== DEFAULTS =====
	private static final int DEFAULT_MAX_LIFE_TICKS = 20 * 20;
	private static final int DEFAULT_T56_MAX_LIFE_TICKS = 20 * 60;
	private static final int DEFAULT_T7_MAX_LIFE_TICKS = 20 * 60;

	// Mode 2
	private static final int DEFAULT_T2_RISE_TICKS = 30;
	/**
	 * Rise speed times the tick count bounds the climb: 30 ticks at 0.35 gives at most 10.5
	 * blocks.
	 */
	private static final double DEFAULT_T2_RISE_SPEED = 0.35;
	private static final double DEFAULT_T2_ORBIT_RADIUS = 4.0;
	private static final double DEFAULT_T2_ORBIT_HEIGHT = 14.0;
	private static final double DEFAULT_T2_ORBIT_SPEED = 0.12;
	private static final double DEFAULT_T2_GLOW_RADIUS = 100.0;
	private static final int DEFAULT_T2_GLOW_INTERVAL = 20;
	private static final int DEFAULT_T2_GLOW_DURATION = 40;

	// Mode 3
	private static final int DEFAULT_T3_MAX_FLIGHT_TICKS = 120;
	private static final int DEFAULT_T3_BLIND_TICKS = 150;
	private static final int DEFAULT_T3_POST_HIT_DESPAWN_TICKS = 100;

	private static final double DEFAULT_T3_UP_SPEED = 0.55;
	private static final double DEFAULT_T3_SPEED = 1.15;

	// Mode 4
	private static final double DEFAULT_T4_OFFSET_Y = 6.0;
	private static final int DEFAULT_T4_SIGHTFULL_TICKS = 5;
	private static final int DEFAULT_T4_MAX_LIFE_TICKS = 200;

	// Mode 5/6
	private static final double DEFAULT_T56_SPEED = 2.0;
	private static final int DEFAULT_T56_DESPAWN_DELAY = 5;
	private static final double DEFAULT_T56_HIT_RADIUS = 2.5;
	/**
	 * Mode 5/6 crows start this high above the aim source (before ceiling capping) and 4 blocks
	 * behind it horizontally.
	 */
	private static final double MODE56_SPAWN_HEIGHT = 16.0;
	private static final double MODE56_SPAWN_BACK = 4.0;

	// Mode 7
	private static final int DEFAULT_T7_ATTACK_START = 60;
	private static final int DEFAULT_T7_CHILD_COUNT = 15;
	private static final double DEFAULT_T7_CHILD_SPEED = 2.1;
	private static final double DEFAULT_T7_SPREAD_RADIUS = 5.0;
	private static final int DEFAULT_T7_DESPAWN_DELAY_TICKS = 5;

	// 層ごと同じ位置から出すアンカー
	private static final double DEFAULT_T7_ANCHOR_UP = 18.0;

	// parent不規則飛行
	private static final double DEFAULT_T7_ORBIT_RADIUS_MIN = 3.0;
	/**
	 * Each mode 7 crow draws its orbit radius, height offset and angular speed uniformly between
	 * these bounds.
	 */
	private static final double DEFAULT_T7_ORBIT_RADIUS_MAX = 6.0;
	private static final double DEFAULT_T7_ORBIT_HEIGHT_MIN = -1.5;
	private static final double DEFAULT_T7_ORBIT_HEIGHT_MAX = +2.5;
	private static final double DEFAULT_T7_ORBIT_SPEED_MIN = 0.08;
	private static final double DEFAULT_T7_ORBIT_SPEED_MAX = 0.16;

	/**
	 * The aim offset is drawn within ±2.5 blocks on X and Z and ±0.5 on Y.
	 */
	private static final double DEFAULT_T7_AIM_OFFSET_RANGE = 2.5;
	private static final double DEFAULT_T7_AIM_OFFSET_Y_RANGE = 0.5;

	// ===== ceiling limiter =====
	//どのくらい天井から離す
	private static final double CEILING_CLEARANCE = 1.0;

	// 下げすぎを防ぐ最低値
	private static final double MODE2_MIN_ORBIT_HEIGHT = 4.0;
	/**
	 * Lower bounds for the ceiling-capped offsets of modes 4, 5/6 and 7 (mode 2's bound sits just
	 * above); limitUpToCeiling returns at least this value even when the measured gap is smaller.
	 */
	private static final double MODE4_MIN_OFFSET_Y = 2.5;
	private static final double MODE56_MIN_SPAWN_HEIGHT = 6.0;
	private static final double MODE7_MIN_ANCHOR_UP = 8.0;

	// ===== SPAWN OFFSETS =====
	private static final double SPAWN_ABOVE_HEAD_Y = 1.2;
	/**
	 * Mode 3 starts 0.9 blocks ahead of the aim source along its look, at the same 1.2-block
	 * height as mode 1.
	 */
	private static final double SPAWN_IN_FRONT_DIST = 0.9;

	private static final double SPAWN_MODE4_EXTRA_Y = 4.5;

	// ===== FX =====
	private static final String FX_GLOBAL_SELF_START = "photon:meimei_ability_1_1";
	private static final String FX_MODE5_SELF_START = "photon:meimei_ability_4_1";
	private static final String FX_MODE6_SELF_START = "photon:meimei_ability_4_1";
	private static final String FX_MODE7_SELF_START = "photon:meimei_ability_5_1";
	/**
	 * Used both to skip camera crows as aim targets and to check that the caller's stored active
	 * camera really is a camera crow.
	 */
	private static final ResourceLocation CAMERA_CROW_ID = new ResourceLocation("zalsanor:mei_mei_crow_camera");

	/**
	 * Returns the spawned crow, or null when the entity is null, the level is not a server level,
	 * the crow type is unregistered or creation fails. Mode values other than 2 to 7 take the mode
	 * 1 placement; baseDamage is stored unchanged.
	 */
	public static Entity execute(Entity entity, int mode, double baseDamage) {
		if (entity == null)
			return null;
		if (entity.m_9236_().m_5776_())
			return null;
		// The rest needs a ServerLevel for ray casts, spawning and commands, so any other level
		// ends the call.
		if (!(entity.m_9236_() instanceof ServerLevel serverLevel))
			return null;

		// An unregistered crow type spawns nothing and yields null.
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("zalsanor:mei_mei_crow"));
		if (type == null)
			return null;

		// Resolve spawn source before mode-specific start positions are calculated.
		// Mode5/6/7 use the active remote camera (if any) as origin and aim source.
		Entity aimSource = getSpawnSourceForMode(serverLevel, entity, mode);
		// Every later position, aim point and look comes from the aim source, so with a valid
		// camera crow modes 5 to 7 spawn around the camera, not the caller.
		Vec3 ownerPos = aimSource.m_20182_();
		Vec3 aimStart = getAimStart(aimSource);
		Vec3 aimLook = getAimLook(aimSource);

		// 天井制限（必要なモードだけ上方向を削る）
		double mode2OrbitHeightLimited = limitUpToCeiling(serverLevel, aimSource, DEFAULT_T2_ORBIT_HEIGHT, MODE2_MIN_ORBIT_HEIGHT, CEILING_CLEARANCE);
		// All four caps are computed on every call, whatever the mode. Example: feet at y=64 and a
		// ceiling hit at y=70 give a gap of 70-64-1 = 5, so mode 2 gets its floor of 4, mode 4
		// gets 5 instead of 6, and mode 5/6 gets its floor of 6.
		double mode4OffsetYLimited = limitUpToCeiling(serverLevel, aimSource, DEFAULT_T4_OFFSET_Y, MODE4_MIN_OFFSET_Y, CEILING_CLEARANCE);
		double mode56SpawnHeightLimited = limitUpToCeiling(serverLevel, aimSource, MODE56_SPAWN_HEIGHT, MODE56_MIN_SPAWN_HEIGHT, CEILING_CLEARANCE);
		// Mode7のスタート位置は「アンカー+orbitY」基準になるため、最大上昇が大きい
		double mode7TotalUpLimited = limitUpToCeiling(serverLevel, aimSource, DEFAULT_T7_ANCHOR_UP + DEFAULT_T7_ORBIT_HEIGHT_MAX, MODE7_MIN_ANCHOR_UP + DEFAULT_T7_ORBIT_HEIGHT_MAX, CEILING_CLEARANCE);
		// The cap was taken on anchor height plus the largest orbit lift, so that lift is taken
		// off again. Open sky: 20.5-2.5 = 18. With the ceiling example above, the cap is 10.5 and
		// the result is max(8, 8) = 8.
		double mode7AnchorUpLimited = Math.max(MODE7_MIN_ANCHOR_UP, mode7TotalUpLimited - DEFAULT_T7_ORBIT_HEIGHT_MAX);

		// Spawn position by mode
		double sx = ownerPos.f_82479_;
		// Mode 1 and any unlisted mode start at the aim source's position plus 1.2 blocks.
		double sy = ownerPos.f_82480_ + SPAWN_ABOVE_HEAD_Y;
		double sz = ownerPos.f_82481_;

		if (mode == MODE_3) {
			// The offset uses the full 3D look, but Y is then reset, so only the horizontal part
			// moves the crow. Looking straight down puts it almost exactly over the source.
			Vec3 front = ownerPos.m_82549_(aimLook.m_82490_(SPAWN_IN_FRONT_DIST));
			sx = front.f_82479_;
			sy = ownerPos.f_82480_ + SPAWN_ABOVE_HEAD_Y;
			sz = front.f_82481_;
		} else if (mode == MODE_4) {
			sx = ownerPos.f_82479_;
			sy = ownerPos.f_82480_ + mode4OffsetYLimited;
			sz = ownerPos.f_82481_;
		} else if (mode == MODE_5 || mode == MODE_6) {
			// Only the horizontal look counts. A look of (0.6, -0.8, 0) becomes (1, 0, 0) after
			// normalising, then (-4, 0, 0), so the crow starts 4 blocks behind.
			Vec3 back = new Vec3(aimLook.f_82479_, 0.0, aimLook.f_82481_);
			// A look almost straight up or down has no horizontal part to normalise, so +Z is used
			// and the crow starts 4 blocks toward -Z.
			if (back.m_82556_() < 1.0E-6) {
				back = new Vec3(0.0, 0.0, 1.0);
			}
			back = back.m_82541_().m_82490_(-MODE56_SPAWN_BACK);
			sx = ownerPos.f_82479_ + back.f_82479_;
			sy = ownerPos.f_82480_ + mode56SpawnHeightLimited;
			sz = ownerPos.f_82481_ + back.f_82481_;
		}

		// Creation does not add the crow to the world; that happens only after all tags and the
		// position are set.
		Entity ent = type.m_20615_(serverLevel);
		if (ent == null)
			return null;

		if (ent instanceof Mob m) {
			m.m_21530_(); // setPersistenceRequired
		}

		// Common NBT
		ent.getPersistentData().m_128359_(KEY_OWNER_UUID, entity.m_20148_().toString());
		// The owner stored just above is the caller even when a camera crow was the aim source;
		// the mode is stored as given, even outside 1 to 7.
		ent.getPersistentData().m_128405_(KEY_MODE, mode);
		ent.getPersistentData().m_128347_(KEY_BASE_DAMAGE, baseDamage);
		ent.getPersistentData().m_128405_(KEY_LIFE_TICKS, 0);
		// Every crow starts with the 400-tick default; modes 5 to 7 overwrite it with 1200 further
		// down.
		ent.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);
		ent.getPersistentData().m_128359_(KEY_ANIM, "fly");

		// ===== Mode2 =====
		if (mode == MODE_2) {
			int riseTicksLimited = DEFAULT_T2_RISE_TICKS;
			double riseDeltaMax = Math.max(0.0, mode2OrbitHeightLimited - SPAWN_ABOVE_HEAD_Y);
			// The climb is limited so the crow cannot rise past the capped orbit height. Open sky:
			// (14-1.2)/0.35 = 36.57, floored to 36, so 30 ticks are kept. With a capped height of
			// 5: 3.8/0.35 = 10.86, giving 10 ticks.
			riseTicksLimited = (int) Math.min(DEFAULT_T2_RISE_TICKS, Math.floor(riseDeltaMax / DEFAULT_T2_RISE_SPEED));
			// Keeps the stored rise count at one tick or more whatever the capped height is.
			if (riseTicksLimited < 1)
				riseTicksLimited = 1; // 最低1tick

			ent.getPersistentData().m_128405_(KEY_T2_RISE_TICKS, riseTicksLimited);
			ent.getPersistentData().m_128347_(KEY_T2_RISE_SPEED, DEFAULT_T2_RISE_SPEED);

			ent.getPersistentData().m_128347_(KEY_T2_ORBIT_RADIUS, DEFAULT_T2_ORBIT_RADIUS);
			// Stores the ceiling-capped height, not the 14-block default.
			ent.getPersistentData().m_128347_(KEY_T2_ORBIT_HEIGHT, mode2OrbitHeightLimited);
			ent.getPersistentData().m_128347_(KEY_T2_ORBIT_SPEED, DEFAULT_T2_ORBIT_SPEED);

			ent.getPersistentData().m_128347_(KEY_T2_GLOW_RADIUS, DEFAULT_T2_GLOW_RADIUS);
			ent.getPersistentData().m_128405_(KEY_T2_GLOW_INTERVAL, DEFAULT_T2_GLOW_INTERVAL);
			ent.getPersistentData().m_128405_(KEY_T2_GLOW_DURATION, DEFAULT_T2_GLOW_DURATION);

			ent.getPersistentData().m_128347_(KEY_T2_ANGLE, 0.0);

			// Yaw comes from the aim source and pitch is zeroed; the other mode branches place the
			// crow the same way.
			ent.m_7678_(sx, sy, sz, aimSource.m_146908_(), 0.0f);
		}

		// ===== Mode3 =====
		if (mode == MODE_3) {
			ent.getPersistentData().m_128405_(KEY_T3_MAX_FLIGHT_TICKS, DEFAULT_T3_MAX_FLIGHT_TICKS);
			ent.getPersistentData().m_128405_(KEY_T3_BLIND_TICKS, DEFAULT_T3_BLIND_TICKS);
			ent.getPersistentData().m_128405_(KEY_T3_POST_HIT_DESPAWN_TICKS, DEFAULT_T3_POST_HIT_DESPAWN_TICKS);

			ent.getPersistentData().m_128347_(KEY_T3_UP_SPEED, DEFAULT_T3_UP_SPEED);
			ent.getPersistentData().m_128347_(KEY_T3_SPEED, DEFAULT_T3_SPEED);

			// The flight direction is saved as three numbers at spawn, so later aim changes by the
			// caller do not alter it.
			Vec3 dir = aimLook.m_82541_();
			ent.getPersistentData().m_128347_(KEY_T3_DIR_X, dir.f_82479_);
			ent.getPersistentData().m_128347_(KEY_T3_DIR_Y, dir.f_82480_);
			ent.getPersistentData().m_128347_(KEY_T3_DIR_Z, dir.f_82481_);

			ent.getPersistentData().m_128379_(KEY_T3_HIT_DONE, false);
			ent.getPersistentData().m_128405_(KEY_T3_HIT_TICK, 0);

			ent.m_7678_(sx, sy, sz, aimSource.m_146908_(), 0.0f);

			// Starts the crow moving at once: looking level along +X gives a velocity of (1.15, 0,
			// 0).
			ent.m_20256_(dir.m_82490_(DEFAULT_T3_SPEED));
			ent.f_19812_ = true;
			ent.f_19864_ = true;
		}

		// ===== Mode4 =====
		if (mode == MODE_4) {
			ent.getPersistentData().m_128347_(KEY_T4_OFFSET_Y, mode4OffsetYLimited);
			ent.getPersistentData().m_128405_(KEY_T4_SIGHTFULL_TICKS, DEFAULT_T4_SIGHTFULL_TICKS);
			ent.getPersistentData().m_128405_(KEY_T4_MAX_LIFE_TICKS, DEFAULT_T4_MAX_LIFE_TICKS);

			ent.m_7678_(sx, sy, sz, aimSource.m_146908_(), 0.0f);
		}

		// ===== Mode5 / Mode6 =====
		if (mode == MODE_5 || mode == MODE_6) {
			ent.getPersistentData().m_128347_(KEY_T56_SPEED, DEFAULT_T56_SPEED);
			ent.getPersistentData().m_128379_(KEY_T56_HIT, false);
			ent.getPersistentData().m_128405_(KEY_T56_HIT_TICK, 0);
			ent.getPersistentData().m_128405_(KEY_T56_DESPAWN_DELAY, DEFAULT_T56_DESPAWN_DELAY);
			ent.getPersistentData().m_128405_(KEY_T56_MAX_LIFE_TICKS, DEFAULT_T56_MAX_LIFE_TICKS);

			// Overwrites the shared max life written above, so modes 5 and 6 get 1200 ticks
			// instead of 400.
			ent.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_T56_MAX_LIFE_TICKS);
			ent.getPersistentData().m_128359_(KEY_ANIM, "birdstrike");

			// Searches 120 blocks along the aim; the caller is passed as owner and the aim source
			// separately, so neither can be picked.
			TargetInfo t = pickTarget(aimSource, entity, serverLevel, 120.0);
			applyTargetToCrow(ent, t);

			ent.m_7678_(sx, sy, sz, aimSource.m_146908_(), 0.0f);
		}

		// ===== Mode7 巣立ち =====
		if (mode == MODE_7) {
			// Random values come from the level's generator, so each cast samples its own offsets
			// and orbit.
			RandomSource rng = serverLevel.m_213780_();

			ent.getPersistentData().m_128379_(KEY_T7_IS_LEADER, true);
			ent.getPersistentData().m_128379_(KEY_T7_IS_CHILD, false);
			ent.getPersistentData().m_128379_(KEY_T7_SPAWNED, false);

			ent.getPersistentData().m_128405_(KEY_T7_ATTACK_START, DEFAULT_T7_ATTACK_START);
			ent.getPersistentData().m_128405_(KEY_T7_SPAWNED_COUNT, 0);

			ent.getPersistentData().m_128405_(KEY_T7_DESPAWN_DELAY, DEFAULT_T7_DESPAWN_DELAY_TICKS);
			ent.getPersistentData().m_128405_(KEY_T7_MAX_LIFE_TICKS, DEFAULT_T7_MAX_LIFE_TICKS);
			ent.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_T7_MAX_LIFE_TICKS);

			TargetInfo t = pickTarget(aimSource, entity, serverLevel, 120.0);
			applyTargetToCrow(ent, t);

			// aim offset（層ごとに少し変える）
			ent.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_X, randRange(rng, -DEFAULT_T7_AIM_OFFSET_RANGE, DEFAULT_T7_AIM_OFFSET_RANGE));
			ent.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Y, randRange(rng, -DEFAULT_T7_AIM_OFFSET_Y_RANGE, DEFAULT_T7_AIM_OFFSET_Y_RANGE));
			ent.getPersistentData().m_128347_(KEY_T7_AIM_OFFSET_Z, randRange(rng, -DEFAULT_T7_AIM_OFFSET_RANGE, DEFAULT_T7_AIM_OFFSET_RANGE));

			// アンカー（位置を固定）
			double ax = ownerPos.f_82479_;
			// Anchor height uses the capped value: feet at y=64 in open sky put the anchor at
			// y=82.
			double ay = ownerPos.f_82480_ + mode7AnchorUpLimited;
			double az = ownerPos.f_82481_;

			ent.getPersistentData().m_128379_(KEY_T7_ANCHOR_SET, true);
			ent.getPersistentData().m_128347_(KEY_T7_ANCHOR_X, ax);
			ent.getPersistentData().m_128347_(KEY_T7_ANCHOR_Y, ay);
			ent.getPersistentData().m_128347_(KEY_T7_ANCHOR_Z, az);

			// orbit初期化
			double radius = DEFAULT_T7_ORBIT_RADIUS_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_RADIUS_MAX - DEFAULT_T7_ORBIT_RADIUS_MIN);
			double height = DEFAULT_T7_ORBIT_HEIGHT_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_HEIGHT_MAX - DEFAULT_T7_ORBIT_HEIGHT_MIN);
			double orbitSpeed = DEFAULT_T7_ORBIT_SPEED_MIN + rng.m_188500_() * (DEFAULT_T7_ORBIT_SPEED_MAX - DEFAULT_T7_ORBIT_SPEED_MIN);
			double angle = rng.m_188500_() * Math.PI * 2.0;

			ent.getPersistentData().m_128347_(KEY_T7_ORBIT_RADIUS, radius);
			ent.getPersistentData().m_128347_(KEY_T7_ORBIT_HEIGHT, height);
			ent.getPersistentData().m_128347_(KEY_T7_ORBIT_SPEED, orbitSpeed);
			ent.getPersistentData().m_128347_(KEY_T7_ORBIT_ANGLE, angle);

			// 初期位置：アンカーからorbit座標
			double ox = ax + Math.cos(angle) * radius;
			double oz = az + Math.sin(angle) * radius;
			double oy = ay + height;

			// 親は最初から飛び方
			ent.getPersistentData().m_128359_(KEY_ANIM, "fly");

			ent.m_7678_(ox, oy, oz, aimSource.m_146908_(), 0.0f);
		}

		// Default (Mode1) position already set by sx/sy/sz
		if (!(mode == MODE_2 || mode == MODE_3 || mode == MODE_4 || mode == MODE_5 || mode == MODE_6 || mode == MODE_7)) {
			ent.m_7678_(sx, sy, sz, aimSource.m_146908_(), 0.0f);
		}

		// Added only after every tag and the position are set.
		serverLevel.m_7967_(ent);

		// ===== FX =====
		runCommandAsEntity(ent, "/photon fx " + FX_GLOBAL_SELF_START + " entity @s");
		if (mode == MODE_5) {
			runCommandAsEntity(ent, "/photon fx " + FX_MODE5_SELF_START + " entity @s");
		} else if (mode == MODE_6) {
			runCommandAsEntity(ent, "/photon fx " + FX_MODE6_SELF_START + " entity @s");
		} else if (mode == MODE_7) {
			runCommandAsEntity(ent, "/photon fx " + FX_MODE7_SELF_START + " entity @s");
		}

		return ent;
	}

	// ===== Target info =====
	private static class TargetInfo {
		/**
		 * isEntity is true only when an entity was hit and entity is set; otherwise hitPos holds a
		 * block hit or the far end of the ray.
		 */
		boolean isEntity;
		Entity entity;
		Vec3 hitPos;

		TargetInfo(boolean isEntity, Entity entity, Vec3 hitPos) {
			this.isEntity = isEntity;
			this.entity = entity;
			this.hitPos = hitPos;
		}
	}

	/**
	 * Entity search runs first and wins whenever it finds a valid target; blocks are clipped only
	 * when none qualifies, so an entity hit is returned without checking for blocks in between.
	 */
	private static TargetInfo pickTarget(Entity aimSource, Entity owner, ServerLevel serverLevel, double range) {
		Vec3 start = getAimStart(aimSource);
		Vec3 look = getAimLook(aimSource);
		Vec3 end = start.m_82549_(look.m_82490_(range));

		// The swept box spans the whole ray and is grown by one block on each side, so entities
		// slightly off the line can still be hit.
		AABB aabb = new AABB(start, end).m_82400_(1.0);

		EntityHitResult ehr = ProjectileUtil.m_37304_(serverLevel, aimSource, start, end, aabb,
				e -> isValidAimTarget(e, owner, aimSource));

		if (ehr != null && ehr.m_82443_() != null) {
			return new TargetInfo(true, ehr.m_82443_(), ehr.m_82450_());
		}

		// OUTLINE shapes and any fluid stop this ray, so a water surface counts as a hit.
		BlockHitResult bhr = serverLevel.m_45547_(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, aimSource));

		// A miss falls back to the ray end, so a point target always exists, 120 blocks out for
		// the calls in execute.
		Vec3 hp = (bhr != null && bhr.m_6662_() != HitResult.Type.MISS) ? bhr.m_82450_() : end;
		return new TargetInfo(false, null, hp);
	}

	/**
	 * Accepts only living entities that are not the owner, the aim source or any crow of either
	 * type, whoever owns it.
	 */
	private static boolean isValidAimTarget(Entity entity, Entity owner, Entity aimSource) {
		if (entity == null || !entity.m_6084_())
			return false;
		if (!(entity instanceof LivingEntity))
			return false;

		// Do not target the owner or the current/remote camera.
		if (owner != null && entity.m_20148_().equals(owner.m_20148_()))
			return false;
		if (aimSource != null && entity.m_20148_().equals(aimSource.m_20148_()))
			return false;
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (id != null && (CAMERA_CROW_ID.equals(id) || new ResourceLocation("zalsanor:mei_mei_crow").equals(id)))
			return false;
		return true;
	}

	/**
	 * Returns the block hit along the owner's aim, or on a miss the block that holds the ray's end
	 * point.
	 */
	private static BlockPos pickBlock(Entity owner, ServerLevel serverLevel, double range) {
		Vec3 start = getAimStart(owner);
		Vec3 look = getAimLook(owner);
		Vec3 end = start.m_82549_(look.m_82490_(range));

		BlockHitResult bhr = serverLevel.m_45547_(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, owner));

		if (bhr != null && bhr.m_6662_() != HitResult.Type.MISS) {
			return bhr.m_82425_();
		}
		return BlockPos.m_274446_(end);
	}

	/**
	 * Writes the shared target tags. A null target or a non-entity hit without a point falls back
	 * to the crow's position at the time of this call.
	 */
	private static void applyTargetToCrow(Entity crow, TargetInfo t) {
		if (t == null) {
			crow.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, false);
			crow.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, "");
			crow.getPersistentData().m_128347_(KEY_TARGET_X, crow.m_20185_());
			crow.getPersistentData().m_128347_(KEY_TARGET_Y, crow.m_20186_());
			crow.getPersistentData().m_128347_(KEY_TARGET_Z, crow.m_20189_());
			return;
		}

		if (t.isEntity && t.entity != null) {
			crow.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, true);
			crow.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, t.entity.m_20148_().toString());
			crow.getPersistentData().m_128347_(KEY_TARGET_X, t.entity.m_20185_());
			// Aims at mid-body: an entity 1.8 blocks tall at y=64 gives a target Y of 64.9.
			crow.getPersistentData().m_128347_(KEY_TARGET_Y, t.entity.m_20186_() + t.entity.m_20206_() * 0.5);
			crow.getPersistentData().m_128347_(KEY_TARGET_Z, t.entity.m_20189_());
		} else {
			crow.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, false);
			crow.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, "");
			Vec3 hp = (t.hitPos != null) ? t.hitPos : crow.m_20182_();
			crow.getPersistentData().m_128347_(KEY_TARGET_X, hp.f_82479_);
			crow.getPersistentData().m_128347_(KEY_TARGET_Y, hp.f_82480_);
			crow.getPersistentData().m_128347_(KEY_TARGET_Z, hp.f_82481_);
		}
	}

	/**
	 * Uniform in [min, max): min -2.5, max 2.5 and a draw of 0.25 give -1.25.
	 */
	private static double randRange(RandomSource rng, double min, double max) {
		return min + rng.m_188500_() * (max - min);
	}

	/**
	 * A set camera aim flag replaces the eye position with the stored point. A non-living entity 2
	 * blocks tall uses a point 1.7 blocks above its feet, and null gives the origin.
	 */
	private static Vec3 getAimStart(Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		if (entity.getPersistentData().m_128471_(KEY_CAMERA_AIM_SET)) {
			return new Vec3(entity.getPersistentData().m_128459_(KEY_CAMERA_AIM_X), entity.getPersistentData().m_128459_(KEY_CAMERA_AIM_Y), entity.getPersistentData().m_128459_(KEY_CAMERA_AIM_Z));
		}
		return (entity instanceof LivingEntity livingEntity) ? livingEntity.m_146892_() : entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.85, 0.0);
	}

	/**
	 * Always returns unit length: stored camera look or facing, with +Z used for null or a
	 * near-zero vector.
	 */
	private static Vec3 getAimLook(Entity entity) {
		if (entity == null)
			return new Vec3(0, 0, 1);
		Vec3 look;
		if (entity.getPersistentData().m_128471_(KEY_CAMERA_AIM_SET)) {
			look = new Vec3(entity.getPersistentData().m_128459_(KEY_CAMERA_LOOK_X), entity.getPersistentData().m_128459_(KEY_CAMERA_LOOK_Y), entity.getPersistentData().m_128459_(KEY_CAMERA_LOOK_Z));
		} else {
			look = entity.m_20154_();
		}
		if (look.m_82556_() < 1.0E-6) {
			look = new Vec3(0, 0, 1);
		}
		return look.m_82541_();
	}

	/**
	 * Only modes 5, 6 and 7 may use a camera crow; all other modes, and those three without a
	 * valid camera, use the caller.
	 */
	private static Entity getSpawnSourceForMode(ServerLevel serverLevel, Entity owner, int mode) {
		if (mode == MODE_5 || mode == MODE_6 || mode == MODE_7) {
			Entity cameraCrow = findActiveCameraCrowFromOwnerNBT(serverLevel, owner);
			if (cameraCrow != null)
				return cameraCrow;
		}
		return owner;
	}

	/**
	 * Follows the UUID in the caller's data. A missing or blank value returns null without
	 * changing anything.
	 */
	private static Entity findActiveCameraCrowFromOwnerNBT(ServerLevel serverLevel, Entity owner) {
		if (serverLevel == null || owner == null)
			return null;
		String uuidString = owner.getPersistentData().m_128461_(KEY_ACTIVE_CAMERA_UUID);
		if (uuidString == null || uuidString.isEmpty())
			return null;
		try {
			// A malformed UUID throws here and is caught, which leads to the same cleanup as a
			// stale one.
			Entity e = serverLevel.m_8791_(UUID.fromString(uuidString));
			if (isValidCameraCrowForOwner(e, owner))
				return e;
		} catch (Exception ignored) {
		}
		// Reached when the UUID is malformed or the entity fails validation; the key is removed so
		// later calls skip the lookup.
		owner.getPersistentData().m_128473_(KEY_ACTIVE_CAMERA_UUID);
		return null;
	}

	/**
	 * Valid only when the entity is present, alive, registered as a camera crow and tagged with
	 * the caller's UUID as owner.
	 */
	private static boolean isValidCameraCrowForOwner(Entity entity, Entity owner) {
		if (entity == null || owner == null)
			return false;
		if (entity.m_213877_() || !entity.m_6084_())
			return false;
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (id == null || !CAMERA_CROW_ID.equals(id))
			return false;
		String ownerUuid = entity.getPersistentData().m_128461_(KEY_OWNER_UUID);
		return ownerUuid != null && ownerUuid.equals(owner.m_20148_().toString());
	}

	/**
	 * Returns how far above the feet a crow may go: the desired value in open sky, or the ceiling
	 * gap minus the clearance, never below minUp.
	 */
	private static double limitUpToCeiling(ServerLevel sl, Entity owner, double desiredUp, double minUp, double clearance) {
		if (sl == null || owner == null)
			return desiredUp;

		double x = owner.m_20185_();
		double y = owner.m_20186_();
		double z = owner.m_20189_();

		// 頭から上方向へ衝突判定
		double startY = y + owner.m_20206_();
		Vec3 start = new Vec3(x, startY, z);

		// 天井探索は少し余裕を持って長めに取る（desiredUpと同程度）
		Vec3 end = new Vec3(x, startY + desiredUp + 2.0, z);

		// COLLIDER shapes and no fluids, so only solid collision counts as a ceiling and water
		// above does not.
		BlockHitResult hit = sl.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));

		if (hit == null || hit.m_6662_() == HitResult.Type.MISS)
			return desiredUp;

		// The ray starts at head height but the gap is measured from the feet. Example: desiredUp
		// 14 at feet y=64, height 1.8, casts from 65.8 to 81.8.
		double ceilingY = hit.m_82450_().f_82480_;

		// 足元(y)から天井までの余裕
		double allowedUp = (ceilingY - y) - clearance;

		if (allowedUp < minUp)
			allowedUp = minUp;

		// Smaller of the two: a ceiling 30 blocks up still returns 14, and one 5 blocks up returns
		// max(4, 5-1) = 4.
		return (allowedUp < desiredUp) ? allowedUp : desiredUp;
	}

	/**
	 * Does nothing without a server. Otherwise it builds a source at the crow's position and
	 * rotation with level 4 permission and the crow as executing entity.
	 */
	private static void runCommandAsEntity(Entity ent, String cmd) {
		if (ent == null || ent.m_20194_() == null)
			return;
		ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, ent.m_20182_(), ent.m_20155_(), (ent.m_9236_() instanceof ServerLevel sl ? sl : null), 4, ent.m_7755_().getString(), ent.m_5446_(), ent.m_9236_().m_7654_(), ent), cmd);
	}
}
