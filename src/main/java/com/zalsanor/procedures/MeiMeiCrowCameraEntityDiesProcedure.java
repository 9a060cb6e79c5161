/*
 * Death handler for a crow camera entity, server side only. It resolves the owning player from a
 * UUID string stored in the crow's persistent data. If the owner is found, it clears the owner's
 * active-camera key when that key names this crow, sends the owner a view packet with false and
 * -1, and runs a photon command removing an effect from the owner. Last, it plays a despawn effect
 * on the crow, whether or not an owner was found.
 */
package com.zalsanor.procedures;

import com.zalsanor.CursedfateRoslonMeimeiMod;
import com.zalsanor.network.MeiMeiCrowCameraViewPacket;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

public class MeiMeiCrowCameraEntityDiesProcedure {
	private static final String KEY_OWNER_UUID = "MeiMeiCrowEntityOwnerUUID";
	private static final String KEY_ACTIVE_CAMERA_UUID = "MeiMeiCrowEntityActiveCameraUUID";

	// Despawn FX played on the crow itself
	private static final String FX_SELF_BEFORE_DESPAWN = "photon:meimei_ability_1_0";

	public static void execute(Entity entity) {
		if (entity == null)
			return;
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity.m_9236_() instanceof ServerLevel _level))
			return;

		ServerPlayer owner = getOwner(_level, entity);
		if (owner != null) {
			// Turn off client-side crow vision if this crow was the active camera
			clearActiveCameraIfMatches(owner, entity);
			// The packet goes out even when the active-camera key named a different crow.
			sendViewPacket(owner, false, -1);

			// Remove the crow-ability FX from the owner
			runCommandAsEntity(owner, "/photon fx remove entity @s true photon:meimei_ability_1_2");
		}

		// Self FX
		runCommandAsEntity(entity, "/photon fx " + FX_SELF_BEFORE_DESPAWN + " entity @s");
	}

	private static void clearActiveCameraIfMatches(Entity owner, Entity crow) {
		if (owner == null || crow == null)
			return;

		String active = owner.getPersistentData().m_128461_(KEY_ACTIVE_CAMERA_UUID);
		// The stored value is compared with the crow's UUID in string form, since the key is read
		// back as a string.
		if (active != null && active.equals(crow.m_20148_().toString())) {
			owner.getPersistentData().m_128473_(KEY_ACTIVE_CAMERA_UUID);
		}
	}

	private static ServerPlayer getOwner(ServerLevel level, Entity crow) {
		String s = crow.getPersistentData().m_128461_(KEY_OWNER_UUID);
		if (s == null || s.isEmpty())
			return null;

		try {
			Entity e = level.m_8791_(UUID.fromString(s));
			return (e instanceof ServerPlayer sp) ? sp : null;
		} catch (Exception ignored) {
			return null;
		}
	}

	private static void sendViewPacket(ServerPlayer player, boolean enable, int entityId) {
		CursedfateRoslonMeimeiMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new MeiMeiCrowCameraViewPacket(enable, entityId));
	}

	private static void runCommandAsEntity(Entity ent, String cmd) {
		if (ent == null || ent.m_20194_() == null)
			return;
		// Permission level 4 with ent as the source entity lets @s in the command target ent.
		ent.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, ent.m_20182_(), ent.m_20155_(), ent.m_9236_() instanceof ServerLevel _level ? _level : null, 4, ent.m_7755_().getString(), ent.m_5446_(), ent.m_9236_().m_7654_(), ent), cmd);
	}
}
