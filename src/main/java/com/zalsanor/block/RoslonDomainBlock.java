/*
 * A domain block that carries a block entity: placing it creates a RoslonDomainBlockEntity at that
 * spot, while the block itself supplies only its sound and toughness.
 */
package com.zalsanor.block;

import com.zalsanor.block.entity.RoslonDomainBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Same properties as the two domain blocks; its look is drawn by RoslonDomainBlockRenderer from the
 * block entity.
 */
public class RoslonDomainBlock extends Block implements EntityBlock {
    public RoslonDomainBlock() {
        // The -1 hardness keeps it from being mined, and the 3600000 resistance keeps explosions
        // from removing it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_279557_)
                .m_60913_(-1.0F, 3600000.0F)
        );
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RoslonDomainBlockEntity(pos, state);
    }
}
