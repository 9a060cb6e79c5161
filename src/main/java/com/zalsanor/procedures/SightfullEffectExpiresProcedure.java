package com.zalsanor.procedures;

import com.zalsanor.init.CursedfateRoslonMeimeiModMobEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SightfullEffectExpiresProcedure {
	public static void execute(Entity entity) {
		// A refreshed effect keeps the flag; it clears once Sightfull is really gone.
		if (entity instanceof LivingEntity _livEnt && !_livEnt.m_21023_(CursedfateRoslonMeimeiModMobEffects.SIGHTFULL.get()))
			entity.getPersistentData().m_128379_("MeiMeiInvulnerability", false);
	}
}
