// Stand-in for Minecraft's SimpleTexture: a PNG read from the resources; load checks it is a PNG
// and keeps its size.
package net.minecraft.client.renderer.texture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
	protected final ResourceLocation f_118129_;
	private int width = -1, height = -1;

	public SimpleTexture(ResourceLocation location) {
		this.f_118129_ = location;
	}

	@Override
	public void m_6704_(ResourceManager manager) throws IOException {
		// Only the PNG signature and header size are read, never the pixels; the game decodes and
		// uploads the whole image.
		try (DataInputStream in = new DataInputStream(manager.open(f_118129_))) {
			if (in.readLong() != 0x89504E470D0A1A0AL)
				throw new IOException("Not a PNG: " + f_118129_);
			in.readInt();
			if (in.readInt() != 0x49484452)
				throw new IOException("Bad PNG header: " + f_118129_);
			width = in.readInt();
			height = in.readInt();
		}
	}

	@Override
	public String toString() {
		return f_118129_ + (width < 0 ? " (not loaded)" : " (" + width + "x" + height + ")");
	}
}
