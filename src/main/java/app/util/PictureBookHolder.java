/*
 * Keeps one static PictureBook, initially a default-constructed instance, that any caller can read
 * or replace.
 */
package app.util;

import com.melnodex.games.aiword.ui.model.PictureBook;

public class PictureBookHolder {

    public static PictureBook pictureBook = new PictureBook();

    public static PictureBook getPictureBook() {
        return pictureBook;
    }

    public static void setPictureBook(PictureBook pictureBook) {
        PictureBookHolder.pictureBook = pictureBook;
    }
}
