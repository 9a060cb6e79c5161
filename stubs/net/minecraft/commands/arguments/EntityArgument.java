// Stand-in for Minecraft's EntityArgument: entity selectors (@s @p @a @e, @e[type=...]), a player
// name or a UUID, resolved against the source's level when the command runs.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
	public static EntityArgument m_91466_() {
		return new EntityArgument();
	}

	public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
		if (found.isEmpty())
			throw new CommandSyntaxException("No entity was found");
		return found;
	}

	@Override
	public Selector parse(StringReader reader) throws CommandSyntaxException {
		String text = reader.readUnquotedString();
		if (text.isEmpty())
			throw new CommandSyntaxException("Invalid name or UUID");
		if (text.startsWith("@")) {
			String kind = text.length() > 1 ? text.substring(1, 2) : "";
			String options = text.substring(Math.min(2, text.length()));
			// Only @s, @p, @a, @e and a single type= option are understood; the game also has @r
			// and options such as limit, sort and distance.
			if (!List.of("s", "p", "a", "e").contains(kind) || !(options.isEmpty() || options.startsWith("[type=") && options.endsWith("]")))
				throw new CommandSyntaxException("Unknown selector type '" + text + "'");
			return new Selector(kind, options.isEmpty() ? null : new ResourceLocation(options.substring(6, options.length() - 1)), null);
		}
		return new Selector("name", null, text);
	}

	public static class Selector {
		private final String kind;
		private final ResourceLocation type;
		private final String name;

		Selector(String kind, ResourceLocation type, String name) {
			this.kind = kind;
			this.type = type;
			this.name = name;
		}

		List<Entity> find(CommandSourceStack source) {
			List<Entity> found = new ArrayList<>();
			// @s ignores type= here, whereas the game drops a source entity of another type.
			if (kind.equals("s")) {
				if (source.m_81373_() != null)
					found.add(source.m_81373_());
				return found;
			}
			// Names and UUIDs are matched only in this level, whereas the game searches the player
			// list and every level.
			for (Entity e : source.m_81372_().entities()) {
				if (e.m_213877_() || type != null && !type.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
					continue;
				boolean player = e instanceof Player;
				if (kind.equals("e") || (kind.equals("a") || kind.equals("p")) && player
						|| kind.equals("name") && (player && e.m_7755_().getString().equals(name) || e.m_20148_().toString().equals(name)))
					found.add(e);
			}
			if (kind.equals("p") && found.size() > 1) {
				found.sort(Comparator.comparingDouble(e -> e.m_20238_(source.m_81371_())));
				return new ArrayList<>(found.subList(0, 1));
			}
			return found;
		}
	}
}
