/*
 * Drives one tick of a domain crow from state kept entirely in its persistent data: a lifetime
 * counter, links to a caster and a domain entity by UUID string, a mode, and target and hit
 * fields. execute checks the lifetime and the domain link, then sends the crow down one branch. A
 * mode 2 leader circles above the domain and spawns a child every 5 ticks. A mode 2 child circles
 * until its 40th tick, then picks a target, while every other crow (mode 1 included) flies
 * straight at its target. On impact the attack branch plays an FX command, deals area damage
 * through a command and may clear terrain, then removes the crow a few ticks later.
 */
package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModGameRules;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/*
 * 乌鸦领域实体 Tick逻辑
 *
 * 模式1：直线飞行 -> 命中方块/目标 -> 破坏方块 + AoE
 * 模式2：领袖盘旋 -> 每5tick生成一个盘旋子乌鸦 -> 子乌鸦第40tick定目标后飞向该目标并命中/破坏
 *
 * FX:
 * - 开局：photon:meimei_ability_1_1（entity @s）
 * - 命中：photon:meimei_ability_4_2（block 坐标）
 * - 消失：photon:meimei_ability_1_0（block 坐标）
 */
public class MeiMeiCrowDomainOnEntityTickUpdateProcedure {

	/**
	 * Used both to create mode 2 children and, in isCrowDomain, to keep crows out of each other's
	 * area damage.
	 */
	private static final ResourceLocation CROW_DOMAIN_ID = new ResourceLocation("zalsanor:mei_mei_crow_domain");
	/**
	 * Candidates in pickRandomTarget must carry this effect, but only when the effect is
	 * registered; if the lookup returns null the effect filter is skipped.
	 */
	private static final ResourceLocation EFFECT_ID = new ResourceLocation("zalsanor:mei_mei_domain_target");

	/**
	 * Caster and domain links are stored as UUID strings and re-resolved every tick through
	 * getEntityByUUID, so a crow holds no direct entity reference between ticks.
	 */
	private static final String KEY_CASTER_UUID = "MeiMeiCrowDomainEntityCasterUUID";
	private static final String KEY_DOMAIN_UUID = "MeiMeiCrowDomainEntityDomainUUID";
	private static final String KEY_MODE = "MeiMeiCrowDomainEntityMode";
	private static final String KEY_BASE_DAMAGE = "MeiMeiCrowDomainEntityBaseDamage";
	private static final String KEY_INNATE_MULT = "MeiMeiCrowDomainEntityInnateMult";

	/**
	 * LIFE_TICKS counts up from 0 by one per tick; MAX_LIFE_TICKS, when present, overrides the
	 * 300-tick default.
	 */
	private static final String KEY_LIFE_TICKS = "MeiMeiCrowDomainEntityLifeTicks";
	private static final String KEY_MAX_LIFE_TICKS = "MeiMeiCrowDomainEntityMaxLifeTicks";

	/**
	 * When TARGET_IS_ENTITY is false or the entity cannot be resolved, the stored X/Y/Z point is
	 * the target.
	 */
	private static final String KEY_TARGET_IS_ENTITY = "MeiMeiCrowDomainEntityTargetIsEntity";
	private static final String KEY_TARGET_ENTITY_UUID = "MeiMeiCrowDomainEntityTargetEntityUUID";
	private static final String KEY_TARGET_X = "MeiMeiCrowDomainEntityTargetX";
	private static final String KEY_TARGET_Y = "MeiMeiCrowDomainEntityTargetY";
	private static final String KEY_TARGET_Z = "MeiMeiCrowDomainEntityTargetZ";

	/**
	 * Child orbit keys are also read by a leader's own orbit, with defaults of speed 0.12, radius
	 * 7.0 and height 12.5 when absent.
	 */
	private static final String KEY_IS_LEADER = "MeiMeiCrowDomainEntityIsLeader";
	private static final String KEY_IS_CHILD = "MeiMeiCrowDomainEntityIsChild";
	private static final String KEY_CHILD_ORBIT_ANGLE = "MeiMeiCrowDomainEntityChildOrbitAngle";
	private static final String KEY_CHILD_ORBIT_RADIUS = "MeiMeiCrowDomainEntityChildOrbitRadius";
	private static final String KEY_CHILD_ORBIT_HEIGHT = "MeiMeiCrowDomainEntityChildOrbitHeight";
	private static final String KEY_CHILD_ORBIT_SPEED = "MeiMeiCrowDomainEntityChildOrbitSpeed";

