package com.eldato.UI;

/**
 * The panel slot of the photo screen (FlowerPhotoScreen.screenPanel); nothing fills it yet.
 */
class ScreenPanel {
}
