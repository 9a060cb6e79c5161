// Stand-in for the host mod's player variables: the values this mod reads and writes, attached to
// every player.
package cursedfate.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class CursedfateModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(e -> e instanceof Player ? new PlayerVariables() : null);

	public static class PlayerVariables {
		public String Technique = "";
		public String Menu = "";
		public double AbilityToBind = 0;
		public double InnateDamageBoost = 0;
		public final String[] AbilityNames = { "", "", "", "", "", "" };
		public final double[] AbilityNumbers = new double[6];
		public int syncs;

		/** The host sends the variables to the player's client; here the client reads this same object, so the send is only counted. */
		public void syncPlayerVariables(Entity entity) {
			syncs++;
		}
	}
}
