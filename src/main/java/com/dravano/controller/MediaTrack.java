package com.dravano.controller;

/**
 * An audio or subtitle track of the player.
 */
public class MediaTrack {
}
