/*
 * Stand-in for the game engine's player activity, which ships with the engine and is not rebuilt
 * here. It is a plain Activity, so that the launch gate has something to start.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body: unlike the engine's activity, this stub creates no player view when started.
 */
public class UnityPlayerActivity extends Activity {
}
