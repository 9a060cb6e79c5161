/*
 * Draws the crow entity through GeckoLib, with MeiMeiCrowModel as its model.
 */
package com.zalsanor.client.renderer;

import com.zalsanor.entity.MeiMeiCrowEntity;
import com.zalsanor.entity.model.MeiMeiCrowModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MeiMeiCrowRenderer extends GeoEntityRenderer<MeiMeiCrowEntity> {
	/**
	 * Each renderer builds its own model instance once, when the renderer is made.
	 */
	public MeiMeiCrowRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new MeiMeiCrowModel());
	}
}
