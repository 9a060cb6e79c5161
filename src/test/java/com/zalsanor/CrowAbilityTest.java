package com.zalsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;

import com.zalsanor.init.CursedfateRoslonMeimeiModBlocks;
import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Launcher;

class CrowAbilityTest {
	private static final ResourceLocation CROW = new ResourceLocation("zalsanor:mei_mei_crow");
	private Launcher l;

	@BeforeEach
	void fresh() throws Exception {
		l = TestWorld.fresh();
	}

	private LivingEntity spawn(String line) {
		String out = l.run(line);
		assertTrue(out.startsWith("Spawned "), out);
		return (LivingEntity) l.level.m_6815_(Integer.parseInt(out.split(" ")[1]));
	}

	private LivingEntity zombie(double x, double z) {
		l.run("/summon minecraft:zombie " + x + " 1 " + z);
		List<Entity> all = l.level.entities();
		return (LivingEntity) all.get(all.size() - 1);
	}

	private List<Entity> crows() {
		return l.level.entities().stream().filter(e -> !e.m_213877_() && CROW.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))).toList();
	}

	private Block block(int x, int y, int z) {
		return l.level.m_8055_(new BlockPos(x, y, z)).m_60734_();
	}

	private boolean devHas(MobEffect effect) {
		return l.dev.m_21023_(effect);
	}

	private static MobEffect sightfull() {
		return CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get();
	}

	// Mode 1: the crow sits 1.2 above Dev's feet and despawns on its 400th tick.
	@Test
	void mode1AppearsAboveHeadAndDespawnsAtEndOfLife() {
		Entity crow = spawn("ability crow 1 0");
		assertEquals(0.5, crow.m_20185_(), 1e-6);
		assertEquals(2.2, crow.m_20186_(), 1e-6);
		l.run("tick 399");
		assertFalse(crow.m_213877_());
		l.run("tick");
		assertTrue(crow.m_213877_());
		assertTrue(crows().isEmpty());
	}

	// Mode 2: rises 30 ticks, then orbits 4 out and 14 up; every 20 ticks others nearby glow for 40 ticks.
	@Test
	void mode2RisesOrbitsAndMakesNeighboursGlow() {
		LivingEntity z = zombie(3.5, 0.5);
		LivingEntity crow = spawn("ability crow 2 0");
		l.run("tick 19");
		assertFalse(z.m_21023_(MobEffects.f_19619_));
		l.run("tick");
		assertEquals(40, z.m_21124_(MobEffects.f_19619_).m_19557_());
		assertFalse(devHas(MobEffects.f_19619_));
		assertFalse(crow.m_21023_(MobEffects.f_19619_));
		l.run("tick 10");
		assertEquals(2.2 + 30 * 0.35, crow.m_20186_(), 1e-6);
		l.run("tick 5");
		assertEquals(15.0, crow.m_20186_(), 1e-6);
		assertEquals(4.0, Math.hypot(crow.m_20185_() - 0.5, crow.m_20189_() - 0.5), 1e-6);
	}

	// Mode 3: the crow hits the zombie ahead once, blinds it with Sightless for 150 ticks, climbs away and despawns.
	@Test
	void mode3StrikesFirstTargetBlindsItAndClimbsAway() {
		LivingEntity z = zombie(0.5, 8.5);
		Entity crow = spawn("ability crow 3 6");
		l.run("tick 10");
		assertEquals(14.0F, z.m_21223_());
		int left = z.m_21124_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()).m_19557_();
		assertTrue(left > 140 && left <= 150, "Sightless left " + left);
		assertTrue(z.m_21023_(MobEffects.f_19610_));
		double y = crow.m_20186_();
		l.run("tick 5");
		assertTrue(crow.m_20186_() > y + 2, "y " + crow.m_20186_());
		l.run("tick 100");
		assertTrue(crow.m_213877_());
		assertEquals(14.0F, z.m_21223_());
		l.run("tick 45");
		assertFalse(z.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()));
		assertFalse(z.m_21023_(MobEffects.f_19610_));
	}

	// Mode 4: hovers 6 above Dev, who is Sightfull and untouchable until the crow's life ends or it is killed.
	@Test
	void mode4ShieldsDevWhileTheCrowLives() {
		Entity crow = spawn("ability crow 4 0");
		assertEquals(7.0, crow.m_20186_(), 1e-6);
		l.run("tick 199");
		assertTrue(devHas(sightfull()));
		l.run("/cursedfate Addon DealDamageInnate Dev Someone 5");
		assertEquals(20.0F, l.dev.m_21223_());
		l.run("tick");
		assertTrue(crow.m_213877_());
		assertFalse(devHas(sightfull()));
		l.run("/cursedfate Addon DealDamageInnate Dev Someone 5");
		assertEquals(15.0F, l.dev.m_21223_());
		spawn("ability crow 4 0");
		l.run("tick 2");
		l.run("/kill @e[type=zalsanor:mei_mei_crow]");
		assertFalse(devHas(sightfull()));
		assertFalse(l.dev.getPersistentData().m_128471_("MeiMeiInvulnerability"));
		l.run("/cursedfate Addon DealDamageInnate Dev Someone 5");
		assertEquals(10.0F, l.dev.m_21223_());
	}

	// Modes 5 and 6: dive from behind and above onto the aimed zombie; only mode 6 breaks soft blocks, never domain walls.
	@Test
	void modes5And6DiveOnTargetAndMode6BreaksSoftBlocks() {
		LivingEntity z = zombie(0.5, 8.5);
		l.run("/setblock 1 1 8 minecraft:stone");
		l.run("/setblock 1 2 8 zalsanor:mei_mei_domain_wall");
		Entity crow = spawn("ability crow 5 4");
		assertTrue(crow.m_20189_() < -3 && crow.m_20186_() > 10, Launcher.describe(crow));
		l.run("tick");
		// The dive plays the crow's looping "birdstrike", as its MeiMeiCrowEntityAnim says.
		assertEquals("birdstrike", ((GeoEntity) crow).getAnimatableInstanceCache().getManager().getAnimationControllers().get("movement").getCurrentAnimationName());
		l.run("tick 19");
		assertTrue(crow.m_213877_());
		assertEquals(16.0F, z.m_21223_());
		assertEquals(Blocks.f_50069_, block(1, 1, 8));
		spawn("ability crow 6 4");
		l.run("tick 20");
		assertEquals(12.0F, z.m_21223_());
		assertEquals(Blocks.f_50016_, block(1, 1, 8));
		assertEquals(CursedfateRoslonMeimeiModBlocks.MEI_MEI_DOMAIN_WALL.get(), block(1, 2, 8));
		// A level approach to a zombie on a pillar triggers 2 blocks short of it and still hits it.
		l.run("/setblock 0 15 20 minecraft:stone");
		l.run("/summon minecraft:zombie 0.5 16 20.5");
		LivingEntity high = (LivingEntity) l.level.entities().get(l.level.entities().size() - 1);
		l.run("turn 0 -35");
		spawn("ability crow 5 4");
		l.run("tick 20");
		assertEquals(16.0F, high.m_21223_());
	}

	// Mode 7: a flock circles the anchor 18 above Dev, then strikes the zombie and breaks blocks.
	@Test
	void mode7FlockCirclesAnchorThenStrikes() {
		LivingEntity z = zombie(0.5, 8.5);
		spawn("ability crow 7 4");
		l.run("tick 30");
		List<Entity> flock = crows();
		assertTrue(flock.size() > 10, "flock " + flock.size());
		for (Entity c : flock) {
			double r = Math.hypot(c.m_20185_() - 0.5, c.m_20189_() - 0.5);
			assertTrue(c.m_20186_() >= 17.5 - 1e-6 && c.m_20186_() <= 21.5 + 1e-6 && r >= 3 - 1e-6 && r <= 6 + 1e-6, Launcher.describe(c));
		}
		l.run("tick 90");
		assertTrue(z.m_21223_() <= 16.0F, "zombie health " + z.m_21223_());
		assertTrue(l.level.world().changedBlocks.values().stream().anyMatch(s -> s.m_60795_()));
	}

	// An owner who leaves the level ends every crow; a mode-4 crow also lifts Dev's shield.
	@Test
	void ownerGoneEndsCrowsAndClearsMode4State() {
		Entity c1 = spawn("ability crow 1 0");
		Entity c4 = spawn("ability crow 4 0");
		l.run("tick 2");
		l.level.entities().remove(l.dev);
		l.run("tick");
		l.level.m_7967_(l.dev);
		assertTrue(c1.m_213877_());
		assertTrue(c4.m_213877_());
		// Back in the level, Dev's last Sightfull runs out and takes the shield with it.
		l.run("tick 6");
		assertFalse(l.dev.getPersistentData().m_128471_("MeiMeiInvulnerability"));
		assertFalse(devHas(sightfull()));
	}

	// Dev's InnateDamageBoost is added to the crow's damage: 6 + 3 takes 9 health.
	@Test
	void innateDamageBoostIsAdded() {
		l.dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null).InnateDamageBoost = 3;
		LivingEntity z = zombie(0.5, 8.5);
		spawn("ability crow 3 6");
		l.run("tick 10");
		assertEquals(11.0F, z.m_21223_());
	}

	// Neither a mode-3 crow passing Dev and a crow nor a mode-5 strike at Dev's feet hurts Dev or the crow.
	@Test
	void crowsNeverHurtDevOrOtherCrows() {
		LivingEntity other = spawn("ability crow 1 0");
		LivingEntity ahead = zombie(0.5, 8.5);
		spawn("ability crow 3 6");
		l.run("tick 10");
		assertEquals(14.0F, ahead.m_21223_());
		LivingEntity beside = zombie(1.5, 0.5);
		l.run("turn 0 90");
		spawn("ability crow 5 5");
		l.run("tick 20");
		assertEquals(15.0F, beside.m_21223_());
		assertEquals(20.0F, l.dev.m_21223_());
		assertEquals(10.0F, other.m_21223_());
		assertFalse(other.m_213877_());
	}

	// A stone ceiling 6 above Dev's feet lowers mode 2's orbit and mode 4's hover to 5 above.
	@Test
	void ceilingLowersOrbitAndHover() {
		l.run("/setblock 0 7 0 minecraft:stone");
		Entity orbiter = spawn("ability crow 2 0");
		Entity hover = spawn("ability crow 4 0");
		l.run("tick 15");
		assertEquals(6.0, orbiter.m_20186_(), 1e-6);
		assertEquals(6.0, hover.m_20186_(), 1e-6);
	}

	// A mode-3 crow that flies into a block climbs away without harming the zombie behind it.
	@Test
	void mode3BlockedByWallClimbsWithoutHit() {
		l.run("/setblock 0 2 4 minecraft:stone");
		LivingEntity z = zombie(0.5, 8.5);
		Entity crow = spawn("ability crow 3 6");
		l.run("tick 20");
		assertEquals(20.0F, z.m_21223_());
		assertFalse(z.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()));
		assertTrue(crow.m_20186_() > 4, Launcher.describe(crow));
	}

	// With meiMeiWorldDestruction off, modes 6 and 7 still strike but leave every block standing.
	@Test
	void worldDestructionRuleOffKeepsBlocks() {
		l.run("/gamerule meiMeiWorldDestruction false");
		LivingEntity z = zombie(0.5, 8.5);
		l.run("/setblock 1 1 8 minecraft:stone");
		spawn("ability crow 6 4");
		l.run("tick 20");
		assertEquals(16.0F, z.m_21223_());
		spawn("ability crow 7 4");
		l.run("tick 120");
		assertTrue(z.m_21223_() < 16.0F);
		assertTrue(l.level.world().changedBlocks.values().stream().noneMatch(s -> s.m_60795_()));
		assertEquals(Blocks.f_50069_, block(1, 1, 8));
	}
}
