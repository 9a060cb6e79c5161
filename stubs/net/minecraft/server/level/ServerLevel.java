// Stand-in for Minecraft's ServerLevel: the world's server side, which ticks the entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	private final ServerChunkCache chunkSource = new ServerChunkCache();

	public ServerLevel(MinecraftServer server) {
		super(new World(server), false);
	}

	public Level.World world() {
		return world;
	}

	public Entity m_8791_(UUID uuid) {
		for (Entity e : world.entities)
			if (e.m_20148_().equals(uuid))
				return e;
		return null;
	}

	public ServerChunkCache m_7726_() {
		return chunkSource;
	}

	/** One server tick: every entity ticks, then the removed ones leave the world. */
	public void tick() {
		for (Entity e : new ArrayList<>(world.entities))
			if (!e.m_213877_())
				e.m_8119_();
		world.entities.removeIf(e -> e.m_213877_() || !e.m_6084_());
	}
}
