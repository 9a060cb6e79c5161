/*
 * Block type with the same constructor properties and the same constant m_7753_ result of 15 as
 * MeiMeiDomainGroundBlock; the two differ only in name, so a change meant for both must be made in
 * each.
 */
package com.zalsanor.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MeiMeiDomainWallBlock extends Block {
    public MeiMeiDomainWallBlock() {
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
