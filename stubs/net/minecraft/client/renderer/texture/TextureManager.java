// Stand-in for Minecraft's TextureManager: textures by location, loaded when registered.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
	private final Map<ResourceLocation, AbstractTexture> f_118464_ = new HashMap<>();
	private final ResourceManager resourceManager;
	private final java.util.Set<ResourceLocation> warned = new java.util.HashSet<>();

	public TextureManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	public void m_118495_(ResourceLocation location, AbstractTexture texture) {
		try {
			texture.m_6704_(resourceManager);
		} catch (IOException e) {
			if (warned.add(location))
				System.err.println("Failed to load texture: " + location + " (" + e.getMessage() + ")");
		}
		// A texture that failed to load is still stored here, whereas the game stores its missing
		// texture instead.
		AbstractTexture old = f_118464_.put(location, texture);
		if (old != null && old != texture)
			old.close();
	}

	public void m_118513_(ResourceLocation location) {
		AbstractTexture old = f_118464_.remove(location);
		if (old != null)
			old.close();
	}

	/**
	 * This gives null for an unregistered location, whereas the game registers a new SimpleTexture
	 * for it.
	 */
	public AbstractTexture m_118506_(ResourceLocation location) {
		return f_118464_.get(location);
	}
}
