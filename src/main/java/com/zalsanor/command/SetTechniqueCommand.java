/*
 * Registers a server command whose path is cursedfate, SetTechnique, BlackBirdManipulation and
 * then an entity argument called name. Running it hands the command context and a source entity to
 * SetTechniqueBasedOnCommandProcedure.execute.
 */
package com.zalsanor.command;

import com.zalsanor.procedures.SetTechniqueBasedOnCommandProcedure;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SetTechniqueCommand {
	/**
	 * Runs when Forge fires RegisterCommandsEvent, and adds the whole tree to that event's
	 * dispatcher.
	 */
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher()
				.register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2)).then(Commands
						.m_82127_("SetTechnique").then(Commands.m_82127_("BlackBirdManipulation")
								.then(Commands.m_82129_("name", EntityArgument.m_91466_()).executes(arguments -> {
									// The level is read only to build the fake-player fallback
									// below.
									Level world = arguments.getSource().getUnsidedLevel();
									Entity entity = arguments.getSource().m_81373_();
									// Fall back to a fake player when the command has no entity source
									if (entity == null && world instanceof ServerLevel _servLevel)
										entity = FakePlayerFactory.getMinecraft(_servLevel);
									SetTechniqueBasedOnCommandProcedure.execute(arguments, entity);
									// The dispatcher always gets 0 back, whatever the procedure
									// did.
									return 0;
								})))));
	}
}
