/*
 * Defines a block whose properties are fixed in its no-argument constructor (sound type f_279557_
 * and the values -1.0F and 3600000.0F), and whose m_7753_ override returns 15 for every state,
 * level and position.
 */
package com.zalsanor.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MeiMeiDomainGroundBlock extends Block {
    public MeiMeiDomainGroundBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_279557_)
                .m_60913_(-1.0F, 3600000.0F)
        );
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter worldIn, BlockPos pos) {
        return 15;
    }
}
