// Stand-in for the host mod's ability description procedure: the host's own text for a line of the
// ability shown in its menu. Mixin's weaving is played by standin.MixinWeaving: head injections of
// the loaded mixin configs run first and may cancel with their own value.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.MixinWeaving;

public class AbilityReturnDescrisionProcedure {
	public static String execute(Entity sourceentity, double returntextline) {
		CallbackInfoReturnable<String> cir = MixinWeaving.head(AbilityReturnDescrisionProcedure.class, "execute", sourceentity, returntextline);
		if (cir != null && cir.isCancelled())
			return cir.getReturnValue();
		if (sourceentity == null)
			return "";
		CursedfateModVariables.PlayerVariables vars = sourceentity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());
		return "Host ability " + (int) vars.AbilityToBind + " (" + vars.Menu + ") line " + (int) returntextline;
	}
}
