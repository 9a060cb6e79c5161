/*
 * Maps the base crow entity to the zalsanor meimei_crow geometry and animation files, and builds
 * its texture location from the entity's own getTexture() name.
 */
package com.zalsanor.entity.model;

import com.zalsanor.entity.MeiMeiCrowEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MeiMeiCrowModel extends GeoModel<MeiMeiCrowEntity> {
	@Override
	public ResourceLocation getAnimationResource(MeiMeiCrowEntity entity) {
		return new ResourceLocation("zalsanor", "animations/meimei_crow.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(MeiMeiCrowEntity entity) {
		return new ResourceLocation("zalsanor", "geo/meimei_crow.geo.json");
	}

	/**
	 * Only the texture varies from entity to entity; geometry and animation are fixed for every
	 * crow.
	 */
	@Override
	public ResourceLocation getTextureResource(MeiMeiCrowEntity entity) {
		return new ResourceLocation("zalsanor", "textures/entities/" + entity.getTexture() + ".png");
	}
}
