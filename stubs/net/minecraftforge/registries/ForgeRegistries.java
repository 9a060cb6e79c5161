// Stand-in for Forge's ForgeRegistries: the registries the mod fills, each a map in order of registration.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each registry is two plain maps, keys to values in registration order and values to keys by
 * identity; add rejects repeated keys, and nothing freezes them, unlike Forge's.
 */
public class ForgeRegistries {
	public static final IForgeRegistry<Block> BLOCKS = new Registry<>("block");
	public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Registry<>("sound_event");
	public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new Registry<>("mob_effect");
	public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>("entity_type");
	public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new Registry<>("block_entity_type");

	private static class Registry<V> implements IForgeRegistry<V> {
		private final String name;
		private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
		private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

		Registry(String name) {
			this.name = name;
		}

		public ResourceLocation getKey(V value) {
			return keys.get(value);
		}

		public V getValue(ResourceLocation key) {
			return byKey.get(key);
		}

		public boolean containsKey(ResourceLocation key) {
			return byKey.containsKey(key);
		}

		public Map<ResourceLocation, V> entries() {
			return byKey;
		}

		public <T extends V> T add(ResourceLocation key, T value) {
			if (byKey.containsKey(key))
				throw new IllegalStateException("Duplicate " + name + " registration " + key);
			byKey.put(key, value);
			keys.put(value, key);
			return value;
		}

		public String name() {
			return name;
		}
	}
}
