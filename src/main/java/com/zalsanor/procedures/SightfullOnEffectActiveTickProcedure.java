package com.zalsanor.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sightfull is the owner's view through the mode-4 crow: while it lasts, MeiMeiInvulnerability is set
 * and every instance of damage to an entity with that flag is dodged.
 */
@Mod.EventBusSubscriber
public class SightfullOnEffectActiveTickProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128379_("MeiMeiInvulnerability", true);
	}

	@SubscribeEvent
	public static void onEntityAttacked(LivingAttackEvent event) {
		if (event.getEntity().getPersistentData().m_128471_("MeiMeiInvulnerability"))
			event.setCanceled(true);
	}
}