	/**
	 * Per-child random offset added to the resolved target each tick, so children aimed at the
	 * same entity land up to 4 blocks apart horizontally and 1.5 vertically.
	 */
	private static final String KEY_AIM_OFFSET_X = "MeiMeiCrowDomainEntityAimOffsetX";
	private static final String KEY_AIM_OFFSET_Y = "MeiMeiCrowDomainEntityAimOffsetY";
	private static final String KEY_AIM_OFFSET_Z = "MeiMeiCrowDomainEntityAimOffsetZ";

	/**
	 * HIT_TICK records the life value at impact; despawn happens once life minus HIT_TICK reaches
	 * the despawn delay.
	 */
	private static final String KEY_HIT = "MeiMeiCrowDomainEntityHit";
	private static final String KEY_HIT_TICK = "MeiMeiCrowDomainEntityHitTick";
	private static final String KEY_DESPAWN_DELAY = "MeiMeiCrowDomainEntityDespawnDelayTicks";

	// ========== 可调节参数 ==========
	private static final int MODE2_CHILD_ORBIT_TICKS = 40;

	// 乌鸦模式
	private static final int MODE_1 = 1;
	private static final int MODE_2 = 2;

	// 生命期
	private static final int DEFAULT_MAX_LIFE_TICKS = 300;

	// 移动/命中
	private static final double MOVE_SPEED = 2.0;
	/**
	 * Measured from the crow's current position before this tick's movement is applied.
	 */
	private static final double HIT_RADIUS = 1.1;

	// AoE 伤害半径
	private static final double DAMAGE_AOE_RADIUS = 4.2;

	// 命中后延迟（0.25秒 = 5tick）
	private static final int DEFAULT_DESPAWN_DELAY = 5;

	// 模式2：每5tick生成一只
	private static final int MODE2_CHILD_SPAWN_INTERVAL_TICKS = 5;

	// 模式2：目标随机偏移范围
	private static final double AIM_OFFSET_RANGE_XZ = 4.0;
	private static final double AIM_OFFSET_RANGE_Y = 1.5;

	// 只用于“开局特效”
	private static final String FX_SELF_START = "photon:meimei_ability_1_1";

	// 命中特效
	private static final String FX_IMPACT_BLOCK = "photon:meimei_ability_4_2";

	// 方块破坏规则：半径 2.2，硬度 0~2.9
	private static final double TERRAIN_RADIUS = 2.2;
	/**
	 * Applied inclusively: a block of hardness exactly 2.9 is still removed.
	 */
	private static final double TERRAIN_MAX_HARDNESS = 2.9;

	// 目标搜索范围
	private static final double TARGET_INFLATE = 25.5;

	/**
	 * Tick order matters: the lifetime check runs before the domain check, and the start FX only
	 * fires after both pass on the first tick. Branch selection then depends on mode, leader and
	 * child flags plus the current life.
	 */
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		// Only the server side advances crows; the ServerLevel cast below is also required by
		// every helper that runs commands or spawns entities.
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return;

		entity.m_20095_();

		// ===== 寿命 =====
		int life = entity.getPersistentData().m_128451_(KEY_LIFE_TICKS) + 1;
		// Written back before any early return, so the first call sees life 1 and every later call
		// sees one more.
		entity.getPersistentData().m_128405_(KEY_LIFE_TICKS, life);

		int maxLife = getIntOrDefault(entity, KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);
		// With the default 300, a crow's 300th tick removes it before any branch runs, so a
		// leader's last child spawn is at life 295.
		if (life >= maxLife) {
			// 自然消失也播放 block FX
			despawnWithBlockFx(level, entity);
			return;
		}

		// caster may resolve to null here; only the leader branch requires it, while attacking
		// crows merely skip damage without it.
		Entity caster = getEntityByUUID(level, entity.getPersistentData().m_128461_(KEY_CASTER_UUID));
		Entity domain = getEntityByUUID(level, entity.getPersistentData().m_128461_(KEY_DOMAIN_UUID));

		// 领域不存在，自消失
		if (domain == null || domain.m_213877_()) {
			despawnWithBlockFx(level, entity);
			return;
		}

		// 开局特效（entity @s）
		if (life == 1) {
			runCommandAsEntity(entity, "/photon fx " + FX_SELF_START + " entity @s");
		}

