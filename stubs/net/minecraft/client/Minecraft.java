// Stand-in for the Minecraft client. One world serves both sides: the client's level is a view of the
// server's and the client's player is the server's player (single-player).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
	private static Minecraft instance;
	public final GameRenderer f_91063_ = new GameRenderer();
	public final Options f_91066_ = new Options();
	public ClientLevel f_91073_;
	public Player f_91074_;
	private final ResourceManager resourceManager = new ResourceManager();
	private final TextureManager textureManager = new TextureManager(resourceManager);
	private Entity cameraEntity;
	private float frameTime;

	public Minecraft() {
		instance = this;
	}

	public static Minecraft m_91087_() {
		return instance;
	}

	public TextureManager m_91097_() {
		return textureManager;
	}

	public ResourceManager m_91098_() {
		return resourceManager;
	}

	public Entity m_91288_() {
		return cameraEntity;
	}

	public void m_91118_(Entity entity) {
		cameraEntity = entity;
	}

	public float m_91296_() {
		return frameTime;
	}

	public void setFrameTime(float partialTick) {
		frameTime = partialTick;
	}
}
