// Stand-in for Minecraft's ChunkPos: the 16 by 16 column a block is in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
	public final int f_45578_;
	public final int f_45579_;

	public ChunkPos(BlockPos pos) {
		this.f_45578_ = pos.m_123341_() >> 4;
		this.f_45579_ = pos.m_123343_() >> 4;
	}

	@Override
	public String toString() {
		return "[" + f_45578_ + ", " + f_45579_ + "]";
	}
}
