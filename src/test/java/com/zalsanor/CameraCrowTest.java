package com.zalsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;

import com.zalsanor.network.MeiMeiCrowCameraJumpPacket;
import com.zalsanor.network.MeiMeiCrowCameraRotPacket;
import com.zalsanor.network.MeiMeiCrowCameraStopPacket;
import com.zalsanor.procedures.MeiMeiCrowCameraSpawnProcedure;

import io.netty.buffer.Unpooled;
import net.minecraft.client.CameraType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class CameraCrowTest {
	private static final String ACTIVE = "MeiMeiCrowEntityActiveCameraUUID";
	private static final String PAUSED = "MeiMeiCrowEntityCameraTargetPaused";
	private static final String AIM_X = "MeiMeiCrowEntityCameraAimX";

	private Launcher l;

	private Entity first(String type) {
		return l.level.entities().stream().filter(e -> !e.m_213877_() && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals(type)).findFirst().orElse(null);
	}

	private Entity camera() throws Exception {
		l = TestWorld.fresh();
		l.run("ability camera");
		l.run("tick");
		return first("zalsanor:mei_mei_crow_camera");
	}

	private static Supplier<NetworkEvent.Context> from(ServerPlayer sender) {
		NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
		return () -> ctx;
	}

	// Step 1: the crow appears 1.2 ahead of and above Dev, the view packet puts the view on it, and it flies on.
	@Test
	void cameraSpawnsAheadOfDevAndTakesTheView() throws Exception {
		l = TestWorld.fresh();
		l.run("ability camera");
		Entity cam = first("zalsanor:mei_mei_crow_camera");
		assertArrayEquals(new double[] { 0.5, 2.2, 1.7 }, new double[] { cam.m_20185_(), cam.m_20186_(), cam.m_20189_() }, 1e-9);
		assertSame(cam, l.minecraft.m_91288_());
		assertEquals(CameraType.THIRD_PERSON_BACK, l.minecraft.f_91066_.m_92176_());
		assertEquals(cam.m_20148_().toString(), l.dev.getPersistentData().m_128461_(ACTIVE));
		assertTrue(CursedfateRoslonMeimeiMod.PACKET_HANDLER.log.get(CursedfateRoslonMeimeiMod.PACKET_HANDLER.log.size() - 1).startsWith("to client MeiMeiCrowCameraViewPacket"));
		l.run("tick 10");
		assertEquals(1.7 + 13.5, cam.m_20189_(), 1e-6);
		assertSame(cam, l.minecraft.m_91288_());
		// Facing a wall closer than the spawn point, the crow spawns over Dev, not inside the wall.
		l = TestWorld.fresh();
		l.run("/setblock 0 1 1 minecraft:stone");
		l.run("/setblock 0 2 1 minecraft:stone");
		l.run("ability camera");
		cam = first("zalsanor:mei_mei_crow_camera");
		assertArrayEquals(new double[] { 0.5, 1.6, 0.5 }, new double[] { cam.m_20185_(), cam.m_20186_(), cam.m_20189_() }, 1e-9);
	}

	// Step 2: each client tick's rotation packet turns the crow with Dev and stores the aim; it flies along its look at 1.35 a tick.
	@Test
	void crowTurnsWithDevAndFliesAlongItsLook() throws Exception {
		Entity cam = camera();
		int logged = CursedfateRoslonMeimeiMod.PACKET_HANDLER.log.size();
		l.run("turn 90 0");
		l.run("tick 2");
		assertTrue(CursedfateRoslonMeimeiMod.PACKET_HANDLER.log.subList(logged, CursedfateRoslonMeimeiMod.PACKET_HANDLER.log.size()).stream().anyMatch(s -> s.startsWith("to server MeiMeiCrowCameraRotPacket")));
		assertEquals(90.0F, cam.m_146908_());
		assertTrue(cam.getPersistentData().m_128471_("MeiMeiCrowEntityCameraAimSet"));
		assertEquals(-1.0, cam.getPersistentData().m_128459_("MeiMeiCrowEntityCameraLookX"), 1e-9);
		Vec3 before = cam.m_20182_();
		l.run("tick 10");
		assertEquals(-13.5, cam.m_20185_() - before.f_82479_, 1e-6);
		assertEquals(0.0, cam.m_20189_() - before.f_82481_, 1e-6);
		assertEquals(cam.m_20185_(), cam.getPersistentData().m_128459_(AIM_X), 1.35 + 1e-6);
	}

	// Step 3: a jump makes Dev jump and eases the crow to a stop over 20 ticks; a jump after the cooldown eases it back.
	@Test
	void jumpEasesTheCrowToAStopAndASecondJumpBackToFullSpeed() throws Exception {
		Entity cam = camera();
		l.run("press jump");
		l.run("tick");
		assertTrue(cam.getPersistentData().m_128471_(PAUSED));
		l.run("tick 9");
		assertTrue(l.dev.m_20186_() > 1.5);
		double z = cam.m_20189_();
		l.run("tick");
		double step = cam.m_20189_() - z;
		assertTrue(step > 0.1 && step < 1.25, "mid-ease step " + step);
		l.run("tick 14");
		z = cam.m_20189_();
		l.run("tick 5");
		assertEquals(z, cam.m_20189_(), 1e-9);
		assertEquals(1.0, l.dev.m_20186_(), 1e-9);
		l.run("press jump");
		l.run("tick 10");
		z = cam.m_20189_();
		l.run("tick");
		step = cam.m_20189_() - z;
		assertTrue(step > 0.1 && step < 1.25, "mid-ease step " + step);
		l.run("tick 10");
		z = cam.m_20189_();
		l.run("tick");
		assertEquals(1.35, cam.m_20189_() - z, 1e-9);
		assertSame(cam, l.minecraft.m_91288_());
	}

	// Step 4: sneaking stops the camera: the crow is gone, the view and camera type are Dev's again, the record cleared.
	@Test
	void sneakEndsTheCameraAndReturnsTheViewToDev() throws Exception {
		camera();
		l.run("tick 10");
		l.run("press sneak");
		l.run("tick");
		assertNull(first("zalsanor:mei_mei_crow_camera"));
		assertSame(l.dev, l.minecraft.m_91288_());
		assertEquals(CameraType.FIRST_PERSON, l.minecraft.f_91066_.m_92176_());
		assertFalse(l.dev.getPersistentData().m_128441_(ACTIVE));
	}

	// Step 4: the crow lasts until its 2400th tick, and dying also returns the view and clears the record.
	@Test
	void lifeEndAndDeathReturnTheViewAndClearTheRecord() throws Exception {
		Entity cam = camera();
		l.run("set " + cam.m_19879_() + " MeiMeiCrowEntityLifeTicks 2398");
		l.run("tick");
		assertFalse(cam.m_213877_());
		assertSame(cam, l.minecraft.m_91288_());
		l.run("tick");
		assertTrue(cam.m_213877_());
		assertSame(l.dev, l.minecraft.m_91288_());
		assertFalse(l.dev.getPersistentData().m_128441_(ACTIVE));

		l.run("ability camera");
		l.run("tick");
		assertNotNull(first("zalsanor:mei_mei_crow_camera"));
		l.run("/kill @e[type=zalsanor:mei_mei_crow_camera]");
		assertNull(first("zalsanor:mei_mei_crow_camera"));
		assertSame(l.dev, l.minecraft.m_91288_());
		assertEquals(CameraType.FIRST_PERSON, l.minecraft.f_91066_.m_92176_());
		assertFalse(l.dev.getPersistentData().m_128441_(ACTIVE));
	}

	// Killing an older camera crow leaves the newer camera's active-camera record alone.
	@Test
	void olderCameraDyingKeepsTheNewerCamerasRecord() throws Exception {
		Entity older = camera();
		l.run("turn 90 0");
		l.run("ability camera");
		l.run("tick 2");
		Entity newer = l.level.entities().get(l.level.entities().size() - 1);
		assertNotSame(older, newer);
		l.run("/kill " + older.m_20148_());
		assertTrue(older.m_213877_());
		assertEquals(newer.m_20148_().toString(), l.dev.getPersistentData().m_128461_(ACTIVE));
	}

	// Step 5: while the camera is active, the bird strike starts behind the camera and aims along the camera's stored aim.
	@Test
	void crowStrikeAimsFromTheCamerasStoredAim() throws Exception {
		Entity cam = camera();
		l.run("tick 4");
		l.run("turn 90 0");
		l.run("tick 3");
		Vec3 c = cam.m_20182_();
		l.run("/summon zombie " + (c.f_82479_ - 12) + " 1 " + c.f_82481_);
		Entity zombie = first("minecraft:zombie");
		l.run("ability crow 5 7");
		Entity strike = first("zalsanor:mei_mei_crow");
		assertEquals(c.f_82479_ + 4, strike.m_20185_(), 1e-6);
		assertEquals(c.f_82480_ + 16, strike.m_20186_(), 1e-6);
		assertEquals(c.f_82481_, strike.m_20189_(), 1e-6);
		assertTrue(strike.getPersistentData().m_128471_("MeiMeiCrowEntityTargetIsEntity"));
		assertEquals(zombie.m_20148_().toString(), strike.getPersistentData().m_128461_("MeiMeiCrowEntityTargetEntityUUID"));
	}

	// Rotation, jump and stop packets from another player, or naming an entity that is not the sender's camera crow, change nothing.
	@Test
	void packetsNotFromTheCrowsOwnerChangeNothing() throws Exception {
		Entity cam = camera();
		FakePlayer other = new FakePlayer(l.level, "Other");
		other.m_7678_(3.5, 1.0, 0.5, 0.0F, 0.0F);
		l.level.m_7967_(other);
		l.run("tick");
		Entity othersCam = MeiMeiCrowCameraSpawnProcedure.execute(other);
		l.run("/summon zalsanor:mei_mei_crow 5.5 1 5.5");
		Entity plain = first("zalsanor:mei_mei_crow");
		l.run("set " + plain.m_19879_() + " MeiMeiCrowEntityOwnerUUID " + l.dev.m_20148_());
		for (Object[] pair : List.of(new Object[] { other, cam }, new Object[] { l.dev, othersCam }, new Object[] { l.dev, plain })) {
			ServerPlayer sender = (ServerPlayer) pair[0];
			Entity target = (Entity) pair[1];
			float yaw = target.m_146908_();
			MeiMeiCrowCameraRotPacket.handle(new MeiMeiCrowCameraRotPacket(target.m_19879_(), 45.0F, 10.0F, new Vec3(9, 9, 9), new Vec3(1, 0, 0)), from(sender));
			MeiMeiCrowCameraJumpPacket.handle(new MeiMeiCrowCameraJumpPacket(target.m_19879_()), from(sender));
			MeiMeiCrowCameraStopPacket.handle(new MeiMeiCrowCameraStopPacket(target.m_19879_()), from(sender));
			assertEquals(yaw, target.m_146908_());
			assertNotEquals(9.0, target.getPersistentData().m_128459_(AIM_X));
			assertFalse(target.getPersistentData().m_128471_(PAUSED));
			assertTrue(sender.m_20184_().f_82480_ < 0.4);
			assertFalse(target.m_213877_());
		}
		MeiMeiCrowCameraRotPacket.handle(new MeiMeiCrowCameraRotPacket(cam.m_19879_(), 45.0F, 10.0F, new Vec3(9, 9, 9), new Vec3(1, 0, 0)), from(l.dev));
		MeiMeiCrowCameraJumpPacket.handle(new MeiMeiCrowCameraJumpPacket(cam.m_19879_()), from(l.dev));
		MeiMeiCrowCameraStopPacket.handle(new MeiMeiCrowCameraStopPacket(cam.m_19879_()), from(l.dev));
		assertEquals(45.0F, cam.m_146908_());
		assertEquals(9.0, cam.getPersistentData().m_128459_(AIM_X));
		assertTrue(cam.getPersistentData().m_128471_(PAUSED));
		assertEquals(0.42, l.dev.m_20184_().f_82480_, 1e-9);
		assertTrue(cam.m_213877_());
	}

	// The rotation packet's 60 bytes decode to a packet that wraps yaw, clamps pitch, stores aim and a unit look, or falls back to the crow's look.
	@Test
	void rotPacketSurvivesItsByteRoundTrip() throws Exception {
		Entity cam = camera();
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		MeiMeiCrowCameraRotPacket.encode(new MeiMeiCrowCameraRotPacket(cam.m_19879_(), 270.0F, 95.0F, new Vec3(1, 2, 3), new Vec3(0, 0, 2)), buf);
		assertEquals(60, buf.readableBytes());
		MeiMeiCrowCameraRotPacket.handle(MeiMeiCrowCameraRotPacket.decode(buf), from(l.dev));
		assertEquals(0, buf.readableBytes());
		assertEquals(-90.0F, cam.m_146908_());
		assertEquals(89.9F, cam.m_146909_());
		assertArrayEquals(new double[] { 1, 2, 3, 1 }, List.of("AimX", "AimY", "AimZ", "LookZ").stream().mapToDouble(k -> cam.getPersistentData().m_128459_("MeiMeiCrowEntityCamera" + k)).toArray());
		MeiMeiCrowCameraRotPacket.encode(new MeiMeiCrowCameraRotPacket(cam.m_19879_(), 90.0F, 0.0F), buf);
		MeiMeiCrowCameraRotPacket.handle(MeiMeiCrowCameraRotPacket.decode(buf), from(l.dev));
		assertEquals(-1.0, cam.getPersistentData().m_128459_("MeiMeiCrowEntityCameraLookX"), 1e-9);
		assertEquals(0.0, cam.getPersistentData().m_128459_(AIM_X));
	}
}
