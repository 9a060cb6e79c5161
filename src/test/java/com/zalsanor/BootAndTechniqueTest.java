/*
 * Boots the mod in a test launcher and checks what it registers and how commands behave. It also
 * checks how the host mod's variables, descriptions and screen textures change once the
 * BlackBirdManipulation technique is set. The tests drive commands through run and inspect Dev's
 * player variables, Dev's chat replies and the host's texture manager.
 */
package com.zalsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Launcher;

class BootAndTechniqueTest {
	/**
	 * Returns null if Dev has no player variables capability, so the calling test then fails on
	 * first use.
	 */
	private static CursedfateModVariables.PlayerVariables vars(Launcher l) {
		return l.dev.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	/**
	 * A prefix match, so only the start of each record is checked; on failure the message lists
	 * every record.
	 */
	private static void assertRegistered(Launcher l, String... prefixes) {
		for (String p : prefixes)
			assertTrue(l.registrations.stream().anyMatch(r -> r.startsWith(p)), "not registered: " + p + " in " + l.registrations);
	}

	// The launcher boots the mod and finds all it registers; commands, a summoned eye and a mistyped command behave.
	@Test
	void bootRegistersEverythingAndCommandsRun() throws Exception {
		Launcher l = TestWorld.fresh();
		assertRegistered(l, "block zalsanor:mei_mei_domain_ground", "block zalsanor:mei_mei_domain_wall", "block zalsanor:roslon_domain",
				"block_entity_type zalsanor:roslon_domain", "mob_effect zalsanor:sightless", "mob_effect zalsanor:sightfull",
				"mob_effect zalsanor:mei_mei_domain_user", "mob_effect zalsanor:mei_mei_domain_target",
				"game rule meiMeiWorldDestruction = true", "game rule meiMeiDomainFX = true",
				"network message MeiMeiCrowCameraViewPacket", "network message MeiMeiCrowCameraRotPacket",
				"network message MeiMeiCrowCameraStopPacket", "network message MeiMeiCrowCameraJumpPacket",
				"block entity renderer zalsanor:roslon_domain RoslonDomainBlockRenderer", "command cursedfate SetTechnique");
		// The space after each entity name in the renderer check keeps mei_mei_crow from matching
		// mei_mei_crow_camera's renderer record.
		for (String e : List.of("mei_mei_crow", "mei_mei_crow_camera", "mei_mei_crow_domain", "avian_eye"))
			assertRegistered(l, "entity_type zalsanor:" + e, "attributes zalsanor:" + e + " {generic.max_health=", "entity renderer zalsanor:" + e + " ");
		// Exactly 19 sound events are under the mod's namespace, so adding or removing a sound
		// changes this count.
		assertEquals(19, l.registrations.stream().filter(r -> r.startsWith("sound_event zalsanor:")).count());
		// An unknown command must answer with the Unknown command error text in Dev's chat.
		l.run("/foo bar");
		assertTrue(l.dev.chat.stream().anyMatch(c -> c.startsWith("§cUnknown command")), l.dev.chat.toString());
		l.run("/gamerule meiMeiWorldDestruction false");
		l.run("/gamerule meiMeiWorldDestruction");
		// Querying a game rule prints its current value, which shows that the set on the line
		// above took effect.
		assertEquals("Gamerule meiMeiWorldDestruction is currently set to: false", l.dev.chat.get(l.dev.chat.size() - 1));
		l.run("/summon zalsanor:avian_eye 3.5 1 3.5");
		l.run("tick 5");
		Entity eye = l.level.entities().stream().filter(e -> "zalsanor:avian_eye".equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))).findFirst().orElseThrow();
		// After five ticks the eye is still exactly at its summon point, so over that span it has
		// not moved.
		assertEquals(List.of(3.5, 1.0, 3.5), List.of(eye.m_20185_(), eye.m_20186_(), eye.m_20189_()));
	}

	// SetTechnique gives Dev the technique, synced, and the six named, numbered ability slots.
	@Test
	void setTechniqueFillsTechniqueAndSlots() throws Exception {
		Launcher l = TestWorld.fresh();
		var v = vars(l);
		int syncs = v.syncs;
		l.run("/cursedfate SetTechnique BlackBirdManipulation Dev");
		assertEquals("BlackBirdManipulation", v.Technique);
		// One sync comes from setting the technique, so filling the slots must account for the
		// other six.
		assertEquals(syncs + 7, v.syncs);
		assertArrayEquals(new String[] { "§6§oSilent §7§oAppraisal§r", "§6§lLiquidation §8§lCycle§r", "§8§oBlind §7§oInvestment§r",
				"§8§lBird §6§lStrike§r", "§8§lControlled §c§lCollapse§r", "§6§lBlack §8§lMarket §6§lSky§r" }, v.AbilityNames);
		assertArrayEquals(new double[] { 2, 2, 1, 3, 0, 0 }, v.AbilityNumbers);
	}

	// The host's description procedure returns the mod's text for Dev's technique.
	@Test
	void describeGivesModTextThroughHostProcedure() throws Exception {
		Launcher l = TestWorld.fresh();
		l.run("/cursedfate SetTechnique BlackBirdManipulation Dev");
		assertEquals("§6§oSilent §7§oAppraisal§r: Send a crow You can", l.run("describe 113 1"));
		assertEquals("10 = Flock of crows constantly bombs enemies", l.run("describe 118 7"));
	}

	// After the technique is set and a tick passes, the host's screen textures hold the mod's images.
	@Test
	void techniqueSwapsAbilityScreenTextures() throws Exception {
		Launcher l = TestWorld.fresh();
		var tm = l.minecraft.m_91097_();
		assertTrue(tm.m_118506_(Launcher.HOST_ABILITIES).toString().startsWith("cursedfate:textures/screens/abilities.png"));
		assertTrue(tm.m_118506_(Launcher.HOST_TECHNIQUE_ICON).toString().startsWith("cursedfate:textures/screens/customtechicon.png"));
		l.run("/cursedfate SetTechnique BlackBirdManipulation Dev");
		l.run("tick");
		// The space after the file name makes the check cover the whole location, not just its
		// start; the message shows the actual value.
		assertTrue(tm.m_118506_(Launcher.HOST_ABILITIES).toString().startsWith("zalsanor:textures/screens/abiltiies.png "), tm.m_118506_(Launcher.HOST_ABILITIES).toString());
		assertTrue(tm.m_118506_(Launcher.HOST_TECHNIQUE_ICON).toString().startsWith("zalsanor:textures/screens/customtechniqueicon.png "), tm.m_118506_(Launcher.HOST_TECHNIQUE_ICON).toString());
	}

	// A source below level 2 is refused, and a name that selects nobody errors; neither changes Dev.
	@Test
	void setTechniqueRefusedBelowLevelTwoAndForNobody() throws Exception {
		Launcher l = TestWorld.fresh();
		var v = vars(l);
		int syncs = v.syncs;
		// Sends the command from Dev's source with permission lowered to level 1.
		l.server.m_129892_().m_230957_(l.dev.m_20203_().m_81325_(1), "/cursedfate SetTechnique BlackBirdManipulation Dev");
		// Below level 2 the command is not offered, so the dispatcher treats it as unknown.
		assertTrue(l.dev.chat.get(l.dev.chat.size() - 1).startsWith("§cUnknown command"), l.dev.chat.toString());
		assertEquals("", v.Technique);
		l.run("/cursedfate SetTechnique BlackBirdManipulation Nobody");
		assertEquals("§cNo entity was found", l.dev.chat.get(l.dev.chat.size() - 1));
		assertEquals("", v.Technique);
		// Neither refused attempt synced Dev's variables or filled any slot.
		assertEquals(syncs, v.syncs);
		assertArrayEquals(new String[] { "", "", "", "", "", "" }, v.AbilityNames);
	}

	// Another technique, another menu, or an id outside 113..118 leaves the host's own text.
	@Test
	void describeFallsBackToHostTextOnMismatch() throws Exception {
		Launcher l = TestWorld.fresh();
		var v = vars(l);
		v.Technique = "Other";
		assertEquals("Host ability 113 (Innate) line 1", l.run("describe 113 1"));
		l.run("/cursedfate SetTechnique BlackBirdManipulation Dev");
		// With the technique set, a different Menu alone is enough to fall back to the host text.
		v.Menu = "Other";
		v.AbilityToBind = 113;
		assertEquals("Host ability 113 (Other) line 1", AbilityReturnDescrisionProcedure.execute(l.dev, 1));
		// 112 and 119 lie just outside 113..118, so both give host text.
		assertEquals("Host ability 112 (Innate) line 1", l.run("describe 112 1"));
		assertEquals("Host ability 119 (Innate) line 7", l.run("describe 119 7"));
	}
}
