/*
 * Tears down a domain user's state once the MEI_MEI_DOMAIN_USER effect is gone. It zeroes the
 * entity's warmup, stack, mode and active-tick counters, runs ResetGoldenNumbersProcedure, and
 * signals the entity named by MeiMeiAvianEyeUserUUID. Each lookup of that UUID goes through an
 * identical anonymous helper that returns null outside a ServerLevel or when UUIDTypeAdapter
 * throws IllegalArgumentException, so the eye steps do nothing when no entity is found.
 */
package com.zalsanor.procedures;

import com.zalsanor.entity.AvianEyeEntity;
import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;
import com.mojang.util.UUIDTypeAdapter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class MeiMeiDomainUserEffectExpiresProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// While the entity still holds the effect, no state is touched.
		if (entity instanceof LivingEntity _livEnt ? _livEnt.m_21023_(CursedfateRoslonMeimeiModMobEffects.MEI_MEI_DOMAIN_USER.get()) : false) {
			return;
		}
		entity.getPersistentData().m_128347_("MeiMeiDomainUserWarmupTime", 0);
		entity.getPersistentData().m_128347_("MeiMeiDomainUserStacks", 0);
		entity.getPersistentData().m_128347_("MeiMeiDomainUserLastStacks", 0);
		entity.getPersistentData().m_128347_("MeiMeiDomainUserMode", 0);
		entity.getPersistentData().m_128347_("MeiMeiDomainUserActiveTick", 0);
		ResetGoldenNumbersProcedure.execute(entity);
		// An AvianEyeEntity found under the stored UUID is switched to its "break" animation.
		if (new Object() {
			public Entity getEntity(String uuid) {
				Entity _entfound = null;
				if (world instanceof ServerLevel _server) {
					try {
						_entfound = _server.m_8791_(UUIDTypeAdapter.fromString(uuid));
					} catch (IllegalArgumentException ignored) {
					}
				}
				return _entfound;
			}
		}.getEntity(entity.getPersistentData().m_128461_("MeiMeiAvianEyeUserUUID")) instanceof AvianEyeEntity) {
			((AvianEyeEntity) new Object() {
				public Entity getEntity(String uuid) {
					Entity _entfound = null;
					if (world instanceof ServerLevel _server) {
						try {
							_entfound = _server.m_8791_(UUIDTypeAdapter.fromString(uuid));
						} catch (IllegalArgumentException ignored) {
						}
					}
					return _entfound;
				}
			}.getEntity(entity.getPersistentData().m_128461_("MeiMeiAvianEyeUserUUID"))).setAnimation("break");
		}
		// Any entity found under the UUID, whether or not it is an AvianEyeEntity, gets
		// meimeidomainavianeyedie set to true in its persistent data.
		if (new Object() {
			public Entity getEntity(String uuid) {
				Entity _entfound = null;
				if (world instanceof ServerLevel _server) {
					try {
						_entfound = _server.m_8791_(UUIDTypeAdapter.fromString(uuid));
					} catch (IllegalArgumentException ignored) {
					}
				}
				return _entfound;
			}
		}.getEntity(entity.getPersistentData().m_128461_("MeiMeiAvianEyeUserUUID")) != null) {
			new Object() {
				public Entity getEntity(String uuid) {
					Entity _entfound = null;
					if (world instanceof ServerLevel _server) {
						try {
							_entfound = _server.m_8791_(UUIDTypeAdapter.fromString(uuid));
						} catch (IllegalArgumentException ignored) {
						}
					}
					return _entfound;
				}
			}.getEntity(entity.getPersistentData().m_128461_("MeiMeiAvianEyeUserUUID")).getPersistentData().m_128379_("meimeidomainavianeyedie", true);
		}
	}
}
