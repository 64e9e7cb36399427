// Stand-in for the Paper server API: an enchanting table about to show its offers.
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.Event;

/**
 * Not Cancellable here, unlike Paper, where this event can be cancelled.
 */
public class PrepareItemEnchantEvent extends Event {
    private final EnchantmentOffer[] offers;

    public PrepareItemEnchantEvent(EnchantmentOffer[] offers) {
        this.offers = offers;
    }

    /**
     * The live array: a null entry shows no offer.
     */
    public EnchantmentOffer[] getOffers() {
        return offers;
    }
}
