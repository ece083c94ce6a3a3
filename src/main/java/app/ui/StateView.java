/*
 * Screen states a list page toggles: loading, empty, and error overlays.
 */
package app.ui;

public interface StateView {
    void showLoading();

    void dismissLoading();

    void showEmpty();

    void hideEmpty();

    void showEmptyMessage(int msg);

    void showError();

    void hideError();
}
