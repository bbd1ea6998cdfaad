// Stand-in for Mojang authlib's GameProfile: not the library, only what syrevel-relics calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
