/*
 * Carries a captured soft-input update as a task; when run, it either calls a player helper or
 * passes the text to native code, then may report input closed.
 */
package com.unity3d.player;

final class UnityPlayerClosure10 extends UnityPlayer.c {
    final UnityPlayer player;
    final boolean enabled;
    final String text;
    final int state;

    UnityPlayerClosure10(UnityPlayer player, boolean enabled, String text, int state) {
        // UnityPlayer.c is an inner class, so its constructor must be bound to the given player.
        player.super((byte) 0);
        this.player = player;
        this.enabled = enabled;
        this.text = text;
        this.state = state;
    }

    @Override
	public final void a() {
        // When enabled is true the text is never sent; with enabled false and null text, nothing
        // is sent.
        if (this.enabled) {
            UnityPlayer.access$5100(this.player);
        } else if (this.text != null) {
            this.player.nativeSetInputString(this.text);
        }

        // a state of 1 reports the soft input as closed
        if (state == 1) {
            this.player.nativeSoftInputClosed();
        }
    }
}
