package com.melnodex.games.aiword.ui.model;

import java.util.List;

/**
 * A page of a server list: status, items and the base URL of their media.
 */
public class BaseListModel<T> {
    public Status status;
    public String baseUrl;
    public List<T> list;

    /**
     * Passes parentUrl on to every item that takes a base URL.
     */
    public void addBaseUrl(String parentUrl) {
        for (T item : list) {
            if (item instanceof IBaseUrl) ((IBaseUrl) item).addBaseUrl(parentUrl);
        }
    }
}
