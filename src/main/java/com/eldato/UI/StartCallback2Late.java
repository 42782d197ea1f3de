package com.eldato.UI;

/**
 * The end of wave 2's window for a timer set while the wave already ran: the same as
 * StartCallback2.
 */
final class StartCallback2Late extends StartCallback2 {
}