		int mode = entity.getPersistentData().m_128451_(KEY_MODE);
		boolean isLeader = entity.getPersistentData().m_128471_(KEY_IS_LEADER);
		boolean isChild = entity.getPersistentData().m_128471_(KEY_IS_CHILD);

		// ========= 模式2：领袖盘旋 =========
		if (mode == MODE_2 && isLeader) {
			// The leader keeps circling only while its caster exists and reports user mode 4, the
			// same value pickRandomTarget demands of targets.
			if (caster == null || caster.m_213877_() || caster.getPersistentData().m_128451_("MeiMeiDomainUserMode") != 4) {
				despawnWithBlockFx(level, entity);
				return;
			}

			tickLeaderOrbit(level, entity, domain);
			spawnLeaderChildIfNeeded(level, entity, caster, domain, life);
			return;
		}

		// ========= 模式2：子盘旋（前40tick） =========
		if (mode == MODE_2 && isChild && life < MODE2_CHILD_ORBIT_TICKS) {
			tickChildOrbit(level, entity, domain);
			return;
		}

		// ========= 模式1 / 模式2子攻击 =========
		if (mode == MODE_2 && isChild && life == MODE2_CHILD_ORBIT_TICKS) {
			selectMode2ChildTarget(level, entity, domain);
		}

