/*
 * Gives the domain crow entity the same meimei_crow geometry and animation as the other crow
 * models, so a change to those files affects all of them.
 */
package com.zalsanor.entity.model;

import com.zalsanor.entity.MeiMeiCrowDomainEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MeiMeiCrowDomainModel extends GeoModel<MeiMeiCrowDomainEntity> {
	@Override
	public ResourceLocation getAnimationResource(MeiMeiCrowDomainEntity entity) {
		return new ResourceLocation("zalsanor", "animations/meimei_crow.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(MeiMeiCrowDomainEntity entity) {
		return new ResourceLocation("zalsanor", "geo/meimei_crow.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(MeiMeiCrowDomainEntity entity) {
		// A texture name of, for example, crow_dark would resolve to
		// zalsanor:textures/entities/crow_dark.png.
		return new ResourceLocation("zalsanor", "textures/entities/" + entity.getTexture() + ".png");
	}
}
