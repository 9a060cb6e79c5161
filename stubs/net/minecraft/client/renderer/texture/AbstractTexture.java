// Stand-in for Minecraft's AbstractTexture: a loadable, closable texture.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
	protected boolean closed;

	public abstract void m_6704_(ResourceManager manager) throws IOException;

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}
}
