// Stand-in for Mojang authlib (session service): not served by any registry here; called members only.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

// The host is offline: there is no session server to ask, so a profile keeps the properties it already has.
public class MinecraftSessionService {
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        return profile;
    }
}
