package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SightlessEffectExpiresProcedure {
	public static void execute(Entity entity) {
		// Sight returns only once Sightless is really gone; a refreshed effect keeps the blindness.
		if (entity instanceof LivingEntity _livEnt && !_livEnt.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTLESS.get()))
			_livEnt.m_21195_(MobEffects.f_19610_);
	}
}
