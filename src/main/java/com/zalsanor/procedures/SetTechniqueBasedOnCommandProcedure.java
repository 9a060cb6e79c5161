package com.zalsanor.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

/**
 * Gives every entity the "name" argument selects the BlackBirdManipulation technique, synced to its
 * client, then fills its ability slots. A name that selects nobody throws, so the dispatcher reports it.
 */
public class SetTechniqueBasedOnCommandProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments, Entity entity) throws CommandSyntaxException {
		for (Entity entityiterator : EntityArgument.m_91461_(arguments, "name")) {
			entityiterator.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
				capability.Technique = "BlackBirdManipulation";
				capability.syncPlayerVariables(entityiterator);
			});
			AbiltiesNamesProcedure.execute(entityiterator);
		}
	}
}
