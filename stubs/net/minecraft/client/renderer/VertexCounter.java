// Stand-in for the game's vertex buffers: a MultiBufferSource that checks each vertex is complete,
// then counts the vertices per texture and keeps their texture coordinates.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class VertexCounter implements MultiBufferSource {
	public final Map<String, Integer> counts = new LinkedHashMap<>();
	public final List<float[]> vertices = new ArrayList<>();

	@Override
	public VertexConsumer m_6299_(RenderType type) {
		return new VertexConsumer() {
			private float[] vertex;
			private int parts;

			public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
				Vector4f p = pose.transform(new Vector4f(x, y, z, 1.0F));
				vertex = new float[] { p.x, p.y, p.z, 0, 0 };
				parts = 1;
				return this;
			}

			public VertexConsumer m_6122_(int r, int g, int b, int a) {
				parts++;
				return this;
			}

			public VertexConsumer m_7421_(float u, float v) {
				vertex[3] = u;
				vertex[4] = v;
				parts++;
				return this;
			}

			public VertexConsumer m_86008_(int overlay) {
				parts++;
				return this;
			}

			public VertexConsumer m_85969_(int light) {
				parts++;
				return this;
			}

			public VertexConsumer m_5601_(float x, float y, float z) {
				parts++;
				return this;
			}

			// Only the number of element calls is checked, so any six calls after the position,
			// repeats included, complete a vertex; the game's buffer checks them against its
			// vertex format.
			public void m_5752_() {
				if (vertex == null || parts != 6)
					throw new IllegalStateException("Not filled all elements of the vertex");
				vertices.add(vertex);
				counts.merge(type.toString(), 1, Integer::sum);
				vertex = null;
			}
		};
	}
}
