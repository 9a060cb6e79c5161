// Stand-in for Minecraft's Camera: set up each frame at the camera entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
	private Vec3 position = Vec3.f_82478_;
	private boolean initialized;

	public void setup(Entity entity) {
		position = entity.m_146892_();
		initialized = true;
	}

	public Vec3 m_90583_() {
		return position;
	}

	public boolean m_90593_() {
		return initialized;
	}
}
