/*
 * Registers the four camera crow packets with the mod's network channel, each with its encode,
 * decode and handle methods.
 */
package com.zalsanor.network;

import com.zalsanor.CursedfateRoslonMeimeiMod;

public class MeiMeiCrowCameraMessages {
    public static void register() {
        // View goes server to client, since its handler runs client-only code. Rot, Stop and Jump
        // go client to server, since their handlers need a sending player.
        CursedfateRoslonMeimeiMod.addNetworkMessage(
                MeiMeiCrowCameraViewPacket.class,
                MeiMeiCrowCameraViewPacket::encode,
                MeiMeiCrowCameraViewPacket::decode,
                MeiMeiCrowCameraViewPacket::handle
        );
        CursedfateRoslonMeimeiMod.addNetworkMessage(
                MeiMeiCrowCameraRotPacket.class,
                MeiMeiCrowCameraRotPacket::encode,
                MeiMeiCrowCameraRotPacket::decode,
                MeiMeiCrowCameraRotPacket::handle
        );
        CursedfateRoslonMeimeiMod.addNetworkMessage(
                MeiMeiCrowCameraStopPacket.class,
                MeiMeiCrowCameraStopPacket::encode,
                MeiMeiCrowCameraStopPacket::decode,
                MeiMeiCrowCameraStopPacket::handle
        );

        CursedfateRoslonMeimeiMod.addNetworkMessage(
            MeiMeiCrowCameraJumpPacket.class,
            MeiMeiCrowCameraJumpPacket::encode,
            MeiMeiCrowCameraJumpPacket::decode,
            MeiMeiCrowCameraJumpPacket::handle
        );
    }
}
