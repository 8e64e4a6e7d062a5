/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the engine is not part of this build):
 * a plain Activity, so the game's launcher activity runs without the Unity player view.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
