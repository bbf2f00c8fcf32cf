package com.lt.plugin.ttstat.params;

/**
 * The same fields as adding to the cart.
 */
public class AddToFavoriteParams extends AddCartParams {
}
