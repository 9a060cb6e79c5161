// Stand-in for Minecraft's Blocks: air, stone and bedrock.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
	/**
	 * Air is a plain Block here, unlike the game, which builds it as an AirBlock.
	 */
	public static final Block f_50016_ = ForgeRegistries.BLOCKS.add(new ResourceLocation("air"), new Block(BlockBehaviour.Properties.m_284310_().air()));
	public static final Block f_50069_ = ForgeRegistries.BLOCKS.add(new ResourceLocation("stone"), new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
	public static final Block f_50752_ = ForgeRegistries.BLOCKS.add(new ResourceLocation("bedrock"), new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
}
