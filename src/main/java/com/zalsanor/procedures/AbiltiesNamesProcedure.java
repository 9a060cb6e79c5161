/*
 * Sets six ability slots on an entity by running one command per slot, SetAbility1 through
 * SetAbility6, each with a number and a display name that uses § formatting codes. Every command
 * runs from a CommandSourceStack built around the entity itself at permission level 4, so @s
 * resolves to that entity. Nothing runs when the m_5776_ check on its level is true or the entity
 * has no server.
 */
package com.zalsanor.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class AbiltiesNamesProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		// The guard is repeated before each command rather than checked once, so every slot is
		// skipped under the same conditions. If the level is not a ServerLevel, the stack gets a
		// null level.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility1 @s 2 §6§oSilent §7§oAppraisal§r");
		// Slots go in order 1 to 6, and each command gets a fresh stack holding the entity's
		// position and rotation at that moment.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility2 @s 2 §6§lLiquidation §8§lCycle§r");
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility3 @s 1 §8§oBlind §7§oInvestment§r");
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility4 @s 3 §8§lBird §6§lStrike§r");
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility5 @s 0 §8§lControlled §c§lCollapse§r");
		// Slots 5 and 6 both pass 0 as their number, exactly as written in the command strings.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null)
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					"/cursedfate Addon SetAbility6 @s 0 §6§lBlack §8§lMarket §6§lSky§r");
	}
}
