// Stand-in for Minecraft's LevelAccessor: what procedures get as "world".
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
	boolean m_5776_();
}
