package com.branevel.ballpool.scene;

/**
 * Declares no fields or methods, and nothing in these files creates or refers to it.
 */
public class DialogShop {
}
