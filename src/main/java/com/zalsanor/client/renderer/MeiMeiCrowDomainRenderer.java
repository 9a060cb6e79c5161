/*
 * Draws the crow domain entity through GeckoLib, with MeiMeiCrowDomainModel as its model.
 */
package com.zalsanor.client.renderer;

import com.zalsanor.entity.MeiMeiCrowDomainEntity;
import com.zalsanor.entity.model.MeiMeiCrowDomainModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MeiMeiCrowDomainRenderer extends GeoEntityRenderer<MeiMeiCrowDomainEntity> {
	/**
	 * Each renderer builds its own model instance once, when the renderer is made.
	 */
	public MeiMeiCrowDomainRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new MeiMeiCrowDomainModel());
	}
}
