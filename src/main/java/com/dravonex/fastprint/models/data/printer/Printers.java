/*
 * Page of printers from BasePage plus a separate favorites list; the two lists are set
 * independently through their own accessors.
 */
package com.dravonex.fastprint.models.data.printer;

import com.dravonex.fastprint.models.data.BasePage;

import java.util.List;

public class Printers extends BasePage<Printer> {
    private List<Printer> favorites;

    public List<Printer> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<Printer> favorites) {
        this.favorites = favorites;
    }
}
