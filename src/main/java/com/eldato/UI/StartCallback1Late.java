package com.eldato.UI;

/**
 * The end of wave 1's window for a timer set while the wave already ran: the same as
 * StartCallback1.
 */
final class StartCallback1Late extends StartCallback1 {
}
