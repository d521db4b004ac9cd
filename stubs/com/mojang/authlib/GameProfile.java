package com.mojang.authlib;

import java.util.UUID;

/** Stand-in for authlib's game profile: authlib can't be had here. */
public record GameProfile(UUID id, String name) {
}
