package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint type: Fabric can't be had here. */
public interface ClientModInitializer {
    void onInitializeClient();
}
