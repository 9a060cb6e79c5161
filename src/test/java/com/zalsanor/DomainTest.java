package com.zalsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalsanor.block.entity.RoslonDomainBlockEntity;
import com.zalsanor.entity.AvianEyeEntity;
import com.zalsanor.init.CursedfateRoslonMeimeiModBlocks;
import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Launcher;

class DomainTest {
	private Launcher l;

	@BeforeEach
	void fresh() throws Exception {
		l = TestWorld.fresh();
	}

	private LivingEntity summon(String type, double x, double y, double z) {
		l.run("/summon " + type + " " + x + " " + y + " " + z);
		return (LivingEntity) l.level.entities().get(l.level.entities().size() - 1);
	}

	private LivingEntity markedZombie(double x, double z, int mode) {
		LivingEntity zombie = summon("minecraft:zombie", x, 1, z);
		l.run("/effect give @e[type=minecraft:zombie] zalsanor:mei_mei_domain_target 30");
		set(zombie, "MeiMeiDomainTargetMode " + mode);
		return zombie;
	}

	private List<Entity> crows() {
		return l.level.entities().stream().filter(e -> "zalsanor:mei_mei_crow_domain".equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))).toList();
	}

	private void set(Entity e, String keyValue) {
		l.run("set " + e.m_19879_() + " " + keyValue);
	}

	private String domainCrow(int mode, Entity domain) {
		return l.run("ability domaincrow " + mode + " 3 0 1 " + domain.m_19879_());
	}

	// A zombie with the target effect and mode 3 is struck by a crow from high in the avian eye's dome: base + boost × mult1, blocks broken.
	@Test
	void domainCrowMode1StrikesMarkedTarget() {
		LivingEntity eye = summon("zalsanor:avian_eye", -10, 1, 0), zombie = markedZombie(5, 5, 3);
		l.dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null).InnateDamageBoost = 4;
		assertTrue(l.run("ability domaincrow 1 5 2 0 " + eye.m_19879_()).startsWith("Spawned"));
		assertTrue(crows().get(0).m_20186_() >= eye.m_20186_() + 7.5, crows().toString());
		l.run("tick 40");
		assertEquals(7.0F, zombie.m_21223_());
		assertTrue(crows().isEmpty());
		assertTrue(l.level.world().changedBlocks.values().stream().anyMatch(BlockState::m_60795_));
	}

	// With Dev in user mode 4 a circling leader sends a child every 5 ticks; children circle 40 ticks, then strike a mode-4 target; one leader.
	@Test
	void domainCrowMode2LeaderSendsChildrenThatCircleThenStrike() {
		LivingEntity eye = summon("zalsanor:avian_eye", -10, 1, 0), zombie = markedZombie(5, 5, 4);
		set(l.dev, "MeiMeiDomainUserMode 4");
		String first = domainCrow(2, eye);
		Entity leader = crows().get(0);
		Vec3 start = leader.m_20182_();
		l.run("tick 5");
		assertNotEquals(start, leader.m_20182_());
		assertEquals(Math.hypot(start.f_82479_ + 10, start.f_82481_), Math.hypot(leader.m_20185_() + 10, leader.m_20189_()), 1e-6);
		assertEquals(2, crows().size());
		l.run("tick 39");
		assertEquals(9, crows().size());
		assertTrue(crows().stream().allMatch(c -> c.m_20186_() >= eye.m_20186_() + 10.5), crows().toString());
		assertEquals(20.0F, zombie.m_21223_());
		assertEquals(first.split(" ")[1], domainCrow(2, eye).split(" ")[1]);
		l.run("tick 30");
		assertTrue(zombie.m_21223_() < 20.0F);
		set(l.dev, "MeiMeiDomainUserMode 0");
		l.run("tick");
		assertTrue(leader.m_213877_());
	}

	// A summoned eye stays where it was put, even when pushed; its die flag removes it 40 ticks later.
	@Test
	void avianEyeStaysPutUntilDieFlag() {
		LivingEntity eye = summon("zalsanor:avian_eye", 3.5, 4, 3.5);
		eye.m_20256_(new Vec3(1, 1, 1));
		l.run("tick 5");
		assertEquals(List.of(3.5, 4.0, 3.5), List.of(eye.m_20185_(), eye.m_20186_(), eye.m_20189_()));
		set(eye, "meimeidomainavianeyedie true");
		l.run("tick 39");
		assertTrue(l.level.entities().contains(eye));
		l.run("tick");
		assertFalse(l.level.entities().contains(eye));
	}

	// Target mode 2 keeps the holder Sightless without a gap; when the effect ends its keys reset and Sightless goes.
	@Test
	void domainTargetMode2KeepsSightlessThenResets() {
		LivingEntity zombie = summon("minecraft:zombie", 3, 1, 3);
		l.run("/effect give @e[type=minecraft:zombie] zalsanor:mei_mei_domain_target 3");
		set(zombie, "MeiMeiDomainTargetMode 2");
		set(zombie, "MeiMeiBlackMarketSureHitUUID abc");
		l.run("tick 10");
		for (int t = 10; t < 60; t++) {
			assertTrue(zombie.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()), "tick " + t);
			l.run("tick");
		}
		CompoundTag data = zombie.getPersistentData();
		assertFalse(zombie.m_21023_(CursedfateRoslonMeimeiModMobEffects.MEI_MEI_DOMAIN_TARGET.get()));
		assertFalse(zombie.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()));
		assertEquals(List.of(0, 0.0, ""), List.of(data.m_128451_("MeiMeiDomainTargetMode"), data.m_128459_("MeiMeiDomainTargetWarmupTime"), data.m_128461_("MeiMeiBlackMarketSureHitUUID")));
	}

	// When Dev's user effect runs out, its domain keys and golden numbers reset and the named eye plays "break", gone 40 ticks later.
	@Test
	void domainUserEffectEndResetsDevAndBreaksEye() {
		AvianEyeEntity eye = (AvianEyeEntity) summon("zalsanor:avian_eye", 3, 1, 3);
		for (String kv : List.of("MeiMeiDomainUserMode 4", "MeiMeiDomainUserStacks 5", "MeiMeiGoldenNumber1 7", "MeiMeiGoldenNumberSeven 3", "MeiMeiAvianEyeUserUUID " + eye.m_20148_()))
			set(l.dev, kv);
		l.run("/effect give Dev zalsanor:mei_mei_domain_user 1");
		l.run("tick 19");
		assertEquals(4, l.dev.getPersistentData().m_128451_("MeiMeiDomainUserMode"));
		l.run("tick");
		CompoundTag data = l.dev.getPersistentData();
		assertEquals(List.of(0, 0), List.of(data.m_128451_("MeiMeiDomainUserMode"), data.m_128451_("MeiMeiDomainUserStacks")));
		assertTrue(data.m_128431_().stream().noneMatch(k -> k.startsWith("MeiMeiGoldenNumber")), data.toString());
		assertEquals("break", eye.animationprocedure);
		l.run("tick 38");
		assertTrue(l.level.entities().contains(eye));
		l.run("tick 21");
		assertFalse(l.level.entities().contains(eye));
	}

	// Domain ground and wall block light and survive a mode-6 crow strike beside them; the Roslon block draws a camera-dependent cube.
	@Test
	void domainBlocksResistAndRoslonBlockRenders() {
		BlockPos ground = new BlockPos(1, 1, 2), wall = new BlockPos(-1, 2, 2), roslon = new BlockPos(2, 1, 2);
		l.run("/setblock 1 1 2 zalsanor:mei_mei_domain_ground");
		l.run("/setblock -1 2 2 zalsanor:mei_mei_domain_wall");
		for (BlockPos p : List.of(ground, wall)) {
			BlockState s = l.level.m_8055_(p);
			assertEquals(15, s.m_60739_(l.level, p));
			assertTrue(s.m_60800_(l.level, p) < 0);
		}
		l.run("turn 0 30");
		l.run("ability crow 6 5");
		l.run("tick 30");
		assertTrue(l.level.m_8055_(new BlockPos(0, 0, 2)).m_60795_());
		assertEquals(CursedfateRoslonMeimeiModBlocks.MEI_MEI_DOMAIN_GROUND.get(), l.level.m_8055_(ground).m_60734_());
		assertEquals(CursedfateRoslonMeimeiModBlocks.MEI_MEI_DOMAIN_WALL.get(), l.level.m_8055_(wall).m_60734_());
		l.run("/setblock 2 1 2 zalsanor:roslon_domain");
		assertInstanceOf(RoslonDomainBlockEntity.class, l.level.m_7702_(roslon));
		l.run("tick");
		assertEquals(Map.of("entity_cutout_no_cull[zalsanor:textures/roslondomain.png]", 24), l.lastFrame.counts);
		List<float[]> before = l.lastFrame.vertices;
		l.dev.m_6034_(-4, 1, 7);
		l.run("tick");
		assertNotEquals(before.get(0)[3] + "/" + before.get(0)[4], l.lastFrame.vertices.get(0)[3] + "/" + l.lastFrame.vertices.get(0)[4]);
	}

	// Only living entities holding the target effect with the matching mode are struck: 3 for mode 1, 4 for mode-2 children.
	@Test
	void onlyEffectHoldersWithMatchingModeAreTargeted() {
		LivingEntity eye = summon("zalsanor:avian_eye", -10, 1, 0);
		assertEquals("Nothing spawned", domainCrow(1, eye));
		LivingEntity marked = markedZombie(5, -5, 2), bare = summon("minecraft:zombie", 5, 1, 5);
		set(bare, "MeiMeiDomainTargetMode 3");
		assertEquals("Nothing spawned", domainCrow(1, eye));
		assertTrue(crows().isEmpty());
		set(marked, "MeiMeiDomainTargetMode 3");
		set(l.dev, "MeiMeiDomainUserMode 4");
		domainCrow(2, eye);
		l.run("tick 80");
		assertEquals(List.of(20.0F, 20.0F), List.of(marked.m_21223_(), bare.m_21223_()));
	}

	// A leader leaves once its domain entity is gone; a gone domain spawns nothing, and a new domain gets a new leader.
	@Test
	void leaderLeavesWithItsDomainAndIsThenReplaced() {
		set(l.dev, "MeiMeiDomainUserMode 4");
		LivingEntity eye = summon("zalsanor:avian_eye", 0, 1, 8);
		String first = domainCrow(2, eye);
		Entity leader = crows().get(0);
		l.run("tick 3");
		l.run("/kill @e[type=zalsanor:avian_eye]");
		l.run("tick");
		assertTrue(leader.m_213877_());
		assertEquals("Nothing spawned", domainCrow(2, eye));
		String second = domainCrow(2, summon("zalsanor:avian_eye", 0, 1, 8));
		assertTrue(second.startsWith("Spawned"), second);
		assertNotEquals(first.split(" ")[1], second.split(" ")[1]);
	}

	// An eye leaves at its life limit; clearing the die flag restarts the 40-tick count.
	@Test
	void eyeLifeLimitAndClearedDieFlag() {
		LivingEntity eye = summon("zalsanor:avian_eye", 0, 1, 5), other = summon("zalsanor:avian_eye", 0, 1, -5);
		set(eye, "meimeidomainavianeyeMaxLifeTicks 10");
		set(other, "meimeidomainavianeyedie true");
		l.run("tick 9");
		assertTrue(l.level.entities().contains(eye));
		l.run("tick");
		assertFalse(l.level.entities().contains(eye));
		l.run("tick 20");
		set(other, "meimeidomainavianeyedie false");
		l.run("tick");
		set(other, "meimeidomainavianeyedie true");
		l.run("tick 39");
		assertTrue(l.level.entities().contains(other));
		l.run("tick");
		assertFalse(l.level.entities().contains(other));
	}

	// With the camera beside the block on its +X side, faces straddle the atan2 seam (u 0/1) yet none spans more than 0.5 in u.
	@Test
	void roslonFacesAcrossTheUvSeamStayNarrow() {
		l.run("/setblock 2 1 2 zalsanor:roslon_domain");
		l.dev.m_6034_(3.1, 1, 2.5);
		l.run("turn 90 0");
		l.run("tick");
		for (int f = 0; f < 6; f++) {
			double min = 9, max = -9;
			for (float[] v : l.lastFrame.vertices.subList(f * 4, f * 4 + 4)) {
				min = Math.min(min, v[3]);
				max = Math.max(max, v[3]);
			}
			assertTrue(max - min <= 0.5, "face " + f + " spans " + (max - min));
		}
	}

	// With meiMeiWorldDestruction off a domain crow still deals its damage but breaks no block.
	@Test
	void worldDestructionOffKeepsBlocks() {
		LivingEntity eye = summon("zalsanor:avian_eye", -10, 1, 0), zombie = markedZombie(5, 5, 3);
		l.run("/gamerule meiMeiWorldDestruction false");
		domainCrow(1, eye);
		l.run("tick 40");
		assertEquals(17.0F, zombie.m_21223_());
		assertTrue(l.level.world().changedBlocks.isEmpty(), l.level.world().changedBlocks.toString());
	}

	// Re-giving a running target or user effect keeps its state; a user effect ending with no eye named still resets Dev.
	@Test
	void reappliedEffectsKeepStateAndEndWithoutEye() {
		LivingEntity zombie = summon("minecraft:zombie", 3, 1, 3);
		l.run("/effect give @e[type=minecraft:zombie] zalsanor:mei_mei_domain_target 1");
		set(zombie, "MeiMeiDomainTargetMode 2");
		set(l.dev, "MeiMeiDomainUserMode 4");
		l.run("/effect give Dev zalsanor:mei_mei_domain_user 1");
		l.run("tick 5");
		l.run("/effect give @e[type=minecraft:zombie] zalsanor:mei_mei_domain_target 5");
		l.run("/effect give Dev zalsanor:mei_mei_domain_user 2");
		assertEquals(List.of(2, 5), List.of(zombie.getPersistentData().m_128451_("MeiMeiDomainTargetMode"), zombie.getPersistentData().m_128451_("MeiMeiDomainTargetWarmupTime")));
		assertEquals(4, l.dev.getPersistentData().m_128451_("MeiMeiDomainUserMode"));
		assertEquals("", l.run("tick 40"));
		assertEquals(0, l.dev.getPersistentData().m_128451_("MeiMeiDomainUserMode"));
	}
}
