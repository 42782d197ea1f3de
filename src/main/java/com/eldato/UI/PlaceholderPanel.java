/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.eldato.UI;

class PlaceholderPanel {
}
