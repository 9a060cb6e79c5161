// Stand-in for the host mod's commands that this mod runs: cursedfate Addon SetAbility1..6,
// cursedfate Addon DealDamageInnate and cursedfate Datapack ReturnAndPrint.
package cursedfate.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CursedfateHostCommands {
	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon");
		for (int slot = 1; slot <= 6; slot++) {
			int index = slot - 1;
			addon.then(Commands.m_82127_("SetAbility" + slot).then(Commands.m_82129_("targets", EntityArgument.m_91466_()).then(Commands.m_82129_("number", DoubleArgumentType.doubleArg())
					.then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> {
						for (Entity e : EntityArgument.m_91461_(c, "targets")) {
							CursedfateModVariables.PlayerVariables vars = variables(e);
							vars.AbilityNames[index] = StringArgumentType.getString(c, "name");
							vars.AbilityNumbers[index] = DoubleArgumentType.getDouble(c, "number");
							vars.syncPlayerVariables(e);
						}
						return 1;
					})))));
		}
		addon.then(Commands.m_82127_("DealDamageInnate").then(Commands.m_82129_("targets", EntityArgument.m_91466_()).then(Commands.m_82129_("casterName", StringArgumentType.word())
				.then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg()).executes(c -> {
					for (Entity e : EntityArgument.m_91461_(c, "targets"))
						if (e instanceof LivingEntity living)
							living.m_6469_(living.m_269291_().m_269264_(), (float) DoubleArgumentType.getDouble(c, "amount"));
					return 1;
				})))));
		LiteralArgumentBuilder<CommandSourceStack> datapack = Commands.m_82127_("Datapack").then(Commands.m_82127_("ReturnAndPrint").then(Commands.m_82129_("targets", EntityArgument.m_91466_())
				.then(Commands.m_82129_("variable", StringArgumentType.word()).executes(c -> {
					for (Entity e : EntityArgument.m_91461_(c, "targets")) {
						String value = read(variables(e), StringArgumentType.getString(c, "variable"));
						c.getSource().m_288197_(() -> Component.m_237113_(value), false);
					}
					return 1;
				}))));
		event.getDispatcher().register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2)).then(addon).then(datapack));
	}

	private static CursedfateModVariables.PlayerVariables variables(Entity e) throws CommandSyntaxException {
		CursedfateModVariables.PlayerVariables vars = e.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null)
			throw new CommandSyntaxException(e.m_7755_().getString() + " has no player variables");
		return vars;
	}

	private static String read(CursedfateModVariables.PlayerVariables vars, String name) throws CommandSyntaxException {
		try {
			return String.valueOf(CursedfateModVariables.PlayerVariables.class.getField(name).get(vars));
		} catch (ReflectiveOperationException e) {
			throw new CommandSyntaxException("Unknown variable " + name);
		}
	}
}
