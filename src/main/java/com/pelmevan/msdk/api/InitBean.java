package com.pelmevan.msdk.api;

/**
 * What the game hands to the SDK when it creates a channel.
 */
public class InitBean {
}
