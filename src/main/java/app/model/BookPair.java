/*
 * Pairs a BookProgress with a PictureBook in one object; the constructor sets both public fields,
 * which stay mutable.
 */
package app.model;

import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;

public class BookPair {
    public BookProgress progress;
    public PictureBook pictureBook;

    public BookPair(BookProgress bookProgress, PictureBook pictureBook) {
        this.progress = bookProgress;
        this.pictureBook = pictureBook;
    }
}
