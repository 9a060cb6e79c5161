package com.zalsanor.procedures;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * While Sightless lasts its holder cannot see: blindness is kept topped up and a mob loses its
 * target.
 */
public class SightlessOnEffectActiveTickProcedure {
	public static void execute(Entity entity) {
		if (!(entity instanceof LivingEntity _livEnt) || _livEnt.m_9236_().m_5776_())
			return;
		_livEnt.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0, false, false));
		if (_livEnt instanceof Mob _mob)
			_mob.m_6710_(null);
	}
}
