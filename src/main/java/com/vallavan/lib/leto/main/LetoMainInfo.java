package com.vallavan.lib.leto.main;

/**
 * What the game screen shows: its current page.
 */
public class LetoMainInfo {
    public interface Page {
        String getPagePath();
    }

    private Page currentPage;

    public Page getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }
}
