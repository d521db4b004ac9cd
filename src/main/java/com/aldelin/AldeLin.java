/*
 * The client entrypoint, whose start-up only hands the client to WarpFetcher.startFetch. LOGGER is
 * the log that other classes, such as Settings, warn through.
 */
package com.aldelin;

import aldelin.core.WarpFetcher;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AldeLin implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("aldelin");

    @Override
    public void onInitializeClient() {
        WarpFetcher.startFetch(class_310.method_1551());
    }
}
