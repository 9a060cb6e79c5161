/*
 * Once the entity no longer holds MEI_MEI_DOMAIN_TARGET, or is not living, it zeroes the target
 * warmup, mode and sure-hit keys and removes SIGHTLESS from living entities.
 */
package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MeiMeiDomainTargetEffectExpiresProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		if (!(entity instanceof LivingEntity _livEnt ? _livEnt.m_21023_(CursedfateRoslonMeimeiModMobEffects.MEI_MEI_DOMAIN_TARGET.get()) : false)) {
			entity.getPersistentData().m_128347_("MeiMeiDomainTargetWarmupTime", 0);
			entity.getPersistentData().m_128347_("MeiMeiDomainTargetMode", 0);
			entity.getPersistentData().m_128347_("MeiMeiBlackMarketSureHitUUID", 0);
			if (entity instanceof LivingEntity _entity)
				_entity.m_21195_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get());
		}
	}
}
