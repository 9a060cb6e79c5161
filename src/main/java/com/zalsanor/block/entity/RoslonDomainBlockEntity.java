/*
 * Block entity with no fields or behaviour of its own; each construction takes its type from
 * ROSLON_DOMAIN.get() and passes position and state through unchanged.
 */
package com.zalsanor.block.entity;

import com.zalsanor.registry.CursedfateRoslonMeimeiBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RoslonDomainBlockEntity extends BlockEntity {
    public RoslonDomainBlockEntity(BlockPos pos, BlockState state) {
        super(CursedfateRoslonMeimeiBlockEntities.ROSLON_DOMAIN.get(), pos, state);
    }
}
