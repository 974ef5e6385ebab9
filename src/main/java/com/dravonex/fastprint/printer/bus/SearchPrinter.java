package com.dravonex.fastprint.printer.bus;

/**
 * Posted on MainBus with the text typed in the printer search box.
 */
public class SearchPrinter {
    private final String keyword;

    public SearchPrinter(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
