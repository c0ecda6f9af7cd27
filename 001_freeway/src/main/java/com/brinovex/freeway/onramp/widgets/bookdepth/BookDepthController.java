/*
 * Eagerly created singleton whose showBookDepth opens a new book-depth dialog for the given server
 * and instrument on every call; start does nothing.
 */
package com.brinovex.freeway.onramp.widgets.bookdepth;

public class BookDepthController {

    private static final BookDepthController instance = new BookDepthController();

    private BookDepthController() {
    }

    public static BookDepthController getSingleton() {
        return instance;
    }

    public void start() {
    }

  public void showBookDepth(String server, String idSymbol) {
    BookDepthDialog view = new BookDepthDialog(server, idSymbol);
    view.setVisible(true);
  }
}
