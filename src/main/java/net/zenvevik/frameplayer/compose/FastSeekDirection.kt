/*
 * Tap direction; its sign multiplies the seek increment.
 */
package net.zenvevik.frameplayer.compose

enum class FastSeekDirection(val sign: Int) {
    REWIND(-1),
    FORWARD(1)
}
