package com.zalsanor.procedures;

import net.minecraft.world.entity.Entity;

public class SightlessEffectStartedappliedProcedure {
	public static void execute(Entity entity) {
		// The holder goes blind at once, not from the first effect tick.
		SightlessOnEffectActiveTickProcedure.execute(entity);
	}
}
