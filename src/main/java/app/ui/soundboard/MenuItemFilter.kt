/*
 * Predicate accepting only menu items whose index equals 5.
 */
package app.ui.soundboard

import app.model.ModelMenu as MenuItem

object MenuItemFilter : (MenuItem) -> Boolean {
    override fun invoke(menu: MenuItem) = menu.index == 5
}
