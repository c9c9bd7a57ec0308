package com.calrelin.android.engine;

/**
 * Storage holder that the platform context keeps for the engine.
 */
public class SDCardManager {
}