		tickAttack(level, entity, caster, domain, life);
	}

	// ===================== 模式2 逻辑 =====================

	private static void tickLeaderOrbit(ServerLevel level, Entity leader, Entity domain) {
		// Position is set directly from the angle rather than by velocity, so velocity is zeroed
		// each tick. At speed 0.12 rad per tick one full circle takes about 2π/0.12 ≈ 52 ticks.
		Vec3 center = domain.m_20182_();
		double angle = leader.getPersistentData().m_128459_(KEY_CHILD_ORBIT_ANGLE);
		double speed = getDoubleOrDefault(leader, KEY_CHILD_ORBIT_SPEED, 0.12);
		angle += speed;
		leader.getPersistentData().m_128347_(KEY_CHILD_ORBIT_ANGLE, angle);

		double radius = getDoubleOrDefault(leader, KEY_CHILD_ORBIT_RADIUS, 7.0);
		double height = getDoubleOrDefault(leader, KEY_CHILD_ORBIT_HEIGHT, 12.5);

		double x = center.f_82479_ + Math.cos(angle) * radius;
		double z = center.f_82481_ + Math.sin(angle) * radius;
		double y = center.f_82480_ + height;

		leader.m_20256_(Vec3.f_82478_);
		leader.f_19812_ = true;
		leader.f_19864_ = true;
		leader.m_6034_(x, y, z);

		// (-sin, cos) is the derivative of (cos, sin), the direction of travel for an increasing
		// angle, so the crow faces where it is heading.
		Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
		applyYawPitch(leader, vecToYaw(tangent), 0f);
	}

	private static void spawnLeaderChildIfNeeded(ServerLevel level, Entity leader, Entity caster, Entity domain, int life) {
		// Spawns at life 5, 10, 15 and so on; under the default lifetime that is at most 59
		// children per leader.
		if (life % MODE2_CHILD_SPAWN_INTERVAL_TICKS != 0)
			return;

		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(CROW_DOMAIN_ID);
		if (type == null)
			return;

		Entity child = type.m_20615_(level);
		if (child == null)
			return;

		RandomSource rng = level.m_213780_();

		// 基础数据
		child.getPersistentData().m_128359_(KEY_CASTER_UUID, caster.m_20148_().toString());
		child.getPersistentData().m_128359_(KEY_DOMAIN_UUID, domain.m_20148_().toString());
		child.getPersistentData().m_128405_(KEY_MODE, MODE_2);
		// Damage settings are copied from the leader, so each child deals damage with the leader's
		// base damage and multiplier.
		child.getPersistentData().m_128347_(KEY_BASE_DAMAGE, leader.getPersistentData().m_128459_(KEY_BASE_DAMAGE));
		child.getPersistentData().m_128347_(KEY_INNATE_MULT, leader.getPersistentData().m_128459_(KEY_INNATE_MULT));
		// The child starts at life 0 with a fresh 300-tick lifetime, independent of how long the
		// leader has lived.
		child.getPersistentData().m_128405_(KEY_LIFE_TICKS, 0);
		child.getPersistentData().m_128405_(KEY_MAX_LIFE_TICKS, DEFAULT_MAX_LIFE_TICKS);

		child.getPersistentData().m_128379_(KEY_IS_LEADER, false);
		child.getPersistentData().m_128379_(KEY_IS_CHILD, true);

		// 盘旋参数（随机）
		Vec3 center = domain.m_20182_();
		double angle = rng.m_188500_() * Math.PI * 2.0;
		double radius = 3.0 + rng.m_188500_() * 5.0;     // 3~8
		double height = 10.5 + rng.m_188500_() * 4.0;    // 10.5~14.5
		// About 0.08 to 0.16 rad per tick, so children circle at different rates and spread out
		// before attacking.
		double speed = 0.08 + rng.m_188500_() * 0.08;    // 每tick速度

		child.getPersistentData().m_128347_(KEY_CHILD_ORBIT_ANGLE, angle);
		child.getPersistentData().m_128347_(KEY_CHILD_ORBIT_RADIUS, radius);
		child.getPersistentData().m_128347_(KEY_CHILD_ORBIT_HEIGHT, height);
		child.getPersistentData().m_128347_(KEY_CHILD_ORBIT_SPEED, speed);

		// 目标位置偏移（让最终命中点更分散）
		child.getPersistentData().m_128347_(KEY_AIM_OFFSET_X, randRange(rng, -AIM_OFFSET_RANGE_XZ, AIM_OFFSET_RANGE_XZ));
		child.getPersistentData().m_128347_(KEY_AIM_OFFSET_Y, randRange(rng, -AIM_OFFSET_RANGE_Y, AIM_OFFSET_RANGE_Y));
		child.getPersistentData().m_128347_(KEY_AIM_OFFSET_Z, randRange(rng, -AIM_OFFSET_RANGE_XZ, AIM_OFFSET_RANGE_XZ));

		// spawn 位置（按当前 angle）
		double x = center.f_82479_ + Math.cos(angle) * radius;
		double z = center.f_82481_ + Math.sin(angle) * radius;
		double y = center.f_82480_ + height;
		// Placed at the point its own first orbit step would approach, which avoids a visible jump
		// when tickChildOrbit takes over.
		child.m_7678_(x, y, z, caster.m_146908_(), 0f);

		child.getPersistentData().m_128379_(KEY_HIT, false);
		child.getPersistentData().m_128405_(KEY_HIT_TICK, 0);
		child.getPersistentData().m_128405_(KEY_DESPAWN_DELAY, DEFAULT_DESPAWN_DELAY);

		level.m_7967_(child);
	}

	private static void tickChildOrbit(ServerLevel level, Entity child, Entity domain) {
		// 子在前40tick沿用领袖维护圆周盘旋
		tickLeaderOrbit(level, child, domain);
	}

	private static void selectMode2ChildTarget(ServerLevel level, Entity child, Entity domain) {
		// requiredMode 4 is matched against each candidate's "MeiMeiDomainTargetMode" value.
		Entity pick = pickRandomTarget(level, domain, 4);
		if (pick != null) {
			child.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, true);
			child.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, pick.m_20148_().toString());
		} else {
			// 空气兜底：锁定当前坐标为目标点
			child.getPersistentData().m_128379_(KEY_TARGET_IS_ENTITY, false);
			child.getPersistentData().m_128359_(KEY_TARGET_ENTITY_UUID, "");
			// With no valid target, the child's current position becomes its goal; it is then
			// within HIT_RADIUS on the same tick and impacts where it hovered.
			child.getPersistentData().m_128347_(KEY_TARGET_X, child.m_20185_());
			child.getPersistentData().m_128347_(KEY_TARGET_Y, child.m_20186_());
			child.getPersistentData().m_128347_(KEY_TARGET_Z, child.m_20189_());
		}
	}

	// ===================== 攻击逻辑（模式1 & 模式2子） =====================

	private static void tickAttack(ServerLevel level, Entity crow, Entity caster, Entity domain, int life) {
		// Once hit, the crow stays frozen in place until the delay passes; for example, a hit at
		// life 50 with delay 5 despawns at life 55.
		boolean hit = crow.getPersistentData().m_128471_(KEY_HIT);
		int hitTick = crow.getPersistentData().m_128451_(KEY_HIT_TICK);
		int despawnDelay = getIntOrDefault(crow, KEY_DESPAWN_DELAY, DEFAULT_DESPAWN_DELAY);

		if (hit) {
			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;

			if (life - hitTick >= despawnDelay) {
				despawnWithBlockFx(level, crow);
			}
			return;
		}

		Vec3 targetPos = resolveTargetPosition(level, crow);

		// 模式2子：加偏移
		if (crow.getPersistentData().m_128451_(KEY_MODE) == MODE_2 && crow.getPersistentData().m_128471_(KEY_IS_CHILD)) {
			targetPos = targetPos.m_82520_(
					crow.getPersistentData().m_128459_(KEY_AIM_OFFSET_X),
					crow.getPersistentData().m_128459_(KEY_AIM_OFFSET_Y),
					crow.getPersistentData().m_128459_(KEY_AIM_OFFSET_Z));
		}

		Vec3 to = targetPos.m_82546_(crow.m_20182_());
		// When the crow sits on its target (squared distance below 1e-6), normalizing would divide
		// by near zero, so straight down is used instead.
		Vec3 dir = to.m_82556_() < 1.0e-6 ? new Vec3(0, -1, 0) : to.m_82541_();

		// Steers fully toward the target each tick at a fixed 2 blocks per tick, with no turning
		// limit.
		crow.m_20256_(dir.m_82490_(MOVE_SPEED));
		crow.f_19812_ = true;
		crow.f_19864_ = true;
		applyYawPitch(crow, vecToYaw(dir), vecToPitch(dir));

		boolean nearDist = to.m_82553_() <= HIT_RADIUS;
		// Besides distance, either of the flags f_19862_ or f_19863_ also counts as an impact.
		boolean nearCollision = crow.f_19862_ || crow.f_19863_;

		if (nearDist || nearCollision) {
			crow.getPersistentData().m_128379_(KEY_HIT, true);
			crow.getPersistentData().m_128405_(KEY_HIT_TICK, life);

			// 命中 block FX（4-2）
			BlockPos bp = BlockPos.m_274446_(crow.m_20182_());
			runCommandAsServerAtBlock(level, bp,
					"/photon fx " + FX_IMPACT_BLOCK + " block " + bp.m_123341_() + " " + bp.m_123342_() + " " + bp.m_123343_());

			// 模式1 & 模式2子：AoE伤害
			if (caster != null && !caster.m_213877_()) {
				dealAoEDamage(level, caster,
						crow.getPersistentData().m_128459_(KEY_BASE_DAMAGE),
						crow.getPersistentData().m_128459_(KEY_INNATE_MULT),
						crow.m_20182_(), DAMAGE_AOE_RADIUS);
			}

			// 方块破坏（按 GameRule）
			if (level.m_46469_().m_46207_(CursedfateRoslonMeimeiModGameRules.MEI_MEI_WORLD_DESTRUCTION)) {
				breakBlocksSphere(level, bp, TERRAIN_RADIUS, TERRAIN_MAX_HARDNESS);
			}

			crow.m_20256_(Vec3.f_82478_);
			crow.f_19812_ = true;
			crow.f_19864_ = true;
		}
	}

	// ===================== 目标解析 =====================

	private static Vec3 resolveTargetPosition(ServerLevel level, Entity crow) {
		// A string that is not a valid UUID throws inside UUID.fromString; the exception is
		// swallowed, and the stored point is used.
		boolean isEntity = crow.getPersistentData().m_128471_(KEY_TARGET_IS_ENTITY);
		if (isEntity) {
			String s = crow.getPersistentData().m_128461_(KEY_TARGET_ENTITY_UUID);
			try {
				UUID u = UUID.fromString(s);
				Entity e = level.m_8791_(u);
				if (e != null && e.m_6084_()) {
					// Aims at the entity's position raised by half of m_20206_, not at its base
					// coordinates.
					return new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
				}
			} catch (Exception ignored) {
			}
		}

		// fallback：空气目标点
		return new Vec3(
				crow.getPersistentData().m_128459_(KEY_TARGET_X),
				crow.getPersistentData().m_128459_(KEY_TARGET_Y),
				crow.getPersistentData().m_128459_(KEY_TARGET_Z));
	}

	/**
	 * Results are sorted by distance, but the final pick is uniform over the whole filtered list,
	 * so the order does not bias the choice.
	 */
	private static Entity pickRandomTarget(ServerLevel level, Entity domain, int requiredMode) {
		Vec3 center = new Vec3(domain.m_20185_(), domain.m_20186_(), domain.m_20189_());
		MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(EFFECT_ID);

		// The box is inflated by 25.5 in every direction from the domain's position, a cube rather
		// than a sphere.
		List<Entity> found = level.m_6443_(
						Entity.class,
						new AABB(center, center).m_82400_(TARGET_INFLATE),
						e -> true)
				.stream()
				.sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
				.filter(e -> e != null && e.m_6084_() && e instanceof LivingEntity)
				.filter(e -> {
					LivingEntity living = (LivingEntity) e;
					if (eff != null && !living.m_21023_(eff))
						return false;
					return living.getPersistentData().m_128451_("MeiMeiDomainTargetMode") == requiredMode;
				})
				.toList();

		if (found.isEmpty())
			return null;

		RandomSource rng = level.m_213780_();
		return found.get(rng.m_188503_(found.size()));
	}

	// ===================== AoE 与地形破坏 =====================

	private static void dealAoEDamage(ServerLevel level, Entity caster, double baseDamage, double innateMult, Vec3 center, double radius) {
		// Damage area is likewise a cube of half-size radius, so corners reach about 4.2·√3 ≈ 7.3
		// blocks from the center.
		AABB box = new AABB(center, center).m_82400_(radius);

		List<Entity> found = level.m_6443_(
						Entity.class,
						box,
						e -> e != null && e instanceof LivingEntity && e.m_6084_())
				.stream()
				.sorted(Comparator.comparingDouble(e -> e.m_20238_(center)))
				.toList();

		// Reads the caster's boost by capturing a command's printed output; empty or non-numeric
		// output becomes 0.
		String res = getResult(caster, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost");
		double innateBoost = parseDoubleSafe(res);
		double finalDamage = baseDamage + innateBoost * innateMult;
		// The "#" pattern prints no decimals and rounds half-even, so 15.5 becomes "16" and 16.5
		// also becomes "16". Example: base 10, boost 4, mult 1.5 gives 16.
		String dmgStr = new DecimalFormat("#").format(finalDamage);

		String casterName = caster.m_5446_().getString();

		// Damage is applied by running a command as each target, with the caster's display name
		// and the rounded amount as arguments.
		for (Entity t : found) {
			if (t.m_20148_().equals(caster.m_20148_())) continue;
			if (isCrowDomain(t)) continue;
			runCommandAsEntity(t, "/cursedfate Addon DealDamageInnate @s " + casterName + " " + dmgStr);
		}
	}

	private static boolean isCrowDomain(Entity e) {
		if (e == null || e.m_6095_() == null) return false;
		var id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
		return CROW_DOMAIN_ID.equals(id);
	}

	private static void breakBlocksSphere(ServerLevel level, BlockPos center, double radius, double maxHardness) {
		// ceil(2.2) gives 3, so a 7×7×7 cube is scanned and trimmed to the radius.
		int r = (int) Math.ceil(radius);
		Vec3 c = new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);

		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					BlockPos p = center.m_7918_(dx, dy, dz);
					Vec3 pc = new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
					// Distances are measured between block centers: offset (2,0,0) is 2.0 and is
					// kept, (1,1,1) is about 1.73 and is kept, (2,1,0) is about 2.24 and is
					// skipped.
					if (pc.m_82554_(c) > radius) continue;

					BlockState st = level.m_8055_(p);
					if (st.m_60795_()) continue;
					if (st.m_60734_() == Blocks.f_50752_) continue;

					float hard = st.m_60800_(level, p);
					// Negative hardness values are skipped, as are values above maxHardness.
					if (hard < 0) continue;
					if (hard > maxHardness) continue;

					// Each block is replaced with Blocks.f_50016_'s default state using flag 2.
					level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}
	}

	private static void despawnWithBlockFx(ServerLevel level, Entity crow) {
		if (crow == null || level == null) return;
		// FX plays at the crow's block position before removal, whether the crow expired, lost its
		// domain or finished its hit delay.
		BlockPos pos = crow.m_20183_();
		runCommandAsServerAtBlock(level, pos, "/photon fx photon:meimei_ability_1_0 block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
		crow.m_146870_();
	}

	// ===================== 工具方法 =====================

	private static Entity getEntityByUUID(ServerLevel level, String uuidStr) {
		// Null, empty or malformed strings all yield null, which callers treat as the entity being
		// gone.
		if (uuidStr == null || uuidStr.isEmpty()) return null;
		try {
			return level.m_8791_(UUID.fromString(uuidStr));
		} catch (Exception ignored) {
			return null;
		}
	}

	private static void applyYawPitch(Entity e, float yaw, float pitch) {
		e.m_146922_(yaw);
		e.m_5616_(yaw);
		e.m_5618_(yaw);
		e.m_146926_(pitch);
	}

	private static float vecToYaw(Vec3 v) {
		// atan2(z, x) minus 90 degrees: direction (0,0,1) gives 0 and (1,0,0) gives -90.
		double yaw = Math.toDegrees(Math.atan2(v.f_82481_, v.f_82479_)) - 90.0;
		return (float) yaw;
	}

	private static float vecToPitch(Vec3 v) {
		double xz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		// Sign is inverted, so moving straight down, (0,-1,0), gives pitch 90 and moving up gives
		// -90.
		double pitch = -Math.toDegrees(Math.atan2(v.f_82480_, xz));
		return (float) pitch;
	}

	private static double randRange(RandomSource rng, double min, double max) {
		// Uniform in [min, max) since the random double lies in [0, 1); for ±4 the offset spans 8
		// blocks.
		return min + (rng.m_188500_() * (max - min));
	}

	private static void runCommandAsEntity(Entity ent, String cmd) {
		if (ent == null || ent.m_20194_() == null) return;
		// Runs at permission level 4 from the entity's position and rotation, with the entity as
		// executor so @s in the command resolves to it.
		ent.m_20194_().m_129892_().m_230957_(
				new net.minecraft.commands.CommandSourceStack(
						net.minecraft.commands.CommandSource.f_80164_,
						ent.m_20182_(),
						ent.m_20155_(),
						ent.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null,
						4,
						ent.m_7755_().getString(),
						ent.m_5446_(),
						ent.m_9236_().m_7654_(),
						ent), cmd);
	}

	private static void runCommandAsServerAtBlock(ServerLevel level, BlockPos pos, String cmd) {
		if (level == null || level.m_7654_() == null) return;
		// Uses the server's own source, moved to the block center and raised to permission level
		// 4, so FX coordinates given in the command are absolute.
		level.m_7654_().m_129892_().m_230957_(
				level.m_7654_().m_129893_()
						.m_81348_(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5))
						.m_81325_(4),
				cmd);
	}

	private static String getResult(Entity ent, String command) {
		StringBuilder result = new StringBuilder();
		// Returns an empty string without running anything when the entity has no server or its
		// level is client side.
		if (ent == null || ent.m_20194_() == null || ent.m_9236_().m_5776_()) return "";

		// 收集命令输出文本
		net.minecraft.commands.CommandSource dataConsumer = new net.minecraft.commands.CommandSource() {
			// Every message the command sends is appended in order, and the concatenated text is
			// what parseDoubleSafe receives.
			@Override public void m_213846_(net.minecraft.network.chat.Component message) { result.append(message.getString()); }
			@Override public boolean m_6999_() { return true; }
			@Override public boolean m_7028_() { return true; }
			@Override public boolean m_6102_() { return false; }
		};

		ent.m_20194_().m_129892_().m_230957_(
				new net.minecraft.commands.CommandSourceStack(
						dataConsumer,
						ent.m_20182_(),
						ent.m_20155_(),
						ent.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null,
						4,
						ent.m_7755_().getString(),
						ent.m_5446_(),
						ent.m_9236_().m_7654_(),
						ent), command);
		return result.toString();
	}

	private static double parseDoubleSafe(String s) {
		// Null input throws inside trim and is caught, so null, empty and unparsable text all give
		// 0.0.
		try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0.0; }
	}

	private static int getIntOrDefault(Entity e, String key, int def) {
		// Returns def when m_128441_ is false for the key, so an absent lifetime or despawn delay
		// falls back to 300 or 5.
		return e.getPersistentData().m_128441_(key) ? e.getPersistentData().m_128451_(key) : def;
	}

	private static double getDoubleOrDefault(Entity e, String key, double def) {
		// Same pattern for doubles; the orbit defaults only apply when the key has never been
		// written.
		return e.getPersistentData().m_128441_(key) ? e.getPersistentData().m_128459_(key) : def;
	}
}
