package com.melnodex.games.aiword.ui.model;

/**
 * A model whose relative media paths are completed with the server's base URL.
 */
public interface IBaseUrl {
    void addBaseUrl(String parentUrl);
}
