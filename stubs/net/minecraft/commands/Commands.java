// Stand-in for Minecraft's Commands: the dispatcher, with the vanilla commands the jobs use (summon,
// effect give, gamerule, setblock, kill) and the effects mod's "photon fx", which is only logged.
package net.minecraft.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public Commands() {
		// All three coordinates are required as plain numbers; the game's summon also takes ~ and
		// ^ coordinates, defaults to the source's position and accepts NBT.
		dispatcher.register(m_82127_("summon").requires(s -> s.m_6761_(2)).then(m_82129_("type", StringArgumentType.word())
				.then(m_82129_("x", DoubleArgumentType.doubleArg()).then(m_82129_("y", DoubleArgumentType.doubleArg()).then(m_82129_("z", DoubleArgumentType.doubleArg()).executes(Commands::summon))))));
		// Seconds and amplifier have no upper bound here, whereas the game caps them at 1000000
		// and 255 and also takes a hide-particles flag.
		dispatcher.register(m_82127_("effect").requires(s -> s.m_6761_(2)).then(m_82127_("give").then(m_82129_("targets", EntityArgument.m_91466_()).then(m_82129_("effect", StringArgumentType.word())
				.then(m_82129_("seconds", IntegerArgumentType.integer(1)).executes(c -> effect(c, 0)).then(m_82129_("amplifier", IntegerArgumentType.integer(0)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "amplifier")))))))));
		LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(s -> s.m_6761_(2));
		for (GameRules.Key<?> key : GameRules.RULES.keySet())
			gamerule.then(m_82127_(key.m_46328_()).executes(c -> {
				String value = String.valueOf(c.getSource().m_81372_().m_46469_().m_46170_(rule(key)));
				c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key + " is currently set to: " + value), false);
				return 1;
			}).then(m_82129_("value", StringArgumentType.word()).executes(c -> {
				String value = StringArgumentType.getString(c, "value");
				if (!c.getSource().m_81372_().m_46469_().m_46170_(rule(key)).setFromString(value, c.getSource().m_81377_()))
					throw new CommandSyntaxException("Invalid value '" + value + "' for gamerule " + key);
				c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key + " is now set to: " + value), true);
				return 1;
			})));
		dispatcher.register(gamerule);
		// Only plain integer coordinates and a block id are taken; the game also takes ~ and ^,
		// block states, NBT and a destroy, keep or replace mode.
		dispatcher.register(m_82127_("setblock").requires(s -> s.m_6761_(2)).then(m_82129_("x", IntegerArgumentType.integer()).then(m_82129_("y", IntegerArgumentType.integer())
				.then(m_82129_("z", IntegerArgumentType.integer()).then(m_82129_("block", StringArgumentType.word()).executes(Commands::setblock))))));
		// Targets are required here, whereas the game's bare kill kills the source entity.
		dispatcher.register(m_82127_("kill").requires(s -> s.m_6761_(2)).then(m_82129_("targets", EntityArgument.m_91466_()).executes(c -> {
			Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
			targets.forEach(Entity::m_6074_);
			c.getSource().m_288197_(() -> Component.m_237113_("Killed " + targets.size() + " entities"), true);
			return targets.size();
		})));
		dispatcher.register(m_82127_("photon").requires(s -> s.m_6761_(2)).then(m_82127_("fx").then(m_82129_("arguments", StringArgumentType.greedyString()).executes(c -> {
			c.getSource().m_81377_().fx.add("photon fx " + StringArgumentType.getString(c, "arguments") + " (as " + c.getSource().m_81368_() + ")");
			return 1;
		}))));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static GameRules.Key rule(GameRules.Key<?> key) {
		return key;
	}

	private static int summon(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		ResourceLocation id = new ResourceLocation(StringArgumentType.getString(c, "type"));
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
		Entity entity = type == null ? null : type.m_20615_(c.getSource().m_81372_());
		if (entity == null)
			throw new CommandSyntaxException("Unable to summon entity " + id);
		entity.m_7678_(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"), 0.0F, 0.0F);
		c.getSource().m_81372_().m_7967_(entity);
		c.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + id + " (id " + entity.m_19879_() + ", uuid " + entity.m_20148_() + ")"), true);
		return 1;
	}

	private static int effect(CommandContext<CommandSourceStack> c, int amplifier) throws CommandSyntaxException {
		ResourceLocation id = new ResourceLocation(StringArgumentType.getString(c, "effect"));
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
		if (effect == null)
			throw new CommandSyntaxException("Unknown effect: " + id);
		int count = 0;
		for (Entity e : EntityArgument.m_91461_(c, "targets"))
			if (e instanceof LivingEntity living && living.m_7292_(new MobEffectInstance(effect, IntegerArgumentType.getInteger(c, "seconds") * 20, amplifier)))
				count++;
		if (count == 0)
			throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
		int applied = count;
		c.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + id + " to " + applied + " targets"), true);
		return count;
	}

	private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		ResourceLocation id = new ResourceLocation(StringArgumentType.getString(c, "block"));
		Block block = ForgeRegistries.BLOCKS.getValue(id);
		if (block == null)
			throw new CommandSyntaxException("Unknown block type '" + id + "'");
		BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
		c.getSource().m_81372_().m_7731_(pos, block.m_49966_(), 2);
		c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos), true);
		return 1;
	}

	public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public CommandDispatcher<CommandSourceStack> m_82094_() {
		return dispatcher;
	}

	/** Runs a command, with or without its leading slash; errors go to the source as failures. */
	public int m_230957_(CommandSourceStack source, String command) {
		String input = command.startsWith("/") ? command.substring(1) : command;
		// Only syntax errors are caught, whereas the game turns other exceptions into failure
		// messages too.
		try {
			return dispatcher.execute(input, source);
		} catch (CommandSyntaxException e) {
			source.m_81352_(Component.m_237113_(e.getMessage()));
			return 0;
		}
	}
}
