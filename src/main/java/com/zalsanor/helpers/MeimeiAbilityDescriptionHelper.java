/*
 * Returns one line of description text for the bound BlackBirdManipulation ability. getDescription
 * reads the entity's player variables and checks Technique and Menu. getDescriptionByAbility then
 * picks a per-ability method from AbilityToBind, and that method picks the text by line number.
 * Each ability method holds up to seven fixed lines written with § formatting codes.
 */
package com.zalsanor.helpers;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MeimeiAbilityDescriptionHelper {
	/**
	 * Both strings must equal the player's Technique and Menu exactly, case included, before any
	 * description is returned.
	 */
	private static final String TECHNIQUE_NAME = "BlackBirdManipulation";
	private static final String MENU_NAME = "Innate";
	private static final boolean DEBUG_LOGS = false;
	private static final Logger LOGGER = LogManager.getLogger("CF-Meimei-AbilityDescriptionHelper");
	public static String getDescription(Entity entity, double returntextline) {
		if (entity == null) {
			log("NULL_ENTITY", null, false, null, returntextline, null);
			return null;
		}
		// When the capability is absent, a new PlayerVariables object stands in, so the fields
		// read below are never taken from a null holder.
		boolean capabilityPresent = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent();
		CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables());
		int id = (int) vars.AbilityToBind;
		int line = (int) returntextline;
		// Calling equals on the constants stops a null Technique or Menu from throwing; a null
		// simply fails the match.
		boolean techniqueMatch = TECHNIQUE_NAME.equals(vars.Technique);
		boolean menuMatch = MENU_NAME.equals(vars.Menu);
		if (techniqueMatch && menuMatch) {
			String description = getDescriptionByAbility(id, line);
			if (line == 1) {
				if (description != null) {
					log("SET_RETURN", entity, capabilityPresent, vars, returntextline, description);
				} else {
					log("MATCHED_BUT_DESCRIPTION_NULL", entity, capabilityPresent, vars, returntextline, null);
				}
			}
			return description;
		}
		if (line == 1 && id >= 113 && id <= 118) {
			log("SKIP_TECHNIQUE_MENU_MISMATCH", entity, capabilityPresent, vars, returntextline, null);
		}
		return null;
	}
	private static void log(String stage, Entity entity, boolean capabilityPresent, CursedfateModVariables.PlayerVariables vars, double returntextline, String description) {
	}
	private static String safe(String value) {
		return value == null ? "null" : value;
	}
	/**
	 * Ids outside 113 to 118 yield null, which getDescription passes straight to its caller.
	 */
	private static String getDescriptionByAbility(int id, int line) {
		return switch (id) {
			case 113 -> getAbility113(line);
			case 114 -> getAbility114(line);
			case 115 -> getAbility115(line);
			case 116 -> getAbility116(line);
			case 117 -> getAbility117(line);
			case 118 -> getAbility118(line);
			default -> null;
		};
	}
	// ability 113
	private static String getAbility113(int line) {
		// Any line other than 1 to 7, including 0 or a negative number, gives an empty string
		// rather than null.
		return switch (line) {
			case 1 -> "§6§oSilent §7§oAppraisal§r: Send a crow You can";
			case 2 -> "control and share a vision with.";
			case 3 -> "§9§oFlow§r: A crow circles above user's head.";
			case 4 -> "As long as it lives entities around";
			case 5 -> "you get the glow effect.";
			case 6 -> "§8Shift§r: Stop controlling your crow.";
			case 7 -> "§8Jump§r: Stop / accelerate your crow.";
			default -> "";
		};
	}
	// ability 114
	private static String getAbility114(int line) {
		return switch (line) {
			case 1 -> "§6§lLiquidation §8§lCycle§r: Perform 4 powerfull";
			case 2 -> "strikes and dashes.";
			case 3 -> "§9§oFlow§r: Strikes deal more damage, dashes ";
			case 4 -> "launch you further.";
			case 5 -> "";
			case 6 -> "";
			case 7 -> "";
			default -> "";
		};
	}
	// ability 115
	private static String getAbility115(int line) {
		return switch (line) {
			case 1 -> "§8§oBlind §7§oInvestment§r: Send a crow";
			case 2 -> "that blinds any target it hits.";
			case 3 -> "§d§oChant§r: A crow appears above your head,";
			case 4 -> "it's vision allows you to dodge every";
			case 5 -> "instance of damage. Effect is shortened if";
			case 6 -> "someone kills the crow.";
			case 7 -> "";
			default -> "";
		};
	}
	// ability 116
	private static String getAbility116(int line) {
		return switch (line) {
			case 1 -> "§8§lBird §6§lStrike§r: User forces a crow";
			case 2 -> "to commit suicide dive. In return it's CE";
			case 3 -> "is beyond it's normal limits.";
			case 4 -> "§d§oChant§r: Crow overflows with CE, it explodes.";
			case 5 -> "§9§oFlow§r: Three bird strikes in a row";
			case 6 -> "§9§oFlow§r&§d§oChant§r: Three explosive bird strikes";
			case 7 -> "";
			default -> "";
		};
	}
	// ability 117
	private static String getAbility117(int line) {
		return switch (line) {
			case 1 -> "§8§lControlled §c§lCollapse§r: User summons a flock";
			case 2 -> "of crows from above. They circle for";
			case 3 -> "few seconds, then perform a barrage";
			case 4 -> "of bird strikes";
			case 5 -> "§8§lDomain§r: When specific requirements inside";
			case 6 -> "a domain are met, user summons a constant";
			case 7 -> "barrage of crows";
			default -> "";
		};
	}
	// ability 118
	private static String getAbility118(int line) {
		return switch (line) {
			case 1 -> "§6§lBlack §8§lMarket §6§lSky§r: User's domain starts in";
			case 2 -> "trading stage. Using abilities increases count.";
			case 3 -> "Dropping valuable items decreases them.";
			case 4 -> "After 10s domain sums count; 0 = Shatter";
			case 5 -> "1-5 = Enemies are blinded";
			case 6 -> "6-9 = Ability 5 is empowered";
			case 7 -> "10 = Flock of crows constantly bombs enemies";
			default -> "";
		};
	}
}
