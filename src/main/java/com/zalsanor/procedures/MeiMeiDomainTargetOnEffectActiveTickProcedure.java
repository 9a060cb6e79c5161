/*
 * Each call adds 1 to a per-entity warmup counter, and while the target mode is 2 it keeps
 * reapplying the SIGHTLESS effect.
 */
package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MeiMeiDomainTargetOnEffectActiveTickProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_("MeiMeiDomainTargetWarmupTime", (entity.getPersistentData().m_128459_("MeiMeiDomainTargetWarmupTime") + 1));
		if (entity.getPersistentData().m_128459_("MeiMeiDomainTargetMode") != 0 && entity.getPersistentData().m_128459_("MeiMeiDomainTargetMode") != 1) {
			if (entity.getPersistentData().m_128459_("MeiMeiDomainTargetMode") == 2) {
				// Fires when the counter reaches 10, 20, 30 and so on; each application lasts 30
				// ticks, so with one call per tick the next refresh arrives before the previous
				// one ends.
				if (0 == entity.getPersistentData().m_128459_("MeiMeiDomainTargetWarmupTime") % 10) {
					if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
						_entity.m_7292_(new MobEffectInstance(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get(), 30, 0, true, false));
				}
			} else if (entity.getPersistentData().m_128459_("MeiMeiDomainTargetMode") == 3 || entity.getPersistentData().m_128459_("MeiMeiDomainTargetMode") == 4) {
			}
		}
	}
}
