// Stand-in for Forge's Capability: data a provider attaches to the entities it accepts.
package net.minecraftforge.common.capabilities;

import java.util.function.Function;

import net.minecraft.world.entity.Entity;

public class Capability<T> {
	private final Function<Entity, T> provider;

	public Capability(Function<Entity, T> provider) {
		this.provider = provider;
	}

	/** The data for this entity, or null when the provider attaches none to it. */
	public T attach(Entity entity) {
		return provider.apply(entity);
	}
}
